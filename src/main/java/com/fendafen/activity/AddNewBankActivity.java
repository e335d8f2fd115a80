/*
 * Shows the screen before adding a bank card: its next button opens FillBankActivity, and the back
 * image closes this screen.
 */
package com.fendafen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fendafen.application.ExitApplication;

/**
 * 添加银行卡的提示界面
 *
 */
public class AddNewBankActivity extends Activity implements View.OnClickListener{

	private Button mNextBtn;
	private ImageView mBackImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bank_layout);		
		ExitApplication.getInstance().addActivity(this);//批量销毁需要的代码
		initView();       //初始化控件
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		mNextBtn=(Button)findViewById(R.id.add_bank_next_btn);
		mBackImage=(ImageView)findViewById(R.id.add_back_info_image);
		//添加监听器
		mNextBtn.setOnClickListener(this);
		mBackImage.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent it=new Intent();		
		switch (v.getId()) {
		// This screen is not finished here, so pressing back from the card form returns to it.
		case R.id.add_bank_next_btn:
			it.setClass(getApplicationContext(),FillBankActivity.class);	
			startActivity(it);
			break;
		case R.id.add_back_info_image:
			finish();
			break;
		default:
			break;
		}
	}

}
