package com.project.util;

import android.content.Context;

public class DensityUtils {

	/**
	 * dp in pixels for the display's density.
	 */
	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + (dp < 0 ? -0.5f : 0.5f));
	}
}
