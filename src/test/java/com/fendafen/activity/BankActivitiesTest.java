/*
 * Robolectric tests of four bank pages: adding a card leads to the card form, and binding,
 * recharge and withdrawal each show a success popup over an overlay view. Two helpers hold the
 * shared checks, one for the popup and its overlay and one for an amount field that restyles its
 * button, and each test passes in its own page's view ids.
 */
package com.fendafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BankActivitiesTest {

	/** The button shows the success popup over the overlay, and the popup's x closes both. */
	private static void popupOverOverlay(Activity activity, int buttonId, int overlayId) {
		View overlay = activity.findViewById(overlayId);
		// The overlay starts hidden and appears together with the popup.
		assertEquals(View.GONE, overlay.getVisibility());
		activity.findViewById(buttonId).performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// The popup checked is the latest one the application shadow recorded, so the button click
		// must come just before.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.popup_bindbing_bank_x_image).performClick();
		assertFalse(popup.isShowing());
		// Idling the main looper lets the work that follows the popup's dismissal run before the
		// overlay is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, overlay.getVisibility());
	}

	/** Typing an amount restyles the button. */
	private static void typingRestyles(Activity activity, int editId, int buttonId) {
		// Backgrounds are compared by identity, so any new drawable counts as a restyle, whatever
		// it looks like.
		Drawable before = activity.findViewById(buttonId).getBackground();
		((EditText) activity.findViewById(editId)).setText("100");
		assertNotSame(before, activity.findViewById(buttonId).getBackground());
	}

	@Test
	public void addBankNextOpensTheFormAndBackCloses() {
		AddNewBankActivity activity = Robolectric.buildActivity(AddNewBankActivity.class).setup().get();
		activity.findViewById(R.id.add_bank_next_btn).performClick();
		// Here the started activity is read from the activity's own shadow rather than from the
		// application's.
		assertEquals(FillBankActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.add_back_info_image).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bindingShowsTheSuccessPopup() {
		FillBankActivity activity = Robolectric.buildActivity(FillBankActivity.class).setup().get();
		popupOverOverlay(activity, R.id.add_bank_fill_next_btn, R.id.add_bank_alert_view);
	}

	@Test
	public void rechargeShowsTheSuccessPopup() {
		BankRechargeActivity activity = Robolectric.buildActivity(BankRechargeActivity.class).setup().get();
		// Recharge and withdrawal check the restyle first, then the popup, on the same page.
		typingRestyles(activity, R.id.balance_recharge_price_text, R.id.balance_recharge_btn);
		popupOverOverlay(activity, R.id.balance_recharge_btn, R.id.balance_recharge_alert);
	}

	@Test
	public void withdrawalShowsTheSuccessPopupAndBackCloses() {
		BankWithdrawalsActivity activity = Robolectric.buildActivity(BankWithdrawalsActivity.class).setup().get();
		typingRestyles(activity, R.id.balance_now_price_text, R.id.balance_now_turn_on);
		popupOverOverlay(activity, R.id.balance_now_turn_on, R.id.balance_alert_layout);
		// Back on the withdrawal page finishes it.
		activity.findViewById(R.id.balanca_now_back_image).performClick();
		assertTrue(activity.isFinishing());
	}
}
