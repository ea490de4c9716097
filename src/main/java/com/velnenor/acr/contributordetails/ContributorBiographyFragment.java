/*
 * Shows a contributor's biography page: image, name, roles, birth and death details, age and
 * biography text, plus a list of related YouTube videos. The contributor comes from a loader that
 * createLoaderFactory builds around a Future, which downloads from the "URL_KEY" argument;
 * populateView then fills each view from the loaded object. Related videos are fetched in an
 * AsyncTask only when YouTube playback is supported and the name is non-empty. They are added as
 * rows that open the YouTube app, and when a full page of results returns, a "more" button starts
 * a YouTube search for the name. The code handles layout variants by checking whether optional
 * views exist and by reading the is_tablet resource.
 */
package com.velnenor.acr.contributordetails;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.velnenor.acr.LoaderIds;
import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.models.FullContributor;
import com.velnenor.acr.models.RelatedVideo;
import com.velnenor.acr.models.RelatedVideos;
import com.velnenor.acr.util.GenericFutureLoader;
import com.velnenor.acr.util.LoaderFragment;
import com.velnenor.trackidcommon.LoaderFactory;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.ImageUtil;
import com.velnenor.trackidcommon.util.IntentPlayerHelper;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.UIUtil;
import com.velnenor.trackidcommon.util.UserInteraction;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ContributorBiographyFragment extends
        LoaderFragment<FullContributor> {

    public static final String TAG = ContributorBiographyFragment.class
            .getSimpleName();

    public static final String LOG_TAG = "TrackTV - " + ContributorBiographyFragment.class.getSimpleName();

    /**
     * Fade duration for every text view, taken from the platform's short animation time in
     * onActivityCreated.
     */
    private int mAnimationTime;
    /**
     * Line count the biography returns to when collapsed on non-tablet layouts.
     */
    private int mMaxLines;
    /**
     * Current state of the biography toggle; it flips on every tap in setBiography.
     */
    private boolean mExpanded = false;

    public static final String CONTRIBUTOR_NAME = "CONTRIBUTOR_NAME";
    /**
     * Delay value given to UserInteraction.isAllowedToReact before a video row reacts to a tap.
     */
    private static final int VIDEO_BUTTON_DELAY = 200;

    /**
     * Creates a new Fragment showing the contributor biography.
     * @param bundle
     * @param loaderId
     * @return ContributorBiographyFragment
     */
    public static ContributorBiographyFragment newInstance(final Bundle bundle, int loaderId) {
        // The bundle is the activity's extras and must hold "URL_KEY" for the loader factory.
        final ContributorBiographyFragment fragment = new ContributorBiographyFragment();
        fragment.setArguments(bundle, loaderId);
        return fragment;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAnimationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mMaxLines = getResources().getInteger(R.integer.program_description_max_lines);
    }

    @Override
    public void populateView(final FullContributor contributor) {

        // A null contributor leaves all views untouched and is only logged.
        if (contributor != null) {
            final View parentView = getView();
            // Without YouTube support or a name there is nothing to query, so the video section is
            // hidden at once.
            if (IntentPlayerHelper.isYoutubeSupported(getActivity()) && !TextUtils.isEmpty(contributor.name)) {
                //Fetch related videos in the background
                new AsyncTask<String, Void, RelatedVideos>() {

                    @Override
                    protected RelatedVideos doInBackground(String... params) {
                        // addMoreButton checks the returned count against this same size.
                        return RelatedVideos.getRelatedVideos(getActivity(), RelatedVideos.DEFAULT_DOWNLOAD_SIZE, contributor.name, null);
                    }

                    @Override
                    protected void onPostExecute(RelatedVideos result) {
                        super.onPostExecute(result);
                        // The task can finish after the fragment is detached, when getView and
                        // getResources cannot be used, so the result is dropped then.
                        if (isAdded()) {
                            // Zero total results is treated like a failed fetch and hides the
                            // section.
                            if (result != null && result.getTotalResults() > 0) {
                                setRelatedVideos(result, contributor);
                            } else {
                                hideRelatedVideos();
                            }
                        }
                    }
                }.execute(contributor.name);
            } else {
                hideRelatedVideos();
            }

            setContributorImage(contributor, parentView);

            UIUtil.setTextAndFadeInIfNotBlank(parentView, R.id.contributor_name,
                    contributor.name, mAnimationTime, View.VISIBLE);

            // Null when the contributor lists no contributions.
            UIUtil.setTextAndFadeInIfNotBlank(parentView, R.id.contributor_type,
                    buildContributionsString(contributor), mAnimationTime, View.INVISIBLE);

            setBirthInfo(contributor, parentView);

            setBiography(contributor, parentView, mAnimationTime);

            setDeceaseInfo(contributor, parentView);

            UIUtil.setTextAndFadeInIfNotBlank(parentView, R.id.contributor_aged,
                    calculateAge(contributor), mAnimationTime, View.INVISIBLE);

        } else {
            Log.w(LOG_TAG, "Did not receive a fullcontributor object, it was null.");
        }
    }

    private void hideRelatedVideos() {
        // Some layouts have no video container, so a missing one is skipped.
        LinearLayout relatedVideosContainer = (LinearLayout)getView().findViewById(R.id.contributor_related_video_container);
        if (relatedVideosContainer != null) {
            relatedVideosContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Handles two layouts: when a separate location view exists, date and place go to their own
     * views; otherwise both are joined into the date view. For example, date "1950" and place
     * "Paris" give the "born" string + "1950, Paris". In the split layout only a null date counts
     * as missing, while the joined form also skips an empty one.
     */
    private void setBirthInfo(final FullContributor contributor, final View parentView) {
        //Check if birth location view is defined as part of the layout.
        if (parentView.findViewById(R.id.contributor_birth_location) != null){
            UIUtil.setTextAndFadeInIfNotBlank(parentView, R.id.contributor_birth_date,
                    (contributor.birthDate !=null) ?
                    (getResources().getString(R.string.contributor_details_born)+contributor.birthDate):null,
                    mAnimationTime, View.GONE);

            UIUtil.setTextAndFadeInIfNotBlank(parentView, R.id.contributor_birth_location,
                    contributor.birthPlace, mAnimationTime, View.GONE);
        } else {

            //There is no birth location view, combine date and place before setting date text view.
            StringBuilder builder=new StringBuilder();
            if (!TextUtils.isEmpty(contributor.birthDate)){
                builder.append(getResources().getString(R.string.contributor_details_born));
                builder.append(contributor.birthDate);
            }

            if (!TextUtils.isEmpty(contributor.birthPlace)){
                // The ", " separator is added only when a date is already present, so a place
                // alone shows without a leading comma.
                if (builder.length()>0){
                    builder.append(","); //if date and place, add a comma
                    builder.append(" "); //add a space after comma
                }
                builder.append(contributor.birthPlace);
            }
            UIUtil.setTextAndFadeInIfNotBlank(parentView, R.id.contributor_birth_date,
                    builder.toString(), mAnimationTime, View.GONE);
        }
    }

    /**
     * Same two-layout logic as setBirthInfo, using the death fields and the "deceased" string.
     */
    private void setDeceaseInfo(final FullContributor contributor, final View parentView) {
        //Check if deceased location view is defined as part of the layout.
        if (parentView.findViewById(R.id.contributor_decease_location) != null){
            UIUtil.setTextAndFadeInIfNotBlank(parentView, R.id.contributor_decease_date,
                    (contributor.deathDate !=null) ?
                    (getResources().getString(R.string.contributor_details_deceased)+contributor.deathDate):null,
                    mAnimationTime, View.GONE);

            UIUtil.setTextAndFadeInIfNotBlank(parentView, R.id.contributor_decease_location,
                    contributor.deathPlace, mAnimationTime, View.GONE);
        } else {

            //There is no deceased location view, combine date and place before setting date text view.
            StringBuilder builder=new StringBuilder();
            if (!TextUtils.isEmpty(contributor.deathDate)){
                builder.append(getResources().getString(R.string.contributor_details_deceased));
                builder.append(contributor.deathDate);
            }

            if (!TextUtils.isEmpty(contributor.deathPlace)){
                if (builder.length()>0){
                    // Keeps date and place apart only when both exist.
                    builder.append(","); //if date and place, add a comma
                    builder.append(" "); //add a space after comma
                }
                builder.append(contributor.deathPlace);
            }
            UIUtil.setTextAndFadeInIfNotBlank(parentView, R.id.contributor_decease_date,
                    builder.toString(), mAnimationTime, View.GONE);
        }
    }

    /**
     * Loads the image only when the link has an href, so with no link the view keeps its layout
     * default. A load error shows the johnny_default drawable, and a bitmap is scaled to the
     * view's current width.
     */
    private void setContributorImage (final FullContributor contributor, final View parentView){
        Link imageLink = contributor.getImageLink();
        final ImageView contributorImageView = (ImageView)parentView.findViewById(R.id.contributor_image);

        ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                contributorImageView.setImageResource(R.drawable.johnny_default);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley can call onResponse with no bitmap yet, and the fragment may already be
                // detached, so both cases are ignored.
                if (isAdded() && contributorImageView != null && response != null
                        && response.getBitmap() != null) {
                    Bitmap scaledBitmap = ImageUtil.resizeImageToFitWidth(
                                getActivity(),
                                response.getBitmap(),
                                contributorImageView.getWidth());
                    contributorImageView
                                .setImageBitmap(scaledBitmap);
                }
            }
        };

        if (imageLink!= null && !TextUtils.isEmpty(imageLink.href)) {
            ((MacaronActivity)getActivity()).loadNonCachedImage(imageLink.href, imageListener);
        }
    }

    /**
     * Joins contributions with ", ", so ["Actor", "Director"] gives "Actor, Director"; a null or
     * empty list returns null.
     */
    private static String buildContributionsString(final FullContributor contributor) {
        String contributions = null;
        if (contributor.contributions != null && contributor.contributions.size() > 0) {
            StringBuilder sb = new StringBuilder(contributor.contributions.get(0));
            for (int i = 1; i < contributor.contributions.size(); i++) {
                sb.append(", ");
                sb.append(contributor.contributions.get(i));
            }
            contributions = sb.toString();
        }
        return contributions;

    }

    /**
     * Sets the biography text, and on non-tablet layouts makes a tap switch between full length
     * and mMaxLines lines.
     */
    private void setBiography(final FullContributor contributor,
            final View parentView, final int aniDuration) {

        UIUtil.setTextAndFadeInIfNotBlank(parentView,
                R.id.contributor_biography, contributor.biography,
                aniDuration, View.GONE);

        final TextView biographyTextField = (TextView)parentView
                .findViewById(R.id.contributor_biography);

        //Only non-tablet layouts get expandable text.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            biographyTextField.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!mExpanded) {
                        // Integer.MAX_VALUE removes the line limit so the whole biography shows.
                        biographyTextField.setMaxLines(Integer.MAX_VALUE);
                        mExpanded = !mExpanded;
                    } else {
                        biographyTextField.setMaxLines(mMaxLines);
                        mExpanded = !mExpanded;
                    }
                }
            });
        }
    }

    /**
     * Works out the age at death from the first four characters of each date, as whole years only.
     * For example, birth "1930-05-01" and death "1999-02-10" give 1999 − 1930 = 69, shown after
     * the "aged" string. Both dates must begin with a four-digit year, or substring and parseInt
     * throw; with either date missing it returns null.
     */
    private String calculateAge(final FullContributor contributor) {

        int birthYear = 0;
        String aged = null;

        if (!TextUtils.isEmpty(contributor.birthDate)) {
            birthYear = Integer.parseInt(contributor.birthDate.substring(0, 4));
        }

        //Only an age when both years are known
        if (!TextUtils.isEmpty(contributor.deathDate) && !TextUtils.isEmpty(contributor.birthDate)) {
            final int deathYear = Integer.parseInt(contributor.deathDate.substring(0, 4));

            aged = getResources().getString(R.string.contributor_details_aged)
                    + String.valueOf(deathYear - birthYear);
        }

        return aged;
    }

    /**
     * Adds one row per video and then possibly a "more" button. With an empty list it hides the
     * container, and on a landscape tablet also the whole video area and its divider.
     */
    private void setRelatedVideos(final RelatedVideos relatedVideos, final FullContributor contributor) {
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout relatedVideosContainer = (LinearLayout)getView().findViewById(R.id.contributor_related_video_container);
        if (relatedVideosContainer == null) {
            return;
        }

        if (relatedVideos != null && !ListUtils.isEmpty(relatedVideos.getVideosList())) {
            addRelatedVideos(relatedVideos.getVideosList(), inflater, relatedVideosContainer);
            addMoreButton(relatedVideos.getVideosList().size(), inflater, relatedVideosContainer, contributor);
        } else {
            relatedVideosContainer.setVisibility(View.GONE);
            if (getResources().getBoolean(R.bool.is_tablet)
                    && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                hideView(R.id.contributor_related_video_area);
                hideView(R.id.contributor_vertical_divider);
            }
        }
    }

    private void hideView(final int resourceId) {
        final View view = getView().findViewById(resourceId);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void addRelatedVideos (final List<RelatedVideo> relatedVideos,
                                        LayoutInflater inflater, LinearLayout relatedVideosContainer){

        // The spinner is hidden once results arrive, before the rows are added.
        final View loadingSpinner = getView().findViewById(R.id.contributor_related_video_loading_view);
        loadingSpinner.setVisibility(View.GONE);
        for (final RelatedVideo relatedVideo : relatedVideos) {
            View relatedVideoEntry = inflater.inflate(R.layout.contributor_related_video_entry, null);

            //Set up title + description
            String titleAndDesc = relatedVideo.getTitle() +
                    "\n" + relatedVideo.getDescription().trim();
            int titleLength = relatedVideo.getTitle().length();
            int totalLength = titleAndDesc.length();
            Resources res = getResources();
            SpannableString spannableContent = new SpannableString(titleAndDesc);
            // For example, title "Clip" (4) with description "abc" gives "Clip\nabc": white over
            // 0–4, grey over 5–8, leaving the newline at index 4 unstyled.
            spannableContent.setSpan(new ForegroundColorSpan(res.getColor(R.color.text_white)),
                    0, titleLength, 0);
            spannableContent.setSpan(new ForegroundColorSpan(res.getColor(R.color.text_grey2)),
                    titleLength+1, totalLength, 0);
            ((TextView)relatedVideoEntry.findViewById(R.id.related_video_title_and_description))
                .setText(spannableContent);

            //Setup image
            if (!TextUtils.isEmpty(relatedVideo.getThumbnailUrl())) {
                ImageView imageView = (ImageView)relatedVideoEntry.findViewById(R.id.related_video_image);

                ((MacaronActivity)getActivity()).loadNonCachedImage(
                            relatedVideo.getThumbnailUrl(),
                            ImageUtil.getNoBlackBordersImageListener(imageView));
            }

            //Make sure separator is shown
            relatedVideoEntry.findViewById(R.id.related_video_separator).setVisibility(View.VISIBLE);

            //Set up listener
            relatedVideoEntry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taps that come too soon, by the isAllowedToReact check, are ignored so the
                    // video does not open twice.
                    if (!UserInteraction.getInstance().isAllowedToReact(v, VIDEO_BUTTON_DELAY)) {
                        return;
                    }
                    // The vnd.youtube scheme with the video id asks the YouTube app to play that
                    // video.
                    final Intent newActivityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + relatedVideo.getVideoId()));
                    newActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(newActivityIntent);
                }
            });

            //Set up with container
            relatedVideosContainer.addView(relatedVideoEntry);
        }
    }

    public void addMoreButton(int amountVideos, LayoutInflater inflater,
                                    LinearLayout relatedVideosContainer, FullContributor contributor) {

        //If a full page of results was returned, present a more button
        if(amountVideos == RelatedVideos.DEFAULT_DOWNLOAD_SIZE) {
            View videosButtonLayout = inflater.inflate(R.layout.contributor_related_video_button, null);
            Button moreVideosButton = (Button)videosButtonLayout.findViewById(R.id.related_video_more_button);

            moreVideosButton.setOnClickListener(new ButtonClickListener(contributor));

            relatedVideosContainer.addView(videosButtonLayout);
        }
    }

    /**
     * Opens a search in the YouTube app only, through setPackage, using the contributor's name as
     * the query.
     */
    private class ButtonClickListener implements View.OnClickListener {
        private final FullContributor mContributor;
        public ButtonClickListener(final FullContributor contributor) {
            mContributor = contributor;
        }

        @Override
        public void onClick(View v) {
            Intent searchYoutubeIntent = new Intent(Intent.ACTION_SEARCH);
            searchYoutubeIntent.setPackage("com.google.android.youtube");
            final String youtubeSearchQuery = mContributor.name;
            searchYoutubeIntent.putExtra(SearchManager.QUERY, youtubeSearchQuery);
            searchYoutubeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(searchYoutubeIntent);

        }

    }

    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    @Override
    public View createParentView(final LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.contributor_biography_view, container, false);
    }

    /**
     * Nothing to release here.
     */
    @Override
    protected void destroy() {
    }

    /**
     * Builds a loader around a Future that fetches the contributor from "URL_KEY" on the first
     * get() and returns the cached object after that. Cancelling is not supported, the timeout is
     * ignored, and isDone turns true only once a non-null result is held, so a null fetch is tried
     * again on the next get().
     */
    @Override
    protected LoaderFactory<FullContributor> createLoaderFactory() {
        return new LoaderFactory<FullContributor>() {

            @Override
            public Loader<FullContributor> newInstance(Context context, Bundle bundle) {
                final String url = bundle.getString("URL_KEY");
                Future<FullContributor> contributorFuture = new Future<FullContributor>() {
                    FullContributor data = null;
                    @Override
                    public boolean cancel(boolean mayInterruptIfRunning) {
                        return false;
                    }

                    @Override
                    public FullContributor get() throws InterruptedException, ExecutionException {
                        if (data == null) {
                            data = FullContributor.fetch(Uri.parse(url));
                        }
                        return data;
                    }

                    @Override
                    public FullContributor get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
                        return get();// timeout is ignored
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public boolean isDone() {
                        return data != null;
                    }
                };
                return new GenericFutureLoader<FullContributor>(context, contributorFuture);
            }
        };
    }

    @Override
    public void onStop() {
        // Releases the loader registered under CONTRIBUTOR_RELATED_VIDEOS before the fragment
        // stops.
        getLoaderManager().destroyLoader(LoaderIds.CONTRIBUTOR_RELATED_VIDEOS);
        super.onStop();
    }
}
