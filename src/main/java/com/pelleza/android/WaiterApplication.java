/*
 * Starts ACRA crash reporting in silent mode, attaching the last 400 logcat lines in long format,
 * before the ActiveAndroid application setup runs.
 */
package com.pelleza.android;

import com.activeandroid.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
            logcatArguments = { "-t", "400", "-v", "long" },
            mode = ReportingInteractionMode.SILENT
          )

public class WaiterApplication extends Application
{

    @Override
    public void onCreate()
    {
        ACRA.init(this);
        super.onCreate();
    }

}
