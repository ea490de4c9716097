/*
 * Carries one status event, an int id and a message, between processes as a Parcelable.
 * writeToParcel writes the id and then the message, and CREATOR reads them back in that order.
 */
package com.brilavex.macaron;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A status event of IDService: the event's ordinal and its message.
 */
public class IdServiceStatus implements Parcelable {

    private final int mStatusId;
    private final String mMessage;

    public IdServiceStatus(int statusId, String message) {
        mStatusId = statusId;
        mMessage = message;
    }

    public int getStatusId() {
        return mStatusId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The id must be written before the message, because createFromParcel reads them in that
        // order.
        out.writeInt(mStatusId);
        out.writeString(mMessage);
    }

    public static final Creator<IdServiceStatus> CREATOR = new Creator<IdServiceStatus>() {
        @Override
        public IdServiceStatus createFromParcel(Parcel in) {
            // The arguments are evaluated left to right, so readInt runs before readString, as the
            // write order needs.
            return new IdServiceStatus(in.readInt(), in.readString());
        }

        @Override
        public IdServiceStatus[] newArray(int size) {
            return new IdServiceStatus[size];
        }
    };
}
