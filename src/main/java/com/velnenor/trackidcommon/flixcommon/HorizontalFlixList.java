package com.velnenor.trackidcommon.flixcommon;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.TouchArea;
import com.velnenor.flix.util.GestureDetector;
import com.velnenor.flix.util.ListTouchHelper;

/**
 * Custom Flix component for handling the horizontal list
 */
public class HorizontalFlixList extends Component {

    protected ListTouchHelper mTouchController;

    public static final String HORIZONTAL_FLIX_LIST = "HorizontalFlixList";

    private final int mNumberRows;
    private final int mMarginLeft;
    private final int mVerticalSpaceBetweenItems;
    protected final int mHorizontalSpaceBetweenItems;
    protected float mTotalItemWidth;
    private final float mItemHeight;
    protected float mItemWidth;

    private static final float FLING_FRICTION = 5f;

    private boolean mActive;

    protected final Component mContainer;

    /**
     * addItem places items left-aligned for any value other than ALIGN_CENTER, but the mEmptySize
     * bound adjustment applies only to ALIGN_LEFT.
     */
    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_LEFT = 2;

    protected final int mHorizontalAlignment;
    /**
     * Recomputed on every addItem and left holding the x of the last item added.
     */
    protected float mAddedHorizontalItemPosition;

    /**
     * Subtracted from the scroll bound of left-aligned lists, so scrolling stops this far short of
     * the last item's x.
     */
    private static final float PORTRAIT_EMPTY_SIZE = 410;
    private static final float LANDSCAPE_EMPTY_SIZE = 750;

    /**
     * Read once at construction, so mEmptySize does not follow a later rotation unless the list is
     * rebuilt.
     */
    protected final int mOrientation;
    protected final float mEmptySize;


    /**
     * Constructor for the HorizontalFlixList
     *
     * @param scene - The scene
     * @param heightAspectRatio - The ratio for making mItemWidth match the size of the item added
     * @param horizontalSpaceBetweenItems - The amount of space between the horizontal items
     * @param verticalSpaceBetweenItems - The amount of space between the vertical items
     * @param marginLeft - The amount of padding offset to the left of the screen
     * @param numberRows - The number of rows
     * @param horizontalAlignment - The type of alignment of the horizontal items
     * @param fullHeightOfList - The full height of the component.
     *
     */
    public HorizontalFlixList(Scene scene,
                              float heightAspectRatio,
                              int horizontalSpaceBetweenItems,
                              int verticalSpaceBetweenItems,
                              int marginLeft,
                              int numberRows,
                              int horizontalAlignment,
                              float fullHeightOfList) {

        this(scene,
             heightAspectRatio,
             horizontalSpaceBetweenItems,
             verticalSpaceBetweenItems,
             marginLeft,
             numberRows,
             horizontalAlignment,
             fullHeightOfList,
             true);
    }

