/*
 * Runs any Action in the background through the Task lifecycle, passing the task's context and the
 * AsyncTask params straight to the action's execute. The task shows whichever wait dialog its
 * constructor chose. Any exception the action throws is stored by Task.doInBackground and passed
 * to the callback's fail method.
 */
package com.alteria.restapi.core;

import android.app.AlertDialog;
import android.content.Context;

import java.io.IOException;
import java.io.Serializable;

import org.apache.http.client.ClientProtocolException;

public class ServiceTask extends Task<Result> implements Serializable {

    public ServiceTask(Context context, int message, Action<?> action) {
        super(context, message);
        this.action = action;
    }

    public ServiceTask(Context context, Action<?> action) {
        super(context);
        this.action = action;
    }

    public ServiceTask(Context context, AlertDialog alertDialog, Action<?> action) {
        super(context, alertDialog);
        this.action = action;
    }

    @Override
    protected Result doExecute(ServiceParam... params) throws ClientProtocolException, IllegalStateException,
            IOException, ServiceException {
        return action.execute(mContext, params);
    }

    private Action<?> action;
}
