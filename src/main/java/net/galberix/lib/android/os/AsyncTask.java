/*
 * Wraps a platform AsyncTask that runs on the shared thread pool, so several tasks can run at once
 * rather than one after another. The background step stores any exception in a field and returns
 * null. The platform's onPostExecute, which runs after it on the UI thread, reads that field to
 * choose between onFinish and onCatchException.
 */
package net.galberix.lib.android.os;

/**
 * Runs doInBackgroundThread off the UI thread. Back on the UI thread, onPostExecute hands the
 * result to onFinish, or the exception it threw to onCatchException, and then always calls
 * onFinalize.
 */
public abstract class AsyncTask<Params, Result> {

    private Exception exception;

    /**
     * Final and created once, so an instance can be executed only once; the platform task throws
     * on a second execute.
     */
    private final android.os.AsyncTask<Params, Void, Result> task = new android.os.AsyncTask<Params, Void, Result>() {

        @Override
        protected void onPreExecute() {
            AsyncTask.this.onPreExecute();
        }

        @Override
        protected Result doInBackground(Params... params) {
            try {
                return doInBackgroundThread(params);
            } catch (Exception e) {
                exception = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            AsyncTask.this.onPostExecute(result);
        }
    };

    protected abstract Result doInBackgroundThread(Params... params) throws Exception;

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
        try {
            if (exception == null) {
                onFinish(result);
            } else {
                onCatchException(exception);
            }
        } finally {
            onFinalize();
        }
    }

    protected void onFinish(Result result) {
    }

    protected void onCatchException(Exception exception) {
    }

    protected void onFinalize() {
    }

    public void execute(Params... params) {
        task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
