package com.velnenor.acr.flix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnenor.flix.SceneView;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;
import com.velnenor.trackidcommon.flixcommon.HorizontalFlixList;
import com.velnenor.trackidcommon.util.CustomScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal flix lists in a SceneView: wrapped views as items, dragging, snapping and taps.
 */
@RunWith(RobolectricTestRunner.class)
public class HorizontalFlixListTest {

    private SceneView mSceneView;
    private Scene mScene;
    private final List<Integer> mClicks = new ArrayList<Integer>();
    private final int[] mDraws = new int[5];
    private final List<TextView> mItems = new ArrayList<TextView>();
    private long mDownTime;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mSceneView = new SceneView(activity);
        mSceneView.setupViewWrappers();
        activity.setContentView(mSceneView, new ViewGroup.LayoutParams(600, 400));
        shadowOf(Looper.getMainLooper()).idle();
        mScene = mSceneView.getScene();
    }

    @Test
    public void cardsListShowsItemsScrollsSnapsAndClicks() {
        // Items 200 x 400 with a 20 gap: centred at 0, 220, 440, ... from the list centre.
        HorizontalFlixListCards list = new HorizontalFlixListCards(mScene, 0.5f, 20, 0, 0, 1,
                HorizontalFlixList.ALIGN_CENTER, 400);
        list.setSize(600, 400);
        for (int i = 0; i < 5; i++) {
            ViewWrapper wrapper = new ViewWrapper(mScene, item(i));
            // Robolectric's legacy Paint starts fully transparent, which would hide the item.
            wrapper.setAlpha(1f);
            list.addItem(wrapper);
        }
        // Added with its items, which join the scene's view wrappers with it.
        mScene.addChild(list);

        TextView first = mItems.get(0);
        assertTrue(first.isAttachedToWindow());
        assertEquals(200, first.getWidth());
        assertEquals(400, first.getHeight());
        mSceneView.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));
        assertEquals(1, mDraws[0]);

        // A slow drag of 130 px to the left moves the list 143 units; release snaps to 220.
        touch(MotionEvent.ACTION_DOWN, 300, 0);
        touch(MotionEvent.ACTION_MOVE, 290, 100);
        touch(MotionEvent.ACTION_MOVE, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 170, 300);
        touch(MotionEvent.ACTION_MOVE, 170, 600);
        touch(MotionEvent.ACTION_UP, 170, 700);
        runTasks();
        assertEquals(-220f, list.getChild(0).getX(), 0.5f);
        // The press on item 0 turned into a drag, so it did not click.
        assertTrue(mClicks.isEmpty());

        // Item 1 is now in the middle of the scene.
        touch(MotionEvent.ACTION_DOWN, 300, 0);
        touch(MotionEvent.ACTION_UP, 300, 50);
        runTasks();
        assertEquals(List.of(1), mClicks);

        list.clearItems();
        assertNull(first.getParent());

        // An item added after the clear is back at the start, in the middle of the scene.
        list.addItem(new ViewWrapper(mScene, item(0)));
        assertEquals(0f, list.getChild(0).getX(), 0f);
        touch(MotionEvent.ACTION_DOWN, 300, 0);
        touch(MotionEvent.ACTION_UP, 300, 50);
        runTasks();
        assertEquals(List.of(1, 0), mClicks);
    }

    @Test
    public void comingUpListHoldsTheParentScrollViewWhileScrolling() {
        final List<Boolean> scrollable = new ArrayList<Boolean>();
        CustomScrollView parent = new CustomScrollView(mSceneView.getContext()) {
            @Override
            public void setScrollable(boolean enabled) {
                super.setScrollable(enabled);
                scrollable.add(enabled);
            }
        };
        HorizontalFlixListComingUp list = new HorizontalFlixListComingUp(mScene, 0.5f, 0, 0, 0,
                1, HorizontalFlixList.ALIGN_CENTER, 400);
        list.setParentScrollView(parent);
        list.setSize(600, 400);
        mScene.addChild(list);
        for (int i = 0; i < 3; i++) {
            list.addItem(new ViewWrapper(mScene, item(i)), i == 2);
        }

        touch(MotionEvent.ACTION_DOWN, 300, 0);
        assertEquals(List.of(false), scrollable);
        touch(MotionEvent.ACTION_MOVE, 200, 100);
        touch(MotionEvent.ACTION_MOVE, 50, 200);
        touch(MotionEvent.ACTION_MOVE, 50, 500);
        touch(MotionEvent.ACTION_UP, 50, 600);
        runTasks();
        // Items are 80% of the scene wide: 275 units snap to the second item, 480 on.
        assertEquals(-480f, list.getChild(0).getX(), 0.5f);
        assertEquals(List.of(false, true), scrollable);
        assertTrue(mClicks.isEmpty());
    }

    private TextView item(final int index) {
        TextView view = new TextView(mSceneView.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                mDraws[index]++;
            }
        };
        view.setText("Item " + index);
        view.setOnClickListener(v -> mClicks.add(index));
        mItems.add(view);
        return view;
    }

    private void touch(int action, float x, long time) {
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = SystemClock.uptimeMillis();
        }
        MotionEvent event = MotionEvent.obtain(mDownTime, mDownTime + time, action, x, 200, 0);
        mSceneView.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lets the scene's scheduler run its tasks, 10 ms apart, then runs what they posted. */
    private void runTasks() {
        for (int i = 0; i < 1000 && mScene.hasTasks(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(mScene.hasTasks());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
