/*
 * Shows a list of recent tweets that match the Twitter tags of a channel and of a trending item,
 * with buttons to reload and to compose a tweet in an installed Twitter app. On activity creation
 * the fragment reads its content type, trending URL and channel URL from saved state or arguments
 * and starts TweetLoader. The loader downloads the channel and trending data, joins their tags
 * into one OR search, authenticates with application-only OAuth2 and converts each returned status
 * into a Tweet. The result reaches onLoadFinished in a TweetLoaderInfo, which fills TweetsAdapter
 * and keeps the tags and channel for launchTwitterClient. The reload button is disabled while a
 * load runs, and the okToClick flag lets one tweet click open an external view until the fragment
 * resumes.
 */
package com.velnenor.acr.programdetails;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.AsyncTaskLoader;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.models.Channel;
import com.velnenor.acr.models.Trending;
import com.velnenor.acr.models.Tweet;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.ImageUtil;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.UIUtil;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.URLEntity;
import twitter4j.User;
import twitter4j.conf.ConfigurationBuilder;

/**
 * A fragment that displays related tweets for Hash Tags related to the current program
 * along with a button to launch the Twitter client.
 */
public class TwitterFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<TwitterFragment.TweetLoaderInfo> {

    /**
     * Single loader id, so restartLoader replaces any running or finished tweet load instead of
     * starting a second one.
     */
    private static final int TWEET_LOADER_ID = 0;

    /**
     * MIME type of the share intent; getTwitterComponentName queries with the same type, so the
     * chosen component accepts it.
     */
    private static final String TWEET_CONTENT_TYPE = "text/plain";
    /**
     * Matched with startsWith, so any installed package whose name begins with this prefix counts
     * as the Twitter client.
     */
    private static final String TWITTER_APP_PACKAGE = "com.twitter";
    /**
     * Deep link to a status in the Twitter app; the tweet id is appended directly.
     */
    private static final String TWITTER_VIEW_TWEET_URL = "twitter://status?status_id=";
    /**
     * Web URL used when no activity handles the deep link; the tweet id is appended directly.
     */
    private static final String BROWSER_VIEW_TWEET_URL = "https://twitter.com/intent/tweet?in_reply_to=";

    /**
     * Last loader result, or null before the first load or when the load found nothing;
     * launchTwitterClient reads its channel tags.
     */
    private TweetLoaderInfo mLoaderInfo;
    private TweetsAdapter mProgramTweetsAdapter = null;
    private String mContentType;
    private String mTrendingUrl;
    private String mChannelUrl = "";
    /**
     * Search string from the last non-empty load, reused as hashtags in the composed tweet.
     */
    private String mHashTags;
    /**
     * Cleared by a tweet click and set again in onResume, so repeated taps before the opened view
     * takes over launch only one activity.
     */
    private boolean okToClick = true;

    /**
     * Stores the three values under the keys that onSaveInstanceState and onActivityCreated read;
     * an empty or null channelUrl makes the loader skip the channel download.
     */
    public static TwitterFragment newInstance(String dataContentType, String url, String channelUrl) {
        TwitterFragment f = new TwitterFragment();
        Bundle args = new Bundle();
        args.putString("URL_CONTENT_TYPE_KEY", dataContentType);
        args.putString("URL_KEY", url);
        args.putString("CHANNEL_IMAGE_LINK", channelUrl);
        f.setArguments(args);
        return f;
    }

