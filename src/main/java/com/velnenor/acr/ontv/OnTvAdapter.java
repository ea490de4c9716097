package com.velnenor.acr.ontv;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.velnenor.acr.Config;
import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.models.OnTvEntry;
import com.velnenor.acr.settings.Settings;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.ImageUtil;
import com.velnenor.trackidcommon.util.UIUtil;
import com.velnenor.trackidcommon.util.Util;

import java.util.concurrent.TimeUnit;

/**
 * Simple adapter that displays on tv entries.
 * The layout for entries is passed to the adapter via the constructor
 */
public class OnTvAdapter extends ArrayAdapter<OnTvEntry> {

    private final int mLayout;

    /**
     * An on tv click handler
     */
    public interface OnTvClickHandler {
        /**
         *
         * @param onTvEntry   the on tv entry
         * @param index       position in the list of the clicked entry
         */
        void onTvClicked(OnTvEntry onTvEntry, int index);
    }
    private MacaronActivity mActivity;
    private final OnTvClickHandler mOnTvClickHandler;

    /**
     * False until the first clear(). No channel logo is drawn before the list has been refreshed
     * at least once.
     */
    private boolean mShowChannelLogo;
    private boolean mShowChannelName = true;
    /**
     * Constructor
     * @param activity         needed to be able to load images
     * @param onTvClickHandler a on tv click handler, @see OnTvClickHandler
     * @param layout           the layour for each entry in the adapter
     */

    public OnTvAdapter(MacaronActivity activity, OnTvClickHandler onTvClickHandler,
            int layout) {
        // The resource id is 0 because getView is overridden and inflates mLayout itself, so
        // ArrayAdapter never uses its own layout resource.
        super(activity, 0);

        mActivity = activity;
        mOnTvClickHandler = onTvClickHandler;
        mLayout = layout;
    }
    /**
     * Constructor
     * @param activity         needed to be able to load images
     * @param onTvClickHandler a on tv click handler, @see OnTvClickHandler
     * @param layout           the layour for each entry in the adapter
     * @param showChannelName  show channel title
     */
    public OnTvAdapter(MacaronActivity activity, OnTvClickHandler onTvClickHandler,
            int layout, boolean showChannelName) {
        this(activity, onTvClickHandler, layout);

        mShowChannelName = showChannelName;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Always inflates a new, empty view and ignores convertView and position. The entry data
        // is bound later by populateView.
        View view = View.inflate(getContext(), mLayout, null);
        return view;
    }

    /**
     * Populate view with the specified onTvEntry
     * @param position    position in the list of the clicked entry
     * @param view        View to populate with the on tv entry
     */
    public void populateView(final int position, View view) {
        final OnTvEntry onTvEntry = getItem(position);
        UIUtil.setTextIfNotBlank(view, R.id.on_tv_entry_title, onTvEntry.title, 0,
                View.INVISIBLE, false);
        setOnTvEntryInfoText(view, onTvEntry);
        setOnTvEntryImage(view, onTvEntry);
        setOnTvEntryChannelLogo(view, onTvEntry);
        //Set on click listener to the view
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry and position are captured when the view is populated. A later change
                // to the adapter does not change what this click reports.
                mOnTvClickHandler.onTvClicked(onTvEntry, position);
            }
        });
    }

    /**
     * Set the on entries text.
     */
    private void setOnTvEntryInfoText(View view, OnTvEntry onTvEntry) {
        final StringBuilder info = new StringBuilder();

        //Build the info text that will be show under the title in the UI.
        final long milliStart = TimeUnit.SECONDS.toMillis(onTvEntry.start);
        // Entry start and end are in seconds and are converted to milliseconds here. For example,
        // start = 1,500 s becomes 1,500,000 ms.
        final long milliEnd = TimeUnit.SECONDS.toMillis(onTvEntry.end);
        info.append(Util.getAiringText(milliStart, milliEnd, getContext()));
        // The " | " separator is added only when a channel name exists and channel names are
        // enabled, so the info text never ends in a dangling separator.
        if (!TextUtils.isEmpty(onTvEntry.channelName) && mShowChannelName) {
            info.append(" | ");
            info.append(onTvEntry.channelName);
        }
        UIUtil.setTextIfNotBlank(view, R.id.on_tv_entry_info, info.toString(), 0, View.INVISIBLE, false);

    }

    /**
     * Set on tv entry channel logo.
     */
    private void setOnTvEntryChannelLogo(View view, OnTvEntry onTvEntry) {
        if (mShowChannelLogo) {
            Link channelLink = onTvEntry.getChannelLink();
            // The logo is loaded only for a non-empty image URL. Otherwise the logo view is left
            // as inflated.
            if (channelLink != null && channelLink.image != null && !channelLink.image.isEmpty()) {
                ImageView imageViewChannelLogo = (ImageView) view
                        .findViewById(R.id.channel_logo_image);
                mActivity.loadCachedImage(channelLink.image,
                        ImageUtil.getNoDefaultsImageListener(imageViewChannelLogo));
            }
        }
    }

    /**
     * Set on tv entry image.
     */
    private void setOnTvEntryImage(View view, OnTvEntry onTvEntry) {
        Link imageLink = onTvEntry.getImageLink();
        // Only a null href is skipped. An empty href is still passed to the image loader.
        if (imageLink != null && imageLink.href != null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.on_tv_entry_image);
            mActivity.loadCachedImage(imageLink.href,
                    ImageUtil.getCropToViewProportionsImageListener(imageView));
        }
    }

    @Override
    public void clear() {
        //Decide if we should show logo or no logo based on the user country
        String countryCode = Settings.getUserCountryCode(mActivity);
        // The logo is shown when the country code is empty or not in Config.noLogoCountries. This
        // is recomputed on every clear(), and OnTvView calls clear() before each addAll, so a
        // country change takes effect on the next refresh.
        mShowChannelLogo =
                TextUtils.isEmpty(countryCode) || !Config.noLogoCountries.contains(countryCode);
        super.clear();
    }
}
