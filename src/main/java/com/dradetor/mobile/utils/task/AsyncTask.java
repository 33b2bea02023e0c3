/*
 * Runs doInBackground on a shared cached thread pool and then posts onPostExecute, carrying its
 * result, to the main looper. No progress callback exists, so Progress appears only in the type.
 */
package com.dradetor.mobile.utils.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread, then onPostExecute with its result on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    /**
     * Shared by all tasks; a cached pool makes threads as needed and reuses idle ones, so several
     * tasks can run at once rather than in turn.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        // Created on the calling thread but bound to the main looper, so onPostExecute lands on
        // the main thread whichever thread called execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, the exception ends this runnable and onPostExecute is
                // never posted.
                final Result result = doInBackground(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        // Returns at once, before the background work has run.
        return this;
    }
}
