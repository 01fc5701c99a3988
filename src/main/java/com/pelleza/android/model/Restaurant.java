/*
 * Holds restaurant data in public fields, plus helpers that turn the next_available Unix seconds
 * into a Calendar in the restaurant's time_zone. Both display strings start from
 * getEstimatedDeliveryDate and share two static Locale.US formatters, setting each formatter's
 * calendar before formatting. equals and hashCode use only the numeric id.
 */
package com.pelleza.android.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.pelleza.android.utils.AppUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Restaurant implements Serializable {

    private static final long serialVersionUID = 6901149382665267936L;

    /**
     * These formatters are static, so every instance shares them and serialization skips them.
     * Each helper sets their calendar right before formatting.
     */
    private static final transient SimpleDateFormat hourFormat = new SimpleDateFormat("h:mm a", Locale.US);
    private static final transient SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d ", Locale.US);

    private final String tag = getClass().getSimpleName();

    public long id;
    public int store_id;
    public String name;
    public DeliveryFee delivery_fee;
    public String analyticsName;
    public Schedule hours;
    public String address;
    public String yelp_url;
    public String logo_url;
    public double latitude;
    public double longitude;
    public String menu_id;
    public int price_level;
    public double last_ordered_at;
    public String service_type;
    public float ifIsNull=0;
    public String yelp_rating_image_url;
    public int yelp_review_count;
    public float yelp_rating;
    public float distance;
    /**
     * Bound from the key "new", which is a Java keyword and so can't be a field name.
     */
    @JsonProperty("new")
    @SerializedName("new")
    public boolean isnew;
    public float popularity;
    public float minimum_order;
    public String time_zone;
    public double sort_priority;
    public long next_available;
    public boolean hidden;
    public boolean favorite;
    public int lead_time;
    public long created_at;
    public long updated_at;
    public String notes;
    public int newRest;
    /**
     * List of allowed payment types.
     */
    public List<String> payment_types = new ArrayList<String>();

    public List<String> holidays = new ArrayList<String>();

    /**
     * List of credit card types supported by restaurant.
     */
    public List<String> credit_card_types = new ArrayList<String>();

    /**
     * List of cuisine types returned by restaurant
     */
    public List<String> cuisine_types = new ArrayList<String>();

    /**
     * Describes who will handle the delivery of the order.
     */
    public String deliverer;

    /**
     * Describes who will charge the customer for this order.
     */
    public String biller;

    public String phone;


    @Override
    public String toString() {
        return "Restaurant [id=" + id + ", name=" + name + "]";
    }

    public Calendar getEstimatedDeliveryDate() {

        // Starts in GMT. next_available is in seconds, so 1700000000 becomes 1700000000000 ms.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
        calendar.setTimeInMillis(next_available * 1000);
        Log.v(tag, "UnixTimestamp: " + next_available);
        // AppUtils.convertCalendar re-expresses the calendar in time_zone. TimeZone.getTimeZone
        // returns GMT for an id it doesn't recognise.
        Calendar localCalender = AppUtils.convertCalendar(calendar,
                TimeZone.getTimeZone(time_zone));

        // When next_available is zero or negative, the GMT calendar is returned instead, although
        // the conversion above has already run.
        if (next_available <= 0)
            localCalender = calendar;

        return localCalender;
    }

    public String getEstimatedDeliveryString() {
        Calendar calendar = getEstimatedDeliveryDate();

        // Stays "-" if formatting throws, because the catch only logs.
        String formatedDate = "-";
        try {
            hourFormat.setCalendar(calendar);
            formatedDate = hourFormat.format(calendar.getTime());

            // Calculating the date
            Calendar calNow = Calendar.getInstance();

            // Compares only the day-of-year numbers of the delivery calendar and of calNow, which
            // uses the device's default zone.
            if (calendar.get(Calendar.DAY_OF_YEAR) == calNow
                    .get(Calendar.DAY_OF_YEAR)) {
                // For example, 1:30 PM on the same day gives "1:30 PM today". Any other day
                // appends the "EEE, MMM d " text after a space.
                formatedDate += " today";
            } else {
                dateFormat.setCalendar(calendar);
                String dateString = dateFormat.format(calendar.getTime());
                formatedDate += " " + dateString;
            }
        } catch (Exception e) {
            Log.w(tag, "Caught exception " + e.getMessage());
        }

        return formatedDate;
    }

    public String getLaterDeliveryString() {

        Calendar calendar = getEstimatedDeliveryDate();

        // Stays empty, rather than "-", when formatting fails.
        String formatedDate = "";
        try {
            // Calculating the date
            dateFormat.setCalendar(calendar);
            // The date comes first, then the hour. The date pattern ends in a space, which
            // separates the two parts.
            formatedDate = dateFormat.format(calendar.getTime());
            hourFormat.setCalendar(calendar);
            formatedDate += hourFormat.format(calendar.getTime());
        } catch (Exception e) {
            Log.w(tag, e.getLocalizedMessage());
        }

        return formatedDate;
    }

    public String getCuisineTypes() {
        String result = "";

        // Joins the entries with ", " and no trailing separator: [Thai, Sushi] gives "Thai,
        // Sushi", and an empty list gives "".
        StringBuilder b = new StringBuilder();
        int i = 0;
        for (String type : cuisine_types) {
            b.append(type);
            if (i != cuisine_types.size() - 1)
                b.append(", ");
            i++;
        }

        result = b.toString();

        return result;
    }

    public boolean isWaiterBiller() {
        return "waiter".equals(biller);
    }

    /**
     * Checks deliverer, not biller, against the same "waiter" value; a null deliverer gives false.
     */
    public boolean isWddOrder() {
        return "waiter".equals(deliverer);
    }


    /**
     * Declared as a non-static inner class, so each instance keeps a reference to its enclosing
     * Restaurant.
     */
    public class DeliveryFee implements Serializable {

        private static final long serialVersionUID = 4568325312173803787L;
        public float fixed;

        @Override
        public String toString() {
            return "fixed=" + fixed;
        }


    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Restaurant))
            return false;
        // Uses only the id, matching hashCode, so two restaurants with the same id are equal
        // whatever their other fields hold.
        return Long.valueOf(id).equals(((Restaurant)o).id);
    }

    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode();
    }
}
