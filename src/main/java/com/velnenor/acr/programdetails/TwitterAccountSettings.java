package com.velnenor.acr.programdetails;

/**
 * Twitter consumer id and secret, held as public compile-time constants.
 */
public class TwitterAccountSettings {
    public final static String CONSUMER_ID = "YOUR_TWITTER_CONSUMER_ID";
    public final static String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
}