    /**
     * Constructor that can create a list component without a touch area
     *
     * @param scene - The scene.
     * @param heightAspectRatio - The ratio for making mItemWidth match the size of the item added
     * @param horizontalSpaceBetweenItems - The amount of space between the horizontal items
     * @param verticalSpaceBetweenItems - The amount of space between the vertical items
     * @param marginLeft - The amount of padding offset to the left of the screen
     * @param numberRows - The number of rows.
     * @param horizontalAlignment - The type of alignment of the horizontal items.
     * @param fullHeightOfList - The full height of the component.
     * @param addTouchArea - Should a touch area be added to the component. This also adds a scroll listener and a snapping strategy.
     */
    protected HorizontalFlixList(Scene scene,
                                 float heightAspectRatio,
                                 int horizontalSpaceBetweenItems,
                                 int verticalSpaceBetweenItems,
                                 int marginLeft,
                                 int numberRows,
                                 int horizontalAlignment,
                                 float fullHeightOfList,
                                 final boolean addTouchArea) {

        super(scene);

        mNumberRows = numberRows;
        mMarginLeft = marginLeft;

        // numberRows must be at least 1 because addItem divides by it. Row gaps are taken out
        // before splitting. For example, 500 high with 2 rows and a 20 gap gives (500 - 20) / 2 =
        // 240 per row.
        if (mNumberRows > 1) {
            mItemHeight = (fullHeightOfList -
                    ((mNumberRows - 1) * verticalSpaceBetweenItems)
            ) / mNumberRows;
        } else {
            mItemHeight = fullHeightOfList;
        }

        // Truncated to whole units although kept as a float. For example, 240 * 0.75 gives 180.
        mItemWidth = (int) (mItemHeight * heightAspectRatio);

        mVerticalSpaceBetweenItems = verticalSpaceBetweenItems;
        mHorizontalSpaceBetweenItems = horizontalSpaceBetweenItems;
        // One column step; also the period used for snapping.
        mTotalItemWidth = mItemWidth + mHorizontalSpaceBetweenItems;

        mContainer = new Component(scene);
        addChild(mContainer);

        mHorizontalAlignment = horizontalAlignment;

        mOrientation = scene.getContext().getResources().getConfiguration().orientation;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mEmptySize = PORTRAIT_EMPTY_SIZE;
        } else {
            mEmptySize = LANDSCAPE_EMPTY_SIZE;
        }

        // Always created, even without a touch area, because addItem and setCurrentPosition use
        // it.
        createTouchAreaController();

