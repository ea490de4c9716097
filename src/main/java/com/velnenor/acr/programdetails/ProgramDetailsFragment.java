/*
 * Renders the detail page for one TV programme. The loader built by createLoaderFactory fetches
 * DetailsData using the URL_KEY and URL_CONTENT_TYPE_KEY arguments. populateView then fills in the
 * title, airing line, description, cast, images and buttons. It also calls startLoaders, which
 * starts separate downloads for the trailer, related YouTube videos, soundtracks, rating and the
 * channel's coming-up schedule. Each download callback checks isAdded() before it touches views,
 * so late results are dropped. The embedded trailer keeps its position and playing state across
 * pause/resume, saved state and the full-screen activity through mVideoPosition, mWasVideoPlaying
 * and mAutoPlay. Most layout choices branch on R.bool.is_tablet and the current orientation.
 */
package com.velnenor.acr.programdetails;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ShareActionProvider;
import android.widget.Space;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.brilavex.teleport.sdk.agent.TeleportAgent;
import com.brilavex.teleport.sdk.core.ScriptShowTiming;
import com.velnenor.acr.AcrApplication;
import com.velnenor.acr.Config;
import com.velnenor.acr.R;
import com.velnenor.acr.dialog.VideoErrorDialogFragment;
import com.velnenor.acr.kadokawa.KadokawaActivity;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.models.DrawerItem;
import com.velnenor.acr.models.FullTvProgram;
import com.velnenor.acr.models.OnTvEntry;
import com.velnenor.acr.models.Rating;
import com.velnenor.acr.models.RelatedVideo;
import com.velnenor.acr.models.RelatedVideos;
import com.velnenor.acr.models.Soundtrack;
import com.velnenor.acr.models.Soundtracks;
import com.velnenor.acr.models.Trailer;
import com.velnenor.acr.models.Trailers;
import com.velnenor.acr.models.Trending;
import com.velnenor.acr.ontv.OnTvAdapter;
import com.velnenor.acr.ontv.OnTvLoader;
import com.velnenor.acr.settings.Settings;
import com.velnenor.acr.soundtracks.SoundtracksActivity;
import com.velnenor.acr.teleport.TeleportActivity;
import com.velnenor.acr.util.GenericFutureLoader;
import com.velnenor.acr.util.LoaderFragment;
import com.velnenor.trackidcommon.LoaderFactory;
import com.velnenor.trackidcommon.googleanalytics.GoogleAnalyticsHelper;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.CustomScrollView;
import com.velnenor.trackidcommon.util.CustomViewPager;
import com.velnenor.trackidcommon.util.ImageUtil;
import com.velnenor.trackidcommon.util.IntentPlayerHelper;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.UIUtil;
import com.velnenor.trackidcommon.util.UserInteraction;
import com.velnenor.trackidcommon.util.Util;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Shows details for a certain programme
 */
public class ProgramDetailsFragment extends LoaderFragment<DetailsData> implements OnTvAdapter.OnTvClickHandler {
    public static final String TAG = ProgramDetailsFragment.class.getSimpleName();
    public static final String LOG_TAG = "TrackTV - " + TAG;

    public static final String AIRING_INFORMATION_SEPARATOR = ";";

    /**
     * Request code that ties the full-screen button's startActivityForResult call to the matching
     * branch in onActivityResult.
     */
    private static final int BACK_FROM_VIDEO = 1000;

    /**
     * Saved-state key for the trailer position in milliseconds. onSaveInstanceState writes it only
     * when the position is non-zero, so a missing key restores as 0.
     */
    private static final String VIDEO_POSITION_KEY = "video-position";

    /**
     * Saved-state key for whether the trailer was playing. onActivityCreated combines it with the
     * position to decide on auto-play.
     */
    private static final String VIDEO_STATE_PLAYING = "video-is-playing";

    /**
     * Appended to the YouTube search query when the programme has its own trailer. The minus
     * prefix is YouTube's exclude operator, so this filters trailer results out of the related
     * videos.
     */
    private static final String YOUTUBE_QUERY_ADDITION_SKIP_TRAILERS = " -trailer";

    /**
     * Data from the most recent populateView call. startLoaders, the Kadokawa button, the
     * soundtrack URL and the interactive-content check all read it later.
     */
    private DetailsData mDetailsData;
    /**
     * The rating document URL, set in startLoaders just before the rating download starts.
     */
    protected String ratingUrl = null;
    private ShareActionProvider mShareActionProvider;
    private String mShareUrl;
    /**
     * Expanded/collapsed state of the description. It starts collapsed and only the phone click
     * listener in setProgramDescription flips it.
     */
    private boolean mExpanded = false;
    /**
     * Duration passed to every fade-in helper. It is read from the platform's short animation time
     * in onActivityCreated.
     */
    private int mAnimationTime;
    /**
     * Line limit the description returns to when it is collapsed again after expanding.
     */
    private int mMaxLines;
    /**
     * Embedded trailer player. It stays null until setOfficialTrailer runs and is cleared again by
     * destroy, so the lifecycle methods null-check it before use.
     */
    private VideoView mOfficialTrailerVideoView;
    private GestureDetector mGestureDetector;
    /**
     * Index of the last coming-up entry the user tapped, with -1 meaning none. It is passed to
     * ComingUpView on creation and on every refresh.
     */
    private int mPosition = -1;
    /**
     * Root view returned by createParentView. Async callbacks check it because destroy sets it to
     * null.
     */
    private View mParentView;
    /**
     * Created anew on each tap that starts trailer playback. Until the first tap it is null, so
     * hideMediaController and the seek listener check it first.
     */
    private MediaControllerWithFullscreenIcon mMediaController = null;
    /**
     * Set in startLoaders before the related-videos task runs. The task reads it to decide whether
     * to exclude trailers from the YouTube search.
     */
    private boolean mHasTrailer = false;
    private static final int VIDEO_BUTTON_DELAY = 200;
    /**
     * Only created on phones; on tablets it stays null and setComingUpPrograms takes the tablet
     * branch instead.
     */
    private ComingUpView mComingUpView;
    /**
     * Trailer position in milliseconds. It is filled by onPause, the restored state or the
     * full-screen result, then applied by onResume and by the play click's seekTo.
     */
    private int mVideoPosition = 0;
    /**
     * The unmodified YouTube query, written on the related-videos background thread and read by
     * the "more" button. It stays null until a Trending result is found.
     */
    private String mYouTubeSearchQuery = null;

    /**
     * Static, so it is shared by every instance. newInstance overwrites it, and populateView and
     * the history teleport button read it.
     */
    private static String mHistoricalTeleportId = null;
    /**
     * One-shot flag. When set, setOfficialTrailer simulates a tap on the trailer poster once
     * trailer data arrives, then clears the flag.
     */
    private boolean mAutoPlay = false;
    /**
     * Records that playback should resume. onPause sets it, onResume consumes it, and
     * onActivityResult and saved state can restore it.
     */
    private boolean mWasVideoPlaying = false;

    /**
     * Create a new instance
     * 
     * @param bundle
     *            information regarding airing
     * @param teleportId
     * @return a new ProgramDetailsFragment
     */
    public static ProgramDetailsFragment newInstance(Bundle bundle, int loaderId,
            String teleportId) {

        // mHistoricalTeleportId is static, so this assignment affects every existing instance, not
        // just frag.
        ProgramDetailsFragment frag = new ProgramDetailsFragment();
        mHistoricalTeleportId = teleportId;

        // Copying the caller's bundle means adding LOADER_ID_KEY does not change the caller's own
        // bundle. A null bundle gives arguments that hold only the loader id.
        Bundle newBundle = bundle != null ? new Bundle(bundle) : new Bundle();
        newBundle.putInt("LOADER_ID_KEY", loaderId);
        frag.setArguments(newBundle);

        return frag;
    }

    /**
     * The recognised item's id from this fragment's own arguments, or null. It is null-checked
     * before the no-next-on-channel country rules apply.
     */
    private String getGnId() {
        return mBundle.getString("MATCH_GN_ID", null);
    }

    @Override
    public View createParentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching, because the LoaderFragment base attaches the returned view
        // itself.
        View returnView = inflater.inflate(R.layout.program_details_view, container, false);
        // Cached so that populateView and the async download callbacks can look up child views
        // without calling getView().
        mParentView = returnView;

