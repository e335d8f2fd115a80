/*
 * Lists gifts fetched from a web service in two passes of RunTask. The first pass, with mLoadPhase
 * at 1, downloads the list and works out the row count. Handler message 1 then builds the adapter,
 * sets mLoadPhase to 2 and starts a second task, which downloads every gift image before message 2
 * passes the bitmaps to the adapter. Message 3 reports a failed list fetch. The bottom menu opens
 * other screens, and Back must be pressed twice within two seconds to quit the app.
 */
package com.fendafen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.project.util.BitmapLoader;
import com.fendafen.adapter.GiftCenterListAdapter;
import com.fendafen.application.ExitApplication;
import com.fendafen.common.Constants;
import com.fendafen.http.ReadJson;

import java.util.ArrayList;
import java.util.HashMap;

public class GiftCenterActivity extends Activity implements OnClickListener {
	private LinearLayout mBottomLayout;
	private LinearLayout mMainLayout, mButBillLayout, mMyLayout;
	private BitmapLoader mBitmapLoader;
	private GiftCenterListAdapter mGiftCenterListAdapter;
	private ArrayList<HashMap<String, Object>> mGiftList;
	/**
	 * Set by the first Back press and cleared by message 0 two seconds later.
	 */
	private boolean isExit = false;
	private LinearLayout mGiftLayout;
	private ListView mListView;
	private RunTask mRunTask;
	/**
	 * Chooses the branch that RunTask.doInBackground runs: 1 fetches the list and 2 fetches the
	 * images.
	 */
	private int mLoadPhase = 1;
	private Bitmap[] mBitmaps;
	private RelativeLayout mAlertLayout;
	/**
	 * The number of rows of four gifts, which is the list size divided by four and rounded up.
	 */
	private int mRowCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_center_layout);

		ExitApplication.getInstance().addActivity(this);

		init();

		mBitmapLoader = new BitmapLoader();

		mRunTask = new RunTask();
		mRunTask.execute("");
	}

	private void init() {
		mListView = (ListView) findViewById(R.id.gift_center_list);
		mBottomLayout = (LinearLayout) findViewById(R.id.gift_bottom_layout);
		mMainLayout = (LinearLayout) findViewById(R.id.gift_center_home_menu_layout);
		mButBillLayout = (LinearLayout) mBottomLayout.findViewById(R.id.gift_center_buy_menu_layout);
		mMyLayout = (LinearLayout) mBottomLayout.findViewById(R.id.gift_center_my_menu_layout);
		mAlertLayout = (RelativeLayout) findViewById(R.id.mall_progress_layout);
		
		
		mMainLayout.setOnClickListener(this);
		mButBillLayout.setOnClickListener(this);
		mMyLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.gift_center_home_menu_layout:
			finish();
			break;

		case R.id.gift_center_buy_menu_layout:
			intent.setClass(getApplicationContext(), BuyBillActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.gift_center_my_menu_layout:
			intent.setClass(getApplicationContext(), MyActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exit();
			break;

		default:
			break;
		}

		return false;
	}

	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			// Message 0 clears isExit after 2000 ms, so a second press quits only if it comes
			// within that window.
			handler.sendEmptyMessageDelayed(0, 2000);
		} else {
			ExitApplication.getInstance().exit();
			// Ends the whole process once ExitApplication's exit has been called.
			System.exit(0);
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				isExit = false;
				break;
			case 1:
				// mLoadPhase must be 2 before the next task starts so its background pass takes the
				// image branch. A fresh RunTask is needed because an AsyncTask runs only once.
				mLoadPhase = 2;
				mGiftCenterListAdapter = new GiftCenterListAdapter(
						getApplicationContext(), mRowCount, mGiftList,
						mBitmaps);
				mListView.setAdapter(mGiftCenterListAdapter);
				mRunTask = new RunTask();
				mRunTask.execute("");
				// The loading overlay is removed once the list is shown. If the fetch threw,
				// message 3 removes it instead.
				mAlertLayout.setVisibility(View.GONE);
				break;
			case 2:
				// The adapter already holds the list and the row count; only the bitmaps are
				// handed over here.
				mGiftCenterListAdapter.notifyBitmap(mBitmaps);
				break;
			case 3:
				mAlertLayout.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "网络连接失败，请重试！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	class RunTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {

			switch (mLoadPhase) {
			case 1:
				try {
					// Requests up to 200 gifts in a single page.
					String res = ReadJson.readParse("http://open.giftshop.example/api/gift/getAll?pagesize=200&page=1");

					mGiftList = Constants.getJsonArray(res);

					// number of rows, four gifts per row
					int fullRows = mGiftList.size() / 4;
					// Example: 9 gifts give fullRows 2 and rows 2.25, so mRowCount is 3. With 8
					// gifts rows is 2.0, equal to fullRows, so mRowCount is 2. With 3 gifts rows
					// is 0.75, which gives 1, and with 0 gifts it is 0.
					float rows = mGiftList.size() / 4f;
					if (rows > 0 && rows < 1) {
						mRowCount = 1;
					} else if (rows <= 0) {
						mRowCount = 0;
					} else {
						if (rows > fullRows) {
							mRowCount = fullRows + 1;
						} else {
							mRowCount = fullRows;
						}
					}

					// mGiftList and mRowCount are both assigned before this post, so message 1
					// reads finished values.
					handler.sendEmptyMessageDelayed(1, 0);

				} catch (Exception e) {
					e.printStackTrace();
					// A failure in either the download or the JSON parse lands here, and message 3
					// hides the overlay.
					handler.sendEmptyMessageDelayed(3, 0);
				}
				break;
			case 2:
				// Bitmaps left from an earlier image pass are recycled before the array is
				// replaced.
				recycleBitmap(mBitmaps);

				mBitmaps = new Bitmap[mGiftList.size()];
				for (int i = 0; i < mBitmaps.length; i++) {
					// Every slot of a new array is null, so each image is fetched, one after
					// another; none is shown until all are loaded and message 2 is posted.
					if (mBitmaps[i] == null) {
						mBitmaps[i] = Constants.getBitmap(mGiftList.get(i)
								.get("Image").toString());
					}
				}

				handler.sendEmptyMessageDelayed(2, 0);
				break;
			}

			return null;
		}

	}

	private void recycleBitmap(Bitmap[] mBitmaps) {
		// Null or empty arrays are skipped. Each bitmap not yet recycled is recycled and its slot
		// cleared.
		if (mBitmaps != null && mBitmaps.length > 0) {
			for (int i = 0; i < mBitmaps.length; i++) {
				Bitmap bitmap = mBitmaps[i];
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					mBitmaps[i] = null;
				}
			}
		}
	}
}
