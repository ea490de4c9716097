/*
 * Pairs a MacaronMatch with the time, in milliseconds, at which its drawer entry should end,
 * estimating that time when the match has no end.
 */
package com.velnenor.acr.models;

import com.velnenor.acr.macaron.MacaronMatch;

public class DrawerWatchingItem {
    public MacaronMatch match;
    public long endTime;
    public boolean hasInteractiveContent = false;

    public DrawerWatchingItem(final MacaronMatch match) {
        super();

        this.match = match;

        // Uses the time-zone shifted end, e.g. an end of 1,000,000 ms at UTC+1 gives 4,600 s and
        // so 4,600,000 ms.
        endTime = match.getTimeZoneCompensatedEndTimeInSeconds() * 1000;

        // Some matches have no end time; estimate it from the duration and the
        // current position instead.
        if (match.getEndTime() <= 0) {
            // Throws NumberFormatException if the adjusted position is not a whole number, and
            // does so before the range check below.
            long position = Long.parseLong(match.getAdjustedPosition());
            long duration = match.getDuration();
            if (duration > 0 && position > 0 && duration > position) {
                // For example, duration 3,600,000 and position 600,000 set endTime to now plus
                // 3,000,000.
                endTime = (match.getDuration() - Long.parseLong(match.getAdjustedPosition()));
                endTime += System.currentTimeMillis();
            }
        }
    }

}
