/*
 * Gson deserializer that builds Facets from a JSON object with an optional total and an optional
 * cuisine_types object. It turns each name-to-count entry into a CuisineType and sorts the list
 * once all entries are in. Missing keys leave the Facets defaults in place; an array payload makes
 * getAsJsonObject throw IllegalStateException.
 */
package com.pelleza.android.services.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pelleza.android.model.CuisineType;
import com.pelleza.android.model.Facets;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class FacetsDeserializer implements JsonDeserializer<Facets> {
	
	private final static String tag = "FacetsDeserializer";
	
	@Override
	public Facets deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		
		Facets facets = new Facets();
		// Any non-primitive payload is read as an object; a primitive one yields an empty Facets
		// instead of an error.
		if(!json.isJsonPrimitive()){
			// "total" is optional, so when it is absent the field keeps its Facets default.
			if(json.getAsJsonObject().get("total") != null){
				facets.total = json.getAsJsonObject().get("total").getAsInt();
			}
			JsonElement jsonCusineTypes  = json.getAsJsonObject().get("cuisine_types");
			// For {"total":12,"cuisine_types":{"Thai":3,"Pizza":9}} this adds Thai 3 and Pizza 9
			// and then sorts; without the key, no sort runs.
			if(jsonCusineTypes != null){
				// cuisine_types maps each cuisine name to its count
				JsonObject jsonCTypes = jsonCusineTypes.getAsJsonObject();
				
				Set<Map.Entry<String, JsonElement>> entrySet = jsonCTypes.entrySet();
				
				// Assigned afresh on each pass, because the list keeps each reference and so every
				// entry needs its own object.
				CuisineType cuisineType;
				for (Map.Entry<String, JsonElement> entry : entrySet){
					cuisineType = new CuisineType();
					cuisineType.name = entry.getKey();
					// Each count must be numeric, because getAsInt throws on any other value.
					cuisineType.count = entry.getValue().getAsInt();
					
					facets.cuisineTypes.add(cuisineType);
				}
				// Sorting runs once, after every entry has been added.
				facets.sort();
			}
		}

		return facets;
	}

}
