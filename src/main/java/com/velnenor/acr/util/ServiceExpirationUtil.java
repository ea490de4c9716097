package com.velnenor.acr.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Expire periods for the Service.
 */
public class ServiceExpirationUtil {

    /**
     * Parsed with DATE_FORMAT each time it is checked.
     */
    private final static String INITIAL_EXPIRE_PERIOD = "2015-12-1T00:00:00-08:00";
    private final static String END_EXPIRE_PERIOD = "2016-1-31T00:00:00-08:00";
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Checks if Initial expire period is over for the Service.
     * @return Boolean
     */
    public static boolean isAboutToExpire() {
        // A new formatter per call, as SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        Date startDate;
        try {
            startDate = sdf.parse(INITIAL_EXPIRE_PERIOD);
            Date present = new Date();
            // Strictly after: at the exact moment itself this still returns false. The result
            // follows the device clock.
            if (present.after(startDate)) {
                return true;
            }
        } catch (ParseException e) {
            return false;
        }
        return false;
    }

    /**
     * Checks if Second time Expire period is over for the Service.
     * @return Boolean
     */
    public static boolean isExpired() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        Date endDate;
        try {
            endDate = sdf.parse(END_EXPIRE_PERIOD);
            Date present = new Date();
            if (present.after(endDate)) {
                return true;
            }
        } catch (ParseException e) {
            // A parse failure counts as not expired.
            return false;
        }
        return false;
    }

}
