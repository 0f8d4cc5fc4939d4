/*
 * Runs one piece of background work per instance on an ExecutorService and delivers its result on
 * the main looper through a shared Handler. executeOn is allowed once: it moves the status from
 * PENDING to RUNNING, calls onPreExecute synchronously, then submits a runnable that calls
 * doInBackground unless the task is already cancelled. That runnable always posts a completion
 * step, which sets FINISHED and picks onCancelled or onPostExecute by the cancel flag as it stands
 * at that moment on the main thread.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A small AsyncTask: onPreExecute runs on the calling thread inside executeOn, doInBackground on
 * the given executor, and onPostExecute (or onCancelled, when cancelled) on the main thread.
 */
public abstract class AsyncTaskBase {
    public enum Status {PENDING, RUNNING, FINISHED}

    /**
     * Static, so all tasks post to the same main-thread handler and their completion callbacks run
     * in posting order.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final AtomicBoolean mCancelled = new AtomicBoolean();
    /**
     * Volatile because it is written on the calling thread and the main thread but may be read
     * from any thread through getStatus.
     */
    private volatile Status mStatus = Status.PENDING;
    private Future<?> mFuture;

    /**
     * An executor of count worker threads (the tasks of one executor of 1 run in order).
     */
    public static ExecutorService newExecutor(int count) {
        // A single-thread executor runs its tasks one after another in submission order; a fixed
        // pool of count threads runs up to count at once.
        return count <= 1 ? Executors.newSingleThreadExecutor() : Executors.newFixedThreadPool(count);
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground(Object[] params);

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled(Object result) {
    }

    public final AsyncTaskBase executeOn(ExecutorService executor, final Object... params) {
        // A second call, even after the task has finished, throws; each run needs a new instance.
        if (mStatus != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + mStatus);
        }
        mStatus = Status.RUNNING;
        // Runs on the caller's thread before the work is submitted, so whatever it prepares is in
        // place when doInBackground starts.
        onPreExecute();
        mFuture = executor.submit(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    // When the flag is already set as the runnable starts, doInBackground is
                    // skipped and a null result is posted.
                    if (!isCancelled()) {
                        result = doInBackground(params);
                    }
                } finally {
                    // Inside finally, so even when doInBackground throws, the completion is posted
                    // with a null result; the exception itself stays in the Future.
                    final Object finalResult = result;
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Set before the callback, so getStatus inside onPostExecute or
                            // onCancelled already reports FINISHED.
                            mStatus = Status.FINISHED;
                            // Read at delivery time, so a cancel that arrives after doInBackground
                            // has returned still routes the result to onCancelled.
                            if (isCancelled()) {
                                onCancelled(finalResult);
                            } else {
                                onPostExecute(finalResult);
                            }
                        }
                    });
                }
            }
        });
        return this;
    }

    /**
     * Marks the task cancelled; a running doInBackground sees it through isCancelled() and
     * onPostExecute is not called.
     */
    public final void cancelTask() {
        mCancelled.set(true);
        if (mFuture != null) {
            // false: a running worker thread is not interrupted, so doInBackground has to poll
            // isCancelled to stop early.
            mFuture.cancel(false);
        }
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public final Status getStatus() {
        return mStatus;
    }
}
