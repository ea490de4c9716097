/*
 * Loads a program's contributor list in the background through DetailsData.fetch. It delivers null
 * when nothing could be fetched, when the details carry no contributors, or when the load was
 * abandoned partway through.
 */
package com.velnenor.acr.programdetails;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.velnenor.acr.models.Contributor;
import com.velnenor.acr.models.Contributors;

import java.util.List;

/**
 * The Class ContributorLoader.
 */
public class ContributorLoader extends AsyncTaskLoader<List<Contributor>> {

    private String mUrl;
    private String mContentType;

    /**
     * ContributorLoader loads Contributor objects
     * @param context
     * @param url
     * @param contentType
     */
    public ContributorLoader(Context context, String url, String contentType) {
        super(context);
        mUrl = url;
        mContentType = contentType;
    }

    @Override
    protected void onStartLoading() {
        // Forces a fresh load on every start; no earlier result is kept or redelivered here.
        forceLoad();
    }

    @Override
    public List<Contributor> loadInBackground() {
        List<Contributor> retValue = null;
        DetailsData programDetailsData = DetailsData.fetch(mUrl, mContentType);
        if (programDetailsData != null && !isAbandoned()) {
            Contributors contributors = programDetailsData.getContributors();
            if (contributors != null && !isAbandoned()) {
                retValue = contributors.contributors;
            }
        }
        return retValue;
    }
}
