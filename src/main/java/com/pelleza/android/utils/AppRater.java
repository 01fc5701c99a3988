/*
 * raterApp keeps its state in SessionStore: a stop flag, the increment, the next prompt point and
 * the order count. It seeds a missing increment and prompt point, then shows a three-button dialog
 * only when the count has reached the prompt point. Each button writes its choice back before
 * dismissing, so the choice holds across launches.
 */
package com.pelleza.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.tenda.android.R;

/**
 * Asks the user to rate the app once the order count reaches the next prompt point. "Later"
 * moves that point on by the increment; "Rate now" and "No thanks" end the prompts. The dialog is
 * the one the reviews screen shows.
 */
public class AppRater {

	private static final int FIRST_RATE_INCREMENT = 3;

	public static void raterApp(final Context context) {
		if (SessionStore.getBoolPreferenceValue(context, SessionStore.DONT_SHOW_RATE_AGAIN)) {
			return;
		}
		// On the first run an increment of 0 becomes 3 and a next of 0 becomes 3, so 2 orders
		// return early and 3 show the dialog; Later at 5 orders sets next to 8.
		int increment = SessionStore.getIntPreferenceValue(context, SessionStore.ORDER_RATE_INCREMENT);
		if (increment <= 0) {
			increment = FIRST_RATE_INCREMENT;
			SessionStore.setIntPreferenceValue(context, SessionStore.ORDER_RATE_INCREMENT, increment);
		}
		int next = SessionStore.getIntPreferenceValue(context, SessionStore.NEXT_ORDERS_RATE);
		if (next <= 0) {
			next = increment;
			SessionStore.setIntPreferenceValue(context, SessionStore.NEXT_ORDERS_RATE, next);
		}
		final int orders = SessionStore.getIntPreferenceValue(context, SessionStore.ORDER_COUNT);
		if (orders < next) {
			return;
		}
		// A final copy, because increment is reassigned above and so cannot be captured by the
		// listener.
		final int laterIncrement = increment;

		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.fgmt_alert_dialog_rate_app);
		dialog.setTitle("Rate the app");
		Button rateNow = (Button) dialog.findViewById(R.id.rate_now);
		rateNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before startActivity, so the prompt stays off even if no app handles the
				// market link and the call throws.
				SessionStore.setBoolPreferenceValue(context, SessionStore.DONT_SHOW_RATE_AGAIN, true);
				dialog.dismiss();
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.pelleza.android")));
			}
		});
		Button rateLater = (Button) dialog.findViewById(R.id.rate_later);
		rateLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SessionStore.setIntPreferenceValue(context, SessionStore.NEXT_ORDERS_RATE,
						orders + laterIncrement);
				dialog.dismiss();
			}
		});
		Button noThanks = (Button) dialog.findViewById(R.id.no_thanks);
		noThanks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SessionStore.setBoolPreferenceValue(context, SessionStore.DONT_SHOW_RATE_AGAIN, true);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
