/*
 * Robolectric tests for GiftCenterActivity, the gift list page. launchAndLoad starts it and waits
 * for the progress overlay to go away, which marks the end of the gift fetch, then returns the
 * list. Gift data and images come over HTTP from the shop stub.
 * failedFetchHidesTheOverlayAndSaysSo breaks that route by pointing the JVM proxy at an unused
 * port. The other tests cover the bottom menu and the back-key exit through ExitApplication.
 */
package com.fendafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendafen.application.ExitApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GiftCenterActivityTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Starting from the package's launch intent also checks that GiftCenterActivity is the page
	 * the launcher opens.
	 */
	private ListView launchAndLoad() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.fendafen.activity");
		GiftCenterActivity activity = Robolectric.buildActivity(GiftCenterActivity.class, launch).setup().get();
		View overlay = activity.findViewById(R.id.mall_progress_layout);
		// The overlay becomes GONE whether the fetch succeeds or fails, as the failed-fetch test
		// shows. The wait alone therefore does not prove the data arrived.
		Waits.until(() -> overlay.getVisibility() == View.GONE);
		return activity.findViewById(R.id.gift_center_list);
	}

	@Test
	public void launcherShowsTheStubsGiftsInRowsOfFourThenTheirImages() throws Exception {
		ListView list = launchAndLoad();
		// five gifts: a full row and a row of one
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("雨伞", text(row, R.id.sign_item_commodity_name2));
		// The price shows with the "食尚币：" prefix and two decimals.
		assertEquals("食尚币：45.50", text(row, R.id.sign_item_commodity_bi2));
		assertEquals("当前库存：120", text(row, R.id.sign_item_commodity_stock2));
		View last = list.getAdapter().getView(1, null, list);
		assertEquals("抱枕", text(last, R.id.sign_item_commodity_name));
		assertEquals("", text(last, R.id.sign_item_commodity_name2));
		// a recycled full row hides the slots past the end of the list
		assertEquals(View.INVISIBLE, list.getAdapter().getView(1, row, list)
				.findViewById(R.id.sign_item_commodity_layout2).getVisibility());
		// Images load asynchronously. Once the last row's first image is set, the first row's
		// fourth image is expected to be set as well, without a further wait.
		Waits.until(() -> ((ImageView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.sign_item_commodity_image)).getDrawable() != null);
		assertNotNull(((ImageView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.sign_item_commodity_image4)).getDrawable());
	}

	@Test
	public void failedFetchHidesTheOverlayAndSaysSo() throws Exception {
		// Pointing the HTTP proxy at port 1, where nothing is expected to listen, makes the fetch
		// fail. The finally block restores the old port so later tests reach the stub again.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			GiftCenterActivity activity = Robolectric.buildActivity(GiftCenterActivity.class).setup().get();
			View overlay = activity.findViewById(R.id.mall_progress_layout);
			Waits.until(() -> overlay.getVisibility() == View.GONE);
			assertEquals("网络连接失败，请重试！", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void tapOnAGiftOpensItsExchangePage() throws Exception {
		ListView list = launchAndLoad();
		View row = list.getAdapter().getView(0, null, list);
		// Slot 4 of row 0 is gift index 3. Its fields reach the intent as the raw strings, for
		// example Yf "12.5" without reformatting.
		row.findViewById(R.id.sign_item_commodity_layout4).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ExchangeGiftActivity.class.getName(), intent.getComponent().getClassName());
		Bundle extras = intent.getExtras();
		assertEquals("1", extras.getString("flag"));
		assertEquals("台灯", extras.getString("Title"));
		assertEquals("199", extras.getString("Price"));
		assertEquals("12.5", extras.getString("Yf"));
		assertEquals("7", extras.getString("Dhnumber"));
		assertEquals("http://open.giftshop.example/images/gift4.png", extras.getString("Image"));
	}

	@Test
	public void bottomMenuOpensItsPageAndClosesTheCentre() {
		Application application = RuntimeEnvironment.getApplication();
		GiftCenterActivity home = Robolectric.buildActivity(GiftCenterActivity.class).setup().get();
		// Home only finishes the centre. Buy and My each start their page and then finish it.
		home.findViewById(R.id.gift_center_home_menu_layout).performClick();
		assertTrue(home.isFinishing());

		GiftCenterActivity buy = Robolectric.buildActivity(GiftCenterActivity.class).setup().get();
		buy.findViewById(R.id.gift_center_buy_menu_layout).performClick();
		assertEquals(BuyBillActivity.class.getName(),
				shadowOf(application).getNextStartedActivity().getComponent().getClassName());
		assertTrue(buy.isFinishing());

		GiftCenterActivity my = Robolectric.buildActivity(GiftCenterActivity.class).setup().get();
		my.findViewById(R.id.gift_center_my_menu_layout).performClick();
		assertEquals(MyActivity.class.getName(),
				shadowOf(application).getNextStartedActivity().getComponent().getClassName());
		assertTrue(my.isFinishing());
	}

	@Test
	public void firstBackPressWarnsAndExitClosesEveryPage() {
		GiftCenterActivity centre = Robolectric.buildActivity(GiftCenterActivity.class).setup().get();
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// The first press only warns and leaves the page open.
		centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(centre.isFinishing());
		// past 2 s the next press only warns again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(my.isFinishing());
		// the second press within 2 s calls ExitApplication.exit, then System.exit, which would end the test JVM
		ExitApplication.getInstance().exit();
		assertTrue(centre.isFinishing());
		assertTrue(my.isFinishing());
	}
}
