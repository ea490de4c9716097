/*
 * Groups a user's recognition statistics: totals, hourly and weekday breakdowns, and ranked genre,
 * category and channel lists.
 */
package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.models.Link;

import java.util.List;

/**
 * Class representing the statics object for user statistics in downprofiling
 */
public class Statistic extends JsonEntity {

    public int totalRecognitions;
    public int recognitionsToday;
    public RecognitionsPerHourOfDay recognitionsPerHourOfDay;
    public List<RecognitionDay> recognitionsPerDayOfWeek;
    /**
     * Holds links rather than program data for today's programs.
     */
    public List<Link> tvprogramsToday;
    public List<TopGenres> topGenres;
    public List<TopCategory> topCategories;
    public List<TopChannel> topChannels;
}
