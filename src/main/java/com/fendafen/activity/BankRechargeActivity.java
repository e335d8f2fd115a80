/*
 * Shows a recharge form whose button opens a success popup over a dimming layout. Any edit of the
 * amount switches the button's background. A button tap shows mAlertLayout and a new PopupWindow;
 * the popup's close icon dismisses it and hides the layout again through handler. onDestroy
 * dismisses any popup still showing.
 */
package com.fendafen.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.project.util.DensityUtils;
import com.fendafen.application.ExitApplication;

/**
 * @description：该页面用于  银行卡的充值界面
 */
public class BankRechargeActivity extends Activity implements View.OnClickListener {

	private Button mRechargeBtn; // 充值按钮

	private EditText mRechargeMoney; // 充值的金额

	private PopupWindow mPopupWindow; // 充值成功的 弹出框

	private ImageView mCancelPopup; // 弹出框中的 取消图标

	private LinearLayout mAlertLayout; // 弹出框阴影

	// 隐藏弹出框阴影
	Handler handler = new Handler() {
		// Message 1 hides the dimming layout; mCancelClick posts it with no delay from the main
		// thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mAlertLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.balance_recharge_layout);

		ExitApplication.getInstance().addActivity(this);

		init();

		mRechargeMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Fires on every text change, deletions included, and nothing here switches the
				// background back.
				mRechargeBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_confirm_turn_down_style));

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * @description：获取界面上布局 并设置点击事件
	 */
	private void init() {
		mRechargeMoney = (EditText) findViewById(R.id.balance_recharge_price_text);

		mRechargeBtn = (Button) findViewById(R.id.balance_recharge_btn);

		mAlertLayout = (LinearLayout) findViewById(R.id.balance_recharge_alert);

		mRechargeBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

		switch (v.getId()) {

		case R.id.balance_recharge_btn:

			View view = inflater
					.inflate(R.layout.popup_bank_recharge_success, null);

			mCancelPopup = (ImageView) view
					.findViewById(R.id.popup_bindbing_bank_x_image);

			// The dimming layout is shown before the popup, and only mCancelClick hides it again.
			mAlertLayout.setVisibility(View.VISIBLE);

			// 弹出的信息提示框的大小 及 相关属性的设置；
			// 先关闭上一个弹出框
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			// Width is the dp2px value for 250 and height wraps the content; false makes the
			// window non-focusable. It is shown centred, moved down by the dp2px value for 68.
			mPopupWindow = new PopupWindow(view, DensityUtils.dp2px(
					getApplicationContext(), 250), LayoutParams.WRAP_CONTENT,
					false);

			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

			mPopupWindow.showAtLocation(mRechargeBtn, Gravity.CENTER, 0,
					DensityUtils.dp2px(getApplicationContext(), 68));

			mCancelPopup.setOnClickListener(mCancelClick);

			break;

		default:
			break;
		}

	}

	// 弹出框中的关闭（×）图标，点击关闭弹出框并隐藏阴影；
	View.OnClickListener mCancelClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			mPopupWindow.dismiss();

			handler.sendEmptyMessageDelayed(1, 0);

		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps no popup window attached to an activity that is being destroyed.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

}
