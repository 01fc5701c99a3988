// Stand-in for Google Play services' Plus Person: the signed-in user's id and names.
package com.google.android.gms.plus.model.people;

/**
 * A class with a constructor here; Google Play services declares Person and Person.Name as
 * interfaces.
 */
public class Person {
    private final String mId;
    private final Name mName;

    public Person(String id, String givenName, String familyName) {
        mId = id;
        mName = new Name(givenName, familyName);
    }

    public String getId() {
        return mId;
    }

    public Name getName() {
        return mName;
    }

    public static class Name {
        private final String mGivenName;
        private final String mFamilyName;

        Name(String givenName, String familyName) {
            mGivenName = givenName;
            mFamilyName = familyName;
        }

        public boolean hasGivenName() {
            return mGivenName != null;
        }

        public String getGivenName() {
            return mGivenName;
        }

        public boolean hasFamilyName() {
            return mFamilyName != null;
        }

        public String getFamilyName() {
            return mFamilyName;
        }
    }
}
