/*
 * Converts dp to pixels with the screen's display metrics; at density 2.0, 10 dp gives 20.0 px.
 */
package com.pelleza.android.utils;

import android.content.Context;
import android.util.TypedValue;

public class GraphicsUtils {

	public static float dpToPx(int dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