    /**
     * Copies the values from the arguments, not from the fields, so the saved state matches what
     * newInstance was given.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("URL_CONTENT_TYPE_KEY", getArguments()
                .getString("URL_CONTENT_TYPE_KEY"));
        outState.putString("URL_KEY", getArguments()
                .getString("URL_KEY"));
        outState.putString("CHANNEL_IMAGE_LINK", getArguments()
                .getString("CHANNEL_IMAGE_LINK"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state takes priority over the arguments; both use the same keys.
        if (savedInstanceState != null) {
            mContentType = savedInstanceState.getString("URL_CONTENT_TYPE_KEY");
            mTrendingUrl = savedInstanceState.getString("URL_KEY");
            mChannelUrl = savedInstanceState.getString("CHANNEL_IMAGE_LINK");
        } else {
            mContentType = getArguments().getString("URL_CONTENT_TYPE_KEY");
            mTrendingUrl = getArguments().getString("URL_KEY");
            mChannelUrl = getArguments().getString("CHANNEL_IMAGE_LINK");
        }
        // The cast requires the host activity to be a MacaronActivity, which the adapter uses for
        // resources and cached image loading.
        mProgramTweetsAdapter = new TweetsAdapter((MacaronActivity) getActivity());

        // Add a header space so the content is displayed as not to be covered by the action bar
        Context context = getActivity();
        // ListView on older platform versions throws if a header is added after an adapter is set,
        // so the spacer header comes before setListAdapter.
        int topMargin = context.getResources().getDimensionPixelSize(R.dimen.tweet_image_margin_top);
        getListView().addHeaderView(UIUtil.createSpaceForActionBar(context, topMargin));
        getListView().setHeaderDividersEnabled(false);

        setListAdapter(mProgramTweetsAdapter);
        // Rows are non-selectable through TweetsAdapter.isEnabled, so the row's own click listener
        // handles taps instead of list item clicks.
        getListView().setItemsCanFocus(true);

        // Reload stays disabled until onLoadFinished enables it again.
        setUiReLoading(true);

        // The compose button stays hidden when no Twitter component accepts a text/plain send, and
        // starts disabled until the first load delivers hashtags.
        if (hasTwitterClient(getActivity())) {
            ImageButton tweetButton = (ImageButton) getView().findViewById(R.id.tweets_tweet_btn);
            tweetButton.setVisibility(View.VISIBLE);
            tweetButton.setEnabled(false);

            tweetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchTwitterClient();
                }
            });
        }

        ImageButton reloadButton = (ImageButton) getView().findViewById(R.id.tweets_reload_btn);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadTweets();
            }
        });

        // restartLoader discards any loader kept across a configuration change, so every activity
        // creation runs a fresh search.
        getLoaderManager().restartLoader(TWEET_LOADER_ID, null,
                this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tweets, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms tweet clicks when the user returns after an external view was opened.
        okToClick = true;
    }

    @Override
    public Loader<TweetLoaderInfo> onCreateLoader(int id, Bundle args) {
        // Reads the current fields, so onActivityCreated must set them before the loader is
        // started.
        return new TweetLoader(getActivity(), mChannelUrl, mTrendingUrl, mContentType);
    }

    /**
     * Runs on the main thread with the loader's result, which is null when there were no tags or
     * the search threw TwitterException.
     */
    @Override
    public void onLoadFinished(Loader<TweetLoaderInfo> loader, TweetLoaderInfo tweetLoaderInfo) {
        // Hide progressbar and text
        getView().findViewById(R.id.tweets_progressbar).setVisibility(View.GONE);
        getView().findViewById(R.id.tweets_loading_text).setVisibility(View.GONE);
        // The compose button is enabled whether or not it is visible; it is only shown when a
        // client was found.
        getView().findViewById(R.id.tweets_tweet_btn).setEnabled(true);
        setUiReLoading(false);

        mLoaderInfo = tweetLoaderInfo;
        // A null result and an empty list both take the else branch, which clears the rows and
        // shows the no-tweets text.
        if (tweetLoaderInfo != null && !ListUtils.isEmpty(tweetLoaderInfo.mTweets)) {
            mHashTags = mLoaderInfo.mHashTags;
            if (tweetLoaderInfo.mTweets.size() > 0) {
                // Rows are replaced only when the adapter is empty or the first new tweet is not
                // equal to the current first row; otherwise the old rows stay and are just
                // redrawn. For example, a reload whose newest tweet equals the current first row
                // keeps the old list even if later tweets differ.
                if (mProgramTweetsAdapter.getCount() == 0) {
                    mProgramTweetsAdapter.addAll(tweetLoaderInfo.mTweets);
                } else if (!tweetLoaderInfo.mTweets.get(0).equals(mProgramTweetsAdapter.getItem(0))) {
                    mProgramTweetsAdapter.clear();
                    mProgramTweetsAdapter.addAll(tweetLoaderInfo.mTweets);
                } else {
                    mProgramTweetsAdapter.notifyDataSetChanged();
                }
            }
        } else {
            mProgramTweetsAdapter.clear();
            getView().findViewById(R.id.tweets_no_tweets_text).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<TweetLoaderInfo> loader) {
        // Drops rows built from the old loader's data when the loader is reset.
        mProgramTweetsAdapter.clear();
    }

    /**
     * Same restart as on creation; reload is disabled again until the new result arrives.
     */
    private void reloadTweets() {
        setUiReLoading(true);
        getLoaderManager().restartLoader(TWEET_LOADER_ID, null, this);
    }

    /**
     * Builds an ACTION_SEND aimed directly at the found Twitter component, with text made of the
     * program title, a share link, the search hashtags and the channel's own tags.
     */
    private void launchTwitterClient() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(TWEET_CONTENT_TYPE);
        shareIntent.setComponent(getTwitterComponentName(getActivity().getApplicationContext()));
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        StringBuilder tweet = new StringBuilder();
        // The cast requires the host to be a ProgramDetailsActivity; with no details data the
        // intent is sent without text.
        DetailsData detailsData = ((ProgramDetailsActivity) getActivity()).getDetailsData();
        if (detailsData != null) {
            // For a title "News" and a share link href "h" the text starts "News <via string> h "
            // before the tags are added.
            tweet.append(detailsData.title).append(' ').append(getString(R.string.via_trackid))
                    .append(' ');
            Link shareLink = detailsData.getLinkWithRel("share");
            if (shareLink != null) {
                tweet.append(shareLink.href);
            }
            tweet.append(' ');

            // mHashTags is the loader's search string, so it holds the tags joined with " OR ".
            if (mHashTags != null && !mHashTags.isEmpty()) {
                tweet.append(mHashTags);
            }

            // Channel tags are appended separated by spaces, only when a load delivered a channel
            // with a tag list.
            if (mLoaderInfo != null && mLoaderInfo.mChannel != null && mLoaderInfo.mChannel.twitterTags != null) {
                for (String channelHashtag : mLoaderInfo.mChannel.twitterTags) {
                    tweet.append(' ').append(channelHashtag);
                }
            }

            shareIntent.putExtra(Intent.EXTRA_TEXT, tweet.toString());
        }
        getActivity().startActivityForResult(shareIntent, 0);
    }

