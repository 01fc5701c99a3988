// Stand-in for HockeyApp's UpdateManager: accepts the calls and checks nothing.
package net.hockeyapp.android;

import android.app.Activity;

public class UpdateManager {
    /**
     * Empty here; HockeyApp's version checks for a newer build.
     */
    public static void register(Activity activity, String appIdentifier) {
    }

    public static void unregister() {
    }
}
