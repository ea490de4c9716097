package com.velnenor.acr.flix;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.components.Scene;
import com.velnenor.trackidcommon.flixcommon.HorizontalFlixList;

/**
 * A flix list <br>
 * Adding a new card which is not completely on screen will trigger the "half card" snapping behavior <br>
 */
public class HorizontalFlixListCards extends HorizontalFlixList {
    public boolean mConsumingEvents;
    private float mLastCardOutsideScreenSize;


    /**
     *
     * Creates the list
     *
     * @param parentScene The scene
     * @param ohcListHeightToItemHeightRatio The height aspect ratio of the items
     * @param defaultItemSpacing The horizontal space between items
     * @param verticalPadding The vertical space
     * @param sideMargin The margin to the side of the list
     * @param rows The number of rows
     * @param horizontalAlignment The horizontal alignment of the list
     * @param listHeight The full height of the list
     */
    public HorizontalFlixListCards(Scene parentScene, float ohcListHeightToItemHeightRatio, int defaultItemSpacing, int verticalPadding, final int sideMargin, int rows, int horizontalAlignment, float listHeight) {
        super(parentScene, ohcListHeightToItemHeightRatio, defaultItemSpacing, verticalPadding, sideMargin, rows, horizontalAlignment, listHeight, false);
        createScrollListener();
        // Snapping starts at one full item step, and calculateLastVisibleCardSize relies on the
        // same mTotalItemWidth as left by the superclass constructor.
        createSnappingStrategy(mTotalItemWidth);
        calculateLastVisibleCardSize(parentScene);

        final TouchableArea touchArea = new TouchableArea(getScene());
        addChild(touchArea);

        parentScene.setConsumeTouchEvents(true);

        // Keeps the touch area the same size as the list whenever the list's bounds change.
        getListeners().addBoundsChangeListener(new ComponentListeners.BoundsChangeListener() {
            @Override
            public void onSizeChanged(Component component, float width, float height) {
                touchArea.setSize(width, height);
            }
        });
    }

    private void calculateLastVisibleCardSize(Scene parentScene) {
        // Width of the part of the last partly visible card that lies past the screen edge. For a
        // scene 1000 wide with a 300 item step, 1000 % 300 = 100 is on screen and 300 - 100 = 200
        // is off screen. An exact multiple gives a full step.
        mLastCardOutsideScreenSize =  mTotalItemWidth - parentScene.getWidth() % mTotalItemWidth;
    }

    @Override
    protected void createScrollListener() {
        mTouchController.addListener(new ScrollListener());
    }

    /**
     * Handler class for touches
     */
    protected class ScrollListener extends HorizontalFlixList.ScrollListener {
        private boolean mStandardSnapping = true;

        protected ScrollListener(){

        }
        @Override
        public void onMoveStarted(float horizontalPosition, float velocity) {
            super.onMoveStarted(horizontalPosition, velocity);
        }

        @Override
        public void onMove(float horizontalPosition, float velocity) {
            super.onMove(horizontalPosition, velocity);

            // The alternate snapping only applies for alignment value 2. Other alignments keep the
            // full-item step.
            if(mHorizontalAlignment == 2) {
                // Near the end of the list, snapping steps by the off-screen remainder instead of
                // a full item. The strategy is rebuilt on every move event while past this point.
                if (horizontalPosition >= mAddedHorizontalItemPosition - mEmptySize) {
                    createSnappingStrategy(mLastCardOutsideScreenSize);
                    mStandardSnapping = false;
                } else if (!mStandardSnapping) {
                    createSnappingStrategy(mTotalItemWidth);
                    mStandardSnapping = true;
                }
            }
        }

        @Override
        public void onStop(float horizontalPosition) {
            super.onStop(horizontalPosition);
        }
    }
}
