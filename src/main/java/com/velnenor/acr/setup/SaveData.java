package com.velnenor.acr.setup;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Stack;

/**
 * Parcelable object containing basic setup information that should be stored
 * when an activity is shut down, such as screen orientation change.
 */
class SaveData implements Parcelable {

    /**
     * Static creator, method for creating the send class on a new activity.
     */
    public static final Parcelable.Creator<SaveData> CREATOR = new Parcelable.Creator<SaveData>() {

        @Override
        public SaveData createFromParcel(Parcel in) {
            return new SaveData(in);
        }

        @Override
        public SaveData[] newArray(int size) {
            return new SaveData[size];
        }
    };

    private int mCurrentPage;

    private Stack<Integer> mNavigation = new Stack<Integer>();

    private SetupData mData;

    /**
     * Create the SaveData with the data necessary to save.
     *
     * @param currentPage The current page.
     * @param data SetupData object to save.
     * @param navigation The stack containing the previous viewed pages.
     */
    public SaveData(int currentPage, SetupData data, Stack<Integer> navigation) {
        // Stores the caller's stack itself, not a copy, so getNavigation returns that same
        // instance.
        mCurrentPage = currentPage;
        mData = data;
        mNavigation = navigation;
    }

    /**
     * Create the SaveData from a parcel. This will be the case if a new activity
     * has been created.
     *
     * @param in Parcel with data to read.
     */
    private SaveData(Parcel in) {
        // Reads must follow the exact order writeToParcel uses: page int, SetupData, then the
        // navigation list.
        mCurrentPage = in.readInt();
        mData = in.readParcelable(getClass().getClassLoader());
        // readList appends into the stack created by the field initializer. Its Integer elements
        // need no app class loader.
        in.readList(mNavigation, ClassLoader.getSystemClassLoader());
    }

    /**
     * Retrieves the current page.
     *
     * @return the current page.
     */
    public int getPage() {
        return mCurrentPage;
    }

    /**
     * Retrieves the SetupData contained within the class.
     *
     * @return The SetupData that was stored in the class.
     */
    public SetupData getSetupData() {
        return mData;
    }

    /**
     * Retrieves the navigation stack, containing which pages that has been
     * visited.
     *
     * @return The stack with the viewed pages.
     */
    public Stack<Integer> getNavigation() {
        return mNavigation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCurrentPage);
        dest.writeParcelable(mData, 0);
        // A Stack is written bottom to top and read back in the same order, so the top page stays
        // on top.
        dest.writeList(mNavigation);
    }
}
