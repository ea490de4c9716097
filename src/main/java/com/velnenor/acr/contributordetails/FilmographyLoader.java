/*
 * Loads one page of a filmography on a background thread. It fetches the full contributor from the
 * bundle's URL and asks it for the works at the given offset and limit. It returns null if that
 * fetch gives nothing.
 */
package com.velnenor.acr.contributordetails;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.velnenor.acr.models.Filmography;
import com.velnenor.acr.models.FullContributor;

public class FilmographyLoader extends AsyncTaskLoader<Filmography> {

    private final String mUrl;

    private final String mOffset;

    private final String mLimit;

    public FilmographyLoader(Context context, Bundle args) {
        super(context);
        mUrl = args.getString("URL_KEY");
        // A missing offset or limit key reads as 0, so a bundle without an offset asks for offset
        // "0".
        mOffset = Integer.toString(args.getInt(ContributorFilmographyFragment.FILMOGRAPHY_OFFSET));
        mLimit = Integer.toString(args.getInt(ContributorFilmographyFragment.FILMOGRAPHY_LIMIT));
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Filmography loadInBackground() {
        Filmography filmography = null;
        FullContributor fullContributor = FullContributor.fetch(Uri.parse(mUrl));
        if(fullContributor != null) {
            filmography = fullContributor.getFilmography(mOffset, mLimit);
        }
        return filmography;
    }

}
