// Stand-in for Google Play services' GoogleAuthUtil: gives the token of the identity set with Plus.setTestIdentity.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.plus.Plus;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        // No network: the token comes from Plus.setTestIdentity, and scope is ignored.
        String token = Plus.getTestToken(account.name);
        if (token == null) {
            throw new GoogleAuthException("Unknown account");
        }
        return token;
    }
}