    private static boolean hasTwitterClient(Context context) {
        // Uses the same lookup as the share intent, so the button is shown only when
        // launchTwitterClient has a component to target.
        return getTwitterComponentName(context) != null;
    }

    private static ComponentName getTwitterComponentName(Context context) {
        Intent tryOutTwitter = new Intent(Intent.ACTION_SEND);
        tryOutTwitter.setType(TWEET_CONTENT_TYPE);

        PackageManager manager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the list to activities that take implicit intents with the
        // default category.
        List<ResolveInfo> list = manager.queryIntentActivities(
                tryOutTwitter,
                PackageManager.MATCH_DEFAULT_ONLY
        );
        for (ResolveInfo currentInfo : list) {
            // The first match in the package manager's order wins; null is returned when none
            // matches.
            if (currentInfo.activityInfo.packageName.startsWith(TWITTER_APP_PACKAGE)) {
                ComponentName componentName = new ComponentName(
                        currentInfo.activityInfo.packageName,
                        currentInfo.activityInfo.name);
                return componentName;
            }
        }
        return null;
    }

    /**
     * Only the reload button is toggled; the progress bar and loading text are hidden separately
     * in onLoadFinished.
     */
    private void setUiReLoading(boolean isReloading) {
        getView().findViewById(R.id.tweets_reload_btn).setEnabled(!isReloading);
    }

