package com.project.util;

import android.content.Context;

public class DensityUtils {

	/**
	 * dp in pixels for the display's density, rounded away from zero so that -dp gives exactly
	 * the negative of dp (the address list slides by +50 and -50 dp).
	 */
	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + (dp < 0 ? -0.5f : 0.5f));
	}
}
