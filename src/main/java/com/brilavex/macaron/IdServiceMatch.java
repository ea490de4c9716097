/*
 * Holds one recognition match as fixed values and carries it between processes as a Parcelable.
 * writeToParcel and CREATOR must write and read the fields in the same order, since a Parcel has
 * no field names. getGnid and getAiringId work out ids from the stored fields, and every other
 * getter returns a field as it was given.
 */
package com.brilavex.macaron;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A recognised airing or work as IDService hands it to its clients.
 */
public class IdServiceMatch implements Parcelable {

    private final String mTvProgramGnid;
    private final String mAvWorkGnid;
    private final String mTitle;
    /**
     * Both channel lists are kept as the references passed in, not copied, so a caller's later
     * changes to a list show through the getters.
     */
    private final List<String> mChannelNames;
    private final List<String> mChannelTuiTags;
    private final long mStart;
    private final long mEnd;
    /**
     * A string, unlike actualPosition; TeleportAgent.showAiring passes it as a decimal integer
     * string.
     */
    private final String mAdjustedPosition;
    private final int mActualPosition;
    private final int mDuration;
    private final String mFingerprintCreatedDate;
    private final String mExternalId;
    /**
     * Set from the constructor's isLive flag, which marks a hot-cache (live broadcast) result.
     */
    private final boolean mLive;

    /**
     * @param externalId The interactive-content airing id of the match, or null.
     * @param isLive     True for a hot-cache (live broadcast) result.
     */
    public IdServiceMatch(String tvProgramGnid, String avWorkGnid, String title,
            List<String> channelNames, List<String> channelTuiTags, long start, long end,
            String adjustedPosition, int actualPosition, int duration,
            String fingerprintCreatedDate, String externalId, boolean isLive) {
        mTvProgramGnid = tvProgramGnid;
        mAvWorkGnid = avWorkGnid;
        mTitle = title;
        mChannelNames = channelNames;
        mChannelTuiTags = channelTuiTags;
        mStart = start;
        mEnd = end;
        mAdjustedPosition = adjustedPosition;
        mActualPosition = actualPosition;
        mDuration = duration;
        mFingerprintCreatedDate = fingerprintCreatedDate;
        mExternalId = externalId;
        mLive = isLive;
    }

    public String getTvProgramGnid() {
        return mTvProgramGnid;
    }

    public String getAvWorkGnid() {
        return mAvWorkGnid;
    }

    /** The TV programme id when there is one, else the work id. */
    public String getGnid() {
        // Falls back field by field: with a null programme id and work id "W" it returns "W", and
        // with both null it returns null.
        return mTvProgramGnid != null ? mTvProgramGnid : mAvWorkGnid;
    }

    public String getTitle() {
        return mTitle;
    }

    public List<String> getChannelNames() {
        return mChannelNames;
    }

    public List<String> getChannelTuiTags() {
        return mChannelTuiTags;
    }

    public long getStart() {
        return mStart;
    }

    public long getEnd() {
        return mEnd;
    }

    public String getAdjustedPosition() {
        return mAdjustedPosition;
    }

    public int getActualPosition() {
        return mActualPosition;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getExternalId() {
        return mExternalId;
    }

    /** The interactive-content airing id: the external id. */
    public String getAiringId() {
        // Returns the same field as getExternalId, so the two can never differ.
        return mExternalId;
    }

    public boolean isLive() {
        return mLive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the wire format; createFromParcel reads the same thirteen values in this
        // order, so adding or moving a field means changing both.
        out.writeString(mTvProgramGnid);
        out.writeString(mAvWorkGnid);
        out.writeString(mTitle);
        // Parcel writes a null list as a marker, and createStringArrayList turns it back into
        // null, so a null channel list stays null after the trip.
        out.writeStringList(mChannelNames);
        out.writeStringList(mChannelTuiTags);
        out.writeLong(mStart);
        out.writeLong(mEnd);
        out.writeString(mAdjustedPosition);
        out.writeInt(mActualPosition);
        out.writeInt(mDuration);
        out.writeString(mFingerprintCreatedDate);
        out.writeString(mExternalId);
        // The boolean goes out as 1 or 0 and is read back as "not 0".
        out.writeInt(mLive ? 1 : 0);
    }

    public static final Creator<IdServiceMatch> CREATOR = new Creator<IdServiceMatch>() {
        @Override
        public IdServiceMatch createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the nested reads run in
            // constructor-parameter order, which matches the write order.
            return new IdServiceMatch(in.readString(), in.readString(), in.readString(),
                    in.createStringArrayList(), in.createStringArrayList(), in.readLong(), in.readLong(), in.readString(),
                    in.readInt(), in.readInt(), in.readString(), in.readString(),
                    in.readInt() != 0);
        }

        @Override
        public IdServiceMatch[] newArray(int size) {
            return new IdServiceMatch[size];
        }
    };
}