        if (addTouchArea) {
            createScrollListener();
            createSnappingStrategy(mTotalItemWidth);

            final TouchableArea touchArea = new TouchableArea(getScene());
            addChild(touchArea);

            getScene().setConsumeTouchEvents(true);
            // Keeps the touch area the same size as the list.
            getListeners().addBoundsChangeListener(new ComponentListeners.BoundsChangeListener()  {
                @Override
                public void onSizeChanged(Component component, float w, float h) {
                    touchArea.setSize(w, h);
                }
            });
        }
    }

    /**
     * Creates the helper to handle touch events
     */
    private void createTouchAreaController() {
        mTouchController = new ListTouchHelper(getScene().getContext(), getScene().getScheduler());
        // Horizontal scrolling direction
        mTouchController.setDirection(1, true);
        mTouchController.setPixelPreciseParams();
        mTouchController.adjustScrolling(1.1f, 1, 1, 1);
        mTouchController.setFlingFriction(FLING_FRICTION);
        mTouchController.setAutoSnapping(true);
        // The scroll range is empty until the first item sets it.
        mTouchController.setBounds(0, 0);
    }

    /**
     * Adds the listener for scroll events
     */
    protected void createScrollListener() {
        mTouchController.addListener(new ScrollListener());
    }

    /**
     * Creates the helper for handling snappingPoint
     *
     * @param snappingPoint - The point on the scrolling value where the list will stop in a
     *  predetermined position.
     */
    protected void createSnappingStrategy(float snappingPoint) {
        mTouchController.setSnappingStrategy(
                new ListTouchHelper.PeriodicSnappingStrategy(snappingPoint));
    }

    /**
     * Clears all items in the horizontal list
     */
    public void clearItems() {
        mContainer.clearAllDescendants();
        mTouchController.setBounds(0, 0);
        mTouchController.moveTo(0);
        mContainer.setX(0);
    }

    /**
     * Adds an item to the list component
     *
     * @param component The component to add.
     */
    public void addItem(Component component) {
        // The count before adding picks the slot. Items fill a column top to bottom, then start
        // the next column. With 2 rows, index 2 lands in column 1, row 0.
        int childCount = mContainer.getNbrChildren();
        component.setSize(mItemWidth, mItemHeight);

        float verticalAddedItemPosition;
        if (mHorizontalAlignment == ALIGN_CENTER) {
            mAddedHorizontalItemPosition = 0;
        } else {
            // Positions are relative to this component's center. For example, width 1000, margin
            // 20 and item width 180 give -500 + 20 + 90 = -390.
            mAddedHorizontalItemPosition =
                    -getWidth() / 2 + mMarginLeft + mItemWidth / 2;
        }


        // Top row center, measured from this component's center.
        verticalAddedItemPosition = -getHeight() / 2 + mItemHeight / 2;

        int remainder = childCount % mNumberRows;
        int multiplierItemWidth = childCount / mNumberRows;
        if (remainder > 0) {
            verticalAddedItemPosition =
                    verticalAddedItemPosition + remainder * (mItemHeight + mVerticalSpaceBetweenItems);
        }

        if (multiplierItemWidth > 0) {
            mAddedHorizontalItemPosition = mAddedHorizontalItemPosition +
                    multiplierItemWidth * mTotalItemWidth;
        }

        mContainer.addChild(component);
        component.setX(mAddedHorizontalItemPosition);
        component.setY(verticalAddedItemPosition);

        // The scroll bound ends at the last added item's x, so items must be added in index order.
        if (mHorizontalAlignment == ALIGN_LEFT) {
            mTouchController.setBounds(0, mAddedHorizontalItemPosition - mEmptySize);
        } else {
            mTouchController.setBounds(0, mAddedHorizontalItemPosition);
        }
    }

    /**
     * @return the number of items in the list
     */
    public int getNbrItems() {
        return mContainer.getNbrChildren();
    }

    /**
     * Change the currently active position in the list
     *
     * @param index The index to move to.
     */
    public void setCurrentPosition(int index) {
        // Indices past the last item are ignored.
        if (index < mContainer.getNbrChildren()) {
            // onMove sets the container x to minus the position, so moving to a child's x brings
            // that child to the container origin.
            mTouchController.moveTo(mContainer.getChild(index).getX());
        }
    }

    /**
     * Sets the active state for this list
     *
     * @param active The active state.
     */
    public void setActive(boolean active) {
        this.mActive = active;
    }

    /**
     * Called when the list is being scrolled
     */
    protected class ScrollListener extends ListTouchHelper.Listener.Adapter {

        @Override
        public void onMoveStarted(float position, float velocity) {
            // A synthetic cancel tells items in the container to drop the gesture that has turned
            // into a scroll.
            long eventTime = SystemClock.uptimeMillis();
            MotionEvent event =
                    MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            getScene().dispatchTouchEventTo(mContainer, event);
            event.recycle();

            // The cast means any component named "VerticalFlixList" must be that class.
            // Deactivating it keeps only one list responding to the drag.
            Component verticalFlixList = getScene().findByName("VerticalFlixList");
            if (verticalFlixList != null) {
                ((VerticalFlixList)verticalFlixList).setActive(false);
            }
        }


        @Override
        public void onMove(float position, float velocity) {
            // The container moves opposite to the scroll position.
            mContainer.setX(-mTouchController.getPosition());
            getScene().invalidate();
        }

        @Override
        public void onStop(float position) {
        }
    }

    /**
     * The class where touch dispatching gets handled
     */
    protected class TouchableArea extends TouchArea {

        protected GestureDetector mGestureDetector;

        public TouchableArea(Scene scene) {
            super(scene);
            mGestureDetector = new GestureDetector(scene.getContext());
            mGestureDetector.addGestureListener(mTouchController);
            mGestureDetector.setVerticalDraggingEnabled(false);
        }

        @Override
        public boolean onTouch(int type, boolean inside, float localX, float localY, MotionEvent event) {
            // A type of 1 reactivates the list. While it is inactive, events go only to the base
            // class.
            if (type == 1) {
                setActive(true);
            }

            if (!mActive) {
                super.onTouch(type, inside, localX, localY, event);
                return false;
            }

            // Only events inside the area feed the gesture detector.
            if (inside) {
                mGestureDetector.onTouchEvent(event);
            }

            // Always false, so the event keeps going to other components.
            return false;
        }

        @Override
        public boolean onHover(int type, boolean inside, float localX, float localY, MotionEvent event) {
            // Hover events are always consumed here.
            return true;
        }

    }

}
