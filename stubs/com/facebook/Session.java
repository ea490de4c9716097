package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Facebook SDK 3.x Session: the sign-in service cannot be reached from here.
 * Opening a session opens it at once for the one local stand-in user with a new access token
 * ("userId.random"); closing clears it. Nothing opens a session by itself, and there is no active
 * session until one is set. Callbacks are told on the main thread, as the SDK does.
 */
public class Session {

    /** The one local stand-in user. */
    static final String USER_ID = "100001";
    static final String USER_NAME = "Local Viewer";

    private static Session sActiveSession;

    private final List<StatusCallback> mCallbacks = new CopyOnWriteArrayList<StatusCallback>();
    private SessionState mState = SessionState.CREATED;
    private String mAccessToken;

    public Session(Context context) {
    }

    public static synchronized Session getActiveSession() {
        return sActiveSession;
    }

    public static synchronized void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            StatusCallback callback) {
        Session session = getActiveSession();
        if (session == null || session.mState.isClosed()) {
            session = new Session(activity);
            setActiveSession(session);
        }
        session.open(callback);
        return session;
    }

    public void openForRead(OpenRequest request) {
        if (mState != SessionState.CREATED) {
            throw new UnsupportedOperationException("Session is not in the CREATED state");
        }
        open(request.mCallback);
    }

    private void open(StatusCallback callback) {
        if (callback != null) {
            addCallback(callback);
        }
        if (!mState.isOpened()) {
            mAccessToken = USER_ID + "." + UUID.randomUUID();
            mState = SessionState.OPENED;
        }
        notifyCallbacks();
    }

    public void closeAndClearTokenInformation() {
        mAccessToken = null;
        mState = SessionState.CLOSED;
        notifyCallbacks();
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    void addCallback(StatusCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    private void notifyCallbacks() {
        final SessionState state = mState;
        for (final StatusCallback callback : mCallbacks) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, state, null);
                }
            });
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback mCallback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }
    }
}
