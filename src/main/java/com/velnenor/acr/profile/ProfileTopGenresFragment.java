/*
 * Lists up to five of the user's top genres from the UserProfile loaded by ProfileLoader. Each
 * genre gets one inflated row with its rank, name, track count and a coloured bar. Rows are
 * rebuilt from scratch on each delivery, in the order the statistics give them. Bars are scaled
 * against the first genre's count, which getItemView records in mFirstItemCount while building row
 * 0, so rows must be built in order from index 0.
 */
package com.velnenor.acr.profile;

import android.content.Context;
import android.content.Loader;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenor.acr.LoaderIds;
import com.velnenor.acr.R;
import com.velnenor.acr.models.TopGenres;
import com.velnenor.acr.models.UserProfile;
import com.velnenor.trackidcommon.LoaderFactory;
import com.velnenor.trackidcommon.LoaderFragment;
import com.velnenor.trackidcommon.util.ListUtils;

import java.util.List;

/**
 * Fragment that holds top user genre information.
 */
public class ProfileTopGenresFragment extends LoaderFragment<UserProfile> {

    /**
     * Track count of the first row, the 100% reference for every later row's bar; it is
     * overwritten each time row 0 is built.
     */
    private int mFirstItemCount = 0;

    /**
     * Caps the number of rows and matches the colour table in getProgressDrawable, which has five
     * entries.
     */
    private static final int MAX_GENRES = 5;

    /**
     * Fragment factory.
     *
     * @param args Arguments Bundle
     * @return The new fragment
     */
    public static ProfileTopGenresFragment newInstance(Bundle args) {
        ProfileTopGenresFragment fragment = new ProfileTopGenresFragment();
        fragment.setArguments(args, LoaderIds.PROFILE_TOP_GENRES);
        return fragment;
    }

    @Override
    protected View createParentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.profile_top_genres_fragment, container, false);
        return v;
    }

    @Override
    protected void populateView(UserProfile data) {
        // Only a resumed fragment with statistics is populated; otherwise existing rows are left
        // as they were.
        if (isResumed() && data != null && data.statistic != null) {
            // Add genre items
            LinearLayout itemsContainer = (LinearLayout)getView()
                    .findViewById(R.id.profile_top_genres_item_container);

            if (itemsContainer != null) {
                // If data are updated, remove items and add new ones
                if (itemsContainer.getChildCount() > 0) {

                    // Clearing first stops a repeated delivery from appending a second set of
                    // rows.
                    itemsContainer.removeAllViews();
                }

                List<TopGenres> genresList = data.statistic.topGenres;
                if (!ListUtils.isEmpty(genresList)) {
                    // A list of 8 genres yields 5 rows, and a list of 3 yields 3; an empty list
                    // leaves the container empty after clearing.
                    int maxItems = genresList.size();
                    if (genresList.size() > MAX_GENRES) {
                        maxItems = MAX_GENRES;
                    }
                    for (int i = 0; i < maxItems; i++) {
                        // A null genre still adds a row, because getItemView returns the inflated
                        // layout unpopulated.
                        View view = getItemView(i, genresList.get(i));
                        if (view != null) {
                            itemsContainer.addView(view);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void destroy() {

    }

    @Override
    protected LoaderFactory<UserProfile> createLoaderFactory() {
        return new LoaderFactory<UserProfile>() {
            @Override
            public Loader<UserProfile> newInstance(Context context, Bundle args) {
                return new ProfileLoader(context, args);
            }
        };
    }

    private View getItemView(int index, TopGenres topGenres) {
        View view =
                LayoutInflater.from(getActivity()).inflate(R.layout.profile_top_genres_item, null);
        if (view != null && topGenres != null) {
            // Set the item number text
            TextView textView =
                    (TextView)view.findViewById(R.id.profile_top_genre_number_view);
            if (textView != null) {
                // Ranks are shown 1-based, so index 0 shows "1".
                textView.setText(String.valueOf(index + 1));
            }

            // Set the item genre name text
            if (!TextUtils.isEmpty(topGenres.name)) {
                textView =
                        (TextView)view.findViewById(R.id.profile_top_genre_name_view);
                if (textView != null) {
                    textView.setText(topGenres.name);
                }
            }

            // Set the item number of tracks text
            textView =
                    (TextView)view.findViewById(R.id.profile_top_genre_num_tracks_view);
            if (textView != null) {
                // The count both picks the plural form and fills the format argument.
                textView.setText(getResources().getQuantityString(
                        R.plurals.profile_top_genres_num_tracks,
                        topGenres.count, topGenres.count));
            }

            // Set progress bar progress (filled level)
            int progress = 100;
            // Progress is an integer percentage of the top count: with counts 40, 30 and 13, the
            // bars read 100, 30*100/40 = 75 and 13*100/40 = 32.
            if (index == 0) {
                mFirstItemCount = topGenres.count;
            } else {
                // Relate this item's count to the first (top) item's count.
                progress = topGenres.count * 100 / mFirstItemCount;
            }
            ProgressBar progressBar =
                    (ProgressBar)view.findViewById(R.id.profile_top_genre_progress_bar);
            if (progressBar != null) {
                progressBar.setProgress(progress);

                // Use a different fill color for each item.
                Drawable fillDrawable = getProgressDrawable(index);
                if (fillDrawable != null) {
                    progressBar.setProgressDrawable(fillDrawable);
                }
            }
        }
        return view;
    }

    private Drawable getProgressDrawable(int pos) {
        final int[] colorsFg = {
                R.color.profile_top_genres_scrollbar_fg_item1,
                R.color.profile_top_genres_scrollbar_fg_item2,
                R.color.profile_top_genres_scrollbar_fg_item3,
                R.color.profile_top_genres_scrollbar_fg_item4,
                R.color.profile_top_genres_scrollbar_fg_item5
        };
        // Positions past the table reuse the fifth colour, though MAX_GENRES keeps pos below five
        // in this class.
        int colorId = (pos < MAX_GENRES) ? colorsFg[pos]
                : R.color.profile_top_genres_scrollbar_fg_item5;

        ColorDrawable colorFgDrawable = new ColorDrawable(getResources().getColor(colorId));
        ColorDrawable colorBgDrawable =
                new ColorDrawable(getResources().getColor(
                        R.color.profile_top_genres_scrollbar_bg));

        if (colorFgDrawable != null && colorBgDrawable != null) {
            // Layer 0 is the plain background. Layer 1 clips the fill horizontally from the left,
            // so the bar shows a filled share matching its level.
            Drawable[] layers = {
                    colorBgDrawable,
                    new ClipDrawable(colorFgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)
            };

            LayerDrawable layerDrawable = new LayerDrawable(layers);
            if (layerDrawable != null) {
                // ProgressBar finds its layers by these ids; the layer tagged
                // android.R.id.progress is the one whose level follows setProgress.
                layerDrawable.setId(0, android.R.id.background);
                layerDrawable.setId(1, android.R.id.progress);
                return layerDrawable;
            }
        }

        return null;
    }
}