        // On phones the coming up entries are shown in a ComingUpView
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            // The phone ComingUpView receives the activity's details_pager, this page's own scroll
            // view and mPosition. It is then placed inside coming_up_container.
            CustomViewPager parentViewPager = (CustomViewPager) getActivity()
                    .findViewById(R.id.details_pager);
            CustomScrollView parentScrollView = (CustomScrollView) returnView
                    .findViewById(R.id.loader_fragment_main_view);
            mComingUpView = new ComingUpView(getActivity(), new OnTvAdapter((MacaronActivity) getActivity(),
                    this, R.layout.coming_up_entry, true), parentViewPager,
                    parentScrollView, mPosition);
            ((FrameLayout) returnView.findViewById(R.id.coming_up_container)).
                    addView(mComingUpView);
        }

        return returnView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Resources are read here rather than in a field initialiser because getResources() needs
        // the fragment to be attached.
        mAnimationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mMaxLines = getResources().getInteger(R.integer.program_description_max_lines);

        if (savedInstanceState != null) {
            // The restored position feeds the seek in onResume and the seek inside the trailer
            // click handler.
            mVideoPosition = savedInstanceState.getInt(VIDEO_POSITION_KEY, 0);
            savedInstanceState.remove(VIDEO_POSITION_KEY);
            mWasVideoPlaying = savedInstanceState.getBoolean(VIDEO_STATE_PLAYING, false);
            savedInstanceState.remove(VIDEO_STATE_PLAYING);
            // Auto-play is only armed when both a non-zero position and a playing flag were saved.
            // For example, position 0 with playing=true leaves mAutoPlay false.
            if (mVideoPosition > 0 && mWasVideoPlaying) {
                mAutoPlay = true;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the return from FullScreenVideo started by the full-screen button. A RESULT_OK
        // reply is expected to carry VIDEO_POSITION and VIDEO_IS_PLAYING extras, because
        // data.getExtras() is dereferenced without a check.
        if (requestCode == BACK_FROM_VIDEO && resultCode == Activity.RESULT_OK) {
            // After re-creation the cached root may be gone, so the fragment's current view is
            // used as a fallback.
            if (mParentView == null) {
                mParentView = getView();
            }
            if (mParentView != null) {
                mVideoPosition = data.getExtras().getInt("VIDEO_POSITION");
                mWasVideoPlaying = data.getExtras().getBoolean(
                        "VIDEO_IS_PLAYING", false);
                // Position 0 means playback ended or never progressed in full screen. The embedded
                // player is cleared and the poster and play icon come back so the next tap starts
                // fresh. A non-zero position is applied by onResume, which the platform calls
                // after delivering this result.
                if (mVideoPosition == 0) {
                    ((VideoView) mParentView.findViewById(R.id.programdetailsview_official_trailer_video)).setVideoURI(null);
                    ImageView officialTrailerImageView = (ImageView) mParentView
                            .findViewById(R.id.programdetailsview_official_trailer_image);
                    officialTrailerImageView.setVisibility(View.VISIBLE);
                    ImageView playImageView = (ImageView) mParentView.
                            findViewById(R.id.programdetailsview_play_image);
                    playImageView.setVisibility(View.VISIBLE);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Remembers where the trailer was and pauses it. onResume can then seek back and restart
        // only if it had actually been playing.
        if (mOfficialTrailerVideoView != null) {
            mVideoPosition = mOfficialTrailerVideoView.getCurrentPosition();
            if (mOfficialTrailerVideoView.isPlaying()) {
                pauseVideoPlayback();
                mWasVideoPlaying = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the coming-up schedule when the shown airing has already ended, so the list
        // does not show programmes that are already in the past.
        if (isOnTvLoadNeeded()) {
            setOnTv();
        }
        // Restores the remembered position on the embedded player after returning from the
        // background or from full screen.
        if (mOfficialTrailerVideoView != null && mVideoPosition > 0) {
            mOfficialTrailerVideoView.seekTo(mVideoPosition);
        }
        // When the player view does not exist yet, playback is deferred through mAutoPlay, which
        // setOfficialTrailer consumes once trailer data arrives.
        if (mWasVideoPlaying) {
            if (mOfficialTrailerVideoView != null) {
                mOfficialTrailerVideoView.start();
            } else {
                mAutoPlay = true;
            }
            mWasVideoPlaying = false;
        }
    }

    @Override
    public void populateView(DetailsData detailsData) {
        // Stored before the guard so that later callbacks see the latest data even if the views
        // cannot be filled right now.
        mDetailsData = detailsData;

        if (isAdded() && mDetailsData != null && mParentView != null) {
            View mainContainer = mParentView.findViewById(R.id.loader_fragment_main_view);
            // Scrolls the page back to the top so each newly loaded programme starts at its
            // header.
            mainContainer.scrollTo(0, 0);

            // The secondary downloads start first so their network time overlaps the synchronous
            // view setup that follows.
            startLoaders();
            setShareLink(mDetailsData.getLinkWithRel("share"));
            setTvProgramImage(mDetailsData.getImageLink());
            setChannelLogoImage(mDetailsData.fullTvProgram);
            setImageCopyrightText(mDetailsData.getImageLink());

            UIUtil.setTextAndFadeInIfNotBlank(mParentView, R.id.programdetailsview_title,
                    mDetailsData.title, mAnimationTime, View.GONE);

            // enable marquee
            mParentView.findViewById(R.id.programdetailsview_title).setSelected(true);

            UIUtil.setTextAndFadeInIfNotBlank(mParentView, R.id.programdetailsview_year_and_season,
                    buildYearAndSeasonString(mDetailsData), mAnimationTime, View.GONE);
            String airingTextString = buildAiringAndGenresString(mDetailsData);

            UIUtil.setTextAndFadeInIfNotBlank(mParentView,
                    R.id.programdetailsview_airing_and_genres,
                    airingTextString,
                    mAnimationTime,
                    View.GONE);

            UIUtil.setTextAndFadeInIfNotBlank(mParentView,
                    R.id.programdetailsview_subtitle, mDetailsData.subtitle,
                    mAnimationTime, View.GONE);

            setProgramDescription(mDetailsData);
            setStarringAndDirector(mDetailsData);

            // The live interactive button appears only when the activity reports Teleport as
            // available and no history teleport id was passed to newInstance. Otherwise any live
            // button is hidden, and a history button is shown if an id exists.
            if (MacaronActivity.teleportAvailable && TextUtils.isEmpty(mHistoricalTeleportId)) {
                displayInteractiveContent(MacaronActivity.teleportGnid);
            } else {
                hideInteractiveContent();
                if (!TextUtils.isEmpty(mHistoricalTeleportId)) {
                    displayInteractiveContentForHistoryItem(mHistoricalTeleportId);
                }
            }

            showKadokawaButton();

            // Asks the host activity to start its notification loader. The activity may already be
            // detached, which is why it is null-checked.
            startAchievementNotificationLoader();
        }
    }

    private void startAchievementNotificationLoader() {
        MacaronActivity macaronActivity = ((MacaronActivity) getActivity());

        if (macaronActivity != null) {
            macaronActivity.startNotificationLoader();
        }
    }

    private void showKadokawaButton() {
        // The button appears only when the user setting is on and the programme has a Kadokawa
        // link. Each qualifying populate logs a "show" analytics event.
        boolean isKadokawaEnabled = Settings.isKadokawaEnabled(getActivity());
        final FullTvProgram tvProgram = mDetailsData.fullTvProgram;
        if (isKadokawaEnabled && tvProgram != null && tvProgram.getKadokawaLink() != null) {
            Button kadokawaButton = (Button) mParentView.findViewById(
                    R.id.programdetailsview_kadokawa_button);
            if (kadokawaButton != null) {
                GoogleAnalyticsHelper.getInstance().trackEvent("kadokawa", "kadokawa_details_show");
                kadokawaButton.setVisibility(View.VISIBLE);
                kadokawaButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        GoogleAnalyticsHelper.getInstance().trackEvent("kadokawa", "kadokawa_details_click");
                        Intent kadokawaIntent = new Intent(getActivity(), KadokawaActivity.class);
                        kadokawaIntent.putExtra("kadokawa-title-key", mDetailsData.title);
                        // The link is captured from the program object at populate time, so a
                        // click opens the URL that was shown with this data.
                        kadokawaIntent.putExtra("kadokawa-url-key", tvProgram.getKadokawaLink().href);
                        if (getActivity() != null) {
                            getActivity().startActivity(kadokawaIntent);
                        }

                    }
                });

            }
        }
    }

    private void setRating(Rating ratingData) {

        TextView ratingTextView = (TextView) mParentView.
                findViewById(R.id.programdetailsview_rating);

        // The displayed text is produced by formatRating, for example "7.5/10" with the value and
        // maximum in different colours.
        ratingTextView.
        setText(formatRating(ratingData.ratingValue,
                ratingData.ratingMax));

        final Link ratingLink = ratingData.getLinkWithRel("rating");

        // The provider logo comes from the rating link's image field, while the rating symbol
        // below uses its link's href.
        if (ratingLink != null && !TextUtils.isEmpty(ratingLink.image)) {
            ((MacaronActivity) getActivity()).
                    loadCachedImage(ratingLink.image,
                            ImageUtil.getNoDefaultsImageListener(
                                    (ImageView) mParentView.findViewById(
                                            R.id.programdetailsview_rating_provider_logo)));
        }

        Link ratingSymbol = ratingData.getLinkWithRel("image.ratingsymbol");

        if (ratingSymbol != null && !TextUtils.isEmpty(ratingSymbol.href)) {
            ((MacaronActivity) getActivity()).
                    loadCachedImage(ratingSymbol.href,
                            ImageUtil.getNoDefaultsImageListener(
                                    (ImageView) mParentView.
                                    findViewById(R.id.programdetailsview_rating_provider_symbol)));
        }

        // Tapping the rating only opens a page when the rating link has an href. The container is
        // still made visible below even without one.
        if (ratingLink != null && !TextUtils.isEmpty(ratingLink.href)) {
            View ratingContainer = mParentView.
                    findViewById(R.id.programdetailsview_rating_container);

            ratingContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ratingLink.href));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // resolveActivity returns null when no installed app can view the URL, and the
                    // check then skips startActivity, which would otherwise throw
                    // ActivityNotFoundException.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            });
        }

        View ratingContainer = mParentView.
                findViewById(R.id.programdetailsview_rating_container);
        ratingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds "value/max" with value and max in two colours. A null value or max becomes "0".
     */
    private SpannableString formatRating(Float rating, Float max) {

        // Format with Locale.US so that the decimal separator is always a dot
        String ratingValue = "0";
        if (rating != null) {
            // One decimal place for the value. For example, 7.5 gives "7.5" and 8 gives "8.0".
            ratingValue = String.format(Locale.US, "%.1f", rating);
        }
        String maxValue = "0";
        if (max != null) {
            // Whole-number maximums drop the decimals. For example, 10.0 gives "10" while 9.5
            // keeps "9.5", so "7.5/10" is displayed.
            if (Math.round(max) == max) {
                maxValue = String.format(Locale.US, "%.0f", max);
            } else {
                maxValue = String.format(Locale.US, "%.1f", max);
            }
        }

        Resources res = getResources();
        SpannableString spannableContent =
                new SpannableString(ratingValue + "/" + maxValue);

        // For "7.5/10" the yellow span covers characters 0 to 3, which is "7.5".
        spannableContent.setSpan(
                new ForegroundColorSpan(res.getColor(R.color.text_yellow)),
                0,
                ratingValue.length(),
                0);

        //add 1 due to slash
        spannableContent.setSpan(
                new ForegroundColorSpan(res.getColor(R.color.text_grey2)),
                ratingValue.length() + 1,
                ratingValue.length() + maxValue.length() + 1,
                0);

        return spannableContent;
    }

    /**
     * Set the program description
     * 
     * @param detailsData
     *            is the details data
     */
    public void setProgramDescription(DetailsData detailsData) {
        // The synopsis fades in, or the view is set to GONE when the synopsis is blank, before the
        // tap-to-expand behaviour is attached.
        UIUtil.setTextAndFadeInIfNotBlank(mParentView,
                R.id.programdetailsview_description,
                detailsData.synopsis,
                mAnimationTime,
                View.GONE);

        final TextView description =
                (TextView) mParentView.findViewById(R.id.programdetailsview_description);

        // TODO: why we need to check for is tablet here ?
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            // Tapping toggles between unlimited lines and the configured collapsed count. The
            // state lives in mExpanded, so it survives as long as the fragment does.
            description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mExpanded) {
                        description.setMaxLines(Integer.MAX_VALUE);
                        mExpanded = true;
                    } else {
                        description.setMaxLines(mMaxLines);
                        mExpanded = false;
                    }
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the pager moves this page out of view, the trailer controls are hidden so they do
        // not stay on screen over a page the user has left.
        if (!isVisibleToUser) {
            hideMediaController();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Sets the director and starring texts, hiding them if they are not set
     *
     * @param detailsData
     */
    public void setStarringAndDirector(DetailsData detailsData) {
        // The label is drawn in white, and the rest of the line keeps the TextView's own colour.
        // The helper hides the view when the value is blank.
        setTextFadeInAndColorPrefix(R.id.programdetailsview_director,
                getResources().getColor(R.color.text_white),
                getResources().getString(R.string.director_colon),
                detailsData.director);
        setTextFadeInAndColorPrefix(R.id.programdetailsview_starring,
                getResources().getColor(R.color.text_white),
                getResources().getString(R.string.starring_colon),
                detailsData.starring);

        // hide if director is not set
        if (TextUtils.isEmpty(detailsData.director)) {
            mParentView.findViewById(R.id.programdetailsview_director).setVisibility(View.GONE);
        }
        // hide if starring is not set
        if (TextUtils.isEmpty(detailsData.starring)) {
            mParentView.findViewById(R.id.programdetailsview_starring).setVisibility(View.GONE);
        }
    }

    private void startLoaders() {

        Link trailerLink = mDetailsData.getLinkWithRel("trailers");

        // A non-empty trailers link marks the programme as having a trailer before the
        // related-videos task starts, because that task reads mHasTrailer to shape its query.
        if (isAdded() && trailerLink != null && !TextUtils.isEmpty(trailerLink.href)) {
            mHasTrailer = true;
            View trailerView = getView().
                    findViewById(R.id.programdetailsview_official_trailer_image_container);
            if (trailerView != null) {
                // INVISIBLE rather than GONE keeps the trailer area's space reserved while the
                // download is in progress, so the layout does not jump when it arrives.
                trailerView.setVisibility(View.INVISIBLE);
            }

            VolleyDownloader<Trailers> helper = new VolleyDownloader<Trailers>(
                    new VolleyDownloader.ObjectReceiver() {
                        @Override
                        public void onDataReceived(Object resp) {
                            Trailers trailers = (Trailers) resp;
                            if (trailers != null && isAdded()) {
                                setOfficialTrailer(trailers);
                            }
                        }
                    });
            helper.getObjectOnUiThread(trailerLink.href, Trailers.class, getActivity());
        } else {
            // Called with null, setOfficialTrailer hides the whole trailer section and still sets
            // up mOfficialTrailerVideoView.
            setOfficialTrailer(null);
            mHasTrailer = false;
        }

        // Related videos are only looked up when YouTube playback is supported on the device.
        // Otherwise the section is hidden at once.
        if (IntentPlayerHelper.isYoutubeSupported(getActivity())) {
            new AsyncTask<Bundle, Void, RelatedVideos>() {

                @Override
                protected RelatedVideos doInBackground(Bundle... params) {
                    RelatedVideos retVal = null;
                    // The Trending lookup and the YouTube search both run on the background
                    // thread. Only onPostExecute touches views.
                    Trending trend = Trending.getTrending(
                            mBundle.getString("URL_CONTENT_TYPE_KEY"), mBundle.getString("URL_KEY"));
                    if (trend != null) {
                        String adaptedSearchQuery = trend.youtubeSearchQuery;
                        // For example, a query "Some Show" becomes "Some Show -trailer" when the
                        // programme already shows its own trailer.
                        if (mHasTrailer) {
                            adaptedSearchQuery += YOUTUBE_QUERY_ADDITION_SKIP_TRAILERS;
                        }
                        if (isAdded()) {
                            // Asks for DEFAULT_DOWNLOAD_SIZE videos. addMoreButton only adds the
                            // "more" button when exactly this many come back.
                            retVal = RelatedVideos.getRelatedVideos(getActivity(), RelatedVideos.DEFAULT_DOWNLOAD_SIZE,
                                    adaptedSearchQuery, null);
                        }
                        // The stored query leaves out the trailer exclusion, so the "more" button
                        // opens an unfiltered YouTube search.
                        mYouTubeSearchQuery = trend.youtubeSearchQuery;
                    }
                    return retVal;
                }

                @Override
                protected void onPostExecute(RelatedVideos result) {
                    super.onPostExecute(result);
                    if (isAdded()) {
                        // An empty or failed result hides the section rather than leaving its
                        // loading view visible.
                        if (result != null && result.getTotalResults() > 0) {
                            setRelatedVideos(result);
                        } else {
                            hideRelatedVideos();
                        }
                    }
                }
            }.execute(mBundle);
        } else {
            hideRelatedVideos();
        }

        String soundtracksUrl = getSoundtracksUri();

        // Soundtracks are only fetched when the details carry a soundtrack link. Without one the
        // section keeps its default visibility.
        if (isAdded() && soundtracksUrl != null) {
            VolleyDownloader<Soundtracks> soundHelper = new VolleyDownloader<Soundtracks>(
                    new VolleyDownloader.ObjectReceiver() {
                        @Override
                        public void onDataReceived(Object resp) {
                            Soundtracks soundtracks = (Soundtracks) resp;
                            if (isAdded() && soundtracks != null) {
                                setSoundtracks(soundtracks);
                            }
                        }
                    });
            soundHelper.getObjectOnUiThread(soundtracksUrl, Soundtracks.class, getActivity());
        }

        String countryCode = Settings.getUserCountryCode(getActivity());

        // In countries listed in noNextOnChannelCountries, a recognised item (MATCH_GN_ID set) gets no
        // coming-up list. buildAiringAndGenresString applies the same rule to the channel name.
        if (getGnId() != null && Config.noNextOnChannelCountries.contains(countryCode)) {
            setComingUpPrograms(null);
        } else {
            setOnTv();
        }

        // The rating is only applied when the response has a non-null itemTitle. Otherwise the
        // rating container stays hidden.
        Link ratingLink = mDetailsData.getLinkWithRel("rating");
        if (isAdded() && ratingLink != null) {
            ratingUrl = ratingLink.href;
            if (ratingUrl != null) {
                VolleyDownloader<Rating> help = new VolleyDownloader<Rating>(
                        new VolleyDownloader.ObjectReceiver() {
                            @Override
                            public void onDataReceived(Object resp) {
                                Rating rating = (Rating) resp;
                                if (rating != null && rating.itemTitle != null && isAdded()) {
                                    setRating(rating);
                                }
                            }
                        });
                help.getObjectOnUiThread(ratingLink.href, Rating.class,  getActivity());
            }
        }

    }

    /**
     * AIRING_END is stored in seconds, hence the multiplication by 1000. A missing value reads as
     * 0, which is always in the past, so the schedule is reloaded on every resume.
     */
    private boolean isOnTvLoadNeeded() {
        if (mBundle != null) {
            long programEnds = mBundle.getLong("AIRING_END") * 1000;
            long currentTime = System.currentTimeMillis();
            if (programEnds < currentTime) {
                return true;
            }
        }
        return false;
    }

    // Loads the channel's programs for 24 hours starting at the latest 6 AM
    private void setOnTv() {
        // Runs the schedule fetch in the background, then hands the entries to setComingUpPrograms
        // on the UI thread.
        new AsyncTask<Bundle, Void, List<OnTvEntry>>() {

            @Override
            protected List<OnTvEntry> doInBackground(Bundle... arg0) {
                final int RIGHT_NOW_SEARCH_HOURS = 24;
                final int RIGHT_NOW_BREAKING_HOUR = 6;

                Calendar startTime = Calendar.getInstance();
                startTime.set(Calendar.HOUR_OF_DAY, RIGHT_NOW_BREAKING_HOUR);
                startTime.set(Calendar.MINUTE, 0);
                startTime.set(Calendar.SECOND, 0);
                startTime.set(Calendar.MILLISECOND, 0);

                // Example: at 03:00 the window starts at 06:00 the previous day; at 14:00 it
                // starts at 06:00 today. On the 1st of a month, day 0 is accepted by the lenient
                // Calendar and rolls back to the previous month's last day.
                if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < RIGHT_NOW_BREAKING_HOUR) {
                    // not yet 6am - set to previous day 6 AM
                    startTime.set(Calendar.DAY_OF_MONTH, startTime.get(Calendar.DAY_OF_MONTH) - 1);
                } else {
                    startTime.set(Calendar.DAY_OF_MONTH, startTime.get(Calendar.DAY_OF_MONTH));
                }

                // OnTvLoader takes its start time in epoch seconds.
                long startSecond = startTime.getTimeInMillis() / 1000;
                OnTvLoader onTv = null;
                if (isAdded()) {
                    // A channel id is preferred over a channel link. When neither is present, no
                    // loader is made, the result is null and the coming-up section is hidden.
                    if (!TextUtils.isEmpty(mBundle.getString("AIRING_CHANNEL_ID"))) {
                        onTv = new OnTvLoader(getActivity(), mBundle.getString("AIRING_CHANNEL_ID"),
                                startSecond, RIGHT_NOW_SEARCH_HOURS, "medium");
                    } else if (!TextUtils.isEmpty(mBundle.getString("AIRING_CHANNEL_LINK"))) {
                        onTv = new OnTvLoader(getActivity(),
                                mBundle.getString("AIRING_CHANNEL_LINK"),
                                startSecond, RIGHT_NOW_SEARCH_HOURS, "medium");
                    }
                }
                List<OnTvEntry> result = null;
                if (onTv != null) {
                    result = onTv.load();
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<OnTvEntry> result) {
                super.onPostExecute(result);
                if (isAdded()) {
                    setComingUpPrograms(result);
                }
            }
        }.execute();
    }

    /**
     * Hides the whole related-video block, including its loading view, when there is nothing to
     * show.
     */
    private void hideRelatedVideos() {
        LinearLayout relatedVideosContainer = (LinearLayout) getView()
                .findViewById(
                        R.id.programdetailsview_related_video_container);

        if (relatedVideosContainer != null)
        {
            relatedVideosContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the URL of the requested bitrate or the nearest lower bitrate that the trailer has.
     * If none of those exist, it steps back toward higher bitrates. It returns null when the walk
     * finds no match.
     */
    private static String getVideoUrlMaxQuality(final Trailer trailer, final String relType) {
        Link link;
        String url = null;
        // Listed from highest to lowest bitrate. The index of the requested rel is where the
        // downward search starts.
        ArrayList<String> qualityList = new ArrayList<String>();
        qualityList.add("video.kbitrate.8000");
        qualityList.add("video.kbitrate.1500");
        qualityList.add("video.kbitrate.750");
        qualityList.add("video.kbitrate.600");
        qualityList.add("video.kbitrate.450");
        qualityList.add("video.kbitrate.212");
        qualityList.add("video.kbitrate.80");
        int pos = 0;

        // An unrecognised relType leaves pos at 0, so the search starts from the highest bitrate.
        if (relType.equals("video.kbitrate.600")) {
            pos = 3;
        } else if (relType.equals("video.kbitrate.1500")) {
            pos = 1;
        } else if (relType.equals("video.kbitrate.750")) {
            pos = 2;
        } else if (relType.equals("video.kbitrate.450")) {
            pos = 4;
        } else if (relType.equals("video.kbitrate.212")) {
            pos = 5;
        } else if (relType.equals("video.kbitrate.80")) {
            pos = 6;
        } else if (relType.equals("video.kbitrate.8000")) {
            pos = 0;
        }
        int startPos = pos;

        // Downward pass. For "video.kbitrate.600" (index 3) it checks 600, 450, 212 and then 80.
        for (; pos <= qualityList.size() - 1; pos++) {
            link = trailer.getLinkWithRel(qualityList.get(pos));

            if (link != null) {
                url = link.href;
                break;
            }
        }

        if (url == null) {
            // Upward pass over the entries before the start, from startPos - 1 down to index 1.
            // For 600 that is 750 and then 1500.
            for (pos = startPos - 1; pos > 0; pos--) {
                link = trailer.getLinkWithRel(qualityList.get(pos));

                if (link != null) {
                    url = link.href;
                    break;
                }
            }
        }
        return url;
    }

    private void setComingUpPrograms(List<OnTvEntry> onTvEntries) {

        if (isAdded() && !ListUtils.isEmpty(onTvEntries)) {
            int viewWidth = 0;
            boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
            int viewHeight = 0;
            // Only tablets use fixed card dimensions. Phones pass 0×0, which makes
            // downloadComingUpImage crop to the view's own proportions.
            if (isTablet) {
                viewWidth = getResources().getDimensionPixelSize(R.dimen.coming_up_entry_width);
            }
            if (isTablet) {
                viewHeight = getResources().getDimensionPixelSize(R.dimen.coming_up_entry_height);
            }

            if (isTablet) {
                Iterator<OnTvEntry> onTvIterator = onTvEntries.iterator();
                LinearLayout comingUpContainer = (LinearLayout) mParentView
                        .findViewById(R.id.programdetailsview_coming_up_container);
                if (comingUpContainer != null) {
                    // Existing cards are removed first, because onResume can call setOnTv again
                    // and would otherwise add a second set.
                    comingUpContainer.removeAllViews();
                }
                while (onTvIterator.hasNext()) {
                    OnTvEntry onTvEntry = onTvIterator.next();
                    View comingUpEntry = ((LayoutInflater) getActivity().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.card_coming_up, null);

                    // Programmes that have already started are skipped, so only upcoming airings
                    // are listed. Start times are in seconds, as is the current-time value.
                    long currentTimeInSec = System.currentTimeMillis() / 1000;
                    if (onTvEntry.start < currentTimeInSec) {
                        continue;
                    }

                    comingUpContainer.addView(comingUpEntry);

                    ImageView imageView = (ImageView) comingUpEntry
                            .findViewById(R.id.coming_up_entry_image);
                    downloadComingUpImage(onTvEntry, imageView, viewWidth, viewHeight);

                    UIUtil.setTextIfNotBlank((TextView) comingUpEntry.findViewById(
                            R.id.on_tv_entry_title), onTvEntry.title, mAnimationTime,
                            View.GONE, true);
                    UIUtil.setTextIfNotBlank((TextView) comingUpEntry.findViewById(
                            R.id.on_tv_entry_info), buildTimeString(onTvEntry.start, onTvEntry.end,
                            getActivity().getApplicationContext()), mAnimationTime, View.GONE, true);

                    // The intent is built per entry and captured by that entry's click listener.
                    final Intent intent = getNextProgramIntent(onTvEntry);

                    comingUpEntry.findViewById(R.id.coming_up_entry_image).setOnClickListener(
                            new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    getActivity().startActivity(intent);
                                }
                            });
                    // Stops after eight cards are shown.
                    if (comingUpContainer.getChildCount() == 8) {
                        break;
                    }
                }

                // Header and container become visible only if at least one upcoming card was
                // added. An all-past list leaves the section in its XML state.
                if (comingUpContainer != null && comingUpContainer.getChildCount() > 0) {
                    UIUtil.setTextAndFadeInIfNotBlank(mParentView,
                            R.id.programdetailsview_coming_up_header,
                            buildComingUpSectionHeader(), mAnimationTime, View.GONE);
                    mParentView.findViewById(
                            R.id.programdetailsview_coming_up_container)
                            .setVisibility(View.VISIBLE);
                    View view = mParentView.findViewById(
                            R.id.programdetailsview_coming_container);
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    View hDivider = mParentView.findViewById(
                            R.id.programdetails_vertical_divider);
                    if (hDivider != null) {
                        hDivider.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // On phones the ComingUpView filters and renders the entries itself. The header is
                // only shown if it reports at least one entry.
                mComingUpView.refreshEntries(onTvEntries, mPosition);
                mComingUpView.setVisibility(View.VISIBLE);
                if (mComingUpView.getComingUpEntries() > 0) {
                    UIUtil.setTextAndFadeInIfNotBlank(mParentView,
                            R.id.programdetailsview_coming_up_header,
                            buildComingUpSectionHeader(), mAnimationTime, View.GONE);
                } else {
                    mParentView.findViewById(R.id.programdetailsview_coming_up_container).
                    setVisibility(View.GONE);
                }
            }
            // The loading placeholder is removed once the list has been handled, whichever branch
            // ran.
            View loading = mParentView.findViewById(
                    R.id.programdetailsview_coming_up_loading_view);
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }
        } else if (isAdded()) {
            // A null or empty schedule, including the country rule in startLoaders, hides the
            // section.
            mParentView.findViewById(R.id.programdetailsview_coming_up_container).
            setVisibility(View.GONE);
        }
    }

    /**
     * Builds the details intent for a tapped tablet card. The channel extras are carried over so
     * the next page can build its own airing line and schedule, and the airing start and end stay
     * in seconds.
     */
    private Intent getNextProgramIntent(OnTvEntry onTvEntry) {
        Intent intent = new Intent(getActivity(), ProgramDetailsActivity.class);
        intent.putExtra("URL_KEY", onTvEntry.getFullLink().href);
        intent.putExtra("URL_CONTENT_TYPE_KEY", onTvEntry.getFullLink().type);
        intent.putExtra("CHANNEL_IMAGE_LINK", mBundle.getString("CHANNEL_IMAGE_LINK"));
        intent.putExtra("AIRING_CHANNEL_ID", mBundle.getString("AIRING_CHANNEL_ID", null));
        intent.putExtra("AIRING_CHANNEL_LINK", mBundle.getString("AIRING_CHANNEL_LINK", null));
        intent.putExtra("AIRING_CHANNEL", mBundle.getString("AIRING_CHANNEL", ""));
        intent.putExtra("AIRING_START", onTvEntry.start);
        intent.putExtra("AIRING_END", onTvEntry.end);
        ((MacaronActivity) getActivity()).setSameTopLevelActivityAsThis(intent);
        return intent;
    }

    private void downloadComingUpImage(OnTvEntry onTvEntry, ImageView imageView, int width,
            int height) {
        if (onTvEntry.getImageLink() != null
                && !TextUtils.isEmpty(onTvEntry.getImageLink().href)) {
            // Views report 0×0 before layout, so the image is cropped to the view's own
            // proportions. Otherwise it is cropped to the given card size.
            if (width == 0 || height == 0) // Receiving views width and
                                           // height 0, so downloading the
                                           // image to fit view.
            {
                ((MacaronActivity) getActivity()).loadCachedImage(onTvEntry
                        .getImageLink().href,
                        ImageUtil.getCropToViewProportionsImageListener(imageView));
            } else {
                ((MacaronActivity) getActivity()).loadCachedImage(onTvEntry
                        .getImageLink().href,
                        ImageUtil.getCropToProportionsImageListener(imageView, width,
                                height));
            }
        }
    }

    /**
     * The header is uppercased with the default locale, which is why the lint warning is
     * suppressed.
     */
    @SuppressLint("DefaultLocale")
    private String buildComingUpSectionHeader() {
        return (getResources().getString(R.string.next_on) + ": " + mBundle
                .getString("AIRING_CHANNEL"))
                .toUpperCase();
    }

    /**
     * Shows the trailer section for the first trailer, or hides the section when trailers is null
     * or empty.
     */
    private void setOfficialTrailer(Trailers trailers) {
        // Looked up before the null check so that onPause, onResume and onActivityResult can work
        // with the player even when no trailer was found.
        mOfficialTrailerVideoView = (VideoView) mParentView
                .findViewById(R.id.programdetailsview_official_trailer_video);
        View mainContainer;

        // The top level parent container depends on whether the view is used on
        // a tablet or not. It receives the touch events used to hide the media
        // controller while scrolling.
        boolean isTablet = getActivity().getResources().getBoolean(R.bool.is_tablet);
        if(isTablet) {
            mainContainer = mParentView.findViewById(R.id.program_details_info_scrollview);
        } else {
            mainContainer = mParentView.findViewById(R.id.loader_fragment_main_view);
        }
        final View videoContainer = mParentView
                .findViewById(R.id.programdetailsview_official_trailer_image_container);
        final ImageView officialTrailerImageView = (ImageView) mParentView
                .findViewById(R.id.programdetailsview_official_trailer_image);

        final ImageView playImageView = (ImageView) mParentView
                .findViewById(R.id.programdetailsview_play_image);

        final ImageView fullscreenImageView = (ImageView) mParentView
                .findViewById(R.id.programdetailsview_fullscreen_image);

        // The gesture detector only reacts to scrolls, which hide the media controller.
        AScrollDetector scrollDetector = new AScrollDetector();
        mGestureDetector = new GestureDetector(getActivity(), scrollDetector);

        if (trailers != null && !ListUtils.isEmpty(trailers.trailers)) {

            // Only the first trailer is used, for both the poster image and the stream URLs.
            final Trailer firstTrailer = trailers.trailers.get(0);

            Link imageLink = firstTrailer.getImageLink();

            // The placeholder is hidden as soon as trailer data exists, before the poster image
            // has downloaded.
            mParentView.findViewById(R.id.programdetailsview_official_trailer_loading_view)
                    .setVisibility(View.GONE);

            if (videoContainer != null) {
                videoContainer.setVisibility(View.VISIBLE);
            }

            UIUtil.fadeInView(mOfficialTrailerVideoView, mAnimationTime);
            UIUtil.fadeInView(playImageView, mAnimationTime);

            if (imageLink != null && !TextUtils.isEmpty(imageLink.href)
                    && officialTrailerImageView != null) {
                ((MacaronActivity) getActivity()).loadNonCachedImage(imageLink.href,
                        ImageUtil.getNoDefaultsImageListener(officialTrailerImageView));
            }

            // The buffering and seek listeners are attached in onPrepared because they are set on
            // the MediaPlayer instance created by the VideoView.
            mOfficialTrailerVideoView
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                
                                @Override
                                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                    // The spinner is shown while the stream buffers and hidden
                                    // once frames render or buffering ends. Returning true marks
                                    // the info event as handled.
                                    switch (what) {
                                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                            showVideoLoading();
                                            break;

                                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                            dismissVideoLoading();
                                            break;
                                        default:
                                            break;
                                    }
                                    return true;
                                }
                            });
                            mp.setOnSeekCompleteListener(
                                    new MediaPlayer.OnSeekCompleteListener() {
                                        @Override
                                        public void onSeekComplete(MediaPlayer mp) {
                                            // A seek that finishes after the page has been swiped
                                            // away would otherwise leave the controls visible on a
                                            // hidden page.
                                            if (!getUserVisibleHint() && mMediaController != null) {
                                                mMediaController.hide();
                                            }
                                        }
                                    });
                            dismissVideoLoading();
                        }
                    });

            mOfficialTrailerVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    dismissVideoLoading();

                    // The tag check ensures that only one error dialog is on screen, even when the
                    // player reports several errors in a row.
                    if (getFragmentManager().
                            findFragmentByTag(VideoErrorDialogFragment.class.getSimpleName())
                            == null) {

                        final Bundle args = new Bundle();
                        // The MediaPlayer error code is passed on to the dialog as
                        // video_error_type.
                        args.putInt("video_error_type", what);

                        VideoErrorDialogFragment dialog = new VideoErrorDialogFragment();
                        dialog.setArguments(args);
                          // When the dialog closes, the poster and play icon come back so the user
                          // can try again.
                          dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                                if (mParentView != null) {
                                    ImageView officialTrailerImageView = (ImageView) mParentView
                                            .findViewById(R.id.programdetailsview_official_trailer_image);
                                    ImageView playImageView = (ImageView) mParentView
                                            .findViewById(R.id.programdetailsview_play_image);
                                    if (playImageView != null && officialTrailerImageView != null) {
                                        playImageView.setVisibility(View.VISIBLE);
                                        officialTrailerImageView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                        dialog.show(getFragmentManager(),
                                VideoErrorDialogFragment.class.getSimpleName());
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });

            if (officialTrailerImageView != null) {
                officialTrailerImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Inline playback starts from the 600 kbit/s rel and falls back as
                        // described in getVideoUrlMaxQuality. Nothing happens when no URL is
                        // found.
                        String url = getVideoUrlMaxQuality(
                                firstTrailer, "video.kbitrate.600");

                      if (url != null) {
                          playImageView.setVisibility(View.GONE);
                          showVideoLoading();
                          officialTrailerImageView.setVisibility(View.GONE);
                          // The sequence is set source, start, then seekTo(mVideoPosition). A
                          // fresh play seeks to 0, and a restored or auto-played session resumes
                          // where it stopped.
                          mOfficialTrailerVideoView.setVideoURI(Uri.parse(url));
                          mOfficialTrailerVideoView.start();
                          mOfficialTrailerVideoView.seekTo(mVideoPosition);
                          // A new controller is created on each play tap and linked to the
                          // fullscreen icon.
                          mMediaController = new MediaControllerWithFullscreenIcon(getActivity(),
                                  fullscreenImageView);
                          mOfficialTrailerVideoView.setMediaController(mMediaController);
                      }
                    }
                });
            }

            fullscreenImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Full screen asks for the 1500 kbit/s stream and passes the current position
                    // and playing state. onActivityResult receives them back under the same extra
                    // names.
                    String highQualityUrl = getVideoUrlMaxQuality(firstTrailer,
                            "video.kbitrate.1500");
                    if (highQualityUrl != null) {
                        Intent intent = new Intent(getActivity(), FullScreenVideo.class);
                        intent.putExtra("URL_KEY", highQualityUrl);
                        intent.putExtra("VIDEO_POSITION",
                                mOfficialTrailerVideoView.getCurrentPosition());
                        intent.putExtra("VIDEO_IS_PLAYING",
                                mOfficialTrailerVideoView.isPlaying());
                        startActivityForResult(intent, BACK_FROM_VIDEO);
                    }
                }
            });

            if (mainContainer != null) {
                // Touches on the scroll container are routed to the scroll detector so that
                // scrolling hides the player controls.
                mainContainer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return mGestureDetector.onTouchEvent(event);
                    }
                });
            }

            // Consumes the one-shot auto-play flag by running the poster's click handler, which
            // starts playback at mVideoPosition.
            if (mAutoPlay) {
                mAutoPlay = false;
                officialTrailerImageView.callOnClick();
            }

        } else {
            // Without trailers, the whole trailer section is removed from the layout.
            mParentView.findViewById(R.id.programdetailsview_official_trailer_container)
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Hides the spinner over the trailer. It is called from the prepared, info and error
     * callbacks, which can fire after destroy, hence the null check.
     */
    private void dismissVideoLoading() {
        if (mParentView != null) {
            View loading = mParentView.findViewById(R.id.programdetailsview_official_trailer_play_loading);
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the spinner over the trailer. It is called when the user taps play and when the player
     * reports that buffering has started.
     */
    private void showVideoLoading() {
        if (mParentView != null) {
            View loading = mParentView.findViewById(R.id.programdetailsview_official_trailer_play_loading);
            if (loading != null) {
                loading.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setRelatedVideos(RelatedVideos relatedVideos) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout relatedVideosContainer = (LinearLayout) getView()
                .findViewById(R.id.programdetailsview_related_video_container);

        // An empty video list hides the container rather than leaving it with no entries.
        if (relatedVideos != null && !ListUtils.isEmpty(relatedVideos.getVideosList())) {
            addRelatedVideos(relatedVideos.getVideosList(), inflater, relatedVideosContainer);
            // The list size is passed on so the "more" button appears only when the result count
            // equals the number requested.
            addMoreButton(relatedVideos.getVideosList().size(), inflater, relatedVideosContainer);
        } else {
            relatedVideosContainer.setVisibility(View.GONE);
        }
    }

    private void addRelatedVideos(List<RelatedVideo> relatedVideos, LayoutInflater inflater,
            LinearLayout relatedVideosContainer) {

        mParentView.findViewById(R.id.programdetailsview_related_video_loading_view).
            setVisibility(View.GONE);

        for (final RelatedVideo relatedVideo : relatedVideos) {
            View relatedVideoEntry = inflater.inflate(R.layout.related_video_entry, null);

            // The title is white and the description grey. For a title "Clip" and description
            // "Desc", the text is "Clip\nDesc": white covers 0 to 4, and grey starts at 5, just
            // after the newline.
            String titleAndDesc = relatedVideo.getTitle() + "\n" + relatedVideo.getDescription();
            int titleLength = relatedVideo.getTitle().length();
            int totalLength = titleAndDesc.length();
            Resources res = getResources();
            SpannableString spannableContent =
                    new SpannableString(titleAndDesc);

            spannableContent.setSpan(
                    new ForegroundColorSpan(res.getColor(R.color.text_white)),
                    0,
                    titleLength,
                    0);

            spannableContent.setSpan(
                    new ForegroundColorSpan(res.getColor(R.color.text_grey2)),
                    titleLength + 1,
                    totalLength, 0);

            ((TextView) relatedVideoEntry.findViewById(R.id.related_video_title_and_description))
                    .setText(spannableContent);

            // Thumbnails are optional. An entry without one keeps the layout's default image.
            if (!TextUtils.isEmpty(relatedVideo.getThumbnailUrl())) {
                ImageView imageView = (ImageView) relatedVideoEntry
                        .findViewById(R.id.related_video_image);
                ((MacaronActivity) getActivity()).loadNonCachedImage(
                        relatedVideo.getThumbnailUrl(), ImageUtil
                                .getNoBlackBordersImageListener(imageView));
            }
            View separator = relatedVideoEntry.findViewById(R.id.related_video_separator);
            if (separator != null) {
                separator.setVisibility(View.VISIBLE);
            }
            relatedVideoEntry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are gated by UserInteraction with VIDEO_BUTTON_DELAY before the YouTube
                    // intent is sent.
                    if (UserInteraction.getInstance().isAllowedToReact(v, VIDEO_BUTTON_DELAY)) {
                        // The vnd.youtube scheme with the video id asks the YouTube app to open
                        // that video.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://"
                                + relatedVideo.getVideoId()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });
            relatedVideosContainer.addView(relatedVideoEntry);
        }
    }

    private void addMoreButton(int amountVideos, LayoutInflater inflater,
            LinearLayout relatedVideosContainer) {
        // The button only appears when the count equals the number requested in startLoaders.
        if (amountVideos == RelatedVideos.DEFAULT_DOWNLOAD_SIZE) {
            View videosButtonLayout = inflater.inflate(R.layout.related_video_button, null);
            Button moreVideosButton = (Button) videosButtonLayout
                    .findViewById(R.id.related_video_more_button);
            moreVideosButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens YouTube's own search for the stored query, addressed to the YouTube
                    // package.
                    Intent intent = new Intent(Intent.ACTION_SEARCH);
                    intent.setPackage("com.google.android.youtube");
                    intent.putExtra("query", mYouTubeSearchQuery);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            relatedVideosContainer.addView(videosButtonLayout);
            int orientation = getResources().getConfiguration().orientation;
            // Only tablets in landscape get an extra spacer of related_video_separator_space
            // height after the button.
            if (getResources().getBoolean(R.bool.is_tablet) &&
                    orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Space space = new Space(getActivity().getApplicationContext());
                int space_height = (int) getResources().getDimension(
                        R.dimen.related_video_separator_space);
                space.setLayoutParams(new ViewGroup.LayoutParams(0, space_height));
                relatedVideosContainer.addView(space);
            }
        }
    }

    private void setSoundtracks(Soundtracks soundtracks) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout soundtracksContainer = (LinearLayout) getView()
                .findViewById(R.id.programdetailsview_soundtracks_container);

        // When there are soundtracks, the first track is shown, and both the preview area and an
        // added "show all" button open SoundtracksActivity.
        if (soundtracks != null && !ListUtils.isEmpty(soundtracks.getSoundtracks())) {
            addSoundtracks(soundtracks);
            soundtracksContainer.setVisibility(View.VISIBLE);
            mParentView.findViewById(R.id.programdetailsview_soundtracks_item_container)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The preview area only receives the list-selector background once it
                            // is tapped, just before navigating.
                            mParentView.findViewById(R.id.programdetailsview_soundtracks_item_container)
                                  .setBackgroundResource(android.R.drawable.list_selector_background);

                            Intent intent = new Intent(v.getContext(), SoundtracksActivity.class);
                            intent.putExtra("URL_KEY", getSoundtracksUri());
                            ((MacaronActivity) getActivity()).setSameTopLevelActivityAsThis(intent);
                            startActivity(intent);
                        }
                    });
            addSoundtracksButton(inflater, soundtracksContainer);
        } else {
            soundtracksContainer.setVisibility(View.GONE);
        }
    }

    private void addSoundtracks(Soundtracks soundtracks) {

        // Only the first track is shown inline. The full list opens in SoundtracksActivity.
        Soundtrack firstTrack = soundtracks.tracks.get(0);

        ((TextView) mParentView
                .findViewById(R.id.programdetailsview_soundtracks_first_track_title))
                .setText(firstTrack.title);
        ((TextView) mParentView
                .findViewById(R.id.programdetailsview_soundtracks_first_track_artist))
                .setText(firstTrack.artist);

        Link imageLink = firstTrack.getImageLink();
        // An album image is only loaded when the first track has a non-empty image href.
        if (imageLink != null && !TextUtils.isEmpty(imageLink.href)) {
            ImageView imageView = (ImageView) mParentView
                    .findViewById(R.id.programdetailsview_soundtracks_first_track_album_image);
            ((MacaronActivity) getActivity()).loadCachedImage(imageLink.href,
                    ImageUtil.getNoDefaultsImageListener(imageView));
        }
    }

    private void addSoundtracksButton(LayoutInflater inflater, LinearLayout soundtracksContainer) {
        // Inflated without a parent and appended to the end of the soundtrack container, after the
        // first-track preview.
        View soundtracksButtonLayout = inflater.inflate(R.layout.soundtracks_button, null);
        Button soundtracksButton = (Button) soundtracksButtonLayout
                .findViewById(R.id.soundtracks_show_all_button);
        soundtracksButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SoundtracksActivity.class);
                intent.putExtra("URL_KEY", getSoundtracksUri());
                ((MacaronActivity) getActivity()).setSameTopLevelActivityAsThis(intent);
                startActivity(intent);
            }
        });
        soundtracksContainer.addView(soundtracksButtonLayout);
    }

    /**
     * Returns null when the details carry no soundtrack link, and startLoaders then skips the
     * soundtrack download.
     */
    private String getSoundtracksUri() {

        String retVal = null;
        Link link = mDetailsData.getSoundtrackLink();
        if (link != null) {
            retVal = link.href;
        }
        return retVal;
    }

    private void setShareLink(Link shareLink) {
        // The options menu is only requested when there is a share link and some app can take a
        // share intent, so onCreateOptionsMenu runs only in that case.
        if (shareLink != null && Util.checkIfShareIntentSupported(getActivity())) {
            mShareUrl = shareLink.href;
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share item is made visible and its provider receives an intent built from mShareUrl.
        MenuItem shareItem = menu.findItem(R.id.menu_item_share);
        if (shareItem != null) {
            shareItem.setVisible(true);

            mShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
            mShareActionProvider.setShareIntent(getShareIntent());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Plain-text ACTION_SEND with the share URL as its text.
     */
    private Intent getShareIntent() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, mShareUrl);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return shareIntent;
    }

    private void setTvProgramImage(Link imageLink) {
        if ((imageLink != null) && (imageLink.href != null)) {

            // Recognised items also update the stored image link in their own history entry.
            String gnId = getGnId();
            // For a recognised item, the image URL is also written into its history entry under
            // object_image_link.
            if (!TextUtils.isEmpty(gnId)) {
                AcrApplication.getHistoryManager()
                        .updateTrackedObject(gnId,
                                "object_image_link", imageLink.href,
                                null);
            }

            final ImageView portraitImage =
                    (ImageView) mParentView.findViewById(R.id.programdetailsview_image_portrait);
            final ImageView tvprogramImageViewWide =
                    (ImageView) mParentView.findViewById(R.id.programdetailsview_image_wide);
            final ImageView wideImageShader =
                    (ImageView) mParentView.findViewById(R.id.programdetailsview_backdrop_shader);

            // Tablet flag and orientation are captured before the request, so the response handler
            // lays the image out for the configuration in which it was requested.
            final boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
            final int orientation =
                    getResources().getConfiguration().orientation;

            ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                    if ((mParentView != null) && isAdded()) {
                        if (response.getBitmap() != null) {
                            final Bitmap bitmap = response.getBitmap();

                            mParentView.findViewById(R.id.programdetailsview_image_container)
                                    .setVisibility(View.VISIBLE);
                            // A portrait image (taller than wide) is shown in the portrait view,
                            // and a 4:3 crop of it fills the wide backdrop behind the shader.
                            if ((bitmap.getWidth() < bitmap.getHeight()) && (portraitImage != null)) {
                                portraitImage.setImageBitmap(bitmap);
                                UIUtil.fadeInView(portraitImage, mAnimationTime);

                                int imageWidth = 0;
                                // Only tablets in landscape measure the wide view. Elsewhere the
                                // width is 0, and the screen width is read below instead.
                                if (isTablet && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    imageWidth = tvprogramImageViewWide.getWidth();
                                }
                                Bitmap landscapeBitmap = ImageUtil.resizeImageToFitWidthScaleHeight(
                                        getActivity(), bitmap, ImageUtil.ASPECT_RATIO_4_3,
                                        ImageUtil.ASPECT_RATIO_4_3, imageWidth);
                                tvprogramImageViewWide.setImageBitmap(landscapeBitmap);
                                wideImageShader.setVisibility(View.VISIBLE);

                                if (imageWidth == 0) {
                                    WindowManager wm = (WindowManager) getActivity()
                                            .getSystemService(Context.WINDOW_SERVICE);
                                    Display display = wm.getDefaultDisplay();
                                    Point size = new Point();
                                    display.getSize(size);
                                    imageWidth = size.x;
                                }

                                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) portraitImage
                                        .getLayoutParams();
                                int wideImageHeight;
                                // Tablet portrait uses 16:9 for the backdrop and 9:16 for the
                                // poster. Example: width 1600 gives 900, minus 20+20 margins gives
                                // 860, and the poster width is 483. Other cases use 4:3: width
                                // 1080 gives 810, minus 40 gives 770, and the width is 577.
                                if (isTablet && orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    wideImageHeight = (int) (imageWidth * 9 / 16.0F);
                                    wideImageHeight -= layoutParams.topMargin
                                            + layoutParams.bottomMargin;
                                    layoutParams.width = (int) (wideImageHeight * 9 / 16.0F);
                                } else {
                                    wideImageHeight = (int) (imageWidth * 3 / 4.0F);
                                    wideImageHeight -= layoutParams.topMargin
                                            + layoutParams.bottomMargin;
                                    layoutParams.width = (int) (wideImageHeight * 3 / 4.0F);
                                }
                                layoutParams.height = wideImageHeight;
                                portraitImage.setLayoutParams(layoutParams);
                            } else {
                                // hide wide shader in landscape and portrait
                                // wide image
                                wideImageShader.setVisibility(View.GONE);

                                int imageWidth = 0;
                                Bitmap scaledImage;

                                // The phone path passes width 0 to the resize helper. Tablets size
                                // the image to the wide view.
                                if (getResources().getBoolean(R.bool.is_tablet)) {
                                    scaledImage = scaleForTablet(tvprogramImageViewWide,
                                            orientation, bitmap);
                                } else {
                                    scaledImage = ImageUtil.resizeImageToFitWidthScaleHeight(
                                            getActivity(),
                                            bitmap,
                                            imageWidth);
                                }

                                tvprogramImageViewWide.setImageBitmap(scaledImage);
                            }
                            UIUtil.fadeInView(tvprogramImageViewWide, mAnimationTime);

                        } else {
                            mParentView.findViewById(R.id.programdetailsview_image_container)
                                    .setVisibility(View.GONE);
                        }
                    }
                }

                // Landscape fits the view's width. In portrait the container's height is set to
                // the bitmap's aspect at the view width: a 400×300 image in an 800-pixel view
                // gives factor 2 and height 600.
                private Bitmap scaleForTablet(ImageView tvprogramImageViewWide, int orientation,
                        Bitmap bitmap) {
                    Bitmap scaledImage;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                        int imageWidth = tvprogramImageViewWide.getWidth();
                        scaledImage = ImageUtil.resizeImageToFitWidthScaleHeight(getActivity(),
                                bitmap, imageWidth);
                    } else {
                        final int width = tvprogramImageViewWide.getWidth();
                        final int bitmapWidth = bitmap.getWidth();
                        final int bitmapHeight = bitmap.getHeight();
                        float scaleFactor = width / (float) bitmapWidth;
                        final int height = (int) (bitmapHeight * scaleFactor);

                        ViewGroup.LayoutParams params = mParentView.findViewById(
                                R.id.programdetailsview_image_container).getLayoutParams();
                        params.height = height;
                        mParentView.findViewById(R.id.programdetailsview_image_container)
                                .setLayoutParams(params);
                        scaledImage = ImageUtil.resizeImageToFitWidthScaleHeight(getActivity(),
                                bitmap, 0);
                    }
                    return scaledImage;
                }

                // A failed download hides the image container instead of leaving an empty area.
                @Override
                public void onErrorResponse(VolleyError error) {
                    mParentView.findViewById(R.id.programdetailsview_image_container).
                        setVisibility(View.GONE);
                }
            };

            ((MacaronActivity) getActivity()).loadNonCachedImage(imageLink.href, imageListener);
        } else {
            mParentView.findViewById(R.id.programdetailsview_image_container).
                setVisibility(View.GONE);
        }

    }

    private void setChannelLogoImage(FullTvProgram tvProgram) {
        // The logo is shown when there is no program data, the program lists no countries, or none
        // of its countries appear in noLogoCountries. For example, ["SE"] against noLogoCountries
        // ["JP"] is disjoint, so the logo is shown.
        if (tvProgram == null
                || ListUtils.isEmpty(tvProgram.countryCodes)
                || Collections.disjoint(tvProgram.countryCodes, Config.noLogoCountries)) {

            String imageLink = mBundle.getString("CHANNEL_IMAGE_LINK");

            if (!TextUtils.isEmpty(imageLink)) {
                ImageView channelLogo = (ImageView) mParentView
                        .findViewById(R.id.programdetailsview_channel_logo);
                ((MacaronActivity) getActivity()).loadCachedImage(imageLink,
                        ImageUtil.getFadeInImageListener(channelLogo, mAnimationTime));
            }
        }
    }

    private void setImageCopyrightText(Link imageLink) {
        if (imageLink != null) {
            UIUtil.setTextAndFadeInIfNotBlank(mParentView,
                    R.id.programdetailsview_copyright_text,
                    imageLink.copyright, mAnimationTime,
                    View.GONE);
        }
    }

    private String buildAiringAndGenresString(DetailsData detailsData) {
        StringBuilder sb = new StringBuilder();
        long programStarts = mBundle.getLong("AIRING_START");
        long programEnds = mBundle.getLong("AIRING_END");
        // The time part is only added when both the start and end are known, which means both are
        // non-zero seconds.
        if (programStarts != 0 && programEnds != 0) {
            sb.append(buildTimeString(programStarts, programEnds,
                    getActivity().getApplicationContext()));
            sb.append(" | ");
        }

        String countryCode = Settings.getUserCountryCode(getActivity());

        // Mirrors the startLoaders rule: for a recognised item in a noNextOnChannelCountries
        // country, the channel name is left out.
        if ((getGnId() == null || !Config.noNextOnChannelCountries.contains(countryCode))
                && !TextUtils.isEmpty(mBundle.getString("AIRING_CHANNEL"))) {

            sb.append(mBundle.getString("AIRING_CHANNEL"));
            sb.append(" | ");
        }

        // Genres are joined with " | ". For example, ["Drama", "Comedy"] gives "Drama | Comedy".
        if (detailsData.genres != null) {
            final int numberOfGenres = detailsData.genres.size();
            for (int i = 0; i < numberOfGenres; ++i) {
                sb.append(detailsData.genres.get(i));
                if (i + 1 < numberOfGenres) {
                    sb.append(" | ");
                }
            }
        }

        return sb.toString();
    }

    /**
     * Airing times are stored in epoch seconds, and the utility takes milliseconds.
     */
    private String buildTimeString(long programStarts, long programEnds, Context context) {
        return Util.getAiringText(programStarts * 1000, programEnds * 1000, context);
    }

    private String buildYearAndSeasonString(DetailsData detailsData) {

        StringBuilder sb = new StringBuilder();
        boolean divider = false;
        // The separator is only added when a year came first. Example: year "2014", season 2 and
        // episode 5 give "2014 | " followed by the formatted season and episode strings.
        if (!TextUtils.isEmpty(detailsData.year)) {
            sb.append(detailsData.year);
            divider = true;
        }

        if (detailsData.productionType != null) {
            if (divider) {
                sb.append(" | ");
            }
            // A season number of 0 means no season, so the production type text is shown instead.
            // An episode is only added when a season is shown.
            if (detailsData.seasonNumber != 0) {
                sb.append(String.format(getString(R.string.season_nbr), detailsData.seasonNumber));
                if (detailsData.episodeNumber != 0) {
                    sb.append(" | ");
                    sb.append(
                            String.format(getString(R.string.episode_nbr), detailsData.episodeNumber)
                            );
                }
            } else {
                sb.append(detailsData.productionType);
            }
        }
        return sb.toString();
    }

    @Override
    protected LoaderFactory<DetailsData> createLoaderFactory() {
        // Wraps DetailsData.fetch in a Future for GenericFutureLoader. The arguments bundle
        // supplies the URL and content type.
        return new LoaderFactory<DetailsData>() {

            @Override
            public Loader<DetailsData> newInstance(final Context context, final Bundle bundle) {
                Future<DetailsData> detailsFuture = new Future<DetailsData>() {

                    DetailsData data = null;

                    @Override
                    public boolean cancel(boolean mayInterruptIfRunning) {
                        return false;
                    }

                    @Override
                    public DetailsData get() throws InterruptedException, ExecutionException {
                        // The first get() performs the fetch and later calls reuse the cached
                        // result. A null result is not cached, so the next get() fetches again.
                        if (data == null) {
                            data = DetailsData.fetch(bundle.getString("URL_KEY"),
                                    bundle.getString("URL_CONTENT_TYPE_KEY"));
                        }
                        return data;
                    }

                    // The timeout is not applied; this simply runs the same fetch as get().
                    @Override
                    public DetailsData get(long timeout, TimeUnit unit) throws InterruptedException,
                    ExecutionException, TimeoutException {
                        return get();
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    // Reports done only once a non-null result has been cached.
                    @Override
                    public boolean isDone() {
                        return data != null;
                    }
                };

                GenericFutureLoader<DetailsData> loader =
                        new GenericFutureLoader<DetailsData>(context, detailsFuture);
                return loader;
            }
        };
    }

    /**
     * Sets the text for a view or sets it to gone if the text is empty.
     * Colors prefix in text with given color
     * 
     * @param viewId
     *            - id of view where text should be set
     * @param colorId
     *            - color that prefix should be
     * @param prefix
     *            - prefix of text
     * @param text
     *            - text that should be set
     */
    private void setTextFadeInAndColorPrefix(int viewId, int colorId, String prefix, String text) {
        // colorId is used directly as a colour value, so callers pass a resolved colour from
        // getColor, not a resource id.
        TextView textView = (TextView) getView().findViewById(viewId);
        if (!TextUtils.isEmpty(text) && prefix != null && textView != null) {
            // BufferType.SPANNABLE makes getText() return a Spannable, which the cast on the next
            // line relies on.
            textView.setText(prefix.concat(text), TextView.BufferType.SPANNABLE);
            Spannable spannableText = (Spannable) textView.getText();
            spannableText.setSpan(
                    (new ForegroundColorSpan(colorId)), 0,
                    prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The playing flag is always saved. The position is only saved when non-zero, which
        // onActivityCreated reads back as 0 if missing.
        outState.putBoolean(VIDEO_STATE_PLAYING, mWasVideoPlaying);
        if (mVideoPosition != 0) {
            outState.putInt(VIDEO_POSITION_KEY, mVideoPosition);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void destroy() {
        // Clears the view references that async callbacks check, and tears down the phone
        // ComingUpView if there is one.
        mParentView = null;
        mOfficialTrailerVideoView = null;
        if (mComingUpView != null) {
            mComingUpView.destroy();
        }
    }

    @Override
    public void onTvClicked(OnTvEntry onTvEntry, int position) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), ProgramDetailsActivity.class);
            Link fullLink = onTvEntry.getFullLink();
            // Remembering the tapped index lets ComingUpView receive it on its next refresh.
            mPosition = position;

            intent.putExtra("URL_KEY", fullLink.href);
            intent.putExtra("URL_CONTENT_TYPE_KEY", fullLink.type);
            intent.putExtra("CHANNEL_IMAGE_LINK", mBundle.getString("CHANNEL_IMAGE_LINK"));

            intent.putExtra("AIRING_START", onTvEntry.start);
            intent.putExtra("AIRING_END", onTvEntry.end);
            intent.putExtra("AIRING_CHANNEL", mBundle.getString("AIRING_CHANNEL"));
            intent.putExtra("AIRING_CHANNEL_ID", mBundle.getString("AIRING_CHANNEL_ID"));
            intent.putExtra("AIRING_CHANNEL_LINK", mBundle.getString("AIRING_CHANNEL_LINK"));
            // Entries opened from the phone list always open under the TV guide drawer section.
            intent.putExtra("top_level_activity_id",
                    DrawerItem.DrawerId.DRAWER_TVGUIDE);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Show button for go to teleport from a historic item. Will not trigger anything if
     * teleportId is null or empty.
     * 
     * @param teleportId
     */
    protected void displayInteractiveContentForHistoryItem(String teleportId) {
        // The visibility check below means the layout and listener are set up only the first time.
        // Later calls while it is visible change nothing.
        if (!TextUtils.isEmpty(teleportId)) {
            View interactiveLayout = mParentView.findViewById(R.id.interactive_layout_details);

            if (interactiveLayout != null && interactiveLayout.getVisibility() != View.VISIBLE) {
                interactiveLayout.setVisibility(View.VISIBLE);

                Button interactiveButton = (Button) interactiveLayout
                        .findViewById(R.id.interactive_content_button_details);

                if (interactiveButton != null) {
                    interactiveButton.setOnClickListener(new OnClickListener() {
                        /*
                         * (non-Javadoc)
                         * @see android.view.View.OnClickListener#onClick(android.view.View)
                         */
                        @Override
                        public void onClick(View v) {
                            // The click replays the historical airing with every script shown at
                            // once. It reads the static mHistoricalTeleportId at click time, not
                            // the teleportId argument.
                            TeleportAgent.setScriptShowTiming(ScriptShowTiming.SHOW_ALL_NOW);
                            TeleportAgent
                                    .showAiring(mHistoricalTeleportId, 0, "0", false);
                            Intent intent = new Intent(getActivity(), TeleportActivity.class);
                            getActivity().startActivity(intent);
                        }

                    });
                }
            }
        }

    }

    /**
     * Sets the interactive programdetails view visible if the self link contains the Teleport gnid.
     * If it is already visible nothing will happen.
     * 
     * @param gnid
     */
    protected void displayInteractiveContent(String gnid) {
        Link selfLink = null;

        if (mDetailsData != null) {
            selfLink = mDetailsData.getSelfLink();
        }

        // Shows the live interactive button only when the details' self link contains the Teleport
        // gnid as a substring.
        if (selfLink != null && !TextUtils.isEmpty(selfLink.href)
                && !TextUtils.isEmpty(gnid)
                && selfLink.href.contains(gnid)) {

            View interactiveLayout = mParentView.findViewById(R.id.interactive_layout_details);

            if (interactiveLayout != null && interactiveLayout.getVisibility() != View.VISIBLE) {
                interactiveLayout.setVisibility(View.VISIBLE);

                Button interactiveButton = (Button) interactiveLayout
                        .findViewById(R.id.interactive_content_button_details);

                if (interactiveButton != null) {
                    interactiveButton.setOnClickListener(new OnClickListener() {
                        /*
                         * (non-Javadoc)
                         * @see android.view.View.OnClickListener#onClick(android.view.View)
                         */
                        @Override
                        public void onClick(View v) {
                            // Live mode shows older scripts first, then new ones as they arrive,
                            // before opening TeleportActivity.
                            TeleportAgent.setScriptShowTiming(ScriptShowTiming.SHOW_OLD_NOW_THEN_NEW);
                            Intent intent = new Intent(getActivity(), TeleportActivity.class);
                            getActivity().startActivity(intent);
                        }

                    });
                }
            }
        }
    }

    /**
     * Hides the interactive view if it is showing
     */
    protected void hideInteractiveContent() {
        if (mParentView != null) {
            View interactiveLayout = mParentView.findViewById(R.id.interactive_layout_details);

            if (interactiveLayout != null && interactiveLayout.getVisibility() == View.VISIBLE) {
                // INVISIBLE keeps the layout's space reserved. Only a layout that is currently
                // visible is changed.
                interactiveLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    
    /**
     * Hides the media controller if it is showing
     */
    public void hideMediaController() { 
        // Public so the host can hide the trailer controls, for example when the pager changes
        // page.
        if (mMediaController != null && mMediaController.isShowing()) {
            mMediaController.hide();              
        }       
    }

    public void pauseVideoPlayback() {
        // Public so the host can stop inline playback. It has no effect until a trailer view
        // exists.
        if (mOfficialTrailerVideoView != null) {
            mOfficialTrailerVideoView.pause();
        }
    }

    /**
     * Treats any scroll gesture over the page as a reason to hide the trailer controls. The event
     * is still passed to the default handling.
     */
    private class AScrollDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            hideMediaController();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
