/*
 * Holds one history row as six public strings, set either directly after the empty constructor or
 * all together by the six-argument constructor.
 */
package com.velnenor.acr.history;

/**
 * This class represents each entry in the list.
 */
public class HistoryEntry {

    public String mTitle;
    public String mType;
    public String mWhen;
    public String mImageLink;
    public String mSource;
    public String mGnid;

    public HistoryEntry() {
    }
    /**
     * Each argument is stored unchanged, with no null or empty checks.
     */
    public HistoryEntry(String title, String type, String when, String imageLink, String source, String gnid) {
        mTitle = title;
        mType = type;
        mWhen = when;
        mImageLink = imageLink;
        mSource = source;
        mGnid = gnid;
    }

}
