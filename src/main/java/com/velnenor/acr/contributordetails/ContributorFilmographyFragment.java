/*
 * Shows a contributor's filmography as a list that is fetched in pages of LIMIT works.
 * populateView gets the first result, fills the FilmographyAdapter, reads the page count and
 * starts one FilmographyLoader for each remaining page. Each page result goes to the adapter with
 * its loader id, and the adapter merges the pages and orders them. onPause destroys those extra
 * loaders using the same id arithmetic, and tapping a row opens that work's program details.
 */
package com.velnenor.acr.contributordetails;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velnenor.acr.LoaderIds;
import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.models.Filmography;
import com.velnenor.acr.models.Work;
import com.velnenor.acr.programdetails.ProgramDetailsActivity;
import com.velnenor.acr.util.LoaderFragment;
import com.velnenor.trackidcommon.LoaderFactory;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.UIUtil;

public class ContributorFilmographyFragment extends
        LoaderFragment<Filmography> implements View.OnClickListener {

    public static final int LIMIT = 6;

    private static final String LOG_TAG = "TrackTV - " + ContributorFilmographyFragment.class.getSimpleName();

    protected static final String FILMOGRAPHY_OFFSET = "offset";

    protected static final String FILMOGRAPHY_LIMIT = "limit";

    private FilmographyAdapter mFilmographyAdapter;

    private int mPages = 0;

    public static ContributorFilmographyFragment newInstance(Bundle args, int fragmentID) {
        // The limit is written into the caller's own bundle, so every loader built from these
        // arguments asks for LIMIT works. This method sets no offset, and FilmographyLoader reads
        // a missing offset as 0.
        args.putInt(FILMOGRAPHY_LIMIT, LIMIT);
        ContributorFilmographyFragment fragment = new ContributorFilmographyFragment();
        fragment.setArguments(args, fragmentID);
        return fragment;
    }

    @Override
    protected void destroy() {
    }

    @Override
    public void populateView(Filmography filmography) {
        if (filmography != null && !ListUtils.isEmpty(filmography.getWorks())) {
            // The adapter's addAll replaces any existing rows and numbers this page 0, 1, 2 and so
            // on. mPages must be set before loadRestOfFilmography reads it.
            mFilmographyAdapter.addAll(filmography.getWorks());
            mPages = filmography.getPages();
            loadRestOfFilmography();
        } else {
            Log.w(LOG_TAG, "Received a null filmography object.");
        }
    }

    /**
     * Starts one loader for each remaining page of the filmography.
     */
    private void loadRestOfFilmography() {
        int offset = 0;
        // This is the same Bundle object, so each pass overwrites its offset before handing it to
        // initLoader.
        Bundle newLoaderArgs = mBundle;
        for (int currentPage = 1; currentPage < mPages; ++currentPage) {
            // With mPages = 3 the loop runs for pages 1 and 2, giving offsets 6 and 12 and loader
            // ids CONTRIBUTOR_FILMOGRAPHY + 6 and CONTRIBUTOR_FILMOGRAPHY + 12.
            offset += LIMIT;
            newLoaderArgs.putInt(FILMOGRAPHY_OFFSET, offset);
            // The loader id is derived from the page offset.
            getLoaderManager().initLoader(LoaderIds.CONTRIBUTOR_FILMOGRAPHY + offset, newLoaderArgs, new FilmographyLoaderCallback());
        }
    }

    /**
     * Recomputes the same ids from mPages, so it reaches those loaders only while mPages is
     * unchanged.
     */
    private void destroyLoaders() {
        int offset = 0;
        for (int currentPage = 1; currentPage < mPages; ++currentPage) {
            offset += LIMIT;
            getLoaderManager().destroyLoader(LoaderIds.CONTRIBUTOR_FILMOGRAPHY + offset);
        }
    }

    @Override
    public View createParentView(LayoutInflater inflater, ViewGroup container) {
        View baseView = inflater.inflate(R.layout.contributor_filmography_view, container, false);
        ListView lv = (ListView) baseView.findViewById(R.id.loader_fragment_main_view);
        // Adds a header view from UIUtil above the first entry. It also turns off the header
        // divider and motion-event splitting, so only one row takes a touch at a time.
        lv.addHeaderView(UIUtil.createSpaceForActionBar(getActivity(),
                getResources().getDimensionPixelSize(R.dimen.list_margin_vertical)));
        lv.setHeaderDividersEnabled(false);
        lv.setMotionEventSplittingEnabled(false);
        mFilmographyAdapter = new FilmographyAdapter((MacaronActivity) getActivity(), 
                R.layout.list_entry, this);
        lv.setAdapter(mFilmographyAdapter);

        return baseView;
    }

    @Override
    protected LoaderFactory<Filmography> createLoaderFactory() {
        return new LoaderFactory<Filmography>() {
            @Override
            public Loader<Filmography> newInstance(Context context, Bundle args) {
                return new FilmographyLoader(context, args);
            }
        };
    }

    @Override
    public void onPause() {
        // Destroying the page loaders here means a later initLoader with the same ids builds new
        // loaders instead of reusing the old ones.
        destroyLoaders();
        super.onPause();
    }
    
    /**
     * Handles the extra pages only. Their results skip populateView and go straight to the
     * adapter, with the loader id as the first id for that page's works.
     */
    private class FilmographyLoaderCallback implements LoaderManager.LoaderCallbacks<Filmography> {

        @Override
        public Loader<Filmography> onCreateLoader(int id, Bundle args) {
            return new FilmographyLoader(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<Filmography> loader, Filmography data) {
            mFilmographyAdapter.addMoreWorksToFilmography(data, loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<Filmography> loader) {
            // Do nothing
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is set by FilmographyAdapter.getView. A work without a "full" link does nothing
        // when tapped; otherwise the link's href, its content type and the work name are sent to
        // the details screen.
        Work work = (Work)view.getTag(R.id.component_data_tag_identifier);
        Link fullContributorLink = work.getLinkWithRel("full");

        if (fullContributorLink != null) {
            Intent programDetailsIntent = new Intent(getActivity(), ProgramDetailsActivity.class);
            programDetailsIntent.putExtra("URL_KEY",
                    fullContributorLink.href);
            programDetailsIntent.putExtra("URL_CONTENT_TYPE_KEY",
                    fullContributorLink.type);
            programDetailsIntent.putExtra("EXTRA_TITLE", work.name);
            ((MacaronActivity) getActivity()).setSameTopLevelActivityAsThis(programDetailsIntent);
            startActivity(programDetailsIntent);
        }
    }
}
