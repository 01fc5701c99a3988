/*
 * Static helpers for Calendar rounding and conversion, server address lookup, and launching calls,
 * email, the browser and keyboard actions through Android intents and services. The server helpers
 * read SessionStore's SERVER_URL and fall back to values in Consts, while isLoggedIn and getUserId
 * depend on stored session keys. cartForDayExists combines the epoch-second conversion with
 * day-of-year matching.
 */
package com.pelleza.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pelleza.android.model.Cart;
import com.pelleza.android.model.PostalCode;
import com.pelleza.android.model.VcsInstance;
import com.pelleza.android.model.VcsSite;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {
	private static String tag = "AppUtils";

	/**
	 * Remainders 0–2 round down and 3–4 round up: minute 37 gives step -2 to :35, and minute 58
	 * gives step +2, carrying to :00 of the next hour. Seconds and milliseconds are zeroed. The
	 * result is a new Calendar in the default zone, so the argument is left untouched.
	 */
	public static Calendar roundDateToFiveMinutes(Calendar cal) {
		Calendar c = Calendar.getInstance();
		c.setTime(cal.getTime());
		int unroundedMinutes = c.get(Calendar.MINUTE);
		int mod = unroundedMinutes % 5;
		int step = (mod < 3 ? -mod : 5 - mod);
		c.add(Calendar.MINUTE, step);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * The stored value must hold protocol and host, because URL_PATH is appended to it, just as
	 * BASE_URL appends URL_PATH to PROTOCOL + BASE_DOMAIN.
	 */
	public static String getServerUrl(Context context) {
		String return_url = null;
		if (SessionStore.isPreferenceSet(context, SessionStore.SERVER_URL)) {
			String domain = SessionStore.getPreferenceValue(context, SessionStore.SERVER_URL);
			return_url = domain + Consts.URL_PATH;
		} else {
			return_url = Consts.BASE_URL;
		}
		return return_url;
	}

	/**
	 * The result is the same instant with its wall-clock fields in timeZone. The setCalendar calls
	 * retarget the shared Consts.fullDateTimeFormatWithZone, so after this call it prints in
	 * timeZone for every caller.
	 */
	public static Calendar convertCalendar(final Calendar calendar, final TimeZone timeZone) {

		Consts.fullDateTimeFormatWithZone.setCalendar(calendar);
		Log.i(tag, "Origin: " + Consts.fullDateTimeFormatWithZone.format(calendar.getTime()));
		final Calendar ret = new GregorianCalendar(timeZone);
		ret.setTimeInMillis(calendar.getTimeInMillis());

		Consts.fullDateTimeFormatWithZone.setCalendar(ret);
		Log.i(tag, "Converted: " + Consts.fullDateTimeFormatWithZone.format(ret.getTime()));
		return ret;

	}
	
	public static String getFormatedDate(Calendar date) {
		SimpleDateFormat sdf = new SimpleDateFormat("M/dd/yyyy hh:mm aa");
		// The time is printed in the Calendar's own zone, not the device zone. The AM/PM text
		// follows the default locale.
		sdf.setTimeZone(date.getTimeZone());
		return sdf.format(date.getTime());
	}

	/**
	 * Finds the vcs instance with the given id, or null if there is none.
	 */
	public static VcsInstance findVcsInstance(long vcs_instance_id, ArrayList<VcsInstance> intances) {
		VcsInstance vcsI = null;
		for (VcsInstance i : intances) {
			if (i.id == vcs_instance_id) {
				vcsI = i;
				break;
			}
		}

		return vcsI;
	}

	/**
	 * Unlike getServerUrl, this returns the stored value without URL_PATH.
	 */
	public static String getServerDomain(Context context) {
		String return_url = Consts.PROTOCOL + Consts.BASE_DOMAIN;
		if (SessionStore.isPreferenceSet(context, SessionStore.SERVER_URL)) {
			return_url = SessionStore.getPreferenceValue(context, SessionStore.SERVER_URL);
		}
		return return_url;
	}

	public static String getBaseDomain(Context context) {
		String return_url = Consts.BASE_DOMAIN;

		if (SessionStore.isPreferenceSet(context, SessionStore.SERVER_URL)) {
			String url = SessionStore.getPreferenceValue(context, SessionStore.SERVER_URL);
			try {
				return_url = url.substring(url.lastIndexOf('/') + 1);
			} catch (Exception e) {
				Log.w(tag, e.getMessage());
			}
		}

		return return_url;
	}

	/**
	 * Converts a calendar to seconds since the epoch; 0 for null.
	 */
	public static long convertToUnixTimeStamp(Calendar c) {
		if (c == null) {
			return 0;
		}
		// Integer division truncates toward zero, so 1,999 ms gives 1.
		return (c.getTimeInMillis() / 1000L);
	}

	public static Calendar convertUnixTimeStampToCalendar(long unixTime) {

		// The returned Calendar uses the default time zone.
		long millis = unixTime * 1000L;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);

		return c;
	}

	public static Calendar[] getDaysOfTheWeek() {
		Calendar c = Calendar.getInstance();
		return getDaysOfWeek(c);
	}

	/**
	 * get the days of the week starting from Monday
	 */
	private static Calendar[] getDaysOfWeek(Calendar refDate) {
		// Make a copy of the date param so we don't modify it.
		Calendar c = Calendar.getInstance();
		c.setTime(refDate.getTime());

		// Get to the start of this day.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 1);

		// Move to the Monday of this week.
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

		// Setting DAY_OF_WEEK above stays within the week as the default locale defines it. Where
		// weeks start on Sunday, a Sunday reference date resolves to the following day, Monday.
		System.out.println("Start of this week:       " + c.getTime());
		System.out.println("... in milliseconds:      " + c.getTimeInMillis());

		Calendar[] daysOfWeek = new Calendar[7];

		// here we get the days of week starting from Monday
		for (int i = 0; i < 7; i++) {
			// Each day is cloned before advancing so the array entries are independent; add
			// carries across month and year ends.
			daysOfWeek[i] = (Calendar) c.clone();
			c.add(Calendar.DATE, 1);
		}
		return daysOfWeek;
	}

	/**
	 * A null number, a missing handler or a denied call permission all land in the catch. It shows
	 * a toast, and if the toast also fails it only logs.
	 */
	public static void makeCall(Context ctx, String number) {

		try {

			String uri = "tel:" + number.trim();
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse(uri));
			ctx.startActivity(intent);
		} catch (Exception e) {
			try {
				com.alteria.utils.ToastUtils.showToast(ctx, "It looks like your device can't make phone calls.");
			} catch (Exception er) {
				Log.e(tag, "Error:" + er.getMessage());
			}
		}

	}

	public static PostalCode getPostalCodeByLocation(Context ctx, Location loc)
			throws IOException {

		Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());

		List<Address> addresses = geocoder.getFromLocation(loc.getLatitude(),
				loc.getLongitude(), 1);

		PostalCode info = null;

		// Returns null when the geocoder finds nothing; an IOException from the lookup reaches the
		// caller.
		if (addresses != null && addresses.size() > 0) {
			info = new PostalCode();
			info.label = addresses.get(0).getAddressLine(0);
			info.name = addresses.get(0).getPostalCode();

		}

		return info;
	}

	/**
	 * Gets the app's version name. Will return "unknown" if an exception occurs.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "unknown";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Gets the app's version code. Will return 1 if an exception occurs.
	 */
	public static int getAppVersionCode(Context context) {
		int versionCode = 1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static void sendEmail(Context ctx, String emailAddress, String subject) {

		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		ctx.startActivity(Intent.createChooser(emailIntent, "Send email..."));
	}

	public static boolean isLoggedIn(Context ctx) {
		// Only the presence of the key is checked, not the token's value.
		return SessionStore.isPreferenceSet(ctx, SessionStore.KEY_ACCESS_TOKEN);
	}

	public static String formatPrice(double value) {
		// Locale.US keeps '.' as the decimal separator. Rounding is half-up, so 1.006 gives
		// "1.01".
		return String.format(Locale.US, "%.2f", value);
	}

	/**
	 * Closes the soft keyboard.
	 */
	public final static void dismissKeyboard(Context ctx, View view) {
		try {
			InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
			Log.w(tag, "Unable to close soft keyboard " + e.getMessage());
		}
	}

	public final static void dismissKeyboard(Context ctx) {
	}

	/**
	 * Opens a web page in the default browser of the emulator/device.
	 */
	public final static void openUrl(Context ctx, String url) {
		// If no app can handle the URL, startActivity throws ActivityNotFoundException to the
		// caller.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		ctx.startActivity(i);
	}

	/**
	 * Checks to see if a cart for the particular day exists by looping through
	 * the carts of the vcs instance. It's only looking at the day.
	 */
	public final static boolean cartForDayExists(Calendar item, VcsSite site,
			VcsInstance vcsInstance, ArrayList<Cart> carts) {

		if (carts != null) {
			// Only DAY_OF_YEAR is compared, and the year is not checked. The item's day is taken
			// in its own zone, while the cart's timestamp is read in the default zone.
			int currentDay = item.get(Calendar.DAY_OF_YEAR);
			// first we need find the cart for the vcs instance
			for (Cart c : carts) {
				// Carts of other instances are skipped, and the first same-day cart of this
				// instance returns true. site is read only for the log message.
				if (c.vcs_instance_id == vcsInstance.id) {
					// found the vcs instance, let's check the day of the cart
					Log.i(tag, "Found the vcs instance for the selected site: "
							+ vcsInstance.name + " site: " + site.name + " day: "
							+ Consts.fullDateTimeFormat.format(item.getTime()));

					Calendar calendar = AppUtils.convertUnixTimeStampToCalendar(c.delivery_requested_at);
					int cartDay = calendar.get(Calendar.DAY_OF_YEAR);

					if (currentDay == cartDay) {
						return true;
					}

				}
			}
			Log.w(tag, "Didn't find a cart for the date " + Consts.fullDateTimeFormat.format(item.getTime()));
		}
		return false;
	}

	public static final String getUserId(Context ctx) {
		// A logged-in user with no stored user id gets null.
		String userId = SessionStore.GUEST;
		if (isLoggedIn(ctx)) {
			userId = SessionStore.getPreferenceValue(ctx, SessionStore.KEY_USER_ID);
		}

		return userId;
	}

	/**
	 * Shows a message in a toast. Supports Toast.LENGTH_SHORT and
	 * Toast.LENGTH_LONG.
	 */
	public final static void showToast(Context ctx, String msg, int length) {

		if (msg != null) {
			Toast t = Toast.makeText(ctx, msg, length);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	}

	public static String getUniqueImageName(Context ctx) {
		// The fields are joined as unpadded decimals in the America/Los_Angeles zone. For day 45,
		// MONTH 1 (zero-based) and 9:05:07.030, the result is "45"+"1"+"9"+"5"+"7"+"30" =
		// "45195730".
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
		String out = String.valueOf(cal.get(Calendar.DAY_OF_YEAR));
		out += String.valueOf(cal.get(Calendar.MONTH));
		out += String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
		out += String.valueOf(cal.get(Calendar.MINUTE));
		out += String.valueOf(cal.get(Calendar.SECOND));
		out += String.valueOf(cal.get(Calendar.MILLISECOND));

		return out;
	}

}
