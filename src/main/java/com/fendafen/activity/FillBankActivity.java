/*
 * Shows the bank-card form, whose next button pops up a success notice. Pressing next shows an
 * alert overlay and a popup centred 68 dp below the middle of the screen, built from a newly
 * inflated layout. The popup's close image dismisses it and posts message 1, and the handler then
 * hides the overlay. onDestroy dismisses a popup that is still showing.
 */
package com.fendafen.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.project.util.DensityUtils;
import com.fendafen.application.ExitApplication;

public class FillBankActivity extends Activity implements OnClickListener{
	
	private Button mNextBtn;
	private LinearLayout mAlertLayout;
	private ImageView mCancel;
	private PopupWindow mPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bank_info_layout);
		
		ExitApplication.getInstance().addActivity(this);
		
		init();
	}

	private void init(){
		mNextBtn = (Button) findViewById(R.id.add_bank_fill_next_btn);
		mAlertLayout = (LinearLayout) findViewById(R.id.add_bank_alert_view);
		
		mNextBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		switch (v.getId()) {
		case R.id.add_bank_fill_next_btn:
			// The overlay stays visible until the popup's close image is pressed.
			mAlertLayout.setVisibility(View.VISIBLE);
			View view = inflater.inflate(R.layout.popup_binging_bank_success, null);
			mCancel = (ImageView) view.findViewById(R.id.popup_bindbing_bank_x_image);
			// The width is 250 dp in pixels and the height wraps the content. The popup sits 68 dp
			// below centre and is rebuilt on every press, the earlier one dismissed.
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			mPopupWindow = new PopupWindow(view, DensityUtils.dp2px(getApplicationContext(), 250), ViewGroup.LayoutParams.WRAP_CONTENT, false);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.showAtLocation(mNextBtn, Gravity.CENTER, 0, DensityUtils.dp2px(getApplicationContext(), 68));
			mCancel.setOnClickListener(mCancelClick);
			break;

		default:
			break;
		}
	}
	
	View.OnClickListener mCancelClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mPopupWindow.dismiss();
			// The message is handled after this click returns and hides the overlay on the main
			// thread.
			handler.sendEmptyMessageDelayed(1, 0);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mPopupWindow is null when next was never pressed.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}
	
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Undoes the VISIBLE set in onClick.
				mAlertLayout.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
		
	};
}
