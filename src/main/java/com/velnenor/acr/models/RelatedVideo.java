/*
 * Holds four strings that never change after construction: the constructor stores them and each
 * getter returns one unchanged, with no checks, so a null argument comes back as null.
 */
package com.velnenor.acr.models;

/**
 * A video found by the related-videos search: its id, title, description and thumbnail.
 */
public class RelatedVideo {
    private final String mVideoId;
    private final String mTitle;
    private final String mDescription;
    private final String mThumbnailUrl;

    /**
     * Arguments are kept exactly as passed, in the order id, title, description, thumbnail.
     */
    public RelatedVideo(String videoId, String title, String description, String thumbnailUrl) {
        mVideoId = videoId;
        mTitle = title;
        mDescription = description;
        mThumbnailUrl = thumbnailUrl;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }
}
