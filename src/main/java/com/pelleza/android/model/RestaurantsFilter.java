/*
 * Narrows a restaurant list by criteria passed as a JSON string, as an Android Filter.
 * performFiltering parses the string and applies the distance, open-now, free-delivery, rating,
 * delivery-minimum and estimated-delivery filters in that order. Each filter returns a new list
 * that feeds the next. setRestoList must supply the source list first. publishResults has an empty
 * body, so it does nothing with the results.
 */
package com.pelleza.android.model;

import android.util.Log;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantsFilter extends Filter {
    /**
     * Set by setRestoList and never modified here, since every filter builds a new list.
     */
    private List<Restaurant> restoList;

    public final String tag = getClass().getSimpleName();

    public void setRestoList(List<Restaurant> newResto) {
        this.restoList = newResto;
    }

    @Override
    protected void publishResults(CharSequence constraint,
                                  FilterResults results) {

    }

    @Override
    protected FilterResults performFiltering(
            CharSequence jsonFiltersString) {

        FilterResults results = new FilterResults();

        List<Restaurant> listTemp = restoList;

        // Set to the full list before parsing, then overwritten at the end with whatever listTemp
        // holds.
        results.values = restoList;
        results.count = restoList.size();
        try {

            JSONObject jsonFilters = new JSONObject(
                    jsonFiltersString.toString());

            // Filter by distance
            String distance = jsonFilters.getString("distance");
            // The result keeps only restaurants that pass every filter applied.
            listTemp = FilterByDistance(
                    listTemp, distance);

            // Price and cuisine filters are read but not applied
            jsonFilters.getJSONArray("prices");

            jsonFilters.getJSONArray("cuisines");

            // Filter by open now
            boolean open_now = jsonFilters.getBoolean("open_now");
            listTemp = FilterByOpenNow(
                    listTemp, open_now);

            // Filter by free delivery
            boolean free_delivery = jsonFilters
                    .getBoolean("free_delivery");
            listTemp = FilterByFreeDelivery(
                    listTemp, free_delivery);

            // Filter by Rating
            String rating = jsonFilters.getString("rating");
            listTemp = FilterByRating(
                    listTemp, rating);

            // Filter by delivery minimum
            String delivery_minimum = jsonFilters
                    .getString("delivery_minimum");
            listTemp = FilterByDeliveryMinimum(
                    listTemp, delivery_minimum);

            // Filter by estimated delivery
            String estimated_delivery = jsonFilters
                    .getString("estimated_delivery");
            listTemp = FilterByEstimatedDelivery(
                    listTemp, estimated_delivery);

        } catch (JSONException e) {
            // Reached when a key is absent or has the wrong type. listTemp keeps the filters
            // already applied: a missing "rating" still leaves the distance, open-now and
            // free-delivery narrowing in place.
            e.printStackTrace();
            Log.w(tag, e.getMessage());
        }

        results.values = listTemp;
        results.count = listTemp.size();
        return results;
    }

    public static List<Restaurant> FilterByDistance(List<Restaurant> list,
                                                    String distance) {
        List<Restaurant> listTemp = new ArrayList<Restaurant>();

        float dist;
        // A restaurant at exactly the limit passes: "2.5" keeps 2.5 and drops 2.6.
        dist = Float.parseFloat(distance);
        for (Restaurant restaurant : list) {
            if (restaurant.distance <= dist) {
                listTemp.add(restaurant);
            }
        }
        return listTemp;
    }

    public List<Restaurant> FilterByRating(
            List<Restaurant> list, String rate) {
        List<Restaurant> listTemp = new ArrayList<Restaurant>();
        float rating = Float.parseFloat(rate);
        for (Restaurant restaurant : list) {
            // Keeps ratings at or above the threshold: "4" keeps 4.0 and 4.5 but drops 3.5.
            if (restaurant.yelp_rating >= rating) {
                listTemp.add(restaurant);
            }
        }
        return listTemp;
    }

    public List<Restaurant> FilterByDeliveryMinimum(
            List<Restaurant> list, String del_min) {
        List<Restaurant> listTemp = new ArrayList<Restaurant>();
        float delivery_minimum = Float
                .parseFloat(del_min);
        for (Restaurant restaurant : list) {
            // Keeps minimum orders at or below the limit: "10" keeps 10 and drops 12.
            if (restaurant.minimum_order <= delivery_minimum) {
                listTemp.add(restaurant);
            }
        }
        return listTemp;
    }

    public List<Restaurant> FilterByEstimatedDelivery(
            List<Restaurant> list, String est_del) {
        List<Restaurant> listTemp = new ArrayList<Restaurant>();
        float estimated_delivery = Float
                .parseFloat(est_del);
        for (Restaurant restaurant : list) {
            // A Calendar's millis are an absolute instant, so this zone doesn't change the
            // difference. The difference is the time from now until the next availability.
            Calendar calendar = Calendar.getInstance(TimeZone
                    .getTimeZone(restaurant.time_zone));
            // Keeps restaurants available within the given minutes. A next time already in the
            // past gives a negative gap, so those restaurants also pass.
            if (restaurant.getEstimatedDeliveryDate().getTimeInMillis()
                    - calendar.getTimeInMillis() <= getValueInMillis(estimated_delivery)) {
                listTemp.add(restaurant);
            }
        }
        return listTemp;
    }

    // Converts minutes to milliseconds
    private long getValueInMillis(float value) {

        // For 120 minutes this gives 60 * 120 * 1000 = 7200000 ms. The cast truncates any fraction
        // of the float product.
        return (long) (60 * value * 1000);
    }


    public List<Restaurant> FilterByOpenNow(
            List<Restaurant> list, boolean op_now) {
        List<Restaurant> listTemp = new ArrayList<Restaurant>();
        for (Restaurant restaurant : list) {
            // When op_now is false, every restaurant passes.
            if (!op_now || isOpenNow(restaurant)) {
                listTemp.add(restaurant);
            }
        }
        return listTemp;
    }

    public List<Restaurant> FilterByFreeDelivery(
            List<Restaurant> list, boolean free_del) {
        List<Restaurant> listTemp = new ArrayList<Restaurant>();
        for (Restaurant restaurant : list) {
            // A missing delivery_fee counts as free, as does a fixed fee of exactly 0.
            if (!free_del || restaurant.delivery_fee == null
                    || restaurant.delivery_fee.fixed == 0) {
                listTemp.add(restaurant);
            }
        }
        return listTemp;
    }

    private boolean isOpenNow(Restaurant elem) {
        Calendar calendar = Calendar.getInstance(TimeZone
                .getTimeZone(elem.time_zone));
        // A restaurant counts as open when its next availability is strictly less than 120 minutes
        // away, unlike the <= used for estimated delivery.
        return elem.getEstimatedDeliveryDate().getTimeInMillis()
                - calendar.getTimeInMillis() < getValueInMillis(120);
    }
}
