package com.velnenor.acr.flix;

import android.view.MotionEvent;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.components.Scene;
import com.velnenor.trackidcommon.flixcommon.HorizontalFlixList;
import com.velnenor.trackidcommon.util.CustomScrollView;
import com.velnenor.trackidcommon.util.CustomViewPager;

/**
 * A flix list for the coming up horizontal lists in flix
 * <br>
 * They can be swiped vertically and handles the snapping behavior <br>
 * Adding a new item is handled a little differently <br>
 */
public class HorizontalFlixListComingUp extends HorizontalFlixList{

    private float mPressedXPoint;
    private float mPressedYPoint;

    private static final float PARENT_TOUCH_ACTIVE_VALUE = 50.0f;
    private static final float FLIX_TOUCH_ACTIVE_VALUE = 25.0f;
    private static final float COMPONENT_WIDTH = 0.8f;

    /**
     * Both parents are optional, and every enable and disable helper skips a null parent.
     */
    private CustomViewPager mParentViewPager = null;
    private CustomScrollView mParentScrollView = null;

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
     * @param listHeight the height of the list
     */
    public HorizontalFlixListComingUp(Scene parentScene, float ohcListHeightToItemHeightRatio, int defaultItemSpacing, int verticalPadding, final int sideMargin, int rows, int horizontalAlignment, float listHeight) {
        super(parentScene, ohcListHeightToItemHeightRatio, defaultItemSpacing, verticalPadding, sideMargin, rows, horizontalAlignment, listHeight, false);
        mPressedXPoint = 0;
        mPressedYPoint = 0;

        mParentViewPager = null;
        mParentScrollView = null;
        // Each item is 80% of the scene width, and snapping steps by exactly one item: a scene
        // 1000 wide gives 800. This overrides the superclass value, so it must run before
        // createSnappingStrategy below.
        mItemWidth =  parentScene.getWidth() * COMPONENT_WIDTH;
        mTotalItemWidth = mItemWidth;

        createScrollListener();
        createSnappingStrategy(mTotalItemWidth);

        final TouchableArea touchArea = new TouchableArea(parentScene);
        addChild(touchArea);

        getScene().setConsumeTouchEvents(true);

        getListeners().addBoundsChangeListener(new ComponentListeners.BoundsChangeListener() {
            @Override
            public void onSizeChanged(Component component, float width, float height) {
                touchArea.setSize(width, height);
            }
        });
    }

    @Override
    protected void createScrollListener() {
        mTouchController.addListener(new HorizontalFlixListComingUp.ScrollListener());
    }

    @Override
    protected void createSnappingStrategy(float snappingPoint) {
        super.createSnappingStrategy(snappingPoint);
    }

    public void addItem(Component child, boolean lastItem) {
        super.addItem(child);

        if(lastItem){
            // The last item extends the scroll range by the remaining 20% of the scene width (1000
            // gives 200). Passing lastItem as true more than once adds it again.
            mAddedHorizontalItemPosition+=getScene().getWidth() * (1 - COMPONENT_WIDTH);

        }
        // The scroll bound is reset after every add, so it always ends at the current item
        // position.
        mTouchController.setBounds(0, mAddedHorizontalItemPosition);
    }

    /**
     * Handler class for normal touches
     */
    protected class ScrollListener extends HorizontalFlixList.ScrollListener {

        protected ScrollListener(){

        }

        @Override
        public void onMoveStarted(float horizontalPosition, float velocity) {
            super.onMoveStarted(horizontalPosition, velocity);
        }

        @Override
        public void onMove(float horizontalPosition, float velocity) {
            super.onMove(horizontalPosition, velocity);
        }

        @Override
        public void onStop(float horizontalPosition) {
            // Scrolling has ended, so swipe and scroll go back to both parents, undoing the lock
            // taken on ACTION_DOWN.
            enableParentViewPager();
            enableParentScrollView();
        }
    }

    /**
     * Handler class for touches
     */
    protected class TouchableArea extends HorizontalFlixList.TouchableArea {

        public TouchableArea(Scene scene) {
            super(scene);
        }

        @Override
        public boolean onHover(int pointerId, boolean pointerIsDown, float worldPositionX, float worldPositionY, MotionEvent androidEvent) {
            // Hover events are always reported as handled.
            return true;
        }

        @Override
        public boolean onTouch(int pointerId, boolean pointerIsDown, float worldPositionX, float worldPositionY, MotionEvent androidEvent) {
            switch (androidEvent.getAction()){
                // Records the press point in the event's own coordinates and locks both parents,
                // so they can't take over a horizontal drag.
                case MotionEvent.ACTION_DOWN:
                    mPressedXPoint = androidEvent.getX();
                    mPressedYPoint = androidEvent.getY();
                    disableParentViewPager();
                    disableParentScrollView();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    break;

                case MotionEvent.ACTION_MOVE:
                    float currentXPosition = androidEvent.getX();
                    float currentYPosition = androidEvent.getY();

                    // A clearly vertical drag releases only the scroll view. The view pager stays
                    // locked until onStop.
                    if(movingVertically(currentXPosition, currentYPosition)){
                        enableParentScrollView();
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    break;
            }

            // Every action, including cancel and up, still reaches the superclass handler.
            super.onTouch(pointerId, pointerIsDown, worldPositionX, worldPositionY, androidEvent);
            return false;
        }

        private boolean movingVertically(float currentXPoint, float currentYPosition) {
            // A drag counts as vertical when horizontal drift is under 25 and vertical drift is
            // over 50 from the press point, both strict. A press at (100,100) moved to (110,170)
            // gives 10 < 25 and 70 > 50, so true.
            return (Math.abs(mPressedXPoint - currentXPoint) < FLIX_TOUCH_ACTIVE_VALUE && Math.abs(mPressedYPoint - currentYPosition) > PARENT_TOUCH_ACTIVE_VALUE);
        }
    }

    /**
     * Set to the link the parent View Pager
     * @param viewPager The CustomViewPager to be linked
     */
    public void setParentViewPager(CustomViewPager viewPager) {
        mParentViewPager = viewPager;
    }
    /**
     * Set to link the parent ScrollView
     * @param parentScrollView The CustomScrollView to be linked
     */
    public void setParentScrollView(CustomScrollView parentScrollView){
        mParentScrollView = parentScrollView;
    }

    private void enableParentScrollView(){
        if(mParentScrollView!=null){
            mParentScrollView.setScrollable(true);
        }
    }

    private void disableParentScrollView(){
        if(mParentScrollView!=null){
            mParentScrollView.setScrollable(false);
        }
    }
    private void enableParentViewPager(){
        if(mParentViewPager!=null){
            mParentViewPager.setSwipeable(true);
        }
    }

    private void disableParentViewPager(){
        if(mParentViewPager!=null){
            mParentViewPager.setSwipeable(false);
        }
    }
}
