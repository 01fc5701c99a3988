/*
 * Shortcuts to AppUtils.showToast that fix the duration at Toast.LENGTH_SHORT or
 * Toast.LENGTH_LONG.
 */
package com.pelleza.android.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showToast(Context context, String message) {
		AppUtils.showToast(context, message, Toast.LENGTH_SHORT);
	}

	public static void showToastLong(Context context, String message) {
		AppUtils.showToast(context, message, Toast.LENGTH_LONG);
	}
}
