/*
 * Turns Card items into views and fills them in, forwarding taps on a card to an
 * AreaClickListener. getView only inflates the layout the card names, and the caller then passes
 * that view to populateCard. populateCard chooses a fill routine by layout id. For the
 * top-rated/genre layout it reads the card's first data entry to set texts, load images through a
 * memory-cached image loader and request a rating in the background. When the view is clickable, a
 * tap reports the card's adapter position and that first entry to the listener.
 */
package com.velnenor.acr.cards;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.acr.Config;
import com.velnenor.acr.R;
import com.velnenor.acr.models.Card;
import com.velnenor.acr.models.CardObjectData;
import com.velnenor.acr.models.Rating;
import com.velnenor.acr.settings.Settings;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.ImageUtil;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Util;
import com.velnenor.trackidcommon.util.VolleyDownloader;
import com.velnenor.trackidcommon.util.VolleyHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds Card items for an ArrayAdapter whose views come from each card's own layout id.
 */
public class CardAdapter extends ArrayAdapter<Card> {

    /**
     * Receives taps on populated cards. While it is null, populateCard sets no click listener.
     */
    private AreaClickListener mAreaClickListener;

    private static final String LOG_TAG = CardAdapter.class.getSimpleName();

    public CardAdapter(Context context, AreaClickListener areaClickListener) {
        // The resource id is 0 because getView inflates the layout id each card reports, not a
        // shared row layout.
        super(context, 0);
        mAreaClickListener = areaClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View baseView = null;
        final Card card = getItem(position);
        try {
            // Inflates a new view with no parent on every call and ignores convertView. If the
            // card's layout is unknown, the stack trace is printed and null is returned.
            baseView = LayoutInflater.from(getContext()).inflate(card.getLayoutId(), null, false);
        } catch (Card.UnknownCardException e) {
            e.printStackTrace();
        }
        return baseView;
    }

