/*
 * Small replacement for ignition's IgnitedAsyncTask (not served by any registry), built on
 * android.os.AsyncTask. The task is connected to a context; run() works in the background, and
 * progress, completion and errors reach the connected context's callbacks on the main thread.
 */
package com.github.ignition.core.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

public abstract class IgnitedAsyncTask<ContextT extends Context, ParameterT, ProgressT, ReturnT>
        extends AsyncTask<ParameterT, ProgressT, ReturnT> {

    private ContextT context;
    private Exception error;

    public void connect(ContextT context) {
        this.context = context;
    }

    public void disconnect() {
        this.context = null;
    }

    public ContextT getContext() {
        return context;
    }

    public boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }

    protected abstract ReturnT run(ParameterT... params) throws Exception;

    protected void onCompleted(ContextT context, ReturnT result) {
    }

    protected void onError(ContextT context, Exception error) {
    }

    protected void onProgress(ContextT context, ProgressT... progress) {
    }

    @Override
    protected final ReturnT doInBackground(ParameterT... params) {
        try {
            return run(params);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    /**
     * Tasks report progress by calling this from run(); it is handed on to the main thread first.
     */
    @Override
    protected void onProgressUpdate(ProgressT... values) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            publishProgress(values);
        } else if (context != null) {
            onProgress(context, values);
        }
    }

    @Override
    protected void onPostExecute(ReturnT result) {
        if (context == null) {
            return;
        }
        if (error != null) {
            onError(context, error);
        } else {
            onCompleted(context, result);
        }
    }
}
