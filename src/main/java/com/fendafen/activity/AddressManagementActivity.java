/*
 * Shows the user's delivery addresses fetched from the server, lets one be selected by tapping or
 * revealed for deletion by swiping, and hands the selection to ExchangeGiftActivity. addressRun
 * downloads on a worker thread, and handler builds one inflated row per entry through addView.
 * addView appends each row's views to parallel lists at the same index and tags the content layout
 * with that index. A touch stores the index in num and feeds mDetector: its single-tap callback
 * toggles selection (flag, isClick), and onFling slides the row.
 */
package com.fendafen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.project.util.DensityUtils;
import com.project.util.ScreenUtils;
import com.fendafen.application.ExitApplication;
import com.fendafen.common.Constants;
import com.fendafen.db.DatabaseHelper;
import com.fendafen.http.ReadJson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @description：该页面用于  地址管理
 */
public class AddressManagementActivity extends Activity implements
		View.OnTouchListener, GestureDetector.OnGestureListener, View.OnClickListener {

	private Button mAddNewBtn; // 添加新地址

	private RelativeLayout mDeleteLayout, mContentLayout, mHeadLayout; // 删除layout

	private TextView mDefault, mUserAddress, mUserPhone, mUserName,
			mCompleteText; // 默认text

	private GestureDetector mDetector; // 手势

	private LinearLayout mMainLayout, mListLayout; // main布局

	/**
	 * Index of the selected row in the parallel lists, with 9999 meaning nothing has been chosen
	 * yet. backLayout leaves it unchanged, so after a deselect it still points at the last row
	 * chosen.
	 */
	private int flag = 9999;

	private float mWidth; // 屏幕的 宽度；

	/**
	 * Parsed server response; addView reads the keys Realname, Address and Mobile from each map.
	 */
	private ArrayList<HashMap<String, Object>> mAddressArrayList;

	private DatabaseHelper db;

	private ArrayList<HashMap<String, Object>> mDataList;

	private ImageView mOkImage, mBackImage; // 确认图标

	/**
	 * changeLayout sets it and backLayout clears it. The complete action sends address extras only
	 * while it is true.
	 */
	private boolean isClick = false; // 是否点击

	private ArrayList<RelativeLayout> mContentList, mDeleteList; // 布局集合

	private ArrayList<TextView> mNameList, mPhoneList, mAddressList,
			mDefaultList; // 用户名、电话、地址、默认 集合

	private ArrayList<LinearLayout> mMainList; // mainLayout集合

	/**
	 * Row index copied from the touched view's tag on ACTION_DOWN; the gesture callbacks use it as
	 * their target row.
	 */
	private Integer num;

	private ArrayList<ImageView> mOkList; // ok图标集合

	// 网络请求地址
	Runnable addressRun = new Runnable() {

		@Override
		public void run() {

			String getAddress = "http://open.shop.example/api/buyaddress/getbuyaddressfor?userid="
					+ Constants.mId;

			// Only IOException is caught here. On an empty list nothing is posted, so the screen
			// shows no rows and no message.
			try {
				String res = ReadJson.readParse(getAddress);

				mAddressArrayList = Constants.getJsonArray(res);

				if (mAddressArrayList.size() > 0) {

					handler.sendEmptyMessageDelayed(1, 0);
				}

				Log.i("code", res + "==========res====================");

				Log.i("code", mAddressArrayList
						+ "=============mAddressArrayList=================");

			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessageDelayed(2, 0);
			}

		}
	};

	// 对网络请求后的handler
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:

				// Runs on the main thread, so rows can be inflated and added; entry i becomes row
				// i and gets tag i.
				if (mAddressArrayList.size() > 0) {

					for (int i = 0; i < mAddressArrayList.size(); i++) {
						addView(i);
					}

				}

				break;

			case 2:

				Toast.makeText(getApplicationContext(), "网络连接失败，请重试！",
						Toast.LENGTH_SHORT).show();

				break;

			default:
				break;
			}
		}
	};

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.address_management_layout);

		ExitApplication.getInstance().addActivity(this);

		ExitApplication.getInstance().addAddressActivity(this);

		// 获取屏幕的 宽度；
		mWidth = ScreenUtils.getScreenWidth(getApplicationContext());

		// The lists are created before the download starts, because handler appends to them as
		// soon as data arrives.
		initList();

		init();

		new Thread(addressRun).start();

		// 绑定点击事件
		mDetector = new GestureDetector(this);

		// The activity is the gesture listener for onFling, and this listener adds
		// onSingleTapConfirmed, which fires only once a double tap is ruled out. Example: flag is
		// 0 and row 2 is tapped, so row 0 is reverted; row 2's tick is GONE, so it is selected and
		// flag becomes 2. Tapping row 2 again skips the first branch, since num equals flag, and
		// reverts row 2, setting isClick to false.
		mDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {

				// 判断已经选中过某个地址；
				boolean isChosed = flag != 9999;

				// 判断当前点击的地址是否不是已经选择的地址；
				boolean isChose = num != flag;

				// 如果不是 初始化的值 且 选择地址的位置改变
				if (isChosed & isChose) {

					backLayout(flag);
				}

				// 判断如果点击的是 选中状态 则变成初始状态
				if (mOkList.get(num).getVisibility() == View.VISIBLE) {

					backLayout(num);

				} else if (mOkList.get(num).getVisibility() == View.GONE) { // 判断如果点击的是初始状态 则变成选中状态

					changeLayout(num);

				}
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return false;
			}
		});

	}

	/**
	 * @description：切换到 初始状态；
	 * @param num
	 *            位置
	 */
	private void backLayout(int num) {
		// Restores the unselected colours and hides the tick; flag keeps its value.
		mOkList.get(num).setVisibility(View.GONE);
		mMainList.get(num).setBackgroundColor(
				getResources().getColor(R.color.my_content_color));
		mNameList
				.get(num)
				.setTextColor(
						getResources().getColor(
								R.color.order_evaluation_commodity_name_color));
		mPhoneList
				.get(num)
				.setTextColor(
						getResources().getColor(
								R.color.order_evaluation_commodity_name_color));
		mAddressList.get(num).setTextColor(
				getResources().getColor(R.color.user_name_color));
		isClick = false;
	}

	/**
	 * @description：切换到 选中状态
	 * @param num
	 *            位置
	 */
	private void changeLayout(int num) {
		// Applies the selected colours, shows the tick and records the row in flag. The tap
		// handler reverts any earlier row first, so only one row is highlighted at a time.
		mOkList.get(num).setVisibility(View.VISIBLE);
		mMainList.get(num).setBackgroundColor(
				getResources().getColor(R.color.address_chose_color));
		mNameList.get(num).setTextColor(getResources().getColor(R.color.white));
		mPhoneList.get(num).setTextColor(
				getResources().getColor(R.color.white));
		mAddressList
				.get(num)
				.setTextColor(getResources().getColor(R.color.white));

		flag = num;

		isClick = true;

		Log.i("code", flag + "===========2==========");
	}

	/**
	 * @description：地址管理列表中的 item项；
	 */
	private void initList() {
		mContentList = new ArrayList<RelativeLayout>();
		mDeleteList = new ArrayList<RelativeLayout>();
		mNameList = new ArrayList<TextView>();
		mPhoneList = new ArrayList<TextView>();
		mAddressList = new ArrayList<TextView>();
		mDefaultList = new ArrayList<TextView>();
		mOkList = new ArrayList<ImageView>();
		mMainList = new ArrayList<LinearLayout>();
	}

	/**
	 * 获取 地址的信息
	 */
	private ArrayList<HashMap<String, Object>> getDataList() {

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		db = DatabaseHelper.getInstance(getApplicationContext());

		SQLiteDatabase sqliteDatabase = db.getReadableDatabase();

		Cursor cursor;

		// 查询数据
		cursor = sqliteDatabase.rawQuery(
				"select * from address where userId=1", null);

		while (cursor.moveToNext()) {

			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("userName",
					cursor.getString(cursor.getColumnIndex("userName")));
			map.put("userPhone",
					cursor.getString(cursor.getColumnIndex("userPhone")));
			map.put("zipCode",
					cursor.getString(cursor.getColumnIndex("zipCode")));
			map.put("city", cursor.getString(cursor.getColumnIndex("city")));
			map.put("address",
					cursor.getString(cursor.getColumnIndex("address")));

			list.add(map);

		}

		return list;

	}

	@SuppressLint("NewApi")
	private void init() {

		mAddNewBtn = (Button) findViewById(R.id.address_management_add_btn);

		mListLayout = (LinearLayout) findViewById(R.id.address_management_list_layout);

		mHeadLayout = (RelativeLayout) findViewById(R.id.title_address_manage_id);

		mCompleteText = (TextView) mHeadLayout
				.findViewById(R.id.address_management_info_complete_text);

		mBackImage = (ImageView) findViewById(R.id.address_management_back_info_image);

		mAddNewBtn.setOnClickListener(this);

		mCompleteText.setOnClickListener(this);

		mBackImage.setOnClickListener(this);

	}

	@SuppressLint("NewApi")
	private void addView(int i) {
		// Inflates one row for entry i. The shared fields such as mMainLayout are overwritten for
		// each row, so only the lists below keep the views of every row.
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.address_management_list_item, null);

		mMainLayout = (LinearLayout) view
				.findViewById(R.id.address_management_layout);

		mUserAddress = (TextView) view
				.findViewById(R.id.address_manage_detail_text);

		mUserPhone = (TextView) view
				.findViewById(R.id.address_manage_item_user_phone);

		mDefault = (TextView) view
				.findViewById(R.id.address_manage_detail_default_text);

		mOkImage = (ImageView) view.findViewById(R.id.address_manage_ok_image);

		mContentLayout = (RelativeLayout) view
				.findViewById(R.id.address_management_content_layout);

		mDeleteLayout = (RelativeLayout) view
				.findViewById(R.id.address_manage_delete_layout);

		mUserName = (TextView) view
				.findViewById(R.id.address_manage_item_user_name);

		// The tag carries the position, so onTouch can tell which row was touched.
		mContentLayout.setTag(i);

		try {
			// Name and address arrive URL-encoded and are decoded as UTF-8, while Mobile is shown
			// as received. A missing key makes toString throw NullPointerException.
			mUserName.setText(URLDecoder.decode(mAddressArrayList.get(i)
					.get("Realname").toString(), "UTF-8"));

			mUserAddress.setText(URLDecoder.decode(mAddressArrayList.get(i)
					.get("Address").toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		mUserPhone.setText(mAddressArrayList.get(i).get("Mobile").toString());

		// 用布局集合管理各布局
		mContentList.add(mContentLayout);
		mDeleteList.add(mDeleteLayout);
		mNameList.add(mUserName);
		mPhoneList.add(mUserPhone);
		mAddressList.add(mUserAddress);
		mDefaultList.add(mDefault);
		mOkList.add(mOkImage);
		mMainList.add(mMainLayout);

		mContentLayout.setOnTouchListener(this);

		mDeleteLayout.setOnTouchListener(this);

		mContentLayout.setOnClickListener(mChoseClick);

		// The delete panel starts at the screen width, just past the right edge; onFling treats an
		// x at or beyond mWidth as hidden.
		mDeleteLayout.setX(mWidth);

		mListLayout.addView(view);

	}

	View.OnClickListener mChoseClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (mOkList.get(flag).getVisibility() == View.VISIBLE) {

				mOkList.get(flag).setVisibility(View.GONE);

			} else if (mOkList.get(flag).getVisibility() == View.GONE) {

				mOkList.get(flag).setVisibility(View.VISIBLE);

			}

		}

	};

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only ACTION_DOWN updates num, but every event goes on to mDetector. Returning true
			// keeps the rest of the gesture coming to this listener.
			num = (Integer) v.getTag();
			break;
		default:
			break;
		}

		mDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// TranslateAnimation only draws the move, so each listener's onAnimationEnd applies the
		// same offset with setX to make it stick.
		Animation translateAnimation = new TranslateAnimation(0, DensityUtils
				.dp2px(getApplicationContext(), -50), 0, 0);
		translateAnimation.setDuration(400);

		Animation translateAnimation2 = new TranslateAnimation(0, DensityUtils
				.dp2px(getApplicationContext(), 50), 0, 0);
		translateAnimation2.setDuration(400);

		// A leftward fling of more than 50 px while the panel is hidden slides the delete and
		// content panels left. Example: with mWidth 1080 and dp2px returning 150, the delete panel
		// ends at 930.
		if ((e1.getX() - e2.getX()) > 50 && mDeleteList.get(num).getX() >= mWidth) {
			mDeleteList.get(num).startAnimation(translateAnimation);
			mContentList.get(num).startAnimation(translateAnimation);
		}

		// A rightward fling of more than 50 px while the panel is shown slides both panels back.
		// Subtracting the negative offset adds it, so 930 returns to 1080.
		if ((e1.getX() - e2.getX()) < -50 && mDeleteList.get(num).getX() < mWidth) {
			mDeleteList.get(num).startAnimation(translateAnimation2);
			mContentList.get(num).startAnimation(translateAnimation2);
		}

		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@SuppressLint("NewApi")
			@Override
			public void onAnimationEnd(Animation animation) {
				mDeleteList.get(num).setX(
						mDeleteList.get(num).getX()- DensityUtils.dp2px(getApplicationContext(), 50));
				mContentList.get(num).setX(mContentList.get(num).getX() - DensityUtils.dp2px(getApplicationContext(), 50));
			}
		});
		

		translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@SuppressLint("NewApi")
			@Override
			public void onAnimationEnd(Animation animation) {
				mDeleteList.get(num).setX(mDeleteList.get(num).getX() - DensityUtils.dp2px(getApplicationContext(), -50));
				mContentList.get(num).setX(mContentList.get(num).getX() - DensityUtils.dp2px(getApplicationContext(), -50));
			}
		});

		
		// Returning false leaves the fling unconsumed; onTouch ignores mDetector's result anyway.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();

		switch (v.getId()) {
		// Add-new and complete both finish this screen after starting the next one, so going back
		// does not return to this list.
		case R.id.address_management_add_btn:

			// 添加新的地址
			intent.setClass(getApplicationContext(),
					AddNewAddressActivity.class);

			startActivity(intent);

			finish();

			break;

		case R.id.address_management_back_info_image:

			finish();

			break;

		case R.id.address_management_info_complete_text:

			intent.setClass(getApplicationContext(),
					ExchangeGiftActivity.class);

			// With no selection, ExchangeGiftActivity starts with no extras. With one, flag "2"
			// and the selected row's name, phone and address text are passed along.
			if (isClick) {

				// 保存用户的姓名 电话 地址 并返回到 兑换礼品页面；
				Bundle bundle = new Bundle();

				bundle.putString("flag", "2");

				bundle.putString("userName", mNameList.get(flag).getText()
						.toString());

				bundle.putString("userPhone", mPhoneList.get(flag).getText()
						.toString());

				bundle.putString("userAddress", mAddressList.get(flag).getText()
						.toString());

				intent.putExtras(bundle);

			}

			startActivity(intent);

			finish();

			break;

		default:
			break;
		}

	}

}
