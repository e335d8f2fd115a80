/*
 * Runs a withdrawal screen made of an amount field, a confirm button and a back image. Once init
 * has bound the views, typing in the field changes the button's background. Pressing the button
 * shows an alert layout and a popup; the popup's close image dismisses the popup and posts message
 * 1, which the handler uses to hide the alert layout again. The back image finishes the activity,
 * and onDestroy dismisses a popup still on screen.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.project.util.DensityUtils;
import com.fendafen.application.ExitApplication;

public class BankWithdrawalsActivity extends Activity implements OnClickListener{
	private EditText mMoneyEdit;
	private Button mBalanceBtn;
	private LinearLayout mAlertLayout;
	private RelativeLayout mHeadLayout;
	private ImageView mCancelPopup;
	private ImageView mBackImage;
	private PopupWindow mPopupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_now_layout);
		
		ExitApplication.getInstance().addActivity(this);
		
		// init must run before the watcher is attached, because it assigns mMoneyEdit and
		// mBalanceBtn, which would otherwise still be null here.
		init();
		
		mMoneyEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Runs on every edit, deletions down to an empty field included, so the button
				// keeps this background once anything is typed; nothing here sets it back.
				mBalanceBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_confirm_turn_down_style));
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
	}

	private void init(){
		mMoneyEdit = (EditText) findViewById(R.id.balance_now_price_text);
		mBalanceBtn = (Button) findViewById(R.id.balance_now_turn_on);
		mAlertLayout = (LinearLayout) findViewById(R.id.balance_alert_layout);
		mHeadLayout = (RelativeLayout) findViewById(R.id.balance_now_title_id);
		// The back image is looked up inside the title layout, not the whole content view.
		mBackImage = (ImageView) mHeadLayout.findViewById(R.id.balanca_now_back_image);
		
		mBalanceBtn.setOnClickListener(this);
		mBackImage.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		switch (v.getId()) {
		case R.id.balance_now_turn_on:
			mAlertLayout.setVisibility(View.VISIBLE);
			
			View view = inflater.inflate(R.layout.popup_balance_bank_success, null);
			
			mCancelPopup = (ImageView) view.findViewById(R.id.popup_bindbing_bank_x_image);
			
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			// Width is 250 dp converted to pixels, height wraps the inflated content, and false
			// makes the popup non-focusable.
			mPopupWindow = new PopupWindow(view, DensityUtils.dp2px(getApplicationContext(), 250), ViewGroup.LayoutParams.WRAP_CONTENT, false);
			
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			
			// Centred on the screen and moved down by 68 dp. Each press builds a new popup, and
			// the earlier one is dismissed.
			mPopupWindow.showAtLocation(mBalanceBtn, Gravity.CENTER, 0, DensityUtils.dp2px(getApplicationContext(), 68));
			
			// Each press inflates a new layout, so the close listener has to be attached to the
			// new image every time.
			mCancelPopup.setOnClickListener(mCancelClick);
			
			break;
		case R.id.balanca_now_back_image:
			finish();
			break;

		default:
			break;
		}
	}

	View.OnClickListener mCancelClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mPopupWindow.dismiss();
			// A zero delay still queues the message, so the alert layout is hidden on a later pass
			// of the main message loop, after this click has returned.
			handler.sendEmptyMessageDelayed(1, 0);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mPopupWindow stays null if the button was never pressed.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Undoes the VISIBLE set in onClick, so the alert layout and the popup are shown
				// and hidden together.
				mAlertLayout.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
		
	};
}
