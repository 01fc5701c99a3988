// Stand-in for HockeyApp's CrashManager: accepts the call and sends nothing.
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {
    /**
     * Empty here; HockeyApp's version sends saved crash reports.
     */
    public static void register(Context context, String appIdentifier) {
    }
}
