package com.project.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HttpUtils {

	/**
	 * The body stream of a GET on the URL, or null where it can't be had.
	 */
	public static InputStream getStreamFromURl(String url) {
		try {
			return new URL(url).openStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
