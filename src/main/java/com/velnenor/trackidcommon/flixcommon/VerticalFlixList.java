/*
 * Lays out fixed-size items in a vertically scrolling grid with a given number of columns and lets
 * a ListTouchHelper drive the scrolling. The constructor derives each item's width from the scene
 * width minus side margins and column gaps, and its height from the aspect ratio. addItem places
 * each child in row-major order and widens the scroll bounds so the last row plus one gap can be
 * reached. Touches on the overlay TouchArea go through a vertical-only GestureDetector into the
 * helper, whose listener shifts the scrolling container opposite to the scroll position. Starting
 * a scroll cancels pending item touches and deactivates the component named "HorizontalFlixList".
 */
package com.velnenor.trackidcommon.flixcommon;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.TouchArea;
import com.velnenor.flix.util.GestureDetector;
import com.velnenor.flix.util.ListTouchHelper;

public class VerticalFlixList extends Component {

    public static final String VERTICAL_FLIX_LIST = "VerticalFlixList";
    /**
     * Passed to the touch helper's setFlingFriction in createTouchArea.
     */
    private static final float FLING_FRICTION = 10;

    /**
     * Moved vertically by onMove; it holds mItemContainer so that all items scroll together.
     */
    private final Component mScrollingContainer;
    private final TouchArea mTouchArea;
    /**
     * Holds only the items: its child count gives the next index in addItem, and clearItems
     * empties it.
     */
    private final Component mItemContainer;
    /**
     * Computed once in the constructor, so every item gets the same size.
     */
    private final float mItemTotalWidth;
    private final float mItemTotalHeight;
    private final int mVerticalSpaceBetweenItems;
    private final int mHorizontalSpaceBetweenItems;
    private final int mNbrColumns;
    private ListTouchHelper mTouchController;
    private int mMarginSide;
    /**
     * Added to the y of each item placed by addItem, so a change only affects items added
     * afterwards.
     */
    private int mItemsVerticalOffset;
    /**
     * Gates touch forwarding: a touch with action 1 sets it, and it is cleared only through
     * setActive.
     */
    protected boolean mActive;

    public VerticalFlixList(Scene scene, float itemAspectRatio, int horizontalSpaceBetweenItems,
            int verticalSpaceBetweenItems, int marginSide, int nbrColumns) {
        super(scene);
        mMarginSide = marginSide;
        mNbrColumns = nbrColumns;
        // Example: scene width 1080, margin 20, 3 columns, gap 10 gives totalWidth 1040 and item
        // width (1040 - 20) / 3 = 340.
        int totalWidth = (int) scene.getWidth() - (marginSide * 2);
        if (mNbrColumns > 1) {
            mItemTotalWidth = (float)(totalWidth - (horizontalSpaceBetweenItems * (mNbrColumns - 1))) /
                    mNbrColumns;
        } else {
            mItemTotalWidth = totalWidth;
        }
        // The int cast truncates the height to whole pixels, e.g. 340 / 1.5 = 226.67 becomes 226.
        mItemTotalHeight = (int) (mItemTotalWidth / itemAspectRatio);
        mVerticalSpaceBetweenItems = verticalSpaceBetweenItems;
        mHorizontalSpaceBetweenItems = horizontalSpaceBetweenItems;

        mScrollingContainer = new Component(scene);
        addChild(mScrollingContainer);

        mItemContainer = new Component(scene);
        mScrollingContainer.addChild(mItemContainer);

        // createTouchArea also creates mTouchController, so it must run here before addItem or
        // clearItems can use the helper.
        mTouchArea = createTouchArea();
        addChild(mTouchArea);
        getScene().setConsumeTouchEvents(true);

        // Keeps the touch area covering the whole list whenever the list is resized.
        getListeners().addBoundsChangeListener(new ComponentListeners.BoundsChangeListener() {
            @Override
            public void onSizeChanged(Component component, float width, float height) {
                mTouchArea.setSize(width, height);
            }
        });

    }

    /**
     * Local coordinates are centred on the component, so the top edge is at minus half the height.
     */
    public float getListTop() {
        return -getHeight() / 2;
    }

    public void setItemsVerticalOffset(int verticalOffset) {
        mItemsVerticalOffset = verticalOffset;
    }

