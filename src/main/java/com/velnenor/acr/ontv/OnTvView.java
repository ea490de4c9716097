/*
 * Draws on-TV entries as components of a flix scene: a horizontal list on a tablet whose parent is
 * the tracker activity, otherwise a vertical list topped by a cards view and a separator.
 * refreshEntries refills the adapter and clears the current list. When the scene has not been
 * created yet, it sets mShouldReload, and onSceneCreated replays the refresh later. Each entry's
 * view is inflated at once, then added and filled by a runnable posted to a Handler. A last
 * runnable scrolls to the saved position. destroy sets isDestroyed so runnables still queued
 * become no-ops.
 */
package com.velnenor.acr.ontv;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.velnenor.acr.R;
import com.velnenor.acr.cards.CardsView;
import com.velnenor.acr.flix.HorizontalFlixListCards;
import com.velnenor.acr.models.OnTvEntry;
import com.velnenor.acr.tracker.TrackerActivity;
import com.velnenor.flix.SceneView;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;
import com.velnenor.trackidcommon.flixcommon.HorizontalFlixList;
import com.velnenor.trackidcommon.flixcommon.VerticalFlixList;

import java.util.Iterator;
import java.util.List;

/**
 * The view that displays cards and on tv entries. The entries are repopulated from the adapter
 * whenever they are refreshed.
 * <p/>
 * The views from the adapter are wrapped as components of a flix list and filled using the
 * adapter's populate function.
 */
public class OnTvView extends SceneView {

    private VerticalFlixList mVerticalList;
    private HorizontalFlixList mHorizontalList;
    private OnTvAdapter mAdapter;
    /**
     * Set when entries arrive before onSceneCreated has built a list; onSceneCreated then calls
     * refreshEntries with the stored entries and position.
     */
    private boolean mShouldReload;
    private int mPosition = -1;
    private List<OnTvEntry> mOnTvEntries;
    private CardsView mCardsView;
    /**
     * Read by every queued UpdateUiRunnable; once true they skip their work.
     */
    private boolean isDestroyed = false;
    /**
     * Arguments from the fragment; its "parent_activity" entry picks between the horizontal and
     * vertical layouts.
     */
    private Bundle mBundle;

    public OnTvView(Context context) {
        // With no adapter, refreshEntries only stores the entries and never builds any list items.
        this(context, null, 0, null);
    }

    public OnTvView(Context context, OnTvAdapter entryViewsAdapter, int position, Bundle bundle) {
        super(context);
        mBundle = bundle;
        mAdapter = entryViewsAdapter;
        mPosition = position;
        setupViewWrappers();
    }

    @Override
    protected void onSceneCreated(Scene scene, int width, int height) {
        Resources res = getResources();
        int marginSide = res.getDimensionPixelSize(R.dimen.view_margin_side);
        int entryVerticalSpacing = res.getDimensionPixelSize(R.dimen.space_between_images);
        int entryHorizontalSpacing = res.getDimensionPixelSize(R.dimen.space_between_images);
        // The float cast avoids integer division: with hypothetical values 16 and 9, aspect is
        // about 1.78 instead of 1.
        float aspect = (float) res.getInteger(R.integer.on_tv_image_aspect_width) /
                        res.getInteger(R.integer.on_tv_image_aspect_height);

        // The same condition is tested in refreshEntries and addOnTvViews, so the code always
        // works on the list created here; cards are only added in the vertical layout.
        if (getResources().getBoolean(R.bool.is_tablet) && isTrackerActivityParent()) {
            int rows = res.getInteger(R.integer.tracker_view_horizontal_flix_list_rows);
            int alignment_horizontal = getResources().getInteger(R.integer
                    .flix_list_horizontal_alignment);
            mHorizontalList = new HorizontalFlixListCards(scene, aspect, entryHorizontalSpacing,
                    entryVerticalSpacing, marginSide, rows, alignment_horizontal,
                    (int) scene.getHeight());
            mHorizontalList.setName("HorizontalFlixList");
            mHorizontalList.setSize(width, height);
            scene.addChild(mHorizontalList);
        } else {

            final int numColumns = res.getInteger(R.integer.on_tv_nbr_columns);
            mVerticalList = new VerticalFlixList(scene, aspect, entryVerticalSpacing,
                    entryHorizontalSpacing, marginSide, numColumns);
            mVerticalList.setName("VerticalFlixList");
            mVerticalList.setSize(width, height);
            scene.addChild(mVerticalList);
            createAndAddCardsView();
        }

        // Replays a refresh that arrived before the list existed.
        if (mShouldReload && mAdapter != null && mOnTvEntries != null) {
            refreshEntries(mOnTvEntries, mPosition);
        }
    }

