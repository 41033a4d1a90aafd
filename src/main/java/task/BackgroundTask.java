/*
 * Subclasses override doInBackground, and optionally the two hooks, then call execute. All tasks
 * share one cached thread pool, so several can run at once.
 */
package task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread, as AsyncTask did: onPreExecute runs on the calling thread,
 * doInBackground on a worker thread, onPostExecute on the main thread with its result.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    @SafeVarargs
    public final void execute(final Params... params) {
        // Bound to the main Looper, so onPostExecute reaches the main thread whichever thread
        // called execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        onPreExecute();
        EXECUTOR.execute(() -> {
            // If this throws, the exception ends the worker's run and onPostExecute is never
            // called.
            final Result result = doInBackground(params);
            mainHandler.post(() -> onPostExecute(result));
        });
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }
}
