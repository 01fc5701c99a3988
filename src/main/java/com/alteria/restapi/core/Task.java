package com.alteria.restapi.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.Serializable;

/**
 * Abstract task. AsyncTask which shows a "wait" message and execute the
 * service.
 */
public abstract class Task<R extends Result> extends AsyncTask<ServiceParam, Integer, R> implements Serializable {

    /** Tag */
    protected static final String TAG = Task.class.getSimpleName();

    /** Task successfully result */
    protected static final int SUCCESS = 0;
    protected final Context mContext;
    private String mMessage;
    protected TaskCallback<R> callback;
    protected AlertDialog dialog;

    /** Constructor without a wait message */
    public Task(Context context) {
        mContext = context;
        mMessage = null;
        callback = null;
    }

    /** Constructor which takes the string resource of a wait message */
    public Task(Context context, int resId) {
        mContext = context;
        // The string is resolved right away, so resId must be a valid string resource of this
        // context.
        mMessage = context.getString(resId);
        callback = null;
    }

    /** Constructor which takes a dialog component */
    public Task(Context context, AlertDialog d) {
        mContext = context;
        dialog = d;
        callback = null;
    }

    /** Setups the wait message */
    @Override
    protected void onPreExecute() {
        // A dialog passed in is shown as is, with no listeners attached. Only the ProgressDialog
        // built here cancels the task when it is cancelled or dismissed.
        if (dialog != null) // use the AlertDialog received through the constructor
            dialog.show();
        else if (mMessage != null) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mMessage);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelTask();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    cancelTask();
                }
            });
            dialog.show();
        }
    }

    private void cancelTask() {
        // Passing true interrupts the background thread if it is running. On cancel, AsyncTask
        // calls onCancelled instead of onPostExecute, so the callback is not invoked.
        super.cancel(true);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (dialog != null && dialog.isShowing())
            try {
                dialog.cancel();
            } catch (Exception e) {
                Log.e(TAG, "Failed to cancel dialog.");
            }
    }

    /**
     * Handles the async task. If an exception occur does not propagate it to
     * the UI, which is not being affected at all. It executes the UI callback
     * in the postExecute.
     */
    @Override
    protected R doInBackground(ServiceParam... params) {
        R r = null;
        mException = null;
        // Throwable is caught so that every failure, errors included, reaches callback.fail on the
        // UI thread instead of crashing the worker.
        try {
            r = doExecute(params);
        } catch (Throwable e) {
            mException = e;
            if (ServiceAction.DEBUG)
                Log.w(TAG, mException.getMessage(), mException);
        }
        return r;
    }

    Throwable mException;

    /**
     * Executes the UI callback. It is able to modify the UI because this method
     * is being executed in the UI thread.
     **/
    @Override
    protected void onPostExecute(R result) {
        // If no callback is set, the result or exception is dropped silently.
        if (dialog != null)
            if (dialog.isShowing())
                dialog.dismiss();
        if (callback != null) {
            if (mException != null)
                callback.fail(mContext, mException);
            else
                callback.success(mContext, result);
        }
    }

    public void setCallback(TaskCallback<R> callback) {
        this.callback = callback;
    }

    protected abstract R doExecute(ServiceParam... params) throws Exception;
}
