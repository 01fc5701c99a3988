/*
 * Holds one instance's billing, login and coordinator settings. Helpers turn the cutoff_time and
 * delivery_time numbers into display times. Each helper rebuilds "H:mm" text from the digits with
 * formatTime and parses it with hourSourceSdf. The string getters then render it as 12-hour text
 * with hourSdf.
 */
package com.pelleza.android.model;

import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VcsInstance implements Serializable {


    private static final long serialVersionUID = 7491802073769517648L;

    private String tag = getClass().getSimpleName();

    /**
     * Shared by all instances and not thread-confined. hourSourceSdf reads 24-hour "H:mm" text and hourSdf
     * renders it with AM/PM.
     */
    private static final transient SimpleDateFormat hourSdf = new SimpleDateFormat("h:mm a", Locale.US);
    private static final transient SimpleDateFormat hourSourceSdf = new SimpleDateFormat("HH:mm", Locale.US);

    public long id;

    public long vcs_site_id;

    public String name;

    public String time_zone;

    public long cutoff_time;

    public long delivery_time;

    public long rolled_over_at;

    public boolean billing_code_required;

    public String label;

    public String logo_url;

    public String meal_name;

    public boolean demo;

    public ArrayList<String> billing_codes = new ArrayList<String>();

    public boolean user_credit_card_required;

    public boolean login_required;

    public String company_coordinator;
    public String company_coordinator_phone;

    public boolean arrival_notice_enabled;

    public boolean billing_code_enabled;

    public ArrayList<Integer> admin_user_profile_ids = new ArrayList<Integer>();

    /**
     * Returns formatted cutoff time for display
     *
     * @return Formatted time as String
     */
    public String getCutoffTime() {
        // For example, cutoff_time 1430 becomes "14:30", parses to a time-only Date and prints as
        // "2:30 PM". If formatTime returns empty text, parse throws and null is returned.
        String time = formatTime(cutoff_time);
        String formattedTime = null;
        try {
            Date actualTime = hourSourceSdf.parse(time);
            formattedTime = hourSdf.format(actualTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedTime;
    }

    /**
     * Returns cutoff time parsed as a Date
     *
     * @return Cutoff time as Date
     */
    public Date getCutoffDate() {
        String time = formatTime(cutoff_time);
        Date actualTime = null;
        try {
            // Returns a time-only Date, with no date fields parsed, or null when the text can't be
            // parsed.
            actualTime = hourSourceSdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return actualTime;
    }

    public String getDeliveryTime() {
        // Follows the same path as getCutoffTime, applied to delivery_time: 930 gives "9:30 AM".
        String time = formatTime(delivery_time);
        String formattedTime = null;
        try {
            Date actualTime = hourSourceSdf.parse(time);
            formattedTime = hourSdf.format(actualTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedTime;
    }

    /**
     * Reads the number as clock digits. Four digits split after two and three after one: 1430
     * gives "14:30" and 930 gives "9:30". Any other length, such as 0 or 45, yields an empty
     * string.
     */
    private String formatTime(long timeInt) {
        String time = String.valueOf(timeInt);
        String formatedTime = "";
        if (time.length() == 4)
            formatedTime = time.substring(0, 2) + ":" + time.substring(2, 4);
        if (time.length() == 3)
            formatedTime = time.substring(0, 1) + ":" + time.substring(1, 3);

        if (formatedTime.startsWith("0")) {
            formatedTime = formatedTime.substring(1);
        }

        Log.v(tag, "The formatted time is : " + formatedTime);
        return formatedTime;
    }
}
