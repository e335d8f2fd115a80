/*
 * Tests BitmapLoader and BitmapLoader1, which keep images under DIR as well as in memory. Each
 * test first deletes its target file, so the first load has to download. As the assertions show,
 * loadBitmap returns a bitmap at once on a cache hit and null on a miss. After a miss it hands the
 * downloaded bitmap to the callback later, on the main looper that Waits drives.
 */
package com.project.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
		// A second load from the same loader must return the same Bitmap instance and never call
		// back.
		assertSame(loaded[0], loader.loadBitmap(url, bitmap -> {
			throw new AssertionError("downloaded again");
		}));
		Waits.until(() -> new File(DIR + "gift3.png").length() > 0);
		// a new loader finds it in the file cache, and then downloads another address
		BitmapLoader second = new BitmapLoader();
		// A new loader has nothing in memory, so this hit comes from the file. The null callback
		// is never used on a hit.
		assertNotNull(second.loadBitmap(url, null));
		new File(DIR + "gift5.png").delete();
		Bitmap first = loaded[0];
		// An uncached address gives null now and a different bitmap later.
		assertNull(second.loadBitmap("http://open.giftshop.example/images/gift5.png", bitmap -> loaded[0] = bitmap));
		Waits.until(() -> loaded[0] != first);
	}

	@Test
	public void loadBitmap1DownloadsIntoTheFileCache() throws Exception {
		File file = new File(DIR + "gift4.png");
		file.delete();
		String url = "http://open.giftshop.example/images/gift4.png";
		Bitmap[] loaded = new Bitmap[1];
		new BitmapLoader1().loadBitmap(url, bitmap -> loaded[0] = bitmap);
		// The wait covers both the callback and the file write, since either may finish first.
		Waits.until(() -> loaded[0] != null && file.length() > 0);
		BitmapLoader1 loader = new BitmapLoader1();
		assertNotNull(loader.loadBitmap(url, null));
		// another address is not answered with that image
		new File(DIR + "gift2.png").delete();
		Bitmap first = loaded[0];
		assertNull(loader.loadBitmap("http://open.giftshop.example/images/gift2.png", bitmap -> loaded[0] = bitmap));
		Waits.until(() -> loaded[0] != first);
	}
}
