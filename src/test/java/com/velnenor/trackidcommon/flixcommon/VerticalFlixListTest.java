/*
 * Checks how a VerticalFlixList lays out and scrolls its items inside a Robolectric activity.
 * addItems fills the list and checks the first row, touch sends timed gestures to the SceneView,
 * and runTasks advances the simulated clock until the scene's scheduled work ends. Positions are
 * item centres, with the origin in the middle of the view and y growing downwards.
 */
package com.velnenor.trackidcommon.flixcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.flix.SceneView;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * A vertical flix list in a 600 x 600 SceneView, two columns of items 275 x 183 with gaps of 10
 * and side margins of 20.
 */
@RunWith(RobolectricTestRunner.class)
public class VerticalFlixListTest {

    private SceneView mSceneView;
    private Scene mScene;
    private VerticalFlixList mList;
    private long mDownTime;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mSceneView = new SceneView(activity);
        mSceneView.setupViewWrappers();
        activity.setContentView(mSceneView, new ViewGroup.LayoutParams(600, 600));
        shadowOf(Looper.getMainLooper()).idle();
        mScene = mSceneView.getScene();
        mList = new VerticalFlixList(mScene, 1.5f, 10, 10, 20, 2);
        mList.setSize(600, 600);
        mScene.addChild(mList);
    }

    @Test
    public void itemsFillTheColumnsAndTheListScrolls() {
        Component[] items = addItems(12, 0);

        // The numbers fit a width of (600 - 2 × 20 - 10) / 2 = 275 and a height of about 275 /
        // 1.5.
        assertEquals(275f, items[0].getWidth(), 0f);
        assertEquals(183f, items[0].getHeight(), 0f);
        // Column centres lie 275 / 2 + 10 / 2 = 142.5 either side of the middle.
        assertEquals(-142.5f, items[0].getX(), 0f);
        assertEquals(142.5f, items[1].getX(), 0f);
        assertEquals(items[0].getY(), items[1].getY(), 0f);
        assertEquals(items[0].getX(), items[2].getX(), 0f);
        // Rows step by height plus gap, 183 + 10; item 2 opens the second row.
        assertEquals(items[0].getY() + 193f, items[2].getY(), 0f);

        // Dragging 200 px up scrolls 220 units; a slow release leaves the list there.
        touch(MotionEvent.ACTION_DOWN, 400, 0);
        touch(MotionEvent.ACTION_MOVE, 300, 100);
        touch(MotionEvent.ACTION_MOVE, 200, 200);
        // Staying at 200 for 300 ms before the release is what makes the release slow.
        touch(MotionEvent.ACTION_MOVE, 200, 500);
        touch(MotionEvent.ACTION_UP, 200, 600);
        runTasks();
        assertEquals(-220f, mList.getScrollingContainer().getY(), 0.5f);

        // Past the end (last item bottom 848 + gap 10 - 300 = 558) it springs back.
        touch(MotionEvent.ACTION_DOWN, 500, 0);
        touch(MotionEvent.ACTION_MOVE, 300, 100);
        // At the first drag's rate of 1.1 units a pixel, these 400 px would carry the list from
        // -220 to -660, past the end.
        touch(MotionEvent.ACTION_MOVE, 100, 200);
        touch(MotionEvent.ACTION_MOVE, 100, 500);
        touch(MotionEvent.ACTION_UP, 100, 600);
        runTasks();
        // 848 is the bottom of the sixth row: its centre is -208.5 + 5 × 193 = 756.5, plus half a
        // height, 91.5.
        assertEquals(-558f, mList.getScrollingContainer().getY(), 0.5f);

        // Cleared and refilled, the list starts its new items at the top again.
        mList.clearItems();
        addItems(2, 0);
        assertEquals(0f, mList.getScrollingContainer().getY(), 0f);
    }

    @Test
    public void currentPositionCentresTheItemBelowTheOffset() {
        mList.setItemsVerticalOffset(100);
        Component[] items = addItems(12, 100);

        mList.setCurrentPosition(6);

        // With the offset, the first row's centre is -108.5, and item 6 in the fourth row sits at
        // -108.5 + 3 × 193 = 470.5, so the container must scroll to -470.5.
        assertEquals(0f, items[6].getY() + mList.getScrollingContainer().getY(), 0.5f);
    }

    private Component[] addItems(int count, int offset) {
        Component[] items = new Component[count];
        for (int i = 0; i < count; i++) {
            items[i] = new ViewWrapper(mScene, new View(mSceneView.getContext()));
            mList.addItem(items[i]);
        }
        // The first centre lies half an item below the top edge plus the offset; with offset 0
        // that gives -300 + 91.5 = -208.5.
        assertEquals(-300f + offset + 91.5f, items[0].getY(), 0f);
        return items;
    }

    private void touch(int action, float y, long time) {
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = SystemClock.uptimeMillis();
        }
        MotionEvent event = MotionEvent.obtain(mDownTime, mDownTime + time, action, 300, y, 0);
        mSceneView.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lets the scene's scheduler run its tasks, 10 ms apart. */
    private void runTasks() {
        // Capped at 1000 steps, or 10 simulated seconds, so work that never ends fails the assert
        // below instead of hanging.
        for (int i = 0; i < 1000 && mScene.hasTasks(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(mScene.hasTasks());
    }
}
