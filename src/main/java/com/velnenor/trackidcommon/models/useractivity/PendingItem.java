/*
 * Holds a queued item with its fingerprint bytes and a timestamp stored as a decimal string of
 * epoch milliseconds.
 */
package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.util.Util;

import java.sql.Date;

public class PendingItem {
    public String id;
    public String timestamp;
    public byte[] fingerprint;

    public String getFormattedTimestamp() {
        // Throws NumberFormatException if timestamp is null or not a whole number.
        long longTime = Long.parseLong(timestamp);
        Date date = new Date(longTime);
        String id;
        try {
            // If the formatter rejects the date, Date.toString gives the yyyy-mm-dd form instead.
            id = Util.formatPendingTime(date);
        } catch (IllegalArgumentException e) {
            id = date.toString();
        }
        return id;
    }
}
