/*
 * Shows one gift to redeem together with the recipient's name, phone and address. onCreate reads a
 * "flag" extra. With "1" it stores the gift details in static fields and starts a thread that
 * fetches the image; handler message 2 then shows the image and caches it in
 * Constants.mGiftBitmap. With "2" it takes the recipient details and reuses the stored gift and
 * cached image. The address button and fields open either the add-address screen or the
 * address-management screen, chosen by the button's label, and Back calls finishAddress.
 */
package com.fendafen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendafen.application.ExitApplication;
import com.fendafen.common.Constants;

import java.text.DecimalFormat;

public class ExchangeGiftActivity extends Activity implements OnClickListener {
	private Button mNewAddressBtn;
	private Button mConfirmBtn;
	private TextView mNameText;
	private TextView mPhoneText;
	private TextView mAddressText;
	private TextView mGiftName;
	private TextView mGiftDetail;
	private TextView mYfText;
	private TextView mPriceText;
	private LinearLayout mALertLayout;
	private RelativeLayout mHeadLayout;
	private ImageView mBackImage;
	private Button mPopConfirmBtn;
	private PopupWindow mPopupWindow;
	private ImageView mImageView;
	/**
	 * These are static so they outlive a single instance. A later launch with flag "2", returning
	 * from the address pages, shows the title, price, yf and stock set by an earlier flag "1"
	 * launch.
	 */
	private static String imageUrl, title, yf, price, dhnumber; //接收到服务器数据
	/**
	 * Written by the image thread in imageRun and read by handler message 2 on the main thread.
	 */
	private Bitmap mBitmap;
	
	private Bundle mBundle;
	private String name, phone,address; //收货人信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_gifts_layout);
		
		ExitApplication.getInstance().addActivity(this);
		// Also added to the address list that finishAddress, called from onKeyDown, works on.
		ExitApplication.getInstance().addAddressActivity(this);
		
		// init runs before the extras are read so that the text views set below already exist.
		init();
		
		mBundle = getIntent().getExtras();
		if (mBundle != null) {
			// Any extras bundle must carry a "flag" string, because equals is called on its value
			// directly.
			if (mBundle.getString("flag").equals("1")) {
				
				price = mBundle.getString("Price");
				title = mBundle.getString("Title");
				yf = mBundle.getString("Yf");
				dhnumber = mBundle.getString("Dhnumber");
				imageUrl = mBundle.getString("Image");
				
				mGiftName.setText(title);
				
				// The image is loaded off the main thread; imageRun posts message 2 when the
				// download is done.
				new Thread(imageRun).start();
				
			}else if (mBundle.getString("flag").equals("2")) {
				name = mBundle.getString("userName");
				phone = mBundle.getString("userPhone");
				address = mBundle.getString("userAddress");
				// title here is the static value left by an earlier flag "1" launch, not an extra
				// of this intent.
				mGiftName.setText(title);
				if (Constants.mGiftBitmap != null) {
					mImageView.setImageBitmap(Constants.mGiftBitmap);
				}
			}
		}
		
		// With flag "1" or no extras, this instance never sets name, phone or address, so they are
		// null and the fields show no text.
		mNameText.setText(name);
		mPhoneText.setText(phone);
		mAddressText.setText(address);
		// The button label doubles as state: "去填写" when no name is shown and "更换" otherwise.
		// onClick compares against these exact strings to choose the next screen.
		if (mNameText.getText().toString().equals("")) {
			mNewAddressBtn.setText("去填写");
		}else {
			mNewAddressBtn.setText("更换");
		}
		// Both values are numeric strings once a flag "1" launch has set them. Before that, as in a
		// new process, there is no gift to show.
		if (price == null || yf == null) {
			return;
		}
		// Both strings must parse as numbers, or parseDouble throws NumberFormatException.
		Double pri = Double.parseDouble(price);
		Double Yf = Double.parseDouble(yf);
		
