/*
 * Shows restaurants as list rows and narrows them with a filter whose criteria arrive as a JSON
 * constraint string. newView inflates a row and caches its child views in a ViewHolder, and
 * bindView fills that holder from a Restaurant, switching between delivery and takeout layouts and
 * between estimated and scheduled arrival text. performFiltering chains one narrowing step per
 * criterion over sourceItems, stores the result in the static nAuxRestoList and count, and
 * publishResults swaps it into items. The static filter fields, including serviceType, are shared
 * by every instance, so setServiceType or setFilterParams must run before the first bind. Favorite
 * clicks find their row through nAuxRestoList and report the inverted favorite state to the
 * listener.
 */
package com.pelleza.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteria.utils.bitmaps.ImageFetcher;
import com.alteria.utils.bitmaps.ImageWorker;
import com.tenda.android.R;
import com.pelleza.android.model.CuisineType;
import com.pelleza.android.model.Filters;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.Service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class RestaurantsAdapter extends BaseAdapter<Restaurant> {

	private String tag = getClass().getSimpleName();
	/**
	 * Gives an abbreviated weekday, month and day-of-month with a trailing space, always in US
	 * English whatever the device locale.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d ",java.util.Locale.US);
	
	protected RestaurantsFilter restoFilter;
	protected boolean filtering = false;
	
	/*Aux list*/
	public static List<Restaurant> nAuxRestoList = new ArrayList<Restaurant>();
	
	/*Filter values*/
	private static CharSequence filterConstraint = null;
	/**
	 * This field and the ones below are static, so a value set through any instance or static
	 * setter is seen by all instances; performFiltering does not read them and takes its criteria
	 * from the constraint JSON instead.
	 */
	protected static float[] other = new float[0];
	/**
	 * Size of the most recent filter result, written by performFiltering and returned by
	 * getCountResults.
	 */
	protected static int count = 0;
	/**
	 * "-1" whenever setFilterParams receives null prices.
	 */
	protected static String prices = "-1";
	private static boolean isSearch;
	protected static boolean isDeliveryFree;
	protected static boolean isOpenNow;
	public static Service.ServiceType serviceType;
	/**
	 * Set only for a scheduled order; when the constructor got a null time this stays null and
	 * isAsap is true.
	 */
	private Calendar later;
	private boolean isAsap;

	private static final boolean D = true;
	
	/***************************************************************************
	 * Image Worker declaration
	 ***************************************************************************/
	private ImageWorker mImageWorker_image;
	/**
	 * Replaced by a new fetcher on every bindView call, sized from the rating width and height
	 * dimensions.
	 */
	private ImageWorker mImageWorker_rating;
	

	/**
	 * Holds a row's child views, found once in newView and stored as the row's tag, so bindView
	 * skips the findViewById lookups on recycled rows.
	 */
	private static class ViewHolder {
		ImageView image;
		TextView name;
		TextView desc;
		TextView delivery;
		TextView arrival;
		TextView reviews;
		ImageButton favorite;
		TextView delivery_price;
		TextView min_price_text;
		TextView min_price;
		TextView distance;
		ImageButton item_rating;
		TextView price_level;
	}

	private RestaurantListListener listener;

	/**
	 * A null scheduledTime means the order is as soon as possible, which selects the estimated
	 * arrival text in bindView.
	 */
	public RestaurantsAdapter(Context context, List<Restaurant> items,
			ImageWorker imageWorker, RestaurantListListener listener, Calendar scheduledTime) {
		super(context, 0, items);
		this.mImageWorker_image = imageWorker;
		this.listener = listener;
		
		if(scheduledTime == null){
			isAsap = true;
		}else{
			isAsap =false;
			later = scheduledTime;	
		}
		
	}
		
	public boolean isFiltering(){
		return filtering;
	}

	@Override
	protected View newView(int position, ViewGroup parent, Restaurant item) {
		// attachToRoot is false so the parent's layout params apply while the list itself adds the
		// row.
		View v = mInflater.inflate(R.layout.resto_item, parent, false);

		ViewHolder holder = new ViewHolder();

		holder.image = (ImageView) v.findViewById(R.id.resto_item_img);
		holder.name = (TextView) v.findViewById(R.id.resto_item_name);
		holder.desc = (TextView) v.findViewById(R.id.resto_item_desc);
		holder.delivery = (TextView) v.findViewById(R.id.resto_item_delivery);
		holder.reviews = (TextView) v.findViewById(R.id.resto_item_reviews);
		holder.favorite = (ImageButton) v.findViewById(R.id.resto_item_favorite);
		holder.delivery_price = (TextView) v.findViewById(R.id.resto_item_delivery_price);
		holder.distance = (TextView) v.findViewById(R.id.resto_item_distance);
		holder.item_rating = (ImageButton) v.findViewById(R.id.resto_item_rating);
		holder.arrival = (TextView) v.findViewById(R.id.resto_item_est_arrival);
		holder.reviews = (TextView) v.findViewById(R.id.resto_item_reviews);
		holder.min_price = (TextView) v.findViewById(R.id.resto_item_min_price);
		holder.min_price_text = (TextView) v.findViewById(R.id.resto_item_min);
		holder.price_level = (TextView) v.findViewById(R.id.resto_item_priceLvl);
		
		v.setTag(holder);

		return v;
	}

	@Override
	protected void bindView(View v, Restaurant item, final int position) {
		// Depends on the tag that newView set, so every row passed here must have come from
		// newView.
		ViewHolder holder = (ViewHolder) v.getTag();
		String prevText = "";	
		
		// Pixel sizes read from dimension resources give the fetcher its target image size.
		int w = getContext().getResources().getDimensionPixelSize(R.dimen.resto_item_rating_w);
		int h = getContext().getResources().getDimensionPixelSize(R.dimen.resto_item_rating_h);
		
		mImageWorker_rating = new ImageFetcher(getContext(), w, h);
		mImageWorker_rating.setImageFadeIn(true);
		
		holder.item_rating.setClickable(false);
		// Hidden, and the reviews link cleared, at the start of every bind so a recycled row does not
		// keep the previous restaurant's rating or review page; both are set again only when this
		// item has a rating image.
		holder.item_rating.setVisibility(View.INVISIBLE);
		holder.reviews.setOnClickListener(null);
		
		// The price level becomes that many dollar signs, e.g. 3 gives "$$$".
		holder.price_level.setText(getPriceLevel(item.price_level));		
		holder.name.setText(item.name);
		// Each content description copies the text just set, so screen readers read the visible
		// value.
		holder.name.setContentDescription(holder.name.getText());
		holder.desc.setText(item.getCuisineTypes());
		holder.desc.setContentDescription(holder.desc.getText());
		holder.distance.setText(item.distance + " mi");
		holder.distance.setContentDescription(holder.distance.getText());
				
		
		
		// serviceType is static and read here without a null check, so it must be set before any
		// row is bound.
		if(serviceType.equals(Service.ServiceType.takeout)){
        	holder.delivery.setVisibility(View.GONE);
        	holder.delivery_price.setVisibility(View.GONE);
			if(isAsap){
				prevText = "Est. ";
			}else{
				prevText = dateFormat.format(later.getTime());					
			}
        } else {
        	holder.delivery.setVisibility(View.VISIBLE);
            holder.delivery_price.setVisibility(View.VISIBLE);

            // A missing fee object counts as free, the same test used for the deliverer suffix and
            // FilterByFreeDelivery.
            if (item.delivery_fee == null || item.delivery_fee.fixed == 0 ) {
                holder.delivery_price.setText("Free!");
                holder.delivery_price.setContentDescription(holder.delivery_price.getText());
            } else {
                holder.delivery_price.setText("$" + item.delivery_fee.fixed);
                holder.delivery_price.setContentDescription(holder.delivery_price.getText());
            }

            if (isAsap) {
                prevText = "Est. ";
            } else {
                prevText = dateFormat.format(later.getTime());
            }
        }

		// The ASAP branch joins the first two space-separated tokens, e.g. "25 min" becomes "Est.
		// 25 min"; a string with fewer than two tokens throws ArrayIndexOutOfBoundsException.
		String []arr = item.getEstimatedDeliveryString().split(" ");
		// Scheduled orders show the restaurant's own later-delivery string, and the prevText built
		// above is not used.
		if(!isAsap){
			holder.arrival.setText(item.getLaterDeliveryString());			
		}else{
			holder.arrival.setText(prevText + arr[0] + " " + arr[1]);
		}
		holder.arrival.setContentDescription(holder.arrival.getText());		
        
		// Counts of zero or less show "No reviews"; that branch leaves the content description
		// unchanged.
		if(item.yelp_review_count > 0){
			holder.reviews.setText(item.yelp_review_count + " reviews");
			holder.reviews.setContentDescription(holder.reviews.getText());	
		}else{
			holder.reviews.setText("No reviews");
		}
		
		// INVISIBLE rather than GONE keeps the row layout the same size whether or not a minimum
		// is shown.
		if(item.minimum_order > 0){
			holder.min_price.setVisibility(View.VISIBLE);
			holder.min_price_text.setVisibility(View.VISIBLE);
			holder.min_price.setText("$" + item.minimum_order);
		}else{
			holder.min_price.setVisibility(View.INVISIBLE);
			holder.min_price_text.setVisibility(View.INVISIBLE);
		}
				
		if (item.favorite) {
			Log.i(tag, "Favorite bar...");
		}

		String deliveryTypeStr = null;

		// Appends after the cuisine text set above; because that text is reset on each bind, a
		// recycled row never carries two suffixes.
		if ("restaurant".equals(item.deliverer)) {
            if (item.delivery_fee == null || item.delivery_fee.fixed == 0 ) {
                deliveryTypeStr = "Free Restaurant Delivery";
            } else {
                deliveryTypeStr = "Restaurant Delivery";
            }
        }

		if (deliveryTypeStr != null) {
			holder.desc.append(" - " + deliveryTypeStr);
			holder.desc.setContentDescription(holder.desc.getText());	
		}
		
		holder.favorite.setSelected(item.favorite);
		// The position tag lets the one shared click listener tell which row's star was pressed.
		holder.favorite.setTag(position);
		holder.favorite.setOnClickListener(mStarredsListener);
		
		if (item.yelp_rating_image_url != null) {
			holder.item_rating.setVisibility(View.VISIBLE);
			mImageWorker_rating.loadImage(item.yelp_rating_image_url, holder.item_rating);
			// Copied into a final local so the anonymous listener can capture the URL of this
			// item, not of a later one bound into the same row.
			final String link = item.yelp_url;
			// Opens the review page in an external viewer
			holder.reviews.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {			
					Uri uri = Uri.parse(link);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					getContext().startActivity(intent);
				}
			});
		}
		
		// Clearing the drawable when there is no logo stops a recycled row from showing the
		// previous restaurant's logo.
		if (item.logo_url != null) {
			mImageWorker_image.loadImage(item.logo_url, holder.image);
		} else {
			holder.image.setImageDrawable(null);
		}
	}	
	
	public void setServiceType(Service.ServiceType newService){
		serviceType = newService;
	}
	
	/**
	 * Zero or a negative level gives an empty string, since the loop never runs.
	 */
	private String getPriceLevel(int priceLevel) {
		String price_level = "";
		for(int i = 0; i < priceLevel; i++){
			price_level += "$";
		}
		return price_level;
	}

	public float[] getOther() {
		return other;
	}
	
	public boolean isOpenNow() {
		return isOpenNow;
	}
	
	public boolean isDeliveryFree() {
		return isDeliveryFree;
	}
	
	public String getPrices() {
		return prices;
	}

	/**
	 * Created lazily once and reused for every later filter call on this adapter.
	 */
	@Override
	public Filter getFilter() {
		if (restoFilter == null) {
			restoFilter = new RestaurantsFilter();
		}
		return restoFilter;
	}
	
	public static CharSequence getFilterConstraint() {
		return filterConstraint;
	}

	public int getCountResults(){
		return count;
	}
	
	/**
	 * Writes static state for every instance; a null strPrices is stored as "-1".
	 */
	public static void setFilterParams(CharSequence constraint, String strPrices, float[] OFilters, boolean is_OpenNow, boolean is_DeliveryFree, Service.ServiceType sType){
		filterConstraint = constraint;
		other = OFilters;
		isOpenNow = is_OpenNow;
		isDeliveryFree = is_DeliveryFree;
		serviceType = sType;
		prices = strPrices == null ? "-1" : strPrices;
	}

	public static void isSearch(boolean search) {
		isSearch = search;
	}
	
	public static void setFilterConstraint(CharSequence cs) {
		filterConstraint = cs;
	}

	public static void setOtherFilters(float[] OFilters, boolean is_OpenNow, boolean is_DeliveryFree) {
		other = OFilters;
		isOpenNow = is_OpenNow;
		isDeliveryFree = is_DeliveryFree;
	}
	
	/**
	 * Each step below returns a new list or its input unchanged, so the steps can be chained in
	 * any order without changing sourceItems.
	 */
	private class RestaurantsFilter extends android.widget.Filter {
		private Filters mFilters = Filters.newInstance();
		
		List<Restaurant> list = new ArrayList<Restaurant>();
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			list.clear();
			FilterResults results = new FilterResults();
			
			// Filtering always starts from the full source list, not from the currently shown
			// items, so removing a criterion brings rows back.
			List<Restaurant> nRestoList = sourceItems;

			results.values = sourceItems;
            results.count = sourceItems.size();

            // The constraint is a JSON object holding every filter value
            try {
                // Every key read below must be present or getString, getJSONArray or getBoolean
                // throws; empty strings or arrays skip their step, while both booleans always run.
                JSONObject jsonFilters = new JSONObject(constraint.toString());

                String name = jsonFilters.getString("name");
                if (name.length() > 0) {
                    nRestoList = filterByRestaurantName(nRestoList, name);
                }

                String distance = jsonFilters.getString("distance");
                if (distance.length() > 0) {
                    nRestoList = FilterByDistance(nRestoList, distance);
                }

                JSONArray prices = jsonFilters.getJSONArray("prices");
                if (prices.length() > 0) {
                    nRestoList = filterByPrice(nRestoList, prices);
                }

                JSONArray cuisines = jsonFilters.getJSONArray("cuisines");
                if (cuisines.length() > 0) {
                    nRestoList = filterByCuisine(nRestoList, cuisines);
                }

                // false keeps every restaurant, true keeps only those isOpenNow accepts.
                boolean open_now = jsonFilters.getBoolean("open_now");
                nRestoList = FilterByOpenNow(nRestoList, open_now);

                boolean free_delivery = jsonFilters.getBoolean("free_delivery");
                nRestoList = FilterByFreeDelivery(nRestoList, free_delivery);

                // The numeric values are parsed with Float.parseFloat inside each step, and a
                // NumberFormatException from a non-numeric string is not caught by this try.
                String rating = jsonFilters.getString("rating");
                if (rating.length() > 0) {
                    nRestoList = FilterByRating(nRestoList, rating);
                }

                String delivery_minimum = jsonFilters.getString("delivery_minimum");
                if (delivery_minimum.length() > 0) {
                    nRestoList = FilterByDeliveryMinimum(nRestoList, delivery_minimum);
                }

                String estimated_delivery = jsonFilters.getString("estimated_delivery");
                if (estimated_delivery.length() > 0) {
                    nRestoList = FilterByEstimatedDelivery(nRestoList, estimated_delivery);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(tag, e.getMessage());
            }

			// Published statically so favorite clicks and setCuisineTypeCount work against the
			// same filtered positions the list shows.
			nAuxRestoList = nRestoList;
			
			// Return the results valued (filtered list)
			results.values = nRestoList;
			results.count = nRestoList.size();
			count = results.count;
			
			Log.i(tag, "----- Filter results count: " + results.count);
			
			return results;
		}

		/**
		 * Matches when a restaurant cuisine contains a requested cuisine as a substring, or when
		 * "My Favorite Restaurants" is requested and the restaurant is a favourite; each restaurant
		 * is kept once. An empty array gives an empty list.
		 */
		public List<Restaurant> filterByCuisine(List<Restaurant> list, JSONArray cuisines) {
			// Cuisine matching is a case-sensitive substring test, so "Thai" matches "Thai Fusion"
			// but not "thai"; array entries that fail getString are skipped.
			List<Restaurant> listTemp = new ArrayList<Restaurant>();
			ArrayList<String> cui = new ArrayList<String>();
			
			int i, j;
			for(i = 0; i < cuisines.length(); i++){
				try {
					cui.add(cuisines.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
					Log.w(tag, e.getMessage());
				}
			}
			
			if(cui.size() > 0){
				for(Restaurant resto : list){				
					for(i = 0; i < cui.size(); i++){
						// The contains check stops a restaurant from being added again when
						// several requested cuisines, or the favorites entry, match it.
						if("My Favorite Restaurants".equals(cui.get(i)) && resto.favorite && !listTemp.contains(resto)){
							listTemp.add(resto);
						}
						for(j = 0; j < resto.cuisine_types.size(); j++){
							if(resto.cuisine_types.get(j).contains(cui.get(i)) && !listTemp.contains(resto)){								
								listTemp.add(resto);
							}
						}
					}				
				}
			}
			return listTemp;
		}

		private List<Restaurant> filterByRestaurantName(List<Restaurant> list, String name) {
			List<Restaurant> listTemp = new ArrayList<Restaurant>();
			
			for(Restaurant resto : list){
				// Both sides are lowercased with the default locale, making the match a
				// case-insensitive substring, e.g. "piz" matches "Pizza Hut".
				if (resto.name.toLowerCase().contains(name.toLowerCase())){
					listTemp.add(resto);
				}
			}
			return listTemp;
		}
		
		
		/**
		 * Keeps restaurants whose rating is at least the value, e.g. "4" keeps 4.0 and 4.5; a
		 * value of zero or less returns the input list itself.
		 */
		public List<Restaurant> FilterByRating(List<Restaurant> list, String rate) {
			List<Restaurant> listTemp = new ArrayList<Restaurant>();
			float rating = Float.parseFloat(rate);
			
			if(rating > 0.0f){
				for(Restaurant restaurant : list){
					if(restaurant.yelp_rating >= rating){
						listTemp.add(restaurant);
					}
				}
			}else{
				listTemp = list;
			}
			return listTemp;
		}

		/**
		 * Each entry is parsed with Integer.parseInt and compared for equality, e.g. ["1","2"]
		 * keeps restaurants with price level 1 or 2.
		 */
		public List<Restaurant> filterByPrice(List<Restaurant> list, JSONArray prices) {
			List<Restaurant> listTemp = new ArrayList<Restaurant>();
			ArrayList<String> pri = new ArrayList<String>();
			int i, price_level;
			
			if(prices.length() > 0){
				for(i = 0; i < prices.length(); i++){
					try {
						pri.add(prices.getString(i));
					} catch (JSONException e) {
						e.printStackTrace();
						Log.w(tag, e.getMessage());
					}
				}
				
				if(pri.size() > 0){
					for(Restaurant resto : list){					
						for(i = 0; i < pri.size(); i++){					
								price_level = Integer.parseInt(pri.get(i));							
								if (resto.price_level == price_level){
									listTemp.add(resto);
								}
						}
					}
				}
			}else{
				listTemp = list;
			}
			return listTemp;
		}

		
		/**
		 * Keeps restaurants no farther than the value in the same units as distance, e.g. "2.5"
		 * keeps 2.5 and below; zero or less returns the input.
		 */
		public List<Restaurant> FilterByDistance(List<Restaurant> list, String distance) {
			List<Restaurant> listTemp = new ArrayList<Restaurant>();
			float dist = Float.parseFloat(distance);
			
			if(dist > 0.0f){
				for(Restaurant restaurant : list){
					if(restaurant.distance <= dist){
						listTemp.add(restaurant);						
					}
				}
			}else{
				listTemp = list;
			}
			return listTemp;
		}
		
		/**
		 * Keeps restaurants whose minimum order is at most the value, e.g. "15" keeps a 10 minimum
		 * and drops a 20 one.
		 */
		public List<Restaurant> FilterByDeliveryMinimum(List<Restaurant> list, String del_min) {
			List<Restaurant> listTemp = new ArrayList<Restaurant>();
			float delivery_minimum = Float.parseFloat(del_min);
			
			if(delivery_minimum > 0.0f){
				for(Restaurant restaurant : list){
					if(restaurant.minimum_order <= delivery_minimum){
						listTemp.add(restaurant);
					}
				}
			}else{
				listTemp = list;
			}
			return listTemp;
		}

		/**
		 * Keeps restaurants whose estimated delivery is at most that many minutes away, e.g. "45"
		 * allows up to 2,700,000 ms; deliveries already in the past also pass.
		 */
		public List<Restaurant> FilterByEstimatedDelivery(List<Restaurant> list, String est_del) {
			List<Restaurant> listTemp = new ArrayList<Restaurant>();
			float estimated_delivery = Float.parseFloat(est_del);
			
			if(estimated_delivery > 0.0f){
				for(Restaurant restaurant : list){					
					// getTimeInMillis is counted from the epoch, so the time zone chosen here does
					// not change the difference computed below.
					Calendar now = Calendar.getInstance(TimeZone.getTimeZone(restaurant.time_zone));					
					if((restaurant.getEstimatedDeliveryDate().getTimeInMillis() - now.getTimeInMillis()) <= getValueInMillis(estimated_delivery)){
						listTemp.add(restaurant);
					}
				}
			}else{
				listTemp = list;
			}
			return listTemp;
		}

		/**
		 * Converts minutes to milliseconds, e.g. 120 gives 7,200,000; fractional minutes are
		 * truncated only after the multiplication.
		 */
		private long getValueInMillis(float minutes) {
			return (long) ((minutes * 60) * 1000);
		}

		/**
		 * Always returns a new list, copying every element when op_now is false.
		 */
		public List<Restaurant> FilterByOpenNow(List<Restaurant> list, boolean op_now) {
			List<Restaurant> listTemp = new ArrayList<Restaurant>();
			
			for(Restaurant restaurant : list){
				if(op_now){
					if(isOpenNow(restaurant)){
						listTemp.add(restaurant);
					}
				}else{
					listTemp.add(restaurant);
				}
			}
			return listTemp;
		}
		
		/**
		 * Free means a missing fee object or a fixed fee of zero; when free_del is false the input
		 * list is returned as is.
		 */
		public List<Restaurant> FilterByFreeDelivery(List<Restaurant> list, boolean free_del) {
			List<Restaurant> listTemp = new ArrayList<Restaurant>();
			
			if(free_del){
				for(Restaurant restaurant : list){
					if(restaurant.delivery_fee == null || restaurant.delivery_fee.fixed == 0){
						listTemp.add(restaurant);
					}
				}
			}else{
				listTemp = list;
			}
			return listTemp;
		}

		/**
		 * A restaurant counts as open when its estimated delivery is strictly less than 120
		 * minutes from now, whereas FilterByEstimatedDelivery uses at most.
		 */
		private boolean isOpenNow(Restaurant elem) {			
			Calendar now = Calendar.getInstance(TimeZone.getTimeZone(elem.time_zone));			
			return (elem.getEstimatedDeliveryDate().getTimeInMillis() - now.getTimeInMillis()) < getValueInMillis(120);
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// With zero results the list is invalidated and items keeps its previous contents;
			// otherwise items is replaced and observers are told to redraw.
			if (results.count == 0)
				notifyDataSetInvalidated();
			else {
				items = (List<Restaurant>) results.values;
				notifyDataSetChanged();
			}
		}

	}

	/**
	 * isFavorite carries the requested new state, the inverse of the item's current favorite flag.
	 */
	public interface RestaurantListListener {
		public void onFavoriteChanged(Restaurant resto, int position,
				boolean isFavorite);
	}

	private View.OnClickListener mStarredsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(tag, "-------Click!!!");
			// The position comes from the tag bindView set on the star button.
			Integer position = (Integer) v.getTag();
			Restaurant item;
			// Prefers the static filtered list when it is non-empty and the position is within it,
			// and otherwise falls back to getItem.
			if(nAuxRestoList.size() > 0 && position < nAuxRestoList.size()){
				item = nAuxRestoList.get(position);
			}else{
				item = getItem(position);
			}
			Log.d(tag, "-------Click on favorite over resto !!!" + item);
			if (item != null && listener != null)
				listener.onFavoriteChanged(item, position, !item.favorite);
		}
	};

    /**
     * For each cuisine type in a new Filters instance, counts restaurants whose list holds exactly
     * that name; a null argument counts over the last filtered list.
     */
    public void setCuisineTypeCount(List<Restaurant> resto) {
        Filters mFilters = Filters.newInstance();
        int count = 0;
        List<Restaurant> aux;

        if (resto != null) {
            aux = resto;
        } else {
            aux = nAuxRestoList;
        }

        for (CuisineType cuisineType : mFilters.getCuisineFilter().getList()) {
            for (Restaurant item : aux) {
                // Exact list membership, unlike the substring match in filterByCuisine, so "Thai
                // Fusion" does not count toward "Thai".
                if (item.cuisine_types.contains(cuisineType.name)) {
                    count++;
                }
            }

            // A type is written only when it has matches, so a type with none keeps whatever count
            // it held before; the counter is reset right after each write.
            if (count > 0) {
                cuisineType.count = count;
                count = 0;
            }
        }
    }
	
}