    public Component getScrollingContainer() {
        return mScrollingContainer;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    /**
     * Positions come from the list's current width and height, so the list must be sized before
     * items are added.
     */
    public void addItem(Component item) {
        int currentNbrItems = mItemContainer.getNbrChildren();
        // The item starts a new row when its index is a multiple of the column count.
        boolean newRow = (currentNbrItems % mNbrColumns)  == 0;
        item.setSize(mItemTotalWidth, mItemTotalHeight);

        float itemYPosition = -getHeight() / 2;
        float itemXPosition = -getWidth() / 2 + mMarginSide;

        itemYPosition = itemYPosition + mItemsVerticalOffset + mItemTotalHeight / 2;
        itemXPosition = itemXPosition + mItemTotalWidth / 2;
        if (newRow) {
            int nbrRows = currentNbrItems / mNbrColumns;
            itemYPosition = itemYPosition + (nbrRows * (mItemTotalHeight + mVerticalSpaceBetweenItems));
        } else {
            // For an index that is not a multiple, (n - 1) / c equals n / c, e.g. with 3 columns
            // index 4 gives row 1 and column 4 % 3 = 1.
            int nbrRows = (currentNbrItems - 1) / mNbrColumns;
            itemYPosition = itemYPosition + (nbrRows * (mItemTotalHeight + mVerticalSpaceBetweenItems));
            itemXPosition = itemXPosition + (currentNbrItems % mNbrColumns) *
                    (mItemTotalWidth + mHorizontalSpaceBetweenItems);
        }

        mItemContainer.addChild(item);
        item.setY(itemYPosition);
        item.setX(itemXPosition);

        // Measures how far this item's bottom plus one gap reaches below the list's bottom edge,
        // e.g. y 500, height 226, gap 10, list height 800 gives 500 + 113 + 10 - 400 = 223.
        int nbrPixelItemsThatOverlap = (int) (itemYPosition + (mItemTotalHeight / 2) + mVerticalSpaceBetweenItems
                - (int) (getHeight() / 2));
        // This becomes the maximum scroll position; it is clamped to 0 while the content still
        // fits.
        mTouchController.setBounds(0, Math.max(0, nbrPixelItemsThatOverlap));
    }

    private TouchArea createTouchArea() {
        final Scene scene = getScene();
        mTouchController = new ListTouchHelper(scene.getContext(), scene.getScheduler());
        mTouchController.setDirection(0, true);
        mTouchController.setPixelPreciseParams();
        mTouchController.adjustScrolling(1.1f, 1f, 1, 1);
        mTouchController.setFlingFriction(FLING_FRICTION);
        mTouchController.setAutoSnapping(false);
        mTouchController.setBounds(0, 0);
        mTouchController.addListener(new ScrollListener());

        final GestureDetector gestureDetector = new GestureDetector(scene.getContext());
        gestureDetector.setHorizontalDraggingEnabled(false);
        gestureDetector.addGestureListener(mTouchController);

        TouchArea touchArea = new TouchArea(scene) {
            public boolean onTouch(int action, boolean consideredInside, float x, float y, MotionEvent e) {
                if (action == 1) {
                    // A new touch reactivates this list
                    setActive(true);
                }
                //Only dispatch to the touch controller if the items are actually active!
                if (consideredInside && mActive) {
                    gestureDetector.onTouchEvent(e);
                }
                return false;
            }

            @Override
            public boolean onHover(int action, boolean consideredHovering, float x, float y, MotionEvent e) {
                return true;
            }
        };
        return touchArea;
    }

    /**
     * Removes all the items from this list.
     */
    public void clearItems() {
        // Resets the bounds, the helper position and the container offset as well, so the next
        // addItem starts at row 0 with the list at its top.
        mItemContainer.clearAllDescendants();
        mTouchController.setBounds(0, 0);
        mTouchController.moveTo(0);
        mScrollingContainer.setY(0);
    }

    private class ScrollListener extends ListTouchHelper.Listener.Adapter {

        @Override
        public void onMoveStarted(float position, float speed) {
            //Send an ACTION_CANCEL to the item container so that touches on the items are not propagated as clicks
            long now = SystemClock.uptimeMillis();
            // The cancel event is dispatched at (0, 0) and recycled right after dispatch, since it
            // is only needed for that one call.
            MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            getScene().dispatchTouchEventTo(mItemContainer, cancel);
            cancel.recycle();

            //Deactivate the horizontal list while this list scrolls
            Scene appScene = getScene();
            // The lookup is by this literal name and the result is cast to HorizontalFlixList; if
            // no such component exists, nothing is changed.
            Component horizontalFlixList = appScene.findByName("HorizontalFlixList");
            if (horizontalFlixList != null) {
                ((HorizontalFlixList) horizontalFlixList).setActive(false);
            }
        }

        @Override
        public void onStop(float position) {
        }

        @Override
        public void onMove(float position, float speed) {
            // Negated so that a growing scroll position moves the content upward.
            mScrollingContainer.setY(-mTouchController.getPosition());
            getScene().invalidate();

        }
    }

    /**
     * Scrolls so that the item at the given index sits at the top, within the scroll range; an
     * index beyond the item count does nothing.
     */
    public void setCurrentPosition(int position) {
        if (mItemContainer.getNbrChildren() > position) {
            float itemPositionX = mItemContainer.getChild(position).getY();
            float key = getHeight();
            // Items in the first screen half keep the list at 0, e.g. with height 800 any item
            // whose y is below 400 scrolls to the top.
            if (itemPositionX < key / 2) {
                itemPositionX = 0;
            }
            if (itemPositionX != 0) {
                int lastIndex = mItemContainer.getNbrChildren() - 1;
                int lastItemPos = (int) (mItemContainer.getChild(lastIndex).getY() + mItemTotalHeight / 2);
                if (itemPositionX < lastItemPos - key / 2) {
                    itemPositionX = itemPositionX;
                } else {
                    // Clamps so that the last item's bottom stays at the list's bottom, e.g. last
                    // y 1200 and height 226 give 1313 - 400 = 913.
                    itemPositionX = lastItemPos - key / 2;
                }
            }
            mTouchController.moveTo(itemPositionX);
        }
    }

}
