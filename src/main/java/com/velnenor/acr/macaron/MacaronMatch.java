package com.velnenor.acr.macaron;

import android.annotation.SuppressLint;

import com.brilavex.macaron.IdServiceMatch;
import com.velnenor.acr.models.MacaronMatchEntity;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * This class encapsulates an id service match object
 */
public class MacaronMatch {

    /**
     * Every accessor reads through this object; it is final, but nothing here stops it from being
     * null.
     */
    public final IdServiceMatch mServiceMatch;
    /**
     * Once set by removeStartAndEndTime() it is never cleared. getStartTime() and getEndTime()
     * then return -1, while getRealStartTime() and getObsoleteTime() still read the service match.
     */
    private boolean mRemoveTime = false;
    
    /**
     * Detail data loaded after the match is built; a non-null title here takes precedence over the
     * match title.
     */
    public static class MacaronMatchLoadData
    {
        public MacaronMatchEntity matchEntity;
    }
    
    public final MacaronMatchLoadData loadData = new MacaronMatchLoadData();
    

    public MacaronMatch(IdServiceMatch serviceMatch) {
        mServiceMatch = serviceMatch;
    }

    /**
     * A TV program gnid wins over an AV work gnid; with neither present the type is null.
     */
    public UserActivityData.ObjectType getType() {
        if (mServiceMatch.getTvProgramGnid() != null) {
            return UserActivityData.ObjectType.TVPROGRAM;
        } else if (mServiceMatch.getAvWorkGnid() != null) {
            return UserActivityData.ObjectType.WORK;
        }
        return null;
    }

    /**
     * The gnid is the identifier of the matched media item.
     * 
     * @return the identifier of the matched media item
     */
    public String getGnid() {
        return mServiceMatch.getGnid();
    }

    /**
     * Acquire the time when this media item that was detect either leaves air or leaves the media
     * player of the user
     * 
     * @return the obsolete time of the media. Returns null if obsolete time does not make sense (as
     *         for instance when the end time was unknown.)
     */
    public Date getObsoleteTime() {
        long programEnd = mServiceMatch.getEnd();

        // Only a strictly positive end counts; zero or negative gives null. mRemoveTime is not
        // consulted here.
        if (programEnd > 0) {
            return new Date(programEnd);
        }
        return null;

    }

    /**
     * @return media duration
     */
    public int getDuration() {
        return mServiceMatch.getDuration();
    }
    /**
     * If positive, this is the start time of the airing in milliseconds. If
     * negative, this indicated that the airing time could not be determined.
     * 
     * @return start time in milliseconds (as in comparable with
     *         System.currentTimeMillis())
     */
    public long getStartTime() {
        // After removeStartAndEndTime() this is -1 whatever the service reported.
        return mRemoveTime ? -1 : mServiceMatch.getStart();
    }

    /**
     * Bypass time removal. See {@link #removeStartAndEndTime()}.
     * 
     * @return the start time as reported by the service match
     */
    public long getRealStartTime() {
        return mServiceMatch.getStart();
    }

    /**
     * Acquire the time zone compensated time in seconds, i.e. the time
     * that is suitable to display to the user directly.
     * 
     * @return the compensated time in seconds
     */
    @SuppressLint("SimpleDateFormat")
    private static long compensateTimeForTimeZone(long time) {
        // Non-positive input, including the -1 from removed times, gives 0. Example: 3,600,000 ms
        // at a +3,600,000 ms offset becomes 7,200,000 ms, which is 7200 seconds.
        long result = 0;
        if (time > 0) {
            DateFormat df = new SimpleDateFormat("HH:mm");
            df.setTimeZone(TimeZone.getDefault());
            // The offset is taken for the instant itself, so daylight saving at that moment
            // applies.
            time += df.getTimeZone().getOffset(time);
            // Remove the milliseconds
            result = time / 1000;
        }
        return result;
    }

    /**
     * Returns 0 when the start is unknown or has been removed.
     */
    public long getTimeZoneCompensatedStartTimeInSeconds() {
        return compensateTimeForTimeZone(getStartTime());
    }

    /**
     * Clear any time information from this object.
     */
    public void removeStartAndEndTime() {
        mRemoveTime = true;
    }

    /**
     * If positive, this is the end time of the airing in milliseconds. If
     * negative, this indicated that the airing time could not be determined.
     * 
     * @return Expected end time of the current program (in milliseconds). A
     *         change of program is expected at this date.
     */
    public long getEndTime() {
        // After removeStartAndEndTime() this is -1 whatever the service reported.
        return mRemoveTime ? -1 : mServiceMatch.getEnd();
    }

    public long getTimeZoneCompensatedEndTimeInSeconds() {
        return compensateTimeForTimeZone(getEndTime());
    }

    /**
     * @return the position relative to real world data (that is, the position
     *         where the object was reported by id sdk), compensated for the attention loss
     *         factor.
     */
    public int getActualPosition() {
        return mServiceMatch.getActualPosition();
    }

    /**
     * @return the position in a recorded version compensated for the attention loss factor.
     */
    public String getAdjustedPosition() {
        return mServiceMatch.getAdjustedPosition();
    }

    public String getTitle() {
        // The loaded entity title replaces the service title only when both the entity and its
        // title are non-null.
        if (loadData.matchEntity != null && loadData.matchEntity.title != null)
        {
            return loadData.matchEntity.title;
        }
        return mServiceMatch.getTitle();
    }

    /**
     * Acquire the display layout for airing information
     * 
     * @return airing information
     */
    @SuppressLint("SimpleDateFormat")
    public String getAiringInfo() {
        StringBuilder sb = new StringBuilder();
        long start = getStartTime();
        long end = getEndTime();
        // Needs a positive start and an end not before it, so removed or unknown times give an
        // empty string rather than a range.
        if (start > 0 && end >= start) {
            DateFormat df = new SimpleDateFormat("HH:mm");

            df.setTimeZone(TimeZone.getDefault());
            start += df.getTimeZone().getOffset(start);
            end += df.getTimeZone().getOffset(end);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            sb.append(df.format(new Date(start)));
            sb.append(" - ");
            sb.append(df.format(new Date(end)));
        }
        return sb.toString();
    }

    /**
     * @return all channels names associated with this match as a list of strings.
     */
    public List<String> getChannelNames() {
        return mServiceMatch.getChannelNames();
    }

    public String getTeleportId() {
        return mServiceMatch.getAiringId();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MacaronMatch) {
            MacaronMatch other = (MacaronMatch)o;
            // Equality rests on the gnid alone; timing and load data are ignored. Two matches with
            // null gnids are equal.
            return getGnid() != null ? getGnid().equals(other.getGnid()) : other.getGnid() == null;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Matches equals(): a null gnid hashes to 0.
        return (getGnid() != null) ? getGnid().hashCode() : 0;
    }

}
