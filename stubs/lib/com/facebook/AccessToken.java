// Stand-in for the Facebook SDK's AccessToken: the token of the signed-in user, if any.
package com.facebook;

public final class AccessToken {
    private static AccessToken sCurrent;
    private final String mToken;
    private final String mUserId;

    AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /**
     * Held in memory only; the SDK also caches it and broadcasts the change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }
}
