package com.velnenor.acr.programdetails;

/**
 * Twitter consumer id and secret, held as public compile-time constants, and the setting that
 * points the tweet search at another server.
 */
public class TwitterAccountSettings {
    /**
     * Preference holding the base URL of the Twitter API to use instead of the default one, if
     * any: the REST API is at "1.1/" under it and the token endpoint at "oauth2/token".
     */
    public final static String SETTING_TWITTER_URL = "twitter-url";
    public final static String CONSUMER_ID = "YOUR_TWITTER_CONSUMER_ID";
    public final static String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
}
