package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.JsonParser;
import com.alteria.restapi.core.ServiceParam;
import com.pelleza.android.model.Facets;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.deserializers.FacetsDeserializer;
import com.pelleza.android.services.responses.SearchRestaurantsResult;

/**
 * Searches restaurants via services.json; no HTTP method is set here, so the base class default
 * applies.
 */
public class SearchRestaurantsAction extends ApiServiceAction<SearchRestaurantsResult> {

	public SearchRestaurantsAction(Context context, ServiceParam... params) {
		// FacetsJsonParser is passed instead of the bare result class so Facets go through the dedicated
		// deserializer.
		super(context, new FacetsJsonParser(SearchRestaurantsResult.class), params);
	}

	@Override
	protected String getAction() {
		return "services.json";
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "client_id", "client_secret", "oauth_token", "latitude", "longitude", "address1", "city", "county", "state", "zip_code", "country",
				"type", "cuisine_type", "favorites", "new", "query", "restaurant_delivery", "radius", "time", "sort", "page", "per_page", "popularity", "delivery_fee", "new",
				"last_ordered_at", "recent_orders"};
	}

	// Parser that deserializes search facets with a dedicated adapter
	public static class FacetsJsonParser extends JsonParser<SearchRestaurantsResult> {

		public FacetsJsonParser(Class<SearchRestaurantsResult> resultClass) {
			super(resultClass);
			registerTypeAdapter(Facets.class, new FacetsDeserializer());
		}
	}

	/**
	 * Sort options; toString gives the text used as the sort value.
	 */
	public enum SortSearchRestaurants {

		/**
		 * default_sort carries "default" because default is a Java keyword, newRest "new" and
		 * next_avaiable "next_available"; others print their constant name, e.g. rating.
		 */
		default_sort("default"), cuisine_type, distance, favorites, name, popularity, time, minimum_order, rating, newRest("new"), delivery_fee, 
		next_avaiable("next_available"), recent_orders;
		
		private final String value;
		
		private SortSearchRestaurants() {
			value = null;
		}

		private SortSearchRestaurants(final String value) {
			this.value = value;
		}
		
		@Override
		public String toString() {
			// Constants built without a value fall back to the enum name.
			return value != null ? value : super.toString();
		}
	}
}