		// "#.00" keeps two decimals and drops a zero integer part: 8 becomes "8.00" and 0.5
		// becomes ".50".
		mYfText.setText(new DecimalFormat("#.00").format(Yf) + "元");
		mPriceText.setText(new DecimalFormat("#.00").format(pri));
		mGiftDetail.setText("当前库存："+dhnumber);
	}
	private void init(){
		mNewAddressBtn = (Button) findViewById(R.id.exchange_gifts_user_info_btn);
		mNameText = (TextView) findViewById(R.id.exchange_gifts_addressee_name_edit);
		mPhoneText = (TextView) findViewById(R.id.exchange_gifts_addressee_phone_edit);
		mAddressText = (TextView) findViewById(R.id.exchange_gifts_addressee_address_edit);
		mConfirmBtn = (Button) findViewById(R.id.exchange_gifts_confirm_btn);
		mALertLayout = (LinearLayout) findViewById(R.id.exchange_gifts_alert_view);
		mHeadLayout = (RelativeLayout) findViewById(R.id.title_exchange_id);
		mBackImage = (ImageView) findViewById(R.id.exchange_gifts_info_image);
		
		mGiftName = (TextView) findViewById(R.id.exchange_gifts_head_detail_name);
		mGiftDetail = (TextView) findViewById(R.id.exchange_gifts_effect);
		mImageView = (ImageView) findViewById(R.id.exchange_gifts_image);
		
		mYfText = (TextView) findViewById(R.id.postage_fee_price);
		mPriceText = (TextView) findViewById(R.id.exchange_gifts_membership_number);
		
		mConfirmBtn.setOnClickListener(this);
		mNewAddressBtn.setOnClickListener(this);
		mNameText.setOnClickListener(this);
		mPhoneText.setOnClickListener(this);
		mAddressText.setOnClickListener(this);
		mBackImage.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.exchange_gifts_user_info_btn:
			
			// Constants.onLine equal to 1 counts as logged in; otherwise a toast asks the user to
			// log in and no screen opens.
			if (Constants.onLine == 1) {
				if (mNewAddressBtn.getText().equals("去填写")) {
					intent.setClass(getApplicationContext(), AddNewAddressActivity.class);
					startActivity(intent);
				}else if (mNewAddressBtn.getText().equals("更换")) {
					intent.setClass(getApplicationContext(), AddressManagementActivity.class);
					startActivity(intent);
				}
			}else {
				
				Toast.makeText(getApplicationContext(), "请先登录用户帐号！", Toast.LENGTH_SHORT).show();
				
			}
			
			break;
		case R.id.exchange_gifts_addressee_name_edit:
			if (Constants.onLine == 1) {
				if (mNewAddressBtn.getText().equals("去填写")) {
					intent.setClass(getApplicationContext(), AddNewAddressActivity.class);
					startActivity(intent);
				}else if (mNewAddressBtn.getText().equals("更换")) {
					intent.setClass(getApplicationContext(), AddressManagementActivity.class);
					startActivity(intent);
				}
			}else {
				
				Toast.makeText(getApplicationContext(), "请先登录用户帐号!", Toast.LENGTH_SHORT).show();
				
			}
			break;
		// The phone and address fields open the same screens as the button but without the onLine
		// check.
		case R.id.exchange_gifts_addressee_phone_edit:
			if (mNewAddressBtn.getText().equals("去填写")) {
				intent.setClass(getApplicationContext(), AddNewAddressActivity.class);
				startActivity(intent);
			}else if (mNewAddressBtn.getText().equals("更换")) {
				intent.setClass(getApplicationContext(), AddressManagementActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.exchange_gifts_addressee_address_edit:
			if (mNewAddressBtn.getText().equals("去填写")) {
				intent.setClass(getApplicationContext(), AddNewAddressActivity.class);
				startActivity(intent);
			}else if (mNewAddressBtn.getText().equals("更换")) {
				intent.setClass(getApplicationContext(), AddressManagementActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.exchange_gifts_confirm_btn:
			Toast.makeText(getApplicationContext(), "商城正在完善中 敬请期待！", Toast.LENGTH_SHORT).show();
			// falls through: leave the page after the notice
		case R.id.exchange_gifts_info_image:
			finish();
			break;

		default:
			break;
		}
	}
	
	View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mPopupWindow.dismiss();
			handler.sendEmptyMessageDelayed(1, 0);
		}
	};
	
	/**
	 * Runs on the main thread. Message 1 hides the alert layout. Message 2 shows the downloaded
	 * bitmap and stores it in Constants.mGiftBitmap so that a later flag "2" launch can show it
	 * without downloading again.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mALertLayout.setVisibility(View.GONE);
				break;
			case 2:
				mImageView.setImageBitmap(mBitmap);
				Constants.mGiftBitmap = mBitmap;
				break;
			}
		};
	};

	Runnable imageRun = new Runnable() {

		public void run() {
			// Runs on the background thread. The result is handed over through mBitmap and message
			// 2, because views may only be changed on the main thread.
			mBitmap = Constants.getBitmap(imageUrl);
			handler.sendEmptyMessageDelayed(2, 0);
		}

	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ExitApplication.getInstance().finishAddress();
			break;

		default:
			break;
		}
		// false is returned for every key, Back included.
		return false;
	}
}
