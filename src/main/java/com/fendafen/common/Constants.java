package com.fendafen.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.project.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * State the pages share, and the helpers they fetch with.
 */
public class Constants {

	/**
	 * The signed-in user. Sign-in belongs to the larger app: here the user is signed out (onLine
	 * 0), with no id and no referrer (mFid "0").
	 */
	public static int onLine = 0;

	public static String mId = "";

	public static String mFid = "0";

	/** The gift image handed on to the exchange page. */
	public static Bitmap mGiftBitmap;

	/** Region rows, filled by BaseActivity from the .xls assets. */
	public static ArrayList<HashMap<String, Object>> mProvinceList = new ArrayList<HashMap<String, Object>>();

	public static ArrayList<HashMap<String, Object>> mCityLists = new ArrayList<HashMap<String, Object>>();

	public static ArrayList<HashMap<String, Object>> mAreaLists = new ArrayList<HashMap<String, Object>>();

	/**
	 * One map per object of a JSON array, keyed as the server sends them. Text that is not a JSON
	 * array gives the objects read before the fault.
	 */
	public static ArrayList<HashMap<String, Object>> getJsonArray(String json) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				Iterator<String> keys = object.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, object.get(key));
				}
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * The image at the URL, or null where it can't be had.
	 */
	public static Bitmap getBitmap(String url) {
		InputStream in = HttpUtils.getStreamFromURl(url);
		if (in == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
