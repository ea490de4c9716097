package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x error of a Graph request.
 */
public class FacebookRequestError {
    private final String mMessage;

    FacebookRequestError(String message) {
        mMessage = message;
    }
}
