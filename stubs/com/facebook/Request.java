package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook SDK 3.x Graph request. Only "me" is answered, with the session's
 * stand-in user; any other path, or a session that is not open, answers with an error. The
 * callback runs on the main thread, as with the SDK's executeAsync.
 */
public class Request {

    private static final String ME = "me";

    private final Session mSession;
    private final String mGraphPath;
    private final Callback mCallback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        mSession = session;
        mGraphPath = graphPath;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, ME, null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                GraphObject user = response.getGraphObject();
                callback.onCompleted(user instanceof GraphUser ? (GraphUser) user : null,
                        response);
            }
        });
    }

    public void executeAsync() {
        final Response response;
        if (mSession == null || !mSession.isOpened()) {
            response = new Response(null, new FacebookRequestError("Session is not open"));
        } else if (ME.equals(mGraphPath)) {
            response = new Response(new GraphUser.Local(Session.USER_ID, Session.USER_NAME), null);
        } else {
            response = new Response(null, new FacebookRequestError("Unknown path " + mGraphPath));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onCompleted(response);
                }
            }
        });
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
