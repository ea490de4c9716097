/*
 * Shows a single achievement. LoaderFragment builds a ProfileBadgeDetailsLoader through
 * createLoaderFactory and passes the loaded AchievementFull to populateView. populateView fills
 * the title, description, unlock date, "xlarge" image and an optional external-link button. Any
 * missing or empty field leaves its view as inflated, except the link button, which is hidden.
 * onActivityCreated sets the container background from the Facebook user picture independently of
 * the loaded data.
 */
package com.velnenor.acr.profile;

import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.acr.LoaderIds;
import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.models.AchievementFull;
import com.velnenor.trackidcommon.LoaderFactory;
import com.velnenor.trackidcommon.LoaderFragment;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.FacebookHelper;
import com.velnenor.trackidcommon.util.ImageUtil;

import java.text.DateFormat;
import java.util.Date;

/**
 * Displays the data of a specified badge.
 */
public class ProfileBadgeDetailsFragment extends LoaderFragment<AchievementFull> {

    /**
     * Instantiate a new fragment with a bundle argument.
     * @param args The bundle, not null.
     * @return A new fragment instance.
     */
    public static ProfileBadgeDetailsFragment newInstance(Bundle args) {
        ProfileBadgeDetailsFragment fragment = new ProfileBadgeDetailsFragment();
        // The loader id PROFILE_BADGE_DETAILS goes along with the arguments, whose "URL_KEY" entry
        // is what the loader fetches.
        fragment.setArguments(args, LoaderIds.PROFILE_BADGE_DETAILS);
        return fragment;
    }

    @Override
    protected View createParentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.profile_badge_details_fragment, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The container is looked up in the activity's layout, not in this fragment's view.
        View layout = getActivity().findViewById(R.id.profile_container);
        ProfilePictureHelper.setProfileBackground((MacaronActivity) getActivity(),
                FacebookHelper.getUserPictureUrl(), layout);
    }

    @Override
    protected void populateView(AchievementFull data) {
        // A result delivered while the fragment is not resumed, or a null result from the loader
        // (no URL or a failed fetch), leaves the view untouched.
        if (isResumed() && data != null) {

            TextView titleView = (TextView) getView().
                    findViewById(R.id.profile_badge_details_title);
            // The title is also applied to the activity, so the action bar shows the badge name.
            if (titleView != null && !TextUtils.isEmpty(data.title)) {
                titleView.setText(data.title);
                getActivity().setTitle(data.title);
            }

            TextView bodyView = (TextView) getView().
                    findViewById(R.id.profile_badge_details_description);
            if (bodyView != null && !TextUtils.isEmpty(data.description)) {
                bodyView.setText(data.description);
            }

            // A timestamp of zero or less skips the date view, which then keeps its visibility
            // from the layout.
            if (data.unlockedTimestamp > 0L) {
                TextView dateView = (TextView) getView().
                        findViewById(R.id.profile_badge_details_date);
                if (dateView != null) {
                    String date = null;
                    Resources res = getResources();
                    DateFormat formatter;
                    int resId;

                    // Example: a badge unlocked earlier today is shown as a time only, inside the
                    // "earned today" string; one unlocked yesterday gets full date and time inside
                    // the "earned" string. Either resource string is used as a String.format
                    // pattern with the formatted value as its single argument.
                    if (DateUtils.isToday(data.unlockedTimestamp)) {
                        formatter = DateFormat.getTimeInstance();
                        resId = R.string.profile_badges_earned_today;
                    } else {
                        formatter = DateFormat.getDateTimeInstance();
                        resId = R.string.profile_badges_earned;
                    }

                    if (formatter != null && res != null) {
                        date = String.format(res.getString(resId),
                                formatter.format(new Date(data.unlockedTimestamp)));
                    }

                    if (!TextUtils.isEmpty(date)) {
                        dateView.setText(date);
                        dateView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Without a usable "xlarge" link nothing is loaded, and the image view keeps what the
            // layout gave it.
            Link imageLink = data.getImageLinkWithSize("xlarge");
            ImageView imageView = (ImageView) getView().
                    findViewById(R.id.profile_badge_details_picture);
            if (imageView != null && imageLink != null && !TextUtils.isEmpty(imageLink.href)) {
                ((MacaronActivity) getActivity()).
                        loadCachedImage(imageLink.href,
                                ImageUtil.getDefaultsImageListener(imageView,
                                 R.drawable.default_badge_big));
            }

            // hide or show the external link related to an achievement,
            // only if it's a valid URL including a clickable text.
            Button linkButton = (Button) getView().
                    findViewById(R.id.profile_badge_details_link);
            if (linkButton != null) {
                Link externalLink = data.getExternalLink();
                // All four checks must pass for the button to show; for example, a label with the
                // href "not a url" fails the Patterns.WEB_URL match and hides the button.
                if (externalLink != null
                        && !TextUtils.isEmpty(externalLink.href)
                        && Patterns.WEB_URL.matcher(externalLink.href).matches()
                        && !TextUtils.isEmpty(externalLink.label)) {

                    linkButton.setText(externalLink.label);
                    linkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // FLAG_ACTIVITY_NEW_TASK opens the link in its own task, separate from
                            // this app's back stack.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(externalLink.href));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // getActivity() is null once the fragment is detached, and
                            // resolveActivity returns null when no installed app handles the URL;
                            // either way the click does nothing instead of failing in
                            // startActivity.
                            if (getActivity() != null
                                    && intent.resolveActivity(getActivity().getPackageManager())
                                    != null) {
                                startActivity(intent);
                            }
                        }
                    });
                    linkButton.setVisibility(View.VISIBLE);
                } else {
                    linkButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The loader takes its URL from the "URL_KEY" entry of the bundle it is given.
     */
    @Override
    protected LoaderFactory<AchievementFull> createLoaderFactory() {
        return new LoaderFactory<AchievementFull>() {
            @Override
            public Loader<AchievementFull> newInstance(Context context, Bundle bundle) {
                return new ProfileBadgeDetailsLoader(context, bundle);
            }
        };
    }

    /**
     * No resources beyond those managed by LoaderFragment, so there is nothing to release.
     */
    @Override
    protected void destroy() {

    }

}
