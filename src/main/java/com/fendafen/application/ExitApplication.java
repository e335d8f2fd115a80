package com.fendafen.application;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the open pages so that they can be closed together: every page, and apart from them the
 * pages of the address flow.
 */
public class ExitApplication {

	private static ExitApplication mInstance;

	private List<Activity> mActivityList = new LinkedList<Activity>();

	private List<Activity> mAddressList = new LinkedList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (mInstance == null) {
			mInstance = new ExitApplication();
		}
		return mInstance;
	}

	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	public void addAddressActivity(Activity activity) {
		mAddressList.add(activity);
	}

	/**
	 * Finishes every kept page.
	 */
	public void exit() {
		for (Activity activity : mActivityList) {
			activity.finish();
		}
		mActivityList.clear();
		mAddressList.clear();
	}

	/**
	 * Finishes the pages of the address flow.
	 */
	public void finishAddress() {
		for (Activity activity : mAddressList) {
			activity.finish();
		}
		mAddressList.clear();
	}
}
