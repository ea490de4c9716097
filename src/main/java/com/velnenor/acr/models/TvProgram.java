/*
 * Holds the data shown for a TV program, with an optional nested full program.
 */
package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

import java.util.List;

/**
 * Class representing the data for TV-program
 */
public class TvProgram extends JsonEntityWithLinks {

    public int _id;
    public int rank;
    public String imagePath;
    public String imageUrl;
    public String title;
    public String subTitle;
    /**
     * The times are int here, unlike the long times on OnTvEntry.
     */
    public int start;
    public int end;
    public String productionEnd;
    public int episodeNumber;
    public int seasonNumber;
    public List<String> categories;
    public List<String> filterCategories;
    public List<String> genres;

    /**
     * Left null unless something sets it.
     */
    public FullTvProgram fullTvProgram;
}
