/*
 * Robolectric tests for ExchangeGiftActivity, the page where a gift is exchanged. openGift
 * launches it with flag "1" and the gift's extras, text reads a TextView, and nextStarted names
 * the next activity that was started. The tests share static state: Constants.onLine decides
 * whether the user counts as signed in, and the activity's own static fields keep a gift across
 * instances, so a later flag "2" launch still shows it. signOut resets onLine after each test.
 */
package com.fendafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendafen.common.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExchangeGiftActivityTest {

	/**
	 * Flag "1" marks a gift launch. setup() takes the activity through its lifecycle to resumed,
	 * so every view is bound when this returns, but the image at the URL arrives later on another
	 * thread.
	 */
	static ExchangeGiftActivity openGift() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangeGiftActivity.class)
				.putExtra("flag", "1").putExtra("Title", "保温杯").putExtra("Price", "120")
				.putExtra("Yf", "8").putExtra("Dhnumber", "35")
				.putExtra("Image", "http://open.giftshop.example/images/gift1.png");
		return Robolectric.buildActivity(ExchangeGiftActivity.class, intent).setup().get();
	}

	private static String text(ExchangeGiftActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity removes the intent it returns from the shadow's queue, so each call
	 * sees only activities started since the last call. null means none was started.
	 */
	private static String nextStarted() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/**
	 * onLine is static and outlives a test, so a test that signs in would otherwise leave the next
	 * test signed in.
	 */
	@After
	public void signOut() {
		Constants.onLine = 0;
	}

	@Test
	public void showsTheGiftAndItsImage() throws Exception {
		ExchangeGiftActivity activity = openGift();
		assertEquals("保温杯", text(activity, R.id.exchange_gifts_head_detail_name));
		// Price "120" shows as "120.00" and Yf "8" as "8.00元", always with two decimals.
		assertEquals("120.00", text(activity, R.id.exchange_gifts_membership_number));
		assertEquals("8.00元", text(activity, R.id.postage_fee_price));
		assertEquals("当前库存：35", text(activity, R.id.exchange_gifts_effect));
		ImageView image = activity.findViewById(R.id.exchange_gifts_image);
		// The drawable is set only once the download has come back. Waits.until keeps idling the
		// main looper until then and fails after 10 s.
		Waits.until(() -> image.getDrawable() != null);
	}

	@Test
	public void recipientNeedsASignedInUser() {
		ExchangeGiftActivity activity = openGift();
		Button recipient = activity.findViewById(R.id.exchange_gifts_user_info_btn);
		assertEquals("去填写", recipient.getText().toString());
		// While onLine is 0 the click only toasts and starts nothing. With onLine 1 the same
		// button opens AddNewAddressActivity.
		recipient.performClick();
		assertEquals("请先登录用户帐号！", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		Constants.onLine = 1;
		recipient.performClick();
		assertEquals(AddNewAddressActivity.class.getName(), nextStarted());
	}

	@Test
	public void backFromTheAddressListShowsTheChosenRecipient() {
		// Opening the gift first fills the activity's static gift fields. The flag "2" intent
		// below carries only the recipient.
		openGift();
		Constants.onLine = 1;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangeGiftActivity.class)
				.putExtra("flag", "2").putExtra("userName", "张三")
				.putExtra("userPhone", "13800000000").putExtra("userAddress", "西湖路1号");
		ExchangeGiftActivity activity = Robolectric.buildActivity(ExchangeGiftActivity.class, intent).setup().get();
		assertEquals("张三", text(activity, R.id.exchange_gifts_addressee_name_edit));
		assertEquals("13800000000", text(activity, R.id.exchange_gifts_addressee_phone_edit));
		assertEquals("西湖路1号", text(activity, R.id.exchange_gifts_addressee_address_edit));
		// the gift stays from the one opened before
		assertEquals("保温杯", text(activity, R.id.exchange_gifts_head_detail_name));
		assertEquals("120.00", text(activity, R.id.exchange_gifts_membership_number));
		assertEquals("当前库存：35", text(activity, R.id.exchange_gifts_effect));
		Button recipient = activity.findViewById(R.id.exchange_gifts_user_info_btn);
		// Once a recipient is shown, the button reads "更换" and leads to the address list instead
		// of the new-address form.
		assertEquals("更换", recipient.getText().toString());
		recipient.performClick();
		assertEquals(AddressManagementActivity.class.getName(), nextStarted());
	}

	@Test
	public void recipientInANewProcessShowsWithoutAGift() {
		// Clearing the static price and yf mimics a process where no gift was ever opened. The
		// test passes only if setup copes with those nulls and still shows the recipient.
		ReflectionHelpers.setStaticField(ExchangeGiftActivity.class, "price", null);
		ReflectionHelpers.setStaticField(ExchangeGiftActivity.class, "yf", null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangeGiftActivity.class)
				.putExtra("flag", "2").putExtra("userName", "张三");
		ExchangeGiftActivity activity = Robolectric.buildActivity(ExchangeGiftActivity.class, intent).setup().get();
		assertEquals("张三", text(activity, R.id.exchange_gifts_addressee_name_edit));
	}

	@Test
	public void confirmAndBackImageClose() {
		ExchangeGiftActivity confirmed = openGift();
		confirmed.findViewById(R.id.exchange_gifts_confirm_btn).performClick();
		// Confirming only toasts and closes the page; nothing is started.
		assertEquals("商城正在完善中 敬请期待！", ShadowToast.getTextOfLatestToast());
		assertTrue(confirmed.isFinishing());

		ExchangeGiftActivity back = openGift();
		back.findViewById(R.id.exchange_gifts_info_image).performClick();
		assertTrue(back.isFinishing());
	}

	@Test
	public void backKeyClosesTheWholeAddressFlow() {
		// AddNewAddressActivity is created before the exchange page. The back key must finish it
		// along with the page, yet leave the unrelated BankRechargeActivity running.
		AddNewAddressActivity newAddress = Robolectric.buildActivity(AddNewAddressActivity.class).setup().get();
		ExchangeGiftActivity activity = openGift();
		BankRechargeActivity other = Robolectric.buildActivity(BankRechargeActivity.class).setup().get();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertTrue(newAddress.isFinishing());
		assertFalse(other.isFinishing());
	}
}
