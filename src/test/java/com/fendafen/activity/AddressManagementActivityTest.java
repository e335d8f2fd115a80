/*
 * Robolectric tests of the address list page. They cover its rows, choosing a row by tapping,
 * sliding a row left to show its delete part, and returning the chosen address. Before each test a
 * unique signed-in user gets two addresses, saved directly through ReadJson calls to the server,
 * and the page is built and waited on until both rows are in; afterwards the user is signed out.
 * Touch sequences are sent by hand, and the main looper is advanced so that row animations end
 * before anything is asserted.
 */
package com.fendafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendafen.common.Constants;
import com.fendafen.http.ReadJson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AddressManagementActivityTest {

	private AddressManagementActivity mActivity;

	private LinearLayout mList;

	@Before
	public void signInWithTwoAddresses() throws Exception {
		Constants.onLine = 1;
		// A unique id per run keeps addresses saved by earlier runs out of the list.
		Constants.mId = "list" + System.nanoTime();
		ReadJson.readParse("http://api.shop.example/api/buyaddress/postAddBuyaddress?address=%E8%A5%BF%E6%B9%96%E8%B7%AF+1%E5%8F%B7"
				+ "&realname=%E5%BC%A0%E4%B8%89&mobile=13800000000&cityid=1073&userid=" + Constants.mId);
		ReadJson.readParse("http://api.shop.example/api/buyaddress/postAddBuyaddress?address=%E4%B8%AD%E5%B1%B1%E8%B7%AF"
				+ "&realname=%E6%9D%8E%E5%9B%9B&mobile=13900000000&cityid=941&userid=" + Constants.mId);
		mActivity = Robolectric.buildActivity(AddressManagementActivity.class).setup().get();
		mList = mActivity.findViewById(R.id.address_management_list_layout);
		// Rows are added only after the addresses load, so the test waits for exactly two.
		Waits.until(() -> mList.getChildCount() == 2);
	}

	@After
	public void signOut() {
		Constants.onLine = 0;
		Constants.mId = "";
	}

	private String text(int item, int id) {
		return ((TextView) mList.getChildAt(item).findViewById(id)).getText().toString();
	}

	/**
	 * Sends a down, a move halfway and an up at a fixed height: equal from and to x make a tap,
	 * different ones a horizontal swipe. The looper then runs for 500 ms so that animations and
	 * posted work can finish.
	 */
	private void touch(View view, float fromX, float toX) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void listsTheUsersAddressesDecoded() {
		// Rows follow the order in which the addresses were saved, and the address shows as
		// readable text.
		assertEquals("张三", text(0, R.id.address_manage_item_user_name));
		assertEquals("13800000000", text(0, R.id.address_manage_item_user_phone));
		assertEquals("西湖路 1号", text(0, R.id.address_manage_detail_text));
		assertEquals("李四", text(1, R.id.address_manage_item_user_name));
	}

	@Test
	public void tapSelectsAnAddressAndCompleteReturnsIt() {
		View item = mList.getChildAt(1);
		View content = item.findViewById(R.id.address_management_content_layout);
		View ok = item.findViewById(R.id.address_manage_ok_image);
		View main = item.findViewById(R.id.address_management_layout);
		// A tap chooses the row, showing the tick and the chosen colour; a second tap on the same
		// row unchooses it.
		touch(content, 100, 100);
		assertEquals(View.VISIBLE, ok.getVisibility());
		assertEquals(mActivity.getResources().getColor(R.color.address_chose_color),
				((ColorDrawable) main.getBackground()).getColor());
		touch(content, 100, 100);
		assertEquals(View.GONE, ok.getVisibility());
		assertEquals(mActivity.getResources().getColor(R.color.my_content_color),
				((ColorDrawable) main.getBackground()).getColor());

		// choosing another address clears the first
		touch(mList.getChildAt(0).findViewById(R.id.address_management_content_layout), 100, 100);
		touch(content, 100, 100);
		assertEquals(View.GONE, mList.getChildAt(0).findViewById(R.id.address_manage_ok_image).getVisibility());
		// a swipe on another row keeps the choice
		touch(mList.getChildAt(0).findViewById(R.id.address_management_content_layout), 300, 100);

		// Complete sends the fields of row 1, which is still chosen, to the exchange page with
		// flag "2", and closes the list.
		mActivity.findViewById(R.id.address_management_info_complete_text).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ExchangeGiftActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("flag"));
		assertEquals("李四", intent.getStringExtra("userName"));
		assertEquals("13900000000", intent.getStringExtra("userPhone"));
		assertEquals("中山路", intent.getStringExtra("userAddress"));
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void leftSwipeShowsTheDeleteLayoutAndRightSwipeHidesIt() {
		View item = mList.getChildAt(0);
		View content = item.findViewById(R.id.address_management_content_layout);
		View delete = item.findViewById(R.id.address_manage_delete_layout);
		// The delete part's x before any swipe is the reference point.
		float width = delete.getX();
		// A 200-pixel left swipe moves it 50 to the left, within half a pixel; the right swipe
		// brings it back to where it started.
		touch(content, 300, 100);
		assertEquals(width - 50, delete.getX(), 0.5f);
		touch(content, 100, 300);
		assertEquals(width, delete.getX(), 0.5f);
	}

	@Test
	public void addOpensTheNewAddressPageAndBackCloses() {
		// Add opens the new-address page and finishes the list.
		mActivity.findViewById(R.id.address_management_add_btn).performClick();
		assertEquals(AddNewAddressActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(mActivity.isFinishing());

		// A fresh page is built, since the first one is already finishing.
		AddressManagementActivity other = Robolectric.buildActivity(AddressManagementActivity.class).setup().get();
		other.findViewById(R.id.address_management_back_info_image).performClick();
		assertTrue(other.isFinishing());
	}
}