    @Override
    protected void onSceneSizeChanged(Scene scene, int prevWidth, int prevHeight, int currWidth,
            int currHeight) {

    }

    public void refreshEntries(List<OnTvEntry> onTvEntries, int position) {
        mOnTvEntries = onTvEntries;
        // A saved position past the end falls back to the first entry, for example position 7 with
        // 5 entries becomes 0; -1 stays -1, meaning no scrolling.
        mPosition = position >= mOnTvEntries.size() ? 0 : position;

        if (mAdapter != null) {
            // clear() also re-reads the user's country to decide whether channel logos are shown,
            // so this order makes the logo setting current before views are filled.
            mAdapter.clear();
            mAdapter.addAll(mOnTvEntries);

            if (getResources().getBoolean(R.bool.is_tablet) && isTrackerActivityParent()) {
                if (mHorizontalList != null) {
                    mHorizontalList.clearItems();
                    addOnTvViews();
                } else {
                    // The list is built only when the scene is created; defer until then.
                    mShouldReload = true;
                }
            } else {
                if (mVerticalList != null) {
                    mVerticalList.clearItems();
                    addOnTvViews();
                    if (mCardsView != null) {
                        // Cards are refreshed together with the entries whenever the vertical list
                        // is rebuilt.
                        mCardsView.refreshCards();
                    }
                } else {
                    mShouldReload = true;
                }
            }
        }
    }

    /**
     * Stacks the cards and then a separator at the top of the vertical list's scrolling container,
     * and pushes the list items down by their combined height.
     */
    private void createAndAddCardsView() {
        Resources res = getScene().getContext().getResources();
        mCardsView = new CardsView(getScene());
        mVerticalList.getScrollingContainer().addChild(mCardsView);

        // The resource is a percentage: with 30, and a scene 1080 wide and 1920 high, the cards
        // get 0.30 × 1920 = 576 pixels from the longer side.
        float partOfScreenForCards = res
                .getInteger(R.integer.part_of_screen_that_cards_use) / 100f;
        final float cardsHeight;
        if (getScene().getHeight() > getScene().getWidth()) {
            cardsHeight = getScene().getHeight() * partOfScreenForCards;
        } else {
            cardsHeight = getScene().getWidth() * partOfScreenForCards;
        }

        mCardsView.setSize(getScene().getWidth(), cardsHeight);
        // The cards sit at the list top plus half their height; the separator below is placed one
        // cards height further down, plus half its own height.
        mCardsView.setY(mVerticalList.getListTop() + mCardsView.getHeight() / 2);

        View separatorView = LayoutInflater.from((getContext())).inflate(
                R.layout.right_now_separator, null);
        ViewWrapper wrapper = new ViewWrapper(getScene(), separatorView, getScene().getWidth(), -1);
        mVerticalList.getScrollingContainer().addChild(wrapper);
        wrapper.setY(mVerticalList.getListTop() + mCardsView.getHeight() +
                        wrapper.getHeight() / 2);

        // The offset makes the first entry start below both the cards and the separator.
        mVerticalList.setItemsVerticalOffset(
                (int) (mCardsView.getHeight() + separatorView.getHeight()));
    }

    private void addOnTvViews() {
        // Clears the deferral flag, since the list is being filled now.
        mShouldReload = false;
        // The Handler uses the current thread's looper, and posted runnables run in order. Entries
        // are therefore added in index order, and the position runnable runs after all of them.
        Handler handler = new Handler();
        if (mAdapter.getCount() > 0) {
            if (getResources().getBoolean(R.bool.is_tablet) && isTrackerActivityParent()) {
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    UpdateUiRunnable updateUi = new UpdateUiRunnable(mHorizontalList, i);
                    handler.post(updateUi);
                }
            } else {
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    UpdateUiRunnable updateUi = new UpdateUiRunnable(mVerticalList, i);
                    handler.post(updateUi);
                }
            }

