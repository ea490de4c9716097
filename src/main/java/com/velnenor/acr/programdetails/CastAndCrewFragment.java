/*
 * Loads a program's contributors and shows them as a grid of clickable entries. The loader factory
 * builds a ContributorLoader from the URL_KEY and URL_CONTENT_TYPE_KEY arguments. populateView
 * then hides the loading indicator, wraps each contributor in a TextAndImageProvider and hands the
 * list to the CastAndCrewAdapter created in onActivityCreated. Clicking an entry opens
 * ContributorActivity for the contributor's full link.
 */
package com.velnenor.acr.programdetails;

import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.velnenor.acr.R;
import com.velnenor.acr.contributordetails.ContributorActivity;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.models.Contributor;
import com.velnenor.acr.util.LoaderFragment;
import com.velnenor.trackidcommon.LoaderFactory;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of the cast and crew of a program.
 */
public class CastAndCrewFragment extends LoaderFragment<List<Contributor>> implements View.OnClickListener {
    /** The Constant TAG. */
    public static final String TAG = CastAndCrewFragment.class.getSimpleName();

    /**
     * Created in onActivityCreated with this fragment as the click listener and the column count
     * from resources; populateView attaches it to the grid.
     */
    private CastAndCrewAdapter mArrayCastAndCrewAdapter;

    /**
     * Instantiates a new loader fragment.
     * @param bundle The arguments needed by the loader.
     * @param loaderId The id of the loader.
     * @return The fragment.
     */
    public static CastAndCrewFragment newInstance(Bundle bundle, int loaderId) {
        CastAndCrewFragment f = new CastAndCrewFragment();
        f.setArguments(bundle, loaderId);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mArrayCastAndCrewAdapter = new CastAndCrewAdapter((MacaronActivity) getActivity(), this, getActivity()
                .getResources().getInteger(R.integer.contributor_grid_view_number_of_columns));
    }

    /**
     * Populates the views with the content of the object.
     * @param contributors The contributors that will be used to populate the views.
     */
    @Override
    public void populateView(List<Contributor> contributors) {
        // Without a view there is nothing to fill, so the result is dropped.
        if (getView() == null) {
            return;
        }

        View loadingView = getView().findViewById(R.id.loading_container);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        // A null or empty list leaves the adapter unattached and shows the empty view instead.
        if (!ListUtils.isEmpty(contributors)) {
            GridView castAndCrewView = (GridView) getView().findViewById(R.id.loader_fragment_main_view);
            castAndCrewView.setAdapter(mArrayCastAndCrewAdapter);
            castAndCrewView.setEmptyView(getView().findViewById(R.id.empty_view));
            castAndCrewView.setMotionEventSplittingEnabled(false);

            ArrayList<CastAndCrewAdapter.TextAndImageProvider> castAndCrew =
                    new ArrayList<CastAndCrewAdapter.TextAndImageProvider>();
            for (Contributor contributor : contributors) {
                // Values are copied into final locals so the anonymous provider below can capture
                // them.
                final String contributorName = contributor.name;
                final Link contributorImageLink = contributor.getImageLink();
                final Contributor tagValue = contributor;
                String contribution = null;
                // The subtext is the first role for a contributor of type "cast" with roles.
                // Otherwise it is the first contribution, if the type is non-null and there are
                // contributions; else it is null. For example, type "crew" with contributions
                // ["Director"] gives "Director", and a cast member with no roles falls through to
                // its first contribution.
                if (contributor.roles != null && contributor.roles.size() > 0 && contributor.type != null
                        && contributor.type.equals("cast")) {
                    contribution = contributor.roles.get(0);
                } else if (contributor.contributions != null && contributor.contributions.size() > 0
                        && contributor.type != null) {
                    contribution = contributor.contributions.get(0);
                }
                final String subtext = contribution;
                CastAndCrewAdapter.TextAndImageProvider textAndImageProvider =
                        new CastAndCrewAdapter.TextAndImageProvider() {

                    public String getText() {
                        return contributorName;
                    }

                    public String getSubtext() {
                        return subtext;
                    }

                    public String getImageHref() {
                        // A missing image link yields null, which the adapter treats as empty and
                        // answers with the default image.
                        return contributorImageLink == null ? null : contributorImageLink.href;
                    }

                    public Object getTagValue() {
                        // The Contributor itself is the tag; the adapter uses it for the disabled
                        // check and stores it on the view for onClick.
                        return tagValue;
                    }
                };
                castAndCrew.add(textAndImageProvider);
            }
            // setData also adds the spacer row and notifies the grid.
            mArrayCastAndCrewAdapter.setData(castAndCrew);
        } else {
            getView().findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a parent view.
     * @param inflater The inflater.
     * @param container The container.
     * @return The view.
     */
    @Override
    public View createParentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.castandcrew, container, false);
        return v;
    }

    /**
     * Creates the loader factory for this fragment.
     * @return The loader factory.
     */
    @Override
    protected LoaderFactory<List<Contributor>> createLoaderFactory() {
        LoaderFactory<List<Contributor>> loaderFactory = new LoaderFactory<List<Contributor>>() {

            public Loader<List<Contributor>> newInstance(Context context, Bundle args) {
                // Reads the same argument keys that onClick puts into the ContributorActivity
                // intent.
                return new ContributorLoader(context, args.getString("URL_KEY"), args
                        .getString("URL_CONTENT_TYPE_KEY"));
            }
        };
        return loaderFactory;
    }

    /**
     * Destroys objects.
     */
    @Override
    protected void destroy() {
        // Nothing extra here
    }

    /**
     * Only inflated entries get this listener, so the view's component tag holds the Contributor
     * bound by the adapter. Nothing happens when the contributor has no link with rel "full".
     * Otherwise that link's href and type go out under the loader's argument keys, with the
     * contributor's name as the title.
     */
    public void onClick(View v) {
        Contributor contrib = (Contributor) v.getTag(R.id.component_tag_identifier);
        Link l = contrib.getLinkWithRel("full");
        if (l != null) {
            Intent intent = new Intent(getActivity(), ContributorActivity.class);
            intent.putExtra("URL_KEY", l.href);
            intent.putExtra("URL_CONTENT_TYPE_KEY", l.type);
            intent.putExtra("EXTRA_TITLE", contrib.name);
            ((MacaronActivity) getActivity()).setSameTopLevelActivityAsThis(intent);
            startActivity(intent);
        }
    }
}
