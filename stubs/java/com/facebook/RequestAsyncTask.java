/* Stand-in for the Facebook SDK 3 (com.facebook.RequestAsyncTask): runs a graph request. */
package com.facebook;

public class RequestAsyncTask {

    private final Request request;

    public RequestAsyncTask(Request request) {
        this.request = request;
    }

    /**
     * Answers again on each call, unlike the SDK's AsyncTask, which runs only once.
     */
    public void execute() {
        request.executeAsync();
    }
}
