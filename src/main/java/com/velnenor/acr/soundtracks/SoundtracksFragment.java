/*
 * Wires a LoaderFragment to the soundtrack list. createParentView inflates the layout and attaches
 * a new SoundtracksAdapter to the list view, createLoaderFactory supplies SoundtracksLoader
 * instances, and populateView pushes loaded results into that adapter. populateView therefore
 * depends on createParentView having run first. newInstance passes the bundle and the loader id
 * through setArguments.
 */
package com.velnenor.acr.soundtracks;

import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.models.Soundtracks;
import com.velnenor.acr.util.LoaderFragment;
import com.velnenor.trackidcommon.LoaderFactory;
import com.velnenor.trackidcommon.util.Log;

/**
 * Fragment used to display a list of soundtracks.
 */
public class SoundtracksFragment extends LoaderFragment<Soundtracks> {
    private static final String LOG_TAG = "TrackTV - " +
            SoundtracksFragment.class.getSimpleName();

    private SoundtracksAdapter mSoundtracksAdapter;

    // Factories //

    @Override
    public void setArguments(Bundle bundle, int loaderId) {
        super.setArguments(bundle, loaderId);
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
    }

    /**
     * Creates a new SoundtracksFragment.
     *
     * @param extras bundle which contains the URL to use for loading.
     * @param loaderId id of the loader to use.
     * @return the new SoundtracksFragment instance.
     */
    public static SoundtracksFragment newInstance(Bundle extras, int loaderId) {
        SoundtracksFragment fragment = new SoundtracksFragment();
        fragment.setArguments(extras, loaderId);
        return fragment;
    }

    // LoaderFragment overrides //

    @Override
    protected void populateView(Soundtracks soundtracks) {
        // A null or empty result only logs a warning, and the rows already shown are left
        // unchanged.
        if (soundtracks == null || soundtracks.getSoundtracks().isEmpty()) {
            Log.w(LOG_TAG, "Received a null (or empty) soundtracks object.");
        } else {
            // The adapter's addAll drops tracks it already holds, so a repeated delivery adds no
            // duplicate rows.
            mSoundtracksAdapter.addAll(soundtracks.getSoundtracks());
        }
    }

    @Override
    protected View createParentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.soundtracks_view, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.loader_fragment_main_view);
        // The cast requires the host activity to be a MacaronActivity, which the adapter uses to
        // load cached images.
        mSoundtracksAdapter = new SoundtracksAdapter((MacaronActivity) getActivity(), R.layout.list_entry);
        listView.setAdapter(mSoundtracksAdapter);
        return rootView;
    }

    @Override
    protected LoaderFactory<Soundtracks> createLoaderFactory() {
        return new LoaderFactory<Soundtracks>() {
            @Override
            public Loader<Soundtracks> newInstance(Context context, Bundle bundle) {
                // The loader reads its URL from this bundle under "URL_KEY".
                return new SoundtracksLoader(context, bundle);
            }
        };
    }

    /**
     * Nothing is released here, because the fragment holds only the adapter.
     */
    @Override
    protected void destroy() {
    }
}
