package com.sinch.verification.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetadataUtils {

	/**
	 * Transforms JSONArray into a JSONObject representing a map. E.g.:
	 * ["foo", "bar", "baz"] will be transformed to 
	 *     {"count": 3, "1": "foo", "2": "bar", "3": "baz"}
	 */
	public static JSONObject arrayToMap(JSONArray jsonArray) throws JSONException {
	    JSONObject res = new JSONObject();
	    // A null array gives an empty object with no "count" key.
	    if (jsonArray != null) {
	    	int count = jsonArray.length();
	    	res.put("count", count);
	    	for (int i = 0; i < count; ++i) {
	    		// Keys are one-based strings, so index 0 is stored under "1".
	    		res.put("" + (i+1), jsonArray.get(i));
	    	}
	    }
	    return res;
    }
}
