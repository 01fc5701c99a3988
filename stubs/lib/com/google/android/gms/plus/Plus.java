// Stand-in for Google Play services' Plus API: no real service; a test or the start may give it one user identity.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Object API = new Object();
    public static final Accounts AccountApi = new Accounts();
    public static final People PeopleApi = new People();

    private static Person sPerson;
    private static String sEmail;
    private static String sToken;

    /** The identity a connection signs in; a null id means no user (the connection fails). */
    public static void setTestIdentity(String id, String email, String firstName, String lastName, String token) {
        sPerson = id == null ? null : new Person(id, firstName, lastName);
        sEmail = email;
        sToken = token;
    }

    public static boolean hasTestIdentity() {
        return sPerson != null;
    }

    /** The OAuth token of the test identity when accountName is its e-mail, else null. */
    public static String getTestToken(String accountName) {
        return sPerson != null && sEmail != null && sEmail.equals(accountName) ? sToken : null;
    }

    public static final class Accounts {
        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? sEmail : null;
        }

        /**
         * Does nothing here, while Play services forgets the default account.
         */
        public void clearDefaultAccount(GoogleApiClient client) {
        }
    }

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? sPerson : null;
        }
    }
}
