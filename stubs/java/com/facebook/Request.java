/*
 * Stand-in for the Facebook SDK 3 graph requests (com.facebook.Request). There is no Facebook
 * graph here: a post is taken and answered, and the user's friends are the ones put here
 * (none unless a test puts some).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private static final List<GraphUser> FRIENDS = new ArrayList<GraphUser>();

    private Bundle parameters;
    private final Callback callback;

    /**
     * Session, graphPath and method are ignored, and parameters are never read: unlike the SDK,
     * nothing is sent, and every request gets the same kind of answer.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.parameters = parameters;
        this.callback = callback;
    }

    /** Adds a Facebook friend of this device's user. */
    public static void putFriend(final String id, final String name) {
        FRIENDS.add(new GraphUser() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getName() {
                return name;
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                callback.onCompleted(new ArrayList<GraphUser>(FRIENDS), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread. */
    public RequestAsyncTask executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new Response());
            }
        });
        return new RequestAsyncTask(this);
    }
}
