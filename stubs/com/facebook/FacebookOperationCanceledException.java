package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x exception for a login the user cancelled.
 */
public class FacebookOperationCanceledException extends RuntimeException {
}
