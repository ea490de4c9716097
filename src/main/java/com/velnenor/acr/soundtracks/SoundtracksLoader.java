package com.velnenor.acr.soundtracks;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.velnenor.acr.models.Soundtracks;

/**
 * Asynchronous loader of {@link com.velnenor.acr.models.Soundtracks} used to load a list of
 * soundtracks.
 */
public class SoundtracksLoader extends AsyncTaskLoader<Soundtracks> {

    private String mUrl;

    /**
     * Creates a new instance of SoundtracksLoader.
     *
     * @param context android context to use.
     * @param bundle bundle which contains the url to use for the load.
     */
    public SoundtracksLoader(Context context, Bundle bundle) {
        super(context);
        // The bundle must not be null. A missing "URL_KEY" leaves mUrl null.
        mUrl = bundle.getString("URL_KEY");
    }

    @Override
    protected void onStartLoading() {
        // Every start triggers a fresh fetch, and no earlier result is reused.
        forceLoad();
    }

    @Override
    public Soundtracks loadInBackground() {
        // Runs off the main thread. Returns whatever the fetch gives back for the URL.
        return Soundtracks.fetch(Uri.parse(mUrl));
    }
}