            // Posted after the items, so the position is set once the list holds them.
            if (mPosition != -1) {
                /*if when you come back to the app, the posistion is bigger than the current added
                entries set the position to be the first entry.*/
                if (mPosition > mAdapter.getCount()) {
                    mPosition = 0;
                }

                // Horizontal is checked first; in practice only one list exists, depending on the
                // layout chosen in onSceneCreated.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mHorizontalList != null) {
                            mHorizontalList.setCurrentPosition(mPosition);
                        } else if (mVerticalList != null) {
                            mVerticalList.setCurrentPosition(mPosition);
                        }
                    }
                });
            }
        }
    }

    /**
     * Whether the parent activity given in the bundle is the tracker activity.
     */
    private boolean isTrackerActivityParent() {
        // True only when the bundle's "parent_activity" string equals TrackerActivity's class
        // name.
        return mBundle != null && mBundle.getString("parent_activity")
                .equals(TrackerActivity.class.getName());
    }

    /**
     * Run insantiate views from on tv adapter and add them as Components in the flix list
     */
    class UpdateUiRunnable implements Runnable {

        /**
         * Targets one list, depending on which constructor was used. The entry's view is inflated
         * and wrapped when the runnable is created, while adding it to the list and filling it
         * wait until run().
         */
        private VerticalFlixList mVerticalFlixList;
        private HorizontalFlixList mHorizontalFlixList;
        private Component mComponent;
        private View mView;
        private boolean isLastView;
        private int mIndex = 0;

        public UpdateUiRunnable(VerticalFlixList list, int index) {
            // Without a scene or adapter the list fields stay null, so run() adds no component.
            if (getScene() != null && mAdapter != null) {
                mVerticalFlixList = list;
                mIndex = index;
                mView = mAdapter.getView(index, null, null);
                mComponent = new ViewWrapper(getScene(), mView);
                // Only the last entry invalidates the scene, so it is redrawn once after every
                // item has been added.
                isLastView = index == mAdapter.getCount() - 1;
            }
        }

        public UpdateUiRunnable(HorizontalFlixList horizontalList, int i) {

            if (getScene() != null && mAdapter != null) {
                mHorizontalFlixList = horizontalList;
                mIndex = i;
                mView = mAdapter.getView(i, null, null);
                mComponent = new ViewWrapper(getScene(), mView);
                isLastView = i == mAdapter.getCount() - 1;
            }
        }

        @Override
        public void run() {
            if (!isDestroyed) {
                if (mHorizontalFlixList != null) {
                    mHorizontalFlixList.addItem(mComponent);
                } else if (mVerticalFlixList != null) {
                    mVerticalFlixList.addItem(mComponent);
                }

                // The adapter may have been cleared or refilled since this was posted; indexes
                // past the current count are not populated.
                if (mAdapter.getCount() - 1 >= mIndex) {
                    mAdapter.populateView(mIndex, mView);
                }
                if (isLastView && getScene() != null) {
                    getScene().invalidate();
                }
            }
        }
    }

    /**
     * The flag is set first so runnables still queued do nothing. After that, the adapter is
     * emptied, each card component's descendants are cleared before the cards view is destroyed,
     * and both lists are cleared.
     */
    @Override
    public void destroy() {
        isDestroyed = true;
        if (mAdapter != null) {
            mAdapter.clear();
        }
        if (mCardsView != null) {
            Iterator<Component> iterator = mCardsView.getIterator();
            while (iterator.hasNext()) {
                Component component = iterator.next();
                component.clearAllDescendants();
            }
            mCardsView.destroy();
        }
        if (mHorizontalList != null) {
            mHorizontalList.clearAllDescendants();
        }
        if (mVerticalList != null) {
            mVerticalList.clearAllDescendants();
        }
        super.destroy();
    }
}
