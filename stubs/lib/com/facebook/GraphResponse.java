// Stand-in for the Facebook SDK's GraphResponse.
package com.facebook;

import org.json.JSONObject;

/**
 * Unlike the Facebook SDK's GraphResponse, which also reports an error, this stub holds only the
 * JSON object and raw text.
 */
public class GraphResponse {
    private final JSONObject mJson;
    private final String mRaw;

    GraphResponse(JSONObject json, String raw) {
        mJson = json;
        mRaw = raw;
    }

    public String getRawResponse() {
        return mRaw;
    }

    public JSONObject getJSONObject() {
        return mJson;
    }
}
