package com.velnenor.acr.models;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spanned;

import com.velnenor.acr.R;
import com.velnenor.trackidcommon.models.JsonEntity;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Class representing Twitter data (Tweet)
 */
public class Tweet extends JsonEntity {

    /**
     * Each constant is the exclusive upper bound of one age bucket, checked in ascending order.
     * For example, 90 s is under MINUTE_AGO (120 s) and reads as a minute ago.
     */
    private static final long RIGHT_NOW = TimeUnit.SECONDS.toMillis(10);
    private static final long SECONDS_AGO = TimeUnit.MINUTES.toMillis(1);
    private static final long MINUTE_AGO = TimeUnit.MINUTES.toMillis(2);
    private static final long MINUTES_AGO = TimeUnit.HOURS.toMillis(1);
    private static final long HOUR_AGO = TimeUnit.HOURS.toMillis(2);
    private static final long HOURS_AGO = TimeUnit.DAYS.toMillis(1);
    private static final long YESTERDAY = TimeUnit.DAYS.toMillis(2);
    private static final long DAYS_AGO = TimeUnit.DAYS.toMillis(365);

    //Fields from Twitter server
    public Spanned text;
    public long id;
    public String from_user;
    public String profile_image_url;
    public String from_user_name;
    public Date created_at;

    /**
     * Getter to return the user handle with a @ added
     *
     * @return the user name as a string with a @ on front
     */
    @JsonIgnore
    public String getUser() {
        // A null from_user yields "@null".
        return "@" + from_user;
    }

    /**
     * Gets the Time/Date since tweet was published
     *
     * @return a string describing how long a tweet has existed
     */
    @JsonIgnore
    public String getTweetTime(Context context) {
        // With no creation date the age is an empty string.
        if (created_at == null) {
            return "";
        }

        Date d = new Date();
        // A future created_at gives a negative delta, which falls into the right-now bucket.
        long delta = d.getTime() - created_at.getTime();
        Resources res = context.getResources();

        String result;
        if (delta < RIGHT_NOW) {
            result = res.getString(R.string.tweet_age_right_now);
        } else if (delta < SECONDS_AGO) {
            // Truncates. 45,900 ms shows as 45 seconds.
            long oldInSeconds = TimeUnit.MILLISECONDS.toSeconds(delta);
            result = String.format(res.getString(R.string.tweet_age_seconds_ago), oldInSeconds);
        } else if (delta < MINUTE_AGO) {
            result = res.getString(R.string.tweet_age_minute_ago);
        } else if (delta < MINUTES_AGO) {
            long oldInMinutes = TimeUnit.MILLISECONDS.toMinutes(delta);
            result = String.format(res.getString(R.string.tweet_age_minutes_ago), oldInMinutes);
        } else if (delta < HOUR_AGO) {
            result = res.getString(R.string.tweet_age_hour_ago);
        } else if (delta < HOURS_AGO) {
            long oldInHours = TimeUnit.MILLISECONDS.toHours(delta);
            result = String.format(res.getString(R.string.tweet_age_hours_ago), oldInHours);
        } else if (delta < YESTERDAY) {
            result = res.getString(R.string.tweet_age_yesterday);
        } else if (delta < DAYS_AGO) {
            // Truncates. 3.5 days of milliseconds shows as 3 days.
            long oldInDays = TimeUnit.MILLISECONDS.toDays(delta);
            result = String.format(res.getString(R.string.tweet_age_days_ago), oldInDays);
        } else {
            result = res.getString(R.string.tweet_age_years_ago);
        }

        return result;
    }

    /**
     * Overridden equals.
     *
     * @param o the other tweet (or something else) to compare with
     * @return if equal or not
     */
    @Override
    public boolean equals(Object o) {
        // Equality uses only the tweet id. instanceof lets subclass instances with the same id
        // compare equal.
        if (o != null && o instanceof Tweet) {
            return ((Tweet) o).id == id;
        }
        return false;
    }

    /**
     * Hash of the tweet ID
     *
     * @return The Tweet.id / hashCode
     */
    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, matching equals.
        return (int) (id ^ (id >>> 32));
    }
}