    public void populateCard(View currentView, Card card) {
        // Channel logos are shown unless the user's country code is in Config.noLogoCountries. A
        // null list means logos are shown everywhere.
        boolean showLogos = true;
        if (Config.noLogoCountries != null) {
            String countryCode = Settings.getUserCountryCode(currentView.getContext());
            if (Config.noLogoCountries.contains(countryCode)) {
                showLogos = false;
            }
        }
        try {
            // Only the top-rated/genre layout is filled. Any other id is logged, and the view
            // stays as inflated.
            switch (card.getLayoutId()) {
                case R.layout.card_movie_genre_top_rated:
                    populateTopRatedAndGenre(currentView, card, showLogos);
                    // Taps are wired only if the inflated view is clickable and a listener has
                    // been set.
                    if (currentView.isClickable() && mAreaClickListener != null) {
                        addClickable(currentView, mAreaClickListener, card);
                    }
                    break;
                default:
                    Log.e(LOG_TAG, "Unsupported card");
                    break;
            }
        } catch (Card.UnknownCardException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first CardObjectData entry is read. With no data, just the title is set and every
     * other view keeps its layout content.
     */
    private void populateTopRatedAndGenre(View currentView, Card card,
            final boolean showChannelLogo) {
        final TextView titleText = (TextView) currentView.findViewById(R.id.card_top_title);
        final TextView entryTitleText = (TextView) currentView
                .findViewById(R.id.on_tv_entry_title);
        final TextView entryInfoText = (TextView) currentView
                .findViewById(R.id.on_tv_entry_info);
        final TextView ratingText1 = (TextView) currentView
                .findViewById(R.id.card_rating);
        final TextView ratingText2 = (TextView) currentView
                .findViewById(R.id.card_rating2);
        final ImageView ratingImage = (ImageView) currentView
                .findViewById(R.id.card_rating_image);
        final ImageView mainImage = (ImageView) currentView
                .findViewById(R.id.card_movie_image);
        final ImageView logoImage = (ImageView) currentView
                .findViewById(R.id.card_channel_logo);

        titleText.setText(card.getTitle());
        List<CardObjectData> aList = card.getdata();

        if (aList != null && !aList.isEmpty()) {
            CardObjectData cc = aList.get(0);
            Link aLink = cc.getTargetLink();
            if (aLink != null && aLink.image != null) {
                String mainImageUrl = aLink.image;
                // The main image loads in the background and is cropped to the view's proportions.
                // With no image URL, the view keeps its layout default.
                VolleyHelper.getMemCacheImageLoader().get(mainImageUrl,
                        ImageUtil.getCropToViewProportionsImageListener(mainImage));
            }
            if (showChannelLogo) {
                aLink = cc.getChannelLink();
                if (aLink != null && aLink.image != null) {
                    String logoImageUrl = aLink.image;
                    VolleyHelper.getMemCacheImageLoader().get(logoImageUrl,
                            ImageUtil.getNoDefaultsImageListener(logoImage));
                }
            }

            entryTitleText.setText(cc.getText());
            // Start and end are strings of seconds, and both must be non-empty. For example, "60"
            // becomes 60000 ms. The info line is the airing text, followed by " | " and the
            // channel label when there is one. A non-numeric value throws NumberFormatException.
            if (!TextUtils.isEmpty(cc.getStart()) && !TextUtils.isEmpty(cc.getEnd())) {
                StringBuilder info = new StringBuilder();
                long milliStart = TimeUnit.SECONDS.toMillis(Long.parseLong(cc.getStart()));
                long milliEnd = TimeUnit.SECONDS.toMillis(Long.parseLong(cc.getEnd()));
                info.append(Util.getAiringText(milliStart, milliEnd, getContext()));
                if (cc.getChannelLink() != null
                        && !TextUtils.isEmpty(cc.getChannelLink().label)) {
                    info.append(" | ").append(
                            cc.getChannelLink().label);
                }
                entryInfoText.setText(info.toString());
            }
            Link ratingLink = cc.getRatingLink();
            // hasWindowFocus is false until the view sits in a focused window, so a view populated
            // before that never requests its rating.
            if (ratingLink != null && currentView.hasWindowFocus()) {
                VolleyDownloader<Rating> helper = new VolleyDownloader<Rating>(
                        new VolleyDownloader.ObjectReceiver() {
                            @Override
                            public void onDataReceived(Object resp) {
                                // A null response leaves the rating views unchanged. Otherwise the
                                // value and the maximum go into two separate texts, and the rating
                                // image loads when its link has an href.
                                if (resp != null) {
                                    Rating rating = (Rating)resp;
                                    ratingText1.setText(String.valueOf(rating.ratingValue));
                                    ratingText2.setText(String.valueOf(rating.ratingMax));
                                    Link imageLink = rating.getImageLink();
                                    if (imageLink != null && imageLink.href != null) {
                                        VolleyHelper.getMemCacheImageLoader()
                                                .get(imageLink.href, ImageUtil
                                                        .getNoDefaultsImageListener(ratingImage));
                                    }
                                }
                            }
                        });
                // The view's context must be an Activity or this cast throws ClassCastException.
                // The Activity is passed with the rating URL and the Rating class.
                Activity activity = (Activity)currentView.getContext();
                helper.getObjectOnUiThread(ratingLink.href, Rating.class, activity);
            }
        }
    }

    /**
     * Sets a click listener to the view according to the click information in the card
     *
     * @param currentView The view which will be clickable
     * @param areaClickListener Listener to be called
     * @param card Card where click info is needed from
     */
    private void addClickable(View currentView, final AreaClickListener areaClickListener,
            final Card card) {
        // Only the first data entry's target link decides clickability. The link needs both an
        // href and a type, because CardsView.areaClicked chooses its screen from the type.
        if (areaClickListener != null) {
            final AreaClickListener referencedAreaClickListener = areaClickListener;

            List<CardObjectData> list = card.getdata();
            if (list != null && !list.isEmpty()) {
                final CardObjectData cardObjectData = list.get(0);
                final Link targetLink = cardObjectData.getTargetLink();
                if (targetLink != null && !TextUtils.isEmpty(targetLink.href)
                        && !TextUtils.isEmpty(targetLink.type)) {
                    currentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // getPosition is evaluated at tap time, so it gives the card's current
                            // index, or -1 if the card has left the adapter.
                            referencedAreaClickListener.areaClicked(getPosition(card),
                                    cardObjectData);
                        }
                    });
                } else if (targetLink == null) {
                    Log.w(LOG_TAG,
                            "Found clickable which has no data mapped to it, the view won't be clickable, "
                            + "no targetlink available");
                } else {
                    Log.w(LOG_TAG,
                            "Found clickable which has no data mapped to it, the view won't be clickable. "
                            + "Link: " + targetLink.href + "Cards link: " + card.getSelfLink().toString());
                }
            }
        }
    }

    /**
     * Affects only cards populated after this call. Views already populated keep the listener
     * captured in their click handler.
     */
    public void setAreaClickListener(AreaClickListener areaClickListener) {
        mAreaClickListener = areaClickListener;
    }

    /**
     * Callback for clicks on a card. It is called with the position of the clicked card and
     * the card's data.
     */
    public interface AreaClickListener {
        void areaClicked(int cardIndex, CardObjectData cardObjectData);
    }
}
