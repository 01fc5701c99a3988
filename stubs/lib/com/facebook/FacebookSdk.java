// Stand-in for the Facebook SDK's FacebookSdk: no real service; a test or the start may give it one user identity.
package com.facebook;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookSdk {
    private static String sId;
    private static String sEmail;
    private static String sFirstName;
    private static String sLastName;
    private static String sToken;

    /**
     * Empty here; the real SDK reads the app id and must be called before most other SDK methods.
     */
    public static void sdkInitialize(Context context) {
    }

    /** The identity the login button hands out; a null id means no user (login is cancelled). */
    public static void setTestIdentity(String id, String email, String firstName, String lastName, String token) {
        sId = id;
        sEmail = email;
        sFirstName = firstName;
        sLastName = lastName;
        sToken = token;
    }

    /** The token a login with the test identity gives, or null when there is none. */
    public static AccessToken getTestAccessToken() {
        return sId == null ? null : new AccessToken(sToken, sId);
    }

    static JSONObject getTestUserNode() {
        if (sId == null) {
            return null;
        }
        try {
            return new JSONObject()
                    .put("id", sId)
                    .put("email", sEmail)
                    .put("first_name", sFirstName)
                    .put("last_name", sLastName)
                    .put("name", sFirstName + " " + sLastName);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
