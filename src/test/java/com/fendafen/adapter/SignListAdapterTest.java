/*
 * Tests SignListAdapter on its own, with five gifts and one bitmap per gift. It checks that a
 * reused full row hides the slots past the list's end and shows the last gift's own bitmap. It
 * also checks that tapping a slot starts ExchangeGiftActivity with that gift's strings and leaves
 * its bitmap in the static Constants.mGiftBitmap.
 */
package com.fendafen.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendafen.activity.ExchangeGiftActivity;
import com.fendafen.activity.R;
import com.fendafen.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SignListAdapterTest {

	@Test
	public void showsRowsOfFourAndATapHandsTheImageOn() {
		Application application = RuntimeEnvironment.getApplication();
		ArrayList<HashMap<String, Object>> gifts = new ArrayList<HashMap<String, Object>>();
		Bitmap[] bitmaps = new Bitmap[5];
		for (int i = 0; i < 5; i++) {
			HashMap<String, Object> gift = new HashMap<String, Object>();
			gift.put("Title", "礼品" + i);
			// Gift i gets the title "礼品i" and the price "1i", so gift 2 has price "12".
			gift.put("Price", "1" + i);
			gift.put("Yf", "5");
			gift.put("Dhnumber", "3");
			gifts.add(gift);
			bitmaps[i] = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		}
		SignListAdapter adapter = new SignListAdapter(application, 2, gifts, bitmaps);
		// the last row, bound into a recycled full row, hides the slots past the end of the list
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.sign_item_commodity_layout2).getVisibility());
		assertEquals("礼品4", ((TextView) row.findViewById(R.id.sign_item_commodity_name)).getText().toString());
		// assertSame requires that the adapter shows the very Bitmap it was given, bitmaps[4], not
		// a copy.
		assertSame(bitmaps[4], ((BitmapDrawable) ((ImageView) row.findViewById(R.id.sign_item_commodity_image)).getDrawable()).getBitmap());

		// The third slot of row 0 is gift index 2.
		adapter.getView(0, null, null).findViewById(R.id.sign_item_commodity_layout3).performClick();
		Intent intent = shadowOf(application).getNextStartedActivity();
		assertEquals(ExchangeGiftActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("flag"));
		assertEquals("礼品2", intent.getStringExtra("Title"));
		assertEquals("12", intent.getStringExtra("Price"));
		// The bitmap is handed on through the static field rather than the intent, so it holds
		// whatever the last tap set.
		assertSame(bitmaps[2], Constants.mGiftBitmap);
	}
}
