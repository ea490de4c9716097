/*
 * Holds the details of a tv program, work or series in one flat set of fields, copied from
 * whichever source object a constructor receives. It also keeps that source object for
 * getContributors. fetch picks the model class from the content-type prefix, downloads it from the
 * url and wraps it. ContributorLoader calls fetch from its background load. Each constructor sets
 * only its own source field.
 */
package com.velnenor.acr.programdetails;

import android.net.Uri;

import com.velnenor.acr.models.Contributors;
import com.velnenor.acr.models.FullTvProgram;
import com.velnenor.acr.models.FullWork;
import com.velnenor.acr.models.Series;
import com.velnenor.trackidcommon.models.JsonEntityWithLinks;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Class DetailsData. This class accommodates all data used for showing the details of a
 * tv program, work or series.
 */
public class DetailsData extends JsonEntityWithLinks {
    static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public FullTvProgram fullTvProgram;
    public FullWork fullWork;
    private Series series;
    /**
     * Set only by the work constructor, so it stays false for programs and series.
     */
    public boolean tvSeries;

    public String title;
    public String subtitle;
    public String synopsis;
    /**
     * year and productionEnd hold the same value: a program's or work's productionEnd, or a
     * series' originalRelease.
     */
    public String year;
    public List<String> genres;
    public String starring;
    public String director;
    public int episodeNumber;
    public int seasonNumber;
    public String productionType;
    public String productionEnd;
    /**
     * Boxed so that a series can leave the length null.
     */
    public Integer length;
    public String starts;
    public String ends;

    /**
     * Instantiates a new details data.
     * @param program
     */
    public DetailsData(FullTvProgram program) {
        // A null source leaves every field at its default, so the instance has no title and no
        // links.
        if (program != null) {
            fullTvProgram = program;
            title = program.title;
            subtitle = program.subTitle;
            synopsis = program.synopsis;
            year = program.productionEnd;
            genres = program.genres;
            starring = program.starring;
            director = program.director;
            episodeNumber = program.episodeNumber;
            seasonNumber = program.seasonNumber;
            productionType = program.productionType;
            productionEnd = program.productionEnd;
            length = program.length;
            setLinks(program.getLinks());
        }
    }

    /**
     * Instantiates a new details data.
     * @param work
     */
    public DetailsData(FullWork work) {
        if (work != null) {
            fullWork = work;
            title = work.title;
            subtitle = work.subtitle;
            synopsis = work.synopsis;
            year = work.productionEnd;
            genres = work.genres;
            starring = work.starring;
            director = work.director;
            episodeNumber = work.episodeNumber;
            seasonNumber = work.seasonNumber;
            productionType = work.productionType;
            productionEnd = work.productionEnd;
            length = work.length;
            tvSeries = work.tvSeries;
            setLinks(work.getLinks());
        }
    }

    /**
     * Instantiates a new details data.
     * @param series
     */
    public DetailsData(Series series) {
        if (series != null) {
            this.series = series;
            title = series.title;
            // A series has no subtitle, credits, episode, season, production type or length, so
            // these are cleared explicitly.
            subtitle = null;
            synopsis = series.synopsis;
            year = series.originalRelease;
            genres = series.genres;
            starring = null;
            director = null;
            episodeNumber = 0;
            seasonNumber = 0;
            productionType = null;
            productionEnd = series.originalRelease;
            length = null;
            setLinks(series.getLinks());
        }
    }

    /**
     * Fetches a DetailsData object with the help of the given url and contentType
     * @param url
     * @param contentType
     * @return The details data, or null if nothing could be fetched.
     */
    public static DetailsData fetch(String url, String contentType) {
        DetailsData data = null;
        // A null url or content type returns null without downloading anything.
        if (url != null && contentType != null) {
            Uri uri = Uri.parse(url);
            // The three prefixes differ, so at most one branch runs; an unrecognised type or a
            // download returning null leaves the result null.
            if (contentType.startsWith("application/com.sony.acr.tvprogram")) {
                VolleyDownloader<FullTvProgram> downloader = new VolleyDownloader<FullTvProgram>();
                FullTvProgram programDetails =
                        downloader.getObjectAndBlock(uri.toString(), FullTvProgram.class);
                if (programDetails != null) {
                    data = new DetailsData(programDetails);
                }
            }
            if (contentType.startsWith("application/com.sony.acr.work")) {
                VolleyDownloader<FullWork> downloader = new VolleyDownloader<FullWork>();
                FullWork workDetails = downloader.getObjectAndBlock(uri.toString(), FullWork.class);
                if (workDetails != null) {
                    data = new DetailsData(workDetails);
                }
            }
            if (contentType.startsWith("application/com.sony.acr.series")) {
                VolleyDownloader<Series> downloader = new VolleyDownloader<Series>();
                Series seriesDetails = downloader.getObjectAndBlock(uri.toString(), Series.class);
                if (seriesDetails != null) {
                    data = new DetailsData(seriesDetails);
                }
            }
        }
        return data;
    }

    /**
     * Gets the contributors from the current tv program, work or series
     * @return The contributors, or null if there are none.
     */
    public Contributors getContributors() {
        Contributors retValue = null;
        if (fullTvProgram != null) {
            // Sources are checked in the order program, work, series; a series' list is wrapped in
            // a new Contributors, whose list may itself be null.
            retValue = fullTvProgram.getContributors();
        } else if (fullWork != null) {
            retValue = fullWork.getContributors();
        } else if (series != null) {
            retValue = new Contributors();
            retValue.contributors = series.contributors;
        }
        return retValue;
    }
}
