/*
 * Lets the user submit a referral code for the current user, typed in or filled in from a
 * broadcast carrying a "fid" extra. A submit tap validates the input on the main thread.
 * addUserFidRun then sends the request on a new thread and reports through handler, which shows
 * the outcome and on success opens MyActivity. The receiver is registered in onResume and removed
 * in onPause, so codes broadcast while the screen is paused are not applied.
 */
package com.fendafen.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fendafen.application.ExitApplication;
import com.fendafen.common.Constants;
import com.fendafen.http.ReadJson;

/**
 * @description：该页面用于完善 推荐码 的activity
 */
public class AddUserFidActivity extends Activity implements View.OnClickListener {

	private EditText mFidEditText; // 邀请码的输入框

	private Button mSubmitBtn; // 提交按钮

	private TextView mScannerCode; // 扫描二维码

	/**
	 * Runs off the main thread because ReadJson.readParse performs a blocking request. It reads
	 * the field text directly, so it should start only after the checks in onClick. Only a body of
	 * exactly "1" counts as success; any other body, or any exception, posts 2.
	 */
	Runnable addUserFidRun = new Runnable() {

		@Override
		public void run() {
			String addUserFid = "http://open.shop.example/api/user/updateUserFid?userid="
					+ Constants.mId
					+ "&fid="
					+ mFidEditText.getText().toString();
			try {
				Log.i("json", addUserFid + "============res========");

				String json = ReadJson.readParse(addUserFid);

				Log.i("json", json + "============json========");

				if (json.equals("1")) {

					handler.sendEmptyMessageDelayed(1, 0);

				} else {

					handler.sendEmptyMessageDelayed(2, 0);

				}

			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessageDelayed(2, 0);
			}

		}
	};

	// 提交推荐码后的handler，在主线程中显示Toast
	Handler handler = new Handler() {
		// The handler is built on the main thread while the activity is constructed, so messages
		// from the worker land here, where widgets and Toast may be used. Message 1 also opens
		// MyActivity without finishing this screen.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				Toast.makeText(getApplicationContext(), "推荐码提交成功！", Toast.LENGTH_SHORT)
						.show();

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MyActivity.class);
				startActivity(intent);

				break;

			case 2:

				Toast.makeText(getApplicationContext(), "推荐码提交失败，请重试！",
						Toast.LENGTH_SHORT).show();

				break;

			default:
				break;
			}
		}
	};

	private IntentFilter filter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_user_fid);

		ExitApplication.getInstance().addActivity(this);

		init();
	}

	private void init() {

		mFidEditText = (EditText) findViewById(R.id.invitation_code_edit);

		mSubmitBtn = (Button) findViewById(R.id.complete_recommend_code_btn);

		mScannerCode = (TextView) findViewById(R.id.get_invitation_code_text);

		mSubmitBtn.setOnClickListener(this);

		mScannerCode.setOnClickListener(this);

		// A stored value of "1" or "0" leaves the form open for entry. Any other value is treated
		// as an existing referrer: it is shown, and both controls are disabled.
		if (Constants.mFid.equals("1") || Constants.mFid.equals("0")) {

			mFidEditText.setEnabled(true);

			mSubmitBtn.setEnabled(true);

		} else {

			mFidEditText.setText(Constants.mFid);

			mSubmitBtn.setText("已有推荐人");

			mFidEditText.setEnabled(false);

			mSubmitBtn.setEnabled(false);

		}

		// onResume runs after onCreate and registers with this filter, so it must be set here
		// first.
		filter = new IntentFilter("example.broadcast.action");

	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.get_invitation_code_text:

			intent.setClass(getApplicationContext(), ScanningCodeActivity.class);

			Bundle bundle = new Bundle();

			bundle.putString("flag", "3");

			intent.putExtras(bundle);

			startActivity(intent);

			break;

		case R.id.complete_recommend_code_btn:

			// Two checks come before any request: empty input is rejected, and a code equal to
			// Constants.mId is rejected so the user cannot name themselves.
			if (!mFidEditText.getText().toString().equals("")) {

				if (!mFidEditText.getText().toString().equals(Constants.mId)) {

					new Thread(addUserFidRun).start();

				} else {

					Toast toast = Toast.makeText(getApplicationContext(),
							"不能使用自己的推荐码作为自己的推荐人！", Toast.LENGTH_SHORT);

					toast.setGravity(Gravity.CENTER, 0, 0);

					toast.show();
				}

			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						"你还没有输入推荐码！", Toast.LENGTH_SHORT);

				toast.setGravity(Gravity.CENTER, 0, 0);

				toast.show();
			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(broadcastReceiver, filter);
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// getExtras() returns null for a broadcast without extras, so the sender must attach
			// one. A missing "fid" key just sets null text.
			String disResult = intent.getExtras().getString("fid");

			mFidEditText.setText(disResult);
		}
	};
}
