package com.project.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.fendafen.activity.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

	private static final String DIR = "/mnt/sdcard/ZjxProject/images/";

	@Test
	public void loadBitmapDownloadsCallsBackAndCaches() throws Exception {
		new File(DIR + "gift3.png").delete();
		Bitmap[] loaded = new Bitmap[1];
		BitmapLoader loader = new BitmapLoader();
		String url = "http://open.giftshop.example/images/gift3.png";
		loader.loadBitmap(url, bitmap -> loaded[0] = bitmap);
		Waits.until(() -> loaded[0] != null);
		assertSame(loaded[0], loader.loadBitmap(url, bitmap -> {
			throw new AssertionError("downloaded again");
		}));
		Waits.until(() -> new File(DIR + "gift3.png").length() > 0);
	}

	@Test
	public void loadBitmap1DownloadsIntoTheFileCache() throws Exception {
		File file = new File(DIR + "gift4.png");
		file.delete();
		String url = "http://open.giftshop.example/images/gift4.png";
		new BitmapLoader1().loadBitmap(url, null);
		Waits.until(() -> file.length() > 0);
		assertNotNull(new BitmapLoader1().loadBitmap(url, null));
	}
}
