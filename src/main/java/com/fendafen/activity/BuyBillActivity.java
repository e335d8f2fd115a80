package com.fendafen.activity;

import android.app.Activity;
import android.os.Bundle;

import com.fendafen.application.ExitApplication;

/**
 * Stand-in for the larger app's 买单 page, which the gift centre's bottom menu opens: a plain page
 * that joins ExitApplication like every page.
 */
public class BuyBillActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
	}
}
