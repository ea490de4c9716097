package com.velnenor.acr.programdetails;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.velnenor.acr.R;
import com.velnenor.acr.flix.HorizontalFlixListComingUp;
import com.velnenor.acr.models.OnTvEntry;
import com.velnenor.acr.ontv.OnTvAdapter;
import com.velnenor.flix.SceneView;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;
import com.velnenor.trackidcommon.util.CustomScrollView;
import com.velnenor.trackidcommon.util.CustomViewPager;

import java.util.List;

/**
 * The Class ComingUpView is an Flix SceneView that handles the "Coming up" section
 * in the view. It calls the FlixList to show the individual horizontal list.
 */
public class ComingUpView extends SceneView {

    /**
     * The maximum amount of entries that we use.
     */
    public static final int MAX_ENTRIES_IN_LIST = 8;

    private HorizontalFlixListComingUp mHorizontalList;
    /**
     * -1 means no position is to be restored.
     */
    private int mPosition = -1;
    private OnTvAdapter mAdapter;
    private CustomViewPager mParentViewPager;
    private CustomScrollView mParentScrollView;

    /**
     * Instantiates a new coming up view.
     * @param context The context.
     * @param entryViewsAdapter The adapter.
     * @param viewPager The CustomViewPager that parents this ComingUpView.
     * @param parentScrollView The CustomScrollView that parents this ComingUpView.
     * @param position The Position.
     */
    public ComingUpView(Context context, OnTvAdapter entryViewsAdapter, CustomViewPager viewPager,
            CustomScrollView parentScrollView, int position) {
        super(context);
        mAdapter = entryViewsAdapter;
        mPosition = position;
        mParentViewPager = viewPager;
        mParentScrollView = parentScrollView;

        setupViewWrappers();
    }

    /**
     * Instantiates a new coming up view.
     * @param context The context
     */
    public ComingUpView(Context context) {
        // With a null adapter, refreshEntries only stores the position.
        this(context, null, null, null, 0);
    }

    @Override
    protected void onSceneCreated(Scene scene, int width, int height) {
        Resources res = getResources();
        int margin = res.getDimensionPixelSize(R.dimen.view_margin_side);

        // The float cast avoids integer division, for example 16 / 9 gives 1.78 instead of 1.
        float aspect = (float) res.getInteger(R.integer.on_tv_image_aspect_width)
                / res.getInteger(R.integer.on_tv_image_aspect_height);

        int rows = res.getInteger(R.integer.coming_up_horizontal_flix_list_rows);
        int alignment = getResources().getInteger(R.integer.coming_up_flix_list_horizontal_alignment);

        mHorizontalList = new HorizontalFlixListComingUp(scene, aspect, 0, 0, margin, rows,
                alignment, (int) scene.getHeight());
        mHorizontalList.setParentViewPager(mParentViewPager);
        mHorizontalList.setParentScrollView(mParentScrollView);
        mHorizontalList.setSize(width, height);
        scene.addChild(mHorizontalList);
        if (mAdapter != null) {
            addComingUpEntries();
        }
    }

    /**
     * Should be called to refresh a ComingUpView with new OnTvEntries.
     * @param onTvEntries The new entries.
     * @param position The position to show.
     */
    public void refreshEntries(List<OnTvEntry> onTvEntries, int position) {
        // A position past the end of the new list falls back to 0; onTvEntries must not be null.
        mPosition = position >= onTvEntries.size() ? 0 : position;

        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.addAll(onTvEntries);

            // Before the scene is created, only the adapter is updated.
            if (mHorizontalList != null) {
                mHorizontalList.clearItems();
                addComingUpEntries();
            }
        }
    }

    /**
     * Extracts the entries that are set to start in the future and adds them to the HorizontalFlixList
     */
    private void addComingUpEntries() {
        if (mAdapter.getCount() > 0) {
            int totalEntries = 0;
            // mPosition is an adapter index; the list holds only the future entries.
            int listPosition = 0;
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // Start times are compared in seconds since the epoch.
                long now = System.currentTimeMillis() / 1000;
                OnTvEntry onTvEntry = mAdapter.getItem(i);

                if (onTvEntry.start >= now) {
                    boolean lastItem = false;

                    // The eighth shown entry, index 7, is flagged as the last item.
                    if (totalEntries == MAX_ENTRIES_IN_LIST - 1) {
                        lastItem = true;
                    }

                    View view = mAdapter.getView(i, null, null);
                    mHorizontalList.addItem(new ViewWrapper(getScene(), view), lastItem);
                    mAdapter.populateView(i, view);
                    if (i == mPosition) {
                        listPosition = totalEntries;
                    }
                    totalEntries++;
                }
                // At most MAX_ENTRIES_IN_LIST future entries are shown; past entries do not count.
                if (totalEntries == MAX_ENTRIES_IN_LIST) {
                    break;
                }
            }
            if (mPosition != -1) {
                // The clamp uses the adapter's full count, including past entries that were
                // skipped.
                mPosition = mPosition > mAdapter.getCount() ? 0 : mPosition;
                mHorizontalList.setCurrentPosition(listPosition);
            }
        }
    }

    @Override
    protected void onSceneSizeChanged(Scene scene, int oldWidth, int oldHeight, int newWidth, int newHeight) {
        // Nothing extra here
    }

    /**
     * Gets the number of entries in the list.
     * @return The entry count.
     */
    public int getComingUpEntries() {
        return mHorizontalList != null ? mHorizontalList.getNbrItems() : 0;
    }

    /**
     * Destroy.
     */
    @Override
    public void destroy() {
        if (mAdapter != null) {
            mAdapter.clear();
        }
        if (mHorizontalList != null) {
            mHorizontalList.clearAllDescendants();
        }
        // References to the parent views are dropped so this view no longer holds them.
        mParentViewPager = null;
        mParentScrollView = null;

        super.destroy();
    }
}