    // Holds the views of a single tweet row.
    private static class TweetViewHolder {
        /**
         * Position last bound to this row, read by the click listener, since the same view is
         * recycled for other positions.
         */
        private int mPosition = 0;
        private TextView mUserView;
        private TextView mTimeView;
        private TextView mTextView;
        private ImageView mImageView;

        TweetViewHolder(View view) {
            mUserView = (TextView) view.findViewById(R.id.tweet_user);
            mTimeView = (TextView) view.findViewById(R.id.tweet_time);
            mTextView = (TextView) view.findViewById(R.id.tweet_text);
            mImageView = (ImageView) view.findViewById(R.id.tweet_image);
        }
    }

    /**
     * Binds Tweet objects into rows of the tweet layout, reusing views through TweetViewHolder and
     * loading profile pictures through the activity's image cache.
     */
    private class TweetsAdapter extends ArrayAdapter<Tweet> {
        MacaronActivity mActivity;

        public TweetsAdapter(MacaronActivity activity) {
            super(activity, R.layout.tweet, R.id.tweet_text);
            mActivity = activity;
        }

        /**
         * Returning false for every position makes rows non-selectable; clicks go to the listener
         * set in getView.
         */
        @Override
        public boolean isEnabled(int position) {
            // Disable list item selection
            return false;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new view gets its holder as tag; recycled views already carry one, which the cast
            // below relies on.
            if (view == null) {
                view = View.inflate(getContext(), R.layout.tweet, null);
                TweetViewHolder holder = new TweetViewHolder(view);
                view.setTag(holder);
            }

            TweetViewHolder viewHolder = (TweetViewHolder) view.getTag();
            viewHolder.mPosition = position;

            Tweet tweet = getItem(position);
            // The header is the display name, a space, then the user text; the space is why the
            // grey span starts one past the name.
            String usernameAndUser = tweet.from_user_name + " " + tweet.getUser();
            int usernameLength = tweet.from_user_name.length();
            Resources res = mActivity.getResources();

            // For name "Ann" and user text "ann" the string is "Ann ann": characters 0 to 3 are
            // bold white and 4 to 7 are grey.
            final SpannableString spannableContent = new SpannableString(usernameAndUser);
            spannableContent.setSpan(
                    new ForegroundColorSpan(res.getColor(R.color.text_white)), 0, usernameLength, 0);
            spannableContent.setSpan(new StyleSpan(Typeface.BOLD), 0, usernameLength, 0);
            spannableContent.setSpan(
                    new ForegroundColorSpan(res.getColor(R.color.text_grey2)), usernameLength + 1,
                    usernameAndUser.length(),
                    0);

            viewHolder.mUserView.setText(spannableContent);
            viewHolder.mTimeView.setText(tweet.getTweetTime(getContext()));
            viewHolder.mTextView.setText(tweet.text);

            // Clears the picture a recycled row may still show before the new one loads; rows
            // without a URL stay empty.
            viewHolder.mImageView.setImageDrawable(null);
            if (!TextUtils.isEmpty(tweet.profile_image_url)) {
                mActivity.loadCachedImage(tweet.profile_image_url,
                        ImageUtil.getNoDefaultsImageListener(viewHolder.mImageView));
            }

            // A new listener is attached on every bind; it reads the position from the holder tag
            // at click time rather than capturing it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TweetViewHolder viewHolder = (TweetViewHolder) v.getTag();
                    if (viewHolder != null && okToClick) {
                        // Blocks further clicks until onResume re-arms them, even when no tweet is
                        // found at that position.
                        okToClick = false;
                        Tweet tweet = TweetsAdapter.this.getItem(viewHolder.mPosition);
                        if (tweet != null) {
                            // Open the tweet in Twitter application.
                            // If this is not possible, open the tweet in the browser
                            try {
                                // The deep link is tried first; if no activity handles it,
                                // startActivity throws ActivityNotFoundException and the web URL
                                // is opened instead.
                                String link = TWITTER_VIEW_TWEET_URL + tweet.id;
                                Intent tweet_in_native_app = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(link));
                                tweet_in_native_app.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(tweet_in_native_app);
                            } catch (ActivityNotFoundException e) {
                                // Open tweet in browser
                                String link = BROWSER_VIEW_TWEET_URL + tweet.id;
                                Intent tweet_in_browser = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(link));
                                tweet_in_browser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(tweet_in_browser);
                            }
                        }
                    }
                }
            });

            return view;
        }
    }

    // Loads tweets for the program based on the related hash-tags.
    private static class TweetLoader extends AsyncTaskLoader<TweetLoaderInfo> {
        /**
         * Values passed at creation; as a static class the loader keeps no reference to the
         * fragment, only the context given to AsyncTaskLoader.
         */
        private String mChannelUrl;
        private String mTrendingUrl;
        private String mContentType;

        public TweetLoader(Context context, String channelUrl, String trendingUrl,
                String contentType) {
            super(context);
            mChannelUrl = channelUrl;
            mTrendingUrl = trendingUrl;
            mContentType = contentType;
        }

        /**
         * Runs off the main thread and blocks on network calls; returns null when there are no
         * tags to search or a Twitter call throws TwitterException.
         */
        @Override
        public TweetLoaderInfo loadInBackground() {
            final String consumerKey = TwitterAccountSettings.CONSUMER_ID;
            final String consumerSecret = TwitterAccountSettings.CONSUMER_SECRET;
            try {

                // Channel tags come first, then trending tags, all joined with " OR " into one
                // search query.
                StringBuilder hashTags = new StringBuilder();
                Channel channel = null;
                if (mChannelUrl != null && !mChannelUrl.isEmpty()) {
                    VolleyDownloader<Channel> helper = new VolleyDownloader<Channel>();
                    channel = helper.getObjectAndBlock(mChannelUrl, Channel.class);
                    if (channel != null && channel.twitterTags != null) {
                        // For channel tags "#a" and "#b" this yields "#a OR #b".
                        for (int i = 0; i < channel.twitterTags.size(); i++) {
                            if (i > 0) {
                                hashTags.append(" OR ");
                            }
                            hashTags.append(channel.twitterTags.get(i));
                        }
                    }
                }

                if (mTrendingUrl != null && !mTrendingUrl.isEmpty()) {
                    Trending trending = Trending.getTrending(mContentType, mTrendingUrl);
                    if (trending != null && trending.twitterTags != null) {
                        for (int i = 0; i < trending.twitterTags.size(); i++) {
                            // The separator is also added before the first trending tag when
                            // channel tags exist: channel "#a" with trending "#c" and "#d" gives
                            // "#a OR #c OR #d", while trending alone gives "#c OR #d".
                            if (i > 0 || hashTags.length() > 0) {
                                hashTags.append(" OR ");
                            }
                            hashTags.append(trending.twitterTags.get(i));

                        }
                    }
                }

                // A local despite its prefix; it is both the search query and the hashtag string
                // handed back to the fragment.
                String mTrendingHashTags = hashTags.toString();
                if (!TextUtils.isEmpty(mTrendingHashTags)) {
                    ConfigurationBuilder builder = new ConfigurationBuilder();
                    // Application-only auth needs just the consumer key and secret, no user login.
                    builder.setApplicationOnlyAuthEnabled(true);
                    builder.setUseSSL(true);
                    String twitterUrl = Settings.getSharedPrefsString(getContext(),
                            TwitterAccountSettings.SETTING_TWITTER_URL);
                    // A non-empty stored base replaces the REST and OAuth2 token endpoints; it is
                    // concatenated directly, so a base ending in a slash yields base + "1.1/" and
                    // base + "oauth2/token".
                    if (!TextUtils.isEmpty(twitterUrl)) {
                        builder.setRestBaseURL(twitterUrl + "1.1/");
                        builder.setOAuth2TokenURL(twitterUrl + "oauth2/token");
                    }
                    TwitterFactory factory = new TwitterFactory(builder.build());
                    Twitter twitter = factory.getInstance();
                    twitter.setOAuthConsumer(consumerKey, consumerSecret);
                    // The bearer token must be fetched before the search, since application-only
                    // requests carry it.
                    twitter.getOAuth2Token();

                    // Uses the query's default settings; only the first page of results is read.
                    Query query = new Query(mTrendingHashTags);
                    QueryResult queryResult = twitter.search(query);
                    List<Status> tweets = queryResult.getTweets();

                    List<Tweet> tweetsList = new ArrayList<Tweet>();
                    for (Status tweet : tweets) {
                        Tweet aTweet = new Tweet();

                        User aTwitterUser = tweet.getUser();
                        aTweet.created_at = tweet.getCreatedAt();
                        // Sender fields stay unset when a status has no user.
                        if (aTwitterUser != null) {
                            aTweet.from_user = aTwitterUser.getScreenName();
                            aTweet.from_user_name = aTwitterUser.getName();
                            aTweet.profile_image_url = aTwitterUser.getProfileImageURL();
                        }

                        aTweet.id = tweet.getId();
                        // Stored as a Spanned carrying HTML links, not as plain text.
                        aTweet.text = formatTweet(tweet);

                        tweetsList.add(aTweet);
                    }
                    // Returned only when tags existed; the channel is passed along so the fragment
                    // can add its tags to a composed tweet.
                    return new TweetLoaderInfo(mTrendingHashTags, tweetsList, channel);
                }

            } catch (TwitterException e) {
                e.printStackTrace();
            }
            // Reached with no tags or after a caught TwitterException; the fragment shows the
            // no-tweets text for null.
            return null;

        }

        /**
         * Autoformats the tweet and treats urls as links
         */
        private static Spanned formatTweet(Status tweet) {
            // Each URL entity in the text is replaced by an anchor whose href and text are its
            // display URL.
            String tweetText = tweet.getText();
            URLEntity[] urls = tweet.getURLEntities();
            for (URLEntity url : urls) {
                String httpUrl = url.getURL();
                String displayUrl = url.getDisplayURL();

                // Entities with a null or empty URL or display URL are skipped and their text left
                // as is.
                if (httpUrl != null && displayUrl != null && !httpUrl.isEmpty() &&
                        !displayUrl.isEmpty()) {
                    tweetText = tweetText.replace(httpUrl, "<a href=\"" + displayUrl + "\">" +
                            displayUrl + "</a>");
                }
            }
            // Find any URLs that were not substituted
            String myPattern = "http://[a-zA-Z0-9/\\.]*";

            Pattern p = Pattern.compile(myPattern);
            Matcher m = p.matcher(tweetText);
            while (m.find()) {
                String toReplace = m.group();
                // Each match is wrapped by replacing all its occurrences in the working string.
                tweetText = tweetText.replace(toReplace, "<a href=\"" + toReplace + "\">");
            }
            // Html.fromHtml turns the anchors into URL spans, giving the Spanned shown in each
            // row.
            return Html.fromHtml(tweetText);
        }

        @Override
        protected void onStartLoading() {
            // forceLoad on every start means no result is cached; each start of the loader runs a
            // new search.
            forceLoad();
        }

    }

    /**
     * Carries one load's search string, converted tweets and downloaded channel from the loader to
     * the fragment, which reads the fields directly.
     */
    static class TweetLoaderInfo {
        private String mHashTags;
        private List<Tweet> mTweets;
        private Channel mChannel;

        public TweetLoaderInfo(String hashTags, List<Tweet> tweets, Channel channel) {
            mHashTags = hashTags;
            mTweets = tweets;
            mChannel = channel;
        }
    }
}
