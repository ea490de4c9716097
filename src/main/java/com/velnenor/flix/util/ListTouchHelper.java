package com.velnenor.flix.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides support for touch handling in a list.
 */
public class ListTouchHelper implements GestureDetector.GestureListener {

    /**
     * Reference DPI used to compute the default DPI scaling.
     */
    private static final float DEFAULT_DPI = 240f;

    /**
     * Time gap, in Scheduler.getTime() units, after which the list is treated as having been at
     * rest.
     */
    private static final long DELAY_AT_REST = 500;

    /**
     * @see #setDirection(int)
     */
    public static final int DIRECTION_VERTICAL = 0;
    public static final int DIRECTION_HORIZONTAL = 1;

    /**
     * Defines the type of move to be used in the listener when {@link Listener#onMove(float, float)}
     * is called.
     *
     * @see #MOVE_TYPE_DRAG
     * @see #MOVE_TYPE_FLING
     * @see #MOVE_TYPE_SNAP
     */
    public static final int MOVE_TYPE_UNKNOWN = 0;
    public static final int MOVE_TYPE_DRAG = 1;
    public static final int MOVE_TYPE_FLING = 2;
    public static final int MOVE_TYPE_SNAP = 3;

    /**
     * Default acceleration of dragging, i.e. how fast to move the list compared to the
     * offset of touch movement.
     *
     * @see #setDraggingSpeed(float)
     */
    public static final float DRAGGING_SPEED = 3.0f/1000.0f;

    /**
     * @see #setFlingSpeed(float)
     */
    public static final float FLING_SPEED = 4.0f/1000.0f;

    /**
     * @see #setFlingAcceleration(float)
     */
    public static final float FLING_ACCELERATION = 1f;

    /**
     * @see #setFlingFriction(float)
     */
    public static final float FLING_FRICTION = 1.5f;

    /**
     * Stiffness of the spring dynamics involved when snapping. The larger number
     * the harder the snapping.
     *
     * @see #setSnapStiffness(float)
     */
    public static final float SNAP_STIFFNESS = 150f;

    /**
     * Damping of the spring dynamics involved when snapping (0..1), not physically
     * correct values above one.
     *
     * @see #setSnapDamping(float)
     */
    public static final float SNAP_DAMPING = 1f;

    /**
     * Ratio between touch movement and list movement when outside the bounds of
     * the list i.e. how much resistance to apply to the movement when over/under
     * scrolling. A smaller number gives more resistance to this movement.
     *
     * @see #setRubberbandSpeedMultiplier(float)
     */
    public static final float RUBBER_BAND_SPEED_MULTIPLIER= 0.3f;

    /**
     * The distance allowed to over/under scroll before limiting the motion.
     *
     * @see #setRubberbandLength(float)
     */
    public static final float RUBBER_BAND_LENGTH = 1.0f;

    /**
     * @see #setRubberbandFriction(float)
     */
    public static final float RUBBER_BAND_FRICTION = 24.0f;

    /**
     * @see #setRubberbandStiffness(float)
     */
    public static final float RUBBER_BAND_STIFFNESS = 300f;

    /**
     * @see #setRubberbandDamping(float)
     */
    public static final float RUBBER_BAND_DAMPING = 1f;

    /**
     * Absolute velocity threshold (forwards or backwards) that needs to be reached during a drag in
     * order to allow immediate snapping to a previous or next snap, instead of only being able to
     * snap back to the currently snapped position.
     *
     * @see #setFlickVelocityThreshold(float)
     */
    public static final float START_FLICK_VELOCITY_THRESHOLD = 0.25f;

    /**
     * Absolute velocity threshold (forwards or backwards) that needs to be reached after a fling in
     * order to continue scrolling until friction has been applied. If the fling velocity does not
     * reach this threshold, then the closest snap position will instead be selected.
     *
     * @see #setFlingVelocityThreshold(float)
     */
    public static final float START_FLING_VELOCITY_THRESHOLD = 0.25f;

    /**
     * Absolute velocity threshold (forwards or backwards) that needs to be reached during a
     * fling/snap in order to change the state to not-flinging or not-snapping.
     *
     * @see #setStoppedVelocityThreshold(float)
     */
    public static final float STOPPED_VELOCITY_THRESHOLD = 0.01f;

    /**
     * Threshold value that can never be exceeded.
     */
    public static final float THRESHOLD_DISABLED = Float.POSITIVE_INFINITY;

    /**
     * For flinging: Absolute velocity threshold (forwards or backwards) to be reached in order to
     * not snap to the closest snap position.
     *
     * @see #setToSnapVelocityThreshold(float)
     */
    public static final float TO_SNAP_VELOCITY_THRESHOLD = 2.5f;

    /**
     * For snapping: absolute distance from target snap position
     * (in virtual coordinates), that can be allowed.
     *
     * @see #setSnappedDistanceTolerance(float)
     */
    public static final float SNAPPED_DISTANCE_TOLERANCE = 0.002f;

    /**
     * The smoothing multiplier applied to the velocity, for previous dynamics state.
     */
    private static final float VELOCITY_SMOOTHING = 0.15f;

    /**
     * If true then bounds are enabled, if false then its just infinity bounds.
     */
    protected boolean mBoundsEnabled;

    /**
     * Movement boundaries.
     *
     * @see #setBounds(float, float)
     */
    protected float mBoundsMin;
    protected float mBoundsMax;

    /**
     * Indicates if the list is currently flinging.
     *
     * @see #isFlinging()
     */
    protected boolean mFlinging;

    /**
     * Indicates if the list is currently snap animating.
     *
     * @see #isSnapping()
     */
    protected boolean mSnapping;

    /**
     * Indicates if snapping is enabled.
     */
    protected boolean mAutoSnappingEnabled;

    /**
     * The snapping strategy and the reusable snap result.
     */
    protected SnappingStrategy mSnappingStrategy;
    protected SnappingStrategy.Snap mSnap;

    /**
     * The scroll position.
     *
     * @see #moveTo(float)
     */
    protected float mPosition;

    /**
     * The delta position for each move step.
     *
     * @see #getDeltaPosition()
     */
    protected float mDeltaPosition;

    /**
     * The scroll velocity.
     *
     * @see #getVelocity()
     */
    protected float mVelocity;

    /**
     * The time of the last move, used when calculating the velocity.
     */
    protected long mLastMoveTime;

    /**
     * List of Listeners.
     *
     * @see #addListener(Listener)
     */
    protected List<Listener> mListeners;

    /**
     * The scheduler, provided in the constructor as a dependency.
     *
     * @see #ListTouchHelper(Context, Scheduler)
     */
    protected Scheduler mScheduler;

    /**
     * Used to persist display metrics in order to compute dpi.
     */
    protected DisplayMetrics mDisplayMetrics;

    /**
     * Flinging fields.
     */
    protected float mFlingStartPosition;
    protected float mFlingAcceleration;
    protected float mFlingSpeed;
    protected float mFlingFriction;
    protected float mFlickVelocityThreshold;
    protected float mFlingVelocityThreshold;
    protected FrictionDynamics mFlingDynamics;
    protected FlingTask mFlingTask;

    /**
     * The movement type to specify when onMove is called.
     *
     * @see #MOVE_TYPE_FLING
     * @see #MOVE_TYPE_DRAG
     */
    protected int mMoveType;

    /**
     * The direction of the list i.e. horizontal or vertical.
     *
     * @see #setDirection(int)
     */
    protected int mDirection;

    /**
     * Indicates if the direction should be inverted, i.e. making the DIRECTION_VERTICAL
     * behave like an upside down list or similar. Default is false.
     *
     * @see #setDirection(int, boolean)
     */
    protected boolean mInvertedDirection;

    /**
     * True if the user is clicking or holding the scroll list
     * (i.e. the user has not lifted the finger yet from a click).
     *
     * @see #onPress(float, float, MotionEvent)
     */
    protected boolean mPressed;

    /**
     * True if an up event was caught as a swipe. This will also be true for flicks, if
     * onPress was called before the up event.
     */
    protected boolean mSwiped;

    /**
     * Snapping fields.
     */
    protected float mSnapStiffness;
    protected float mSnapDamping;
    protected float mSnappedDistanceTolerance;
    protected float mStoppedVelocityThreshold;
    protected float mToSnapVelocityThreshold;
    protected SnapTask mSnapTask;
    protected SpringDynamics mSnapDynamics;

    /**
     * Indicates if delayed stop handling is used when a fling or snap comes to rest.
     *
     * @see #setDelayedStop(boolean)
     * @see Listener#onStop(float)
     */
    protected boolean mDelayedStop;

    /**
     * Dragging speed.
     */
    protected float mDraggingSpeed;

    /**
     * Rubberband effect fields.
     */
    protected boolean mRubberbandAtMinBound;
    protected boolean mRubberbandAtMaxBound;
    protected float mRubberbandSpeedMultiplier;
    protected float mRubberbandFriction;
    protected float mRubberbandStiffness;
    protected float mRubberbandDamping;
    protected float mRubberbandLength;

    /**
     * Scaling factor affecting dragging, flinging and snapping.
     */
    protected float mDpiScaling;

    public ListTouchHelper(Context context, Scheduler scheduler) {
        // A Context able to supply the window service is also needed to read the display metrics.
        if (scheduler == null) {
            throw new IllegalArgumentException("A Scheduler must be provided");
        }
        // The display metrics must be filled before setDefaultParams runs, since the DPI scaling
        // is derived from them.
        mDisplayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);

        mScheduler = scheduler;
        mListeners = new ArrayList<Listener>();
        // Starting one rest delay in the past makes the first move's time gap at least
        // DELAY_AT_REST whenever scheduler time is not negative, so it is treated as a move from
        // rest.
        mLastMoveTime = -DELAY_AT_REST; // No velocity first time.
        mDelayedStop = true;
        setDirection(DIRECTION_VERTICAL);
        setDefaultParams();
        // A default strategy with one snap per unit means snap queries work without configuration.
        mSnappingStrategy = new PeriodicSnappingStrategy(1.0f);
        mSnap = new SnappingStrategy.Snap();

        mFlingDynamics = new FrictionDynamics(FLING_FRICTION);
        mFlingTask = new FlingTask();

        mSnapDynamics = new SpringDynamics();
        mSnapTask = new SnapTask();
    }

    /**
     * Set the direction (vertical or horizontal).
     *
     * @param direction DIRECTION_VERTICAL or DIRECTION_HORIZONTAL
     */
    public void setDirection(int direction) {
        setDirection(direction, false);
    }

    /**
     * Set the direction (vertical or horizontal) and if the
     * direction is inverted or not, meaning swipe right or up,
     * that normally would give negative values, instead gives
     * positive ones.
     *
     * @param direction DIRECTION_VERTICAL or DIRECTION_HORIZONTAL
     * @param invertedDirection If inverted direction
     */
    public void setDirection(int direction, boolean invertedDirection) {
        mDirection = direction;
        mInvertedDirection = invertedDirection;
    }

    /**
     * Sets if automatic snapping is enabled or disabled. The default is disabled.
     *
     * @param enabled True if automatic snapping should be enabled, false if it should be disabled
     */
    public void setAutoSnapping(boolean enabled) {
        mAutoSnappingEnabled = enabled;
    }

    /**
     * Sets the snapping strategy to use.
     *
     * @param snappingStrategy The {@link SnappingStrategy} to use,
     * or null to remove a previously set strategy.
     *
     * @see #mSnappingStrategy
     */
    public void setSnappingStrategy(SnappingStrategy snappingStrategy) {
        mSnappingStrategy = snappingStrategy;
    }

    /**
     * @return The current {@link #setSnappingStrategy(SnappingStrategy) SnappingStrategy}.
     */
    public SnappingStrategy getSnappingStrategy() {
        return mSnappingStrategy;
    }

    /**
     * Set the DPI scaling factor.
     *
     * @param dpiScaling Scaling factor affecting dragging, flinging and snapping
     */
    public void setDpiScaling(float dpiScaling) {
        // setDefaultParams and setPixelPreciseParams overwrite this value.
        mDpiScaling = dpiScaling;
    }

    /**
     * Sets the default parameters, scaled by the display DPI.
     *
     * @see #setPixelPreciseParams()
     */
    public void setDefaultParams() {
        // Averages horizontal and vertical density. A 480 dpi display gives 240 / 480 = 0.5, so
        // list movement per pixel halves on denser screens. A reported density of zero gives
        // infinite scaling.
        float mTargetDpi = (mDisplayMetrics.ydpi + mDisplayMetrics.xdpi) / 2;
        mDpiScaling = DEFAULT_DPI / mTargetDpi;

        setDraggingSpeed(DRAGGING_SPEED);
        setFlingSpeed(FLING_SPEED);
        setFlingAcceleration(FLING_ACCELERATION);
        setFlingFriction(FLING_FRICTION);
        setSnapStiffness(SNAP_STIFFNESS);
        setSnapDamping(SNAP_DAMPING);
        setRubberbandEnabled(true, true);
        setRubberbandSpeedMultiplier(RUBBER_BAND_SPEED_MULTIPLIER);
        setRubberbandLength(RUBBER_BAND_LENGTH);
        setRubberbandFriction(RUBBER_BAND_FRICTION);
        setRubberbandStiffness(RUBBER_BAND_STIFFNESS);
        setRubberbandDamping(RUBBER_BAND_DAMPING);
        setFlickVelocityThreshold(START_FLICK_VELOCITY_THRESHOLD);
        setFlingVelocityThreshold(START_FLING_VELOCITY_THRESHOLD);
        setStoppedVelocityThreshold(STOPPED_VELOCITY_THRESHOLD);
        setToSnapVelocityThreshold(TO_SNAP_VELOCITY_THRESHOLD);
        setSnappedDistanceTolerance(SNAPPED_DISTANCE_TOLERANCE);
    }

    /**
     * Sets current parameters to be relative 1:1 to pixels on the screen itself.
     * Meaning that all scaling will be done directly in pixels, based on the
     * short side of the screen.
     *
     * @see #setDefaultParams()
     */
    public void setPixelPreciseParams() {
        // Every value set here is scaled by the shorter screen side. For 1080 pixels: to-snap
        // 2700, stopped 10.8, fling and flick 270, rubberband length 1080. Stiffness, damping,
        // friction and acceleration keep their previous values.
        int screensize = Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
        // With scaling and dragging speed both 1, a drag of one pixel moves the list by one unit.
        mDpiScaling = 1.0f;
        setDraggingSpeed(1.0f);
        setFlingSpeed(1.0f);
        setSnappedDistanceTolerance(0.5f);
        setToSnapVelocityThreshold(screensize*TO_SNAP_VELOCITY_THRESHOLD);
        setStoppedVelocityThreshold(screensize*STOPPED_VELOCITY_THRESHOLD);
        setFlingVelocityThreshold(screensize*START_FLING_VELOCITY_THRESHOLD);
        setFlickVelocityThreshold(screensize*START_FLICK_VELOCITY_THRESHOLD);
        setRubberbandLength(screensize*RUBBER_BAND_LENGTH);
    }

    /**
     * Multiply the speeds with this factor, higher value make things move faster.
     *
     * @param factor Factor multiplied with the speed
     */
    public void adjustMasterSpeed(float factor) {
        // Scales speeds, thresholds, tolerances, rubberband length and spring stiffnesses.
        // Damping, friction, fling acceleration and the rubberband speed multiplier are left
        // unchanged.
        mDraggingSpeed *= factor;
        mFlingSpeed *= factor;
        mFlickVelocityThreshold *= factor;
        mFlingVelocityThreshold *= factor;
        mStoppedVelocityThreshold *= factor;
        mToSnapVelocityThreshold *= factor;
        mSnapStiffness *= factor;
        mSnappedDistanceTolerance *= factor;
        mRubberbandLength *= factor;
        mRubberbandStiffness *= factor;
    }

    /**
     * Adjust the different dragging and fling parameters.
     *
     * @param draggingSpeed Speed when dragging
     * @param flingingSpeed Initial speed when flicking
     * @param flingAcceleration Applied acceleration used for fling
     * @param flingFriction FLing friction to de-accelerate the fling effect
     *
     * @see #setDraggingSpeed(float)
     * @see #setFlingSpeed(float)
     * @see #setFlingAcceleration(float)
     * @see #setFlingFriction(float)
     */
    public void adjustScrolling(float draggingSpeed,
                               float flingingSpeed,
                               float flingAcceleration,
                               float flingFriction) {
        adjustDraggingSpeed(draggingSpeed);
        adjustFlingSpeed(flingingSpeed);
        adjustFlingAcceleration(flingAcceleration);
        adjustFlingFriction(flingFriction);

    }

    /**
     * Adjust the snapping parameters effecting the spring force.
     *
     * @param stiffness Spring stiffness, affects the time of the animation
     * @param damping Constant to control oscillation, 1f is critically damped
     */
    public void adjustSnapping(float stiffness, float damping) {
        adjustSnapStiffness(stiffness);
        adjustSnapDamping(damping);
    }

    /**
     * Adjust the different rubberband parameters.
     *
     * @param inertia Divides the speed multiplier and multiplies the friction and damping
     * @param stiffness Factor for the spring stiffness when returning to bounds
     * @param length Factor for the maximum distance to allow going outside scrolling bounds
     *
     * @see #setRubberbandSpeedMultiplier(float)
     * @see #setRubberbandLength(float)
     * @see #setRubberbandFriction(float)
     * @see #setRubberbandStiffness(float)
     * @see #setRubberbandDamping(float)
     */
    public void adjustRubberband(float inertia,
                                 float stiffness,
                                 float length) {

        // Example: inertia 2 turns multiplier 0.3 into 0.15, friction 24 into 48 and damping 1
        // into 2. An inertia of 0 makes the multiplier infinite.
        adjustRubberbandSpeedMultiplier(1.0f / inertia);
        adjustRubberbandLength(length);
        adjustRubberbandFriction(inertia);
        adjustRubberbandStiffness(stiffness);
        adjustRubberbandDamping(inertia);
    }

    /**
     * Sets dragging speed manually.
     *
     * @param speed Average speed when dragging
     *
     * @see #DRAGGING_SPEED
     * @see #adjustDraggingSpeed(float)
     */
    public void setDraggingSpeed(float speed) {
        mDraggingSpeed = speed;
    }

    /**
     * Adjust the speed manually by multiplying the current speed with the parameter.
     *
     * @param multiplier
     *
     * @see #DRAGGING_SPEED
     * @see #setDraggingSpeed(float)
     */
    public void adjustDraggingSpeed(float multiplier) {
        mDraggingSpeed *= multiplier;
    }

    /**
     * @return current used dragging speed
     */
    public float getDraggingSpeed() {
        return mDraggingSpeed;
    }

    /**
     * Sets fling speed manually. This is used as input speed when initiating a swipe.
     *
     * @param speed
     *
     * @see #FLING_SPEED
     * @see #adjustFlingSpeed(float)
     */
    public void setFlingSpeed(float speed) {
        mFlingSpeed = speed;
    }

    /**
     * Adjust the speed manually by multiplying the fling speed with the parameter.
     *
     * @param multiplier
     *
     * @see #FLING_SPEED
     * @see #setFlingSpeed(float)
     */
    public void adjustFlingSpeed(float multiplier) {
        mFlingSpeed *= multiplier;
    }

    /**
     * @return current used fling speed
     */
    public float getFlingSpeed() {
        return mFlingSpeed;
    }

    /**
     * Sets fling acceleration manually.
     *
     * @param acceleration
     *
     * @see #FLING_ACCELERATION
     * @see #adjustFlingAcceleration(float)
     */
    public void setFlingAcceleration(float acceleration) {
        mFlingAcceleration = acceleration;
    }

    /**
     * Adjust the fling acceleration manually by multiplying the
     * acceleration with the parameter.
     *
     * @param multiplier
     *
     * @see #FLING_ACCELERATION
     * @see #setFlingAcceleration(float)
     */
    public void adjustFlingAcceleration(float multiplier) {
        mFlingAcceleration *= multiplier;
    }

    /**
     * @return Fling acceleration
     */
    public float getFlingAcceleration() {
        return mFlingAcceleration;
    }

    /**
     * Sets fling friction manually.
     *
     * @param friction
     *
     * @see #FLING_FRICTION
     * @see #adjustFlingFriction(float)
     */
    public void setFlingFriction(float friction) {
        mFlingFriction = friction;
    }

    /**
     * Adjust the fling friction manually by multiplying the mFlingFriction with the parameter.
     *
     * @param multiplier
     *
     * @see #FLING_FRICTION
     * @see #setFlingFriction(float)
     */
    public void adjustFlingFriction(float multiplier) {
        mFlingFriction *= multiplier;
    }

    /**
     * @return Fling friction
     */
    public float getFlingFriction() {
        return mFlingFriction;
    }

    /**
     * Set the minimum velocity needed for a flick, if the velocity is higher it is
     * translated into a snap.
     *
     * @param velocity Minimum velocity to trigger flick instead of snap
     *
     * @see #START_FLICK_VELOCITY_THRESHOLD
     * @see #adjustFlickVelocityThreshold(float)
     */
    public void setFlickVelocityThreshold(float velocity) {
        mFlickVelocityThreshold = velocity;
    }

    /**
     * Adjust the flick velocity threshold with this parameter.
     *
     * @param adjustment
     *
     * @see #START_FLICK_VELOCITY_THRESHOLD
     * @see #setFlickVelocityThreshold(float)
     */
    public void adjustFlickVelocityThreshold(float adjustment) {
        mFlickVelocityThreshold *= adjustment;
    }

    /**
     * @return Flick velocity threshold
     */
    public float getFlickVelocityThreshold() {
        return mFlickVelocityThreshold;
    }

    /**
     * Sets a manually set fling velocity threshold.
     *
     * @param velocity
     *
     * @see #START_FLING_VELOCITY_THRESHOLD
     * @see #adjustFlingVelocityThreshold(float)
     */
    public void setFlingVelocityThreshold(float velocity) {
        mFlingVelocityThreshold = velocity;
    }

    /**
     * Adjust the fling velocity threshold with this parameter.
     *
     * @param adjustment
     *
     * @see #START_FLING_VELOCITY_THRESHOLD
     * @see #setFlingVelocityThreshold(float)
     */
    public void adjustFlingVelocityThreshold(float adjustment) {
        mFlingVelocityThreshold *= adjustment;
    }

    /**
     * @return Fling velocity threshold
     */
    public float getFlingVelocityThreshold() {
        return mFlingVelocityThreshold;
    }

    /**
     * @param velocity
     *
     * @see #STOPPED_VELOCITY_THRESHOLD
     * @see #adjustStoppedVelocityThreshold(float)
     */
    public void setStoppedVelocityThreshold(float velocity) {
        mStoppedVelocityThreshold = velocity;
    }

    /**
     * Adjust the stopped velocity threshold with this parameter.
     *
     * @param adjustment
     *
     * @see #STOPPED_VELOCITY_THRESHOLD
     * @see #setStoppedVelocityThreshold(float)
     */
    public void adjustStoppedVelocityThreshold(float adjustment) {
        mStoppedVelocityThreshold *= adjustment;
    }

    /**
     * @return velocity threshold
     */
    public float getStopVelocityThreshold() {
        return mStoppedVelocityThreshold;
    }

    /**
     * @param velocity
     */
    public void setToSnapVelocityThreshold(float velocity) {
        mToSnapVelocityThreshold = velocity;
    }

    /**
     * Adjust the snap velocity threshold with this parameter.
     *
     * @param adjustment
     *
     * @see #setToSnapVelocityThreshold(float)
     */
    public void adjustToSnapVelocityThreshold(float adjustment) {
        mToSnapVelocityThreshold *= adjustment;
    }

    /**
     * @return snap velocity threshold
     */
    public float getToSnapVelocityThreshold() {
        return mToSnapVelocityThreshold;
    }

    /**
     * Set the snap stiffness.
     *
     * @param stiffness
     *
     * @see #adjustSnapStiffness(float)
     */
    public void setSnapStiffness(float stiffness) {
        mSnapStiffness = stiffness;
    }

    /**
     * Adjust the snap stiffness with this parameter.
     *
     * @param adjustment
     *
     * @see #setSnapStiffness(float)
     */
    public void adjustSnapStiffness(float adjustment) {
        mSnapStiffness *= adjustment;
    }

    /**
     * @return snap stiffness
     */
    public float getSnapStiffness() {
        return mSnapStiffness;
    }

    /**
     * Set the snap damping.
     *
     * @param damping
     *
     * @see #adjustSnapDamping(float)
     */
    public void setSnapDamping(float damping) {
        mSnapDamping = damping;
    }

    /**
     * Adjust the snap damping with this parameter.
     *
     * @param adjustment
     *
     * @see #setSnapDamping(float)
     */
    public void adjustSnapDamping(float adjustment) {
        mSnapDamping *= adjustment;
    }

    /**
     * @return snap damping
     */
    public float getSnapDamping() {
        return mSnapDamping;
    }

    /**
     * Set the distance from a snap position within which the position counts as snapped.
     *
     * @param position
     *
     * @see #SNAPPED_DISTANCE_TOLERANCE
     * @see #adjustSnappedDistanceTolerance(float)
     */
    public void setSnappedDistanceTolerance(float position) {
        mSnappedDistanceTolerance = position;
    }

    /**
     * Adjust the distance from a snap position within which the position counts as snapped.
     *
     * @param adjustment
     *
     * @see #SNAPPED_DISTANCE_TOLERANCE
     * @see #setSnappedDistanceTolerance(float)
     */
    public void adjustSnappedDistanceTolerance(float adjustment) {
        mSnappedDistanceTolerance *= adjustment;
    }

    /**
     * @return distance from a snap position within which the position counts as snapped
     */
    public float getSnappedDistanceTolerance() {
        return mSnappedDistanceTolerance;
    }

    /**
     * If rubberband should be allowed when touching outside the bounds.
     *
     * @param enabledMin
     * @param enabledMax
     *
     * @see #RUBBER_BAND_SPEED_MULTIPLIER
     * @see #RUBBER_BAND_LENGTH
     */
    public void setRubberbandEnabled(boolean enabledMin, boolean enabledMax) {
        mRubberbandAtMinBound = enabledMin;
        mRubberbandAtMaxBound = enabledMax;
    }

    /**
     * Set the manual rubberband speed multiplier.
     *
     * @param speedMultiplier
     *
     * @see #RUBBER_BAND_SPEED_MULTIPLIER
     * @see #adjustRubberbandSpeedMultiplier(float)
     */
    public void setRubberbandSpeedMultiplier(float speedMultiplier) {
        mRubberbandSpeedMultiplier = speedMultiplier;
    }

    /**
     * Adjust the manually set rubberband speed multiplier.
     *
     * @param adjustment
     *
     * @see #RUBBER_BAND_SPEED_MULTIPLIER
     * @see #setRubberbandSpeedMultiplier(float)
     */
    public void adjustRubberbandSpeedMultiplier(float adjustment) {
        mRubberbandSpeedMultiplier *= adjustment;
    }

    /**
     * @return rubberband speed multiplier
     */
    public float getRubberbandSpeedMultiplier() {
        return mRubberbandSpeedMultiplier;
    }

    /**
     * Set the rubberband length i.e. how far outside bound the touch can go.
     *
     * @param length
     *
     * @see #RUBBER_BAND_LENGTH
     * @see #adjustRubberbandLength(float)
     */
    public void setRubberbandLength(float length) {
        mRubberbandLength = length;
    }

    /**
     * Change rubberband length by a factor.
     *
     * @param adjustment
     *
     * @see #RUBBER_BAND_LENGTH
     * @see #setRubberbandLength(float)
     */
    public void adjustRubberbandLength(float adjustment) {
        mRubberbandLength *= adjustment;
    }

    /**
     * @return rubberband length
     */
    public float getRubberbandLength() {
        return mRubberbandLength;
    }

    /**
     * In rubberband-mode, friction instead of fling-friction is used.
     *
     * @param flingFriction
     *
     * @see #RUBBER_BAND_FRICTION
     * @see #adjustRubberbandFriction(float)
     */
    public void setRubberbandFriction(float flingFriction) {
        mRubberbandFriction = flingFriction;
    }

    /**
     * Manually change the rubberband friction by a factor.
     *
     * @param adjustment
     *
     * @see #RUBBER_BAND_FRICTION
     * @see #setRubberbandFriction(float)
     */
    public void adjustRubberbandFriction(float adjustment) {
        mRubberbandFriction *= adjustment;
    }

    /**
     * @return rubberband friction
     */
    public float getRubberbandFriction() {
        return mRubberbandFriction;
    }

    /**
     * Manually set different rubberband spring parameter.
     *
     * @param stiffness
     *
     * @see #RUBBER_BAND_STIFFNESS
     * @see #adjustRubberbandStiffness(float)
     */
    public void setRubberbandStiffness(float stiffness) {
        mRubberbandStiffness = stiffness;
    }

    /**
     * Manually change different rubberband spring.
     *
     * @param adjustment
     *
     * @see #RUBBER_BAND_STIFFNESS
     * @see #setRubberbandStiffness(float)
     */
    public void adjustRubberbandStiffness(float adjustment) {
        mRubberbandStiffness *= adjustment;
    }

    /**
     * @return rubberband stiffness
     */
    public float getRubberbandStiffness() {
        return mRubberbandStiffness;
    }

    /**
     * Manually set the different rubberband spring parameters.
     *
     * @param damping
     *
     * @see #RUBBER_BAND_DAMPING
     * @see #adjustRubberbandDamping(float)
     */
    public void setRubberbandDamping(float damping) {
        mRubberbandDamping = damping;
    }

    /**
     * Manually change the different rubberband spring parameters.
     *
     * @param adjustment
     *
     * @see #RUBBER_BAND_DAMPING
     * @see #setRubberbandDamping(float)
     */
    public void adjustRubberbandDamping(float adjustment) {
        mRubberbandDamping *= adjustment;
    }

    /**
     * @return rubberband damping
     */
    public float getRubberbandDamping() {
        return mRubberbandDamping;
    }

    /**
     * Set if delayed stop should be used.
     *
     * @param delayed
     *
     * @see Listener#onStop(float)
     */
    public void setDelayedStop(boolean delayed) {
        mDelayedStop = delayed;
    }

    /**
     * Disable movement boundary.
     *
     * @see #setBounds(float, float)
     */
    public void setBoundsDisabled() {
        // Listeners get 0 for both bounds when disabled. The stored bounds are kept.
        mBoundsEnabled = false;
        synchronized (mListeners) {
            int nbrListeners = mListeners.size();
            // The count is read once and the lock is held during callbacks. A listener must not
            // remove listeners from inside a callback, or get(i) can run past the end. Listeners
            // added during the loop are first called on the next event.
            for (int i = 0; i < nbrListeners; i++) {
                Listener listener = mListeners.get(i);
                listener.onBoundsChanged(false, 0, 0);
            }
        }
    }

    /**
     * Set movement boundaries that can be used to restrain the list movement.
     * If min is larger than max then the max value will be set to min, making
     * no scrolling possible.
     *
     * @param min
     * @param max
     *
     * @see #mBoundsMin
     * @see #mBoundsMax
     */
    public void setBounds(float min, float max) {
        mBoundsEnabled = true;
        mBoundsMin = min;
        // A max below min is raised to min, giving an empty scroll range.
        mBoundsMax = Math.max(min, max);
        synchronized (mListeners) {
            int nbrListeners = mListeners.size();
            for (int i = 0; i < nbrListeners; i++) {
                Listener listener = mListeners.get(i);
                listener.onBoundsChanged(true, min, mBoundsMax);
            }
        }
    }

    /**
     * @return Get the {@link #mBoundsMin } boundary
     */
    public float getBoundsMin() {
        return mBoundsMin;
    }

    /**
     * @return Get the {@link #mBoundsMax} boundary
     */
    public float getBoundsMax() {
        return mBoundsMax;
    }

    /**
     * Return current position.
     *
     * @return position
     */
    public float getPosition() {
        return mPosition;
    }

    /**
     * Get the delta move of the previous move, i.e. position change.
     *
     * @return mDeltaPosition
     */
    public float getDeltaPosition() {
        return mDeltaPosition;
    }

    /**
     * Get the current velocity.
     *
     * @return mVelocity
     */
    public float getVelocity() {
        return mVelocity;
    }

    /**
     * Get the distance traveled between when the fling starts to the current position.
     *
     * @return Distance traveled calculated from the start of the fling
     */
    public float getFlingDistance() {
        // Measured from where the last swipe began.
        return mPosition - mFlingStartPosition;
    }

    /**
     * @return Returns true if the list view is currently flinging
     */
    public boolean isFlinging() {
        return mFlinging;
    }

    /**
     * @return Returns true if the list view is currently snapping
     */
    public boolean isSnapping() {
        return mSnapping;
    }

    /**
     * Interrupts the fling state.
     *
     * @see #isFlinging()
     */
    public void abortFling() {
        // The flag covers an update already underway. Removal also clears mFlinging through
        // onRemovedFrom.
        mFlingTask.abort();
        mScheduler.removeTask(mFlingTask);
    }

    /**
     * Interrupts the snap state.
     *
     * @see #isSnapping()
     */
    public void abortSnap() {
        mSnapTask.abort();
        mScheduler.removeTask(mSnapTask);
    }

    /**
     * Interrupts fling and snap states.
     *
     * @see #isFlinging()
     * @see #isSnapping()
     * @see #abortFling()
     * @see #abortSnap()
     */
    public void abort() {
        // Both animations are stopped and the velocity zeroed, leaving the list at rest where it
        // is.
        abortSnap();
        abortFling();
        mVelocity = 0.0f;
    }

    /**
     * Requests the snap positions around the current position.
     *
     * @return The nearest snap index, or {@link Integer#MIN_VALUE} for no snap index.
     */
    public int getCurrent() {
        // The snap query runs at the current position. If the strategy found nothing,
        // Snap.INDEX_NONE is returned. Example: interval 1 at 2.5 gives index 3.
        requestSnap(mPosition);
        return getNearestSnapIndex();
    }

    /**
     * Should be called whenever a move is started to notify listeners.
     *
     * @see #moveEnd()
     * @see #getMoveType()
     */
    public void moveBegin() {
        notifyMoveStarted();
    }

    /**
     * Should be called whenever a move ends to notify listeners.
     *
     * @see #moveBegin()
     * @see #getMoveType()
     */
    public void moveEnd() {
        notifyStopped();
    }

    /**
     * Returns the current move type, for querying from inside a Listener.
     * @return The current move type, or {@link #MOVE_TYPE_UNKNOWN} if unknown.
     * @see #moveTo(float)
     * @see #move(float)
     * @see Listener#onMove(float, float)
     */
    public int getMoveType() {
        return mMoveType;
    }

    /**
     * Moves to a position.
     * @param position The position to move to
     * @see #move(float)
     * @see #MOVE_TYPE_UNKNOWN
     */
    public void moveTo(float position) {
        // The velocity and its clock are reset so an explicit jump does not read as a very fast
        // move.
        mLastMoveTime = -DELAY_AT_REST;
        move(position - mPosition, true, MOVE_TYPE_UNKNOWN);
        mVelocity = 0.0f;
    }

    /**
     * Moves relative to the previous position.
     * @param delta
     */
    public void move(float delta) {
        move(delta, false, MOVE_TYPE_UNKNOWN);
    }

    protected void move(float delta, boolean resetVelocity, int moveType) {
        // Stored before listeners run, so getMoveType() inside onMove reports this move.
        mMoveType = moveType;
        float position = mPosition + delta;
        if (mBoundsEnabled) {
            // Rubberband handling applies only while moving further outward (delta points away
            // from the bounds). A move back toward the bounds passes through undamped.
            if (position < mBoundsMin && delta < 0) {
                if (mRubberbandAtMinBound) {
                    // Already outside: only the delta is damped. With a multiplier of 0.3, -0.09
                    // moved by -0.5 becomes -0.09 - 0.15 = -0.24.
                    if (mPosition < mBoundsMin) {
                        position = mPosition + mRubberbandSpeedMultiplier * delta;
                    } else {
                        // Crossing the bound in this step: only the part beyond the bound is
                        // damped. With min 0 and multiplier 0.3, 0.2 moved by -0.5 gives -0.3,
                        // which becomes -0.09.
                        position = mBoundsMin +
                                (position - mBoundsMin) * mRubberbandSpeedMultiplier;
                    }
                    // The overshoot is hard-capped at mRubberbandLength beyond the bound, e.g.
                    // -1.0 with min 0 and length 1.
                    if (position < mBoundsMin - mRubberbandLength) {
                        position = mBoundsMin - mRubberbandLength;
                    }
                } else {
                    position = mBoundsMin;
                }
            } else if (position > mBoundsMax && delta > 0) {
                if (mRubberbandAtMaxBound) {
                    if (mPosition > mBoundsMax) {
                        position = mPosition + mRubberbandSpeedMultiplier * delta;
                    } else {
                        position = mBoundsMax +
                                (position - mBoundsMax) * mRubberbandSpeedMultiplier;
                    }
                    if (position > mBoundsMax + mRubberbandLength) {
                        position = mBoundsMax + mRubberbandLength;
                    }
                } else {
                    position = mBoundsMax;
                }
            }
        }
        if (resetVelocity) {
            mVelocity = 0.0f;
            mLastMoveTime = -DELAY_AT_REST;
        } else {
            long now = mScheduler.getTime();
            long deltaTime = now - mLastMoveTime;
            // A gap this long since the last sampled move counts as a fresh start: velocity drops
            // to zero and the clock restarts, so a drag resumed after a pause does not inherit its
            // old speed.
            if (deltaTime >= DELAY_AT_REST) { // Stopped.
                mVelocity = 0.0f;
                mLastMoveTime = now;
            } else if (deltaTime >= 8) { // TODO: Better limit? Avoid start/continue aliasing...
                // The sample uses the position after bounds and rubberband handling, so damped
                // movement past a bound also reads as slower. The 0.001 factor turns per-time-unit
                // into per-thousand-units, e.g. 0.6 over 20 units gives 0.001 * 0.6 / 20 =
                // 0.00003.
                float velocity = 0.001f * (position - mPosition)
                        / (now - mLastMoveTime);
                // Exponential smoothing: with a previous velocity of 1.0 and a new sample of 2.0
                // the result is 0.85 * 1.0 + 0.15 * 2.0 = 1.15.
                mVelocity = mVelocity * (1 - VELOCITY_SMOOTHING)
                        + velocity * VELOCITY_SMOOTHING;
                mLastMoveTime = now;
            }
        }

        // Records the distance actually travelled after clamping, which can differ from the
        // requested delta.
        mDeltaPosition = position - mPosition;
        mPosition = position;
        synchronized (mListeners) {
            int nbrListeners = mListeners.size();
            for (int i = 0; i < nbrListeners; i++) {
                Listener listener = mListeners.get(i);
                listener.onMove(mPosition, mVelocity);
            }
        }
    }

    /**
     * Queries if the current position is snapped or not, NOT snapping to a position.
     * @return True if the current position is currently snapped (within distance tolerance)
     */
    public boolean isSnapped() {
        // With no snap position available, the list counts as snapped.
        if (requestSnap(mPosition)) {
            float distanceToClosestPosition =
                    Math.abs(getNearestSnapPosition() - mPosition);
            return distanceToClosestPosition <= mSnappedDistanceTolerance;
        }
        return true;
    }

    /**
     * Returns the target position for the current snap effect.
     *
     * @return The snap target position.
     * @see #isSnapped()
     * @see #isSnapping()
     * @see #snapToClosest()
     * @see #snapToBounds()
     * @see #snapTo(float)
     */
    public float getSnapTarget() {
        return mSnapDynamics.getTarget();
    }

    /**
     * Queries if the current position has any position that can be snapped to.
     *
     * @return True if there is a possible snap position.
     */
    public boolean shouldSnap() {
        return requestSnap(mPosition);
    }

    /**
     * Get the closest position (forward or backwards) that can be snapped to.
     *
     * @return The position that can be snapped to, or -infinity if no such position exists.
     */
    public float getClosestSnapPosition() {
        // Negative infinity doubles as the no-snap result.
        return requestSnap(mPosition) ?
                getNearestSnapPosition() : Float.NEGATIVE_INFINITY;
    }

    /**
     * Snaps to the closest position (forward or backwards) that can be snapped to.
     *
     * @see #snapToClosest(boolean)
     */
    public void snapToClosest() {
        snapToClosest(false);
    }

    /**
     * Snaps to the closest position (forward or backwards) that can be snapped to.
     *
     * @see #snapToClosest()
     *
     * @param instant If animation of snap should be skipped or not.
     *
     * @see #snapTo(float)
     */
    public void snapToClosest(boolean instant) {
        // Does nothing when the strategy finds no snap position.
        if (requestSnap(mPosition)) {
            if (instant) {
                jumpTo(getNearestSnapPosition());
            } else {
                snap(mPosition, getNearestSnapPosition(), 0f, mScheduler.getTime());
            }
        }
    }

    /**
     * Snaps to the nearest bounds position, if the list is currently positioned outside the
     * bounds.
     *
     * @see #snapToBounds(boolean)
     */
    public void snapToBounds() {
        snapToBounds(false);
    }

    /**
     * Snaps to the nearest bounds position, if the list is currently positioned outside the
     * bounds.
     *
     * @see #snapToBounds()
     *
     * @param instant If animation of snap should be skipped or not.
     *
     * @see #snapTo(float)
     */
    public void snapToBounds(boolean instant) {
        if (mPosition < mBoundsMin) {
            if (instant) {
                jumpTo(mBoundsMin);
            } else {
                snap(mPosition, mBoundsMin, 0f, mScheduler.getTime());
            }
        } else if (mPosition > mBoundsMax) {
            if (instant) {
                jumpTo(mBoundsMax);
            } else {
                snap(mPosition, mBoundsMax, 0f, mScheduler.getTime());
            }
        }
    }

    /**
     * Snaps to the snap position.
     * @param position The snap position
     * @see #moveTo(float)
     */
    protected void jumpTo(float position) {
        // A jump is reported as a complete move: started, moved with zero velocity, stopped.
        moveBegin();
        moveTo(position);
        moveEnd();
    }

    /**
     * Snap to a position, i.e. to the left should be lower position than to the right.
     *
     * @param position
     *
     * @see #snapToClosest()
     * @see #snapToClosest(boolean)
     * @see #snapToBounds()
     * @see #snapToBounds(boolean)
     * @see #snap(float, float, float, long)
     */
    public void snapTo(float position) {
        snap(mPosition, position, 0f, mScheduler.getTime());
    }

    protected void snapTo(float position, float initialVelocity) {
        snap(mPosition, position, initialVelocity, mScheduler.getTime());
    }

    /**
     * Snap to a position by starting up {@link SnapTask}.
     * If {@link #mBoundsEnabled} is false, the snap position is not modified.
     *
     * @param from
     * @param to
     * @param initialVelocity
     * @param now
     *
     * @see #snap(float, float, float, long, boolean)
     */
    protected void snap(float from, float to, float initialVelocity, long now) {
        // The stiffer rubberband spring is used only when starting outside a bound with a target
        // on that same side. The target is then the bound itself.
        if (!mBoundsEnabled) {
            snap(from, to, initialVelocity, now, false);
        } else if (from < mBoundsMin && to <= mBoundsMin) {
            snap(from, mBoundsMin, initialVelocity, now, true);
        } else if (from > mBoundsMax && to >= mBoundsMax) {
            snap(from, mBoundsMax, initialVelocity, now, true);
        } else {
            snap(from, to, initialVelocity, now, false);
        }
    }

    /**
     * Snap to a position by starting up {@link SnapTask}.
     * If {@link #mBoundsEnabled} is true, the snap position is clamped to bounds.
     *
     * @param from
     * @param to
     * @param initialVelocity
     * @param now
     * @param rubberband Should be true if used when rubberbanding
     *
     * @see #snap(float, float, float, long)
     */
    protected void snap(float from, float to, float initialVelocity, long now, boolean rubberband) {
        if (mBoundsEnabled) {
            // With bounds enabled every snap target ends inside [min, max], whatever was
            // requested.
            to = clamp(to, mBoundsMin, mBoundsMax);
        }
        if (rubberband) {
            mSnapDynamics.setSpring(mRubberbandStiffness, mRubberbandDamping);
        } else {
            mSnapDynamics.setSpring(mSnapStiffness, mSnapDamping);
        }
        mSnapDynamics.setValue(from);
        mSnapDynamics.setVelocity(initialVelocity);
        // The snap counts as at rest within the snapped distance tolerance and below the stopped
        // velocity threshold.
        mSnapDynamics.setAtRestDistance(mSnappedDistanceTolerance);
        mSnapDynamics.setAtRestVelocity(mStoppedVelocityThreshold);
        mSnapDynamics.setTarget(to);
        mSnapDynamics.reset();
        // Set here as well as in onAddedTo, so isSnapping() is already true while listeners get
        // onSnap.
        mSnapping = true;
        mSnapTask.init();
        // Removed before being added again so a snap already in progress restarts from the
        // dynamics just configured.
        mScheduler.removeTask(mSnapTask);
        mScheduler.addTask(mSnapTask);
        synchronized (mListeners) {
            int nbrListeners = mListeners.size();
            for (int i = 0; i < nbrListeners; i++) {
                Listener listener = mListeners.get(i);
                listener.onSnap(from, to);
            }
        }
        mScheduler.updateTask(mSnapTask);
    }

    /**
     * min is checked first, so when min exceeds max every value below min returns min.
     */
    protected static float clamp(float x, float min, float max) {
        return x < min ? min : (x > max ? max : x);
    }

    /**
     * Touch and gesture implementations.
     */

    @Override
    public void onPress(float x, float y, MotionEvent sourceEvent) {
        mPressed = true;
        mSwiped = false;
        // Touching down stops any fling or snap in progress, so the finger takes over the position
        // directly.
        if (isFlinging()) {
            abortFling();
        }
        if (isSnapping()) {
            abortSnap();
        }
        // The drag starts from zero velocity, so the estimate reflects only this drag.
        mVelocity = 0.0f;
        synchronized (mListeners) {
            int nbrListeners = mListeners.size();
            for (int i = 0; i < nbrListeners; i++) {
                Listener listener = mListeners.get(i);
                listener.onPress(mPosition);
            }
        }
    }

    @Override
    public void onDrag(float x, float y, float dx, float dy, MotionEvent sourceEvent) {
        // Only the component along the list direction is used. The other axis is ignored.
        float move = mDirection == DIRECTION_VERTICAL ? dy : dx;
        if (mInvertedDirection) {
            move = -move;
        }
        // Example: dy = 100 with the default speed 0.003 and scaling 0.5 moves 100 * 0.003 * 0.5 =
        // 0.15 list units.
        move(move * mDraggingSpeed * mDpiScaling, false, MOVE_TYPE_DRAG); // No resetVelocity so velocity is estimated from dragging.
    }

    @Override
    public void onSecondaryClick(float x, float y, MotionEvent sourceEvent) {
        // Trivial.
    }

    @Override
    public void onDraggingStarted(float dx, float dy) {
        notifyMoveStarted();
    }

    @Override
    public void onReleased() {
        mPressed = false;
        // After a fling or flick, that task reports the stop, so nothing is done here.
        if (!mSwiped) {
            boolean outsideBounds = mBoundsEnabled &&
                    (mPosition < mBoundsMin || mPosition > mBoundsMax);
            // Release outside the bounds always snaps back, even with auto-snapping off.
            if (outsideBounds) {
                snapToBounds();
            } else if (mAutoSnappingEnabled){
                snapToClosest();
            } else if (!mScheduler.hasTask(mSnapTask)) {
                notifyStopped();
            }
        }
    }

    @Override
    public void onSwipe(float x, float y, float vx, float vy, MotionEvent sourceEvent) {
        float v = mDirection == DIRECTION_VERTICAL ? vy : vx;
        // Set for every swipe, even one below both thresholds, so getFlingDistance measures from
        // here afterwards.
        mFlingStartPosition = mPosition;
        mFlingDynamics.setValue(0f);
        // A zero velocity counts as positive.
        float s = v < 0f ? -1f : 1f;
        // The sign is taken out before Math.pow because a negative base with a non-integer
        // exponent gives NaN. Example: v = -1000, speed 0.004, scaling 1 and acceleration 1 give
        // -(4^1) = -4. With an acceleration above 1, results above 1 grow faster than linearly.
        v = s * (float)Math.pow(s * v * mFlingSpeed * mDpiScaling, mFlingAcceleration);
        if (mInvertedDirection) {
            v = -v;
        }
        float speed = Math.abs(v);
        // Fling is tested before flick. With the default thresholds both at 0.25, the flick branch
        // is never reached unless the flick threshold is set below the fling threshold. A swipe
        // below both thresholds leaves mSwiped false, so onReleased handles the end.
        if (speed > mFlingVelocityThreshold) { // Fling
            mSwiped = true;
            mFlingDynamics.setVelocity(v);
            mFlingDynamics.reset();
            mFlingTask.init(v);
            mScheduler.addTask(mFlingTask);
            synchronized (mListeners) {
                int nbrListeners = mListeners.size();
                for (int i = 0; i < nbrListeners; i++) {
                    Listener listener = mListeners.get(i);
                    listener.onFling(mPosition, v);
                }
                mScheduler.updateTask(mFlingTask);
            }
        } else if (speed > mFlickVelocityThreshold) { // Flick, i.e. snap
            mSwiped = true;
            // If the strategy finds no snap positions, both candidates stay Snap.POSITION_NONE and
            // that becomes the target.
            requestSnap(mPosition);

            // A backward (negative) flick targets the previous snap, a forward one the next snap.
            float snapToPosition = v < 0f ? mSnap.mPositionPrev : mSnap.mPositionNext;
            // TODO: Change moveType to snap.
            snapTo(snapToPosition, v);

            synchronized (mListeners) {
                int nbrListeners = mListeners.size();
                for (int i = 0; i < nbrListeners; i++) {
                    Listener listener = mListeners.get(i);
                    listener.onFlick(mPosition, snapToPosition, v);
                }
                mScheduler.updateTask(mSnapTask);
            }
        }
    }

    @Override
    public void onClick(float x, float y, MotionEvent sourceEvent) {
        // Trivial.
    }

    @Override
    public boolean onLongPress(float x, float y, MotionEvent sourceEvent) {
        return false;
    }

    public void addListener(Listener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public void clearListeners() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }

    protected void notifyMoveStarted() {
        synchronized (mListeners) {
            int nbrListeners = mListeners.size();
            for (int i = 0; i < nbrListeners; i++) {
                Listener listener = mListeners.get(i);
                listener.onMoveStarted(mPosition, mVelocity);
            }
        }
    }

    protected void notifyStopped() {
        synchronized (mListeners) {
            int nbrListeners = mListeners.size();
            for (int i = 0; i < nbrListeners; i++) {
                Listener listener = mListeners.get(i);
                listener.onStop(mPosition);
            }
        }
    }

    /**
     * Requests the possible snap positions around a specific position.
     *
     * @param position A specific position to do request for
     *
     * @return True if at least one possible snap position was found.
     *
     * @see #mSnap
     * @see SnappingStrategy
     */
    protected boolean requestSnap(float position) {
        // Snapping needs a strategy. Every snap query throws once setSnappingStrategy(null) has
        // been called.
        if (mSnappingStrategy == null) {
            throw new IllegalStateException("A SnappingStrategy must be set.");
        }
        // Reset clears results from an earlier request, so a strategy that returns false leaves
        // the NONE sentinels. Reset does not clear mPosition, which is set right after.
        mSnap.reset();
        mSnap.mPosition = position;
        return mSnappingStrategy.onRequestSnap(this, position, mSnap);
    }

    protected int getNearestSnapIndex() {
        return getNearestSnapIndex(mSnap.mPosition);
    }

    protected int getNearestSnapIndex(float position) {
        // Ties go to the next snap: at 2.5 between 2 and 3 the index of 3 is returned.
        return (position - mSnap.mPositionPrev < mSnap.mPositionNext - position) ?
                mSnap.mIndexPrev : mSnap.mIndexNext;
    }

    protected float getNearestSnapPosition() {
        // Same tie rule as getNearestSnapIndex: equal distances pick mPositionNext.
        return (mSnap.mPosition - mSnap.mPositionPrev < mSnap.mPositionNext - mSnap.mPosition) ?
                mSnap.mPositionPrev : mSnap.mPositionNext;
    }

    /**
     * Picks the snap side for an auto-snap at the end of a fling. "from" is the snap being left
     * and "to" the one ahead in the fling direction. The fling stays at "from" while it has
     * covered less than mResistance of the gap. Example: prev 2, next 3, resistance 0.4, forward
     * at 2.3 gives 2, at 2.5 gives 3. With resistance 0, the strict comparison always gives "to".
     */
    protected float getSnapPosition(boolean forward) {
        float from = forward ? mSnap.mPositionPrev : mSnap.mPositionNext;
        float to = forward ? mSnap.mPositionNext : mSnap.mPositionPrev;
        float threshold = Math.abs((to - from) * mSnap.mResistance);
        return Math.abs(mSnap.mPosition - from) < threshold ? from : to;
    }

    /**
     * Simple {@link SnappingStrategy} that can be used to snap on uniform intervals.
     */
    public static class PeriodicSnappingStrategy implements SnappingStrategy {

        private float mSnappingInterval;

        /**
         * @param snappingInterval The interval between snap positions.
         */
        public PeriodicSnappingStrategy(float snappingInterval) {
            mSnappingInterval = snappingInterval;
        }

        /**
         * Sets the snapping interval, must be greater than zero.
         * @param snappingInterval The new snapping interval
         * @see #getSnappingInterval()
         */
        public void setSnappingInterval(float snappingInterval) {
            mSnappingInterval = snappingInterval;
        }

        /**
         * @return The current snapping interval.
         * @see #setSnappingInterval(float)
         */
        public float getSnappingInterval() {
            return mSnappingInterval;
        }

        @Override
        public boolean onRequestSnap(ListTouchHelper source, float position, Snap output) {
            // The previous snap is at or below the position, the next one interval above it.
            int belowIndex = (int) Math.floor(position / mSnappingInterval);
            float belowPosition = belowIndex * mSnappingInterval;
            output.setPrev(belowIndex, belowPosition);
            output.setNext(belowIndex + 1, belowPosition + mSnappingInterval);
            return true;
        }
    }

    /**
     * Simple {@link SnappingStrategy} that only snaps to the bounds as defined in
     * {@link #setBounds(float, float)}.
     */
    public static class BoundsSnappingStrategy implements SnappingStrategy {

        private final ListTouchHelper mListTouchHelper;

        /**
         * @param listTouchHelper The instance to dereference the bound values from.
         */
        public BoundsSnappingStrategy(ListTouchHelper listTouchHelper) {
            mListTouchHelper = listTouchHelper;
        }

        @Override
        public boolean onRequestSnap(ListTouchHelper source, float position, Snap output) {
            // Reads the bounds of the helper passed to the constructor, not of the source
            // argument, and ignores the position. Indices are always 0 for min and 1 for max.
            output.setPrev(0, mListTouchHelper.mBoundsMin);
            output.setNext(1, mListTouchHelper.mBoundsMax);
            return true;
        }
    }


    /**
     * Listener of snap positions from a specific position.
     *
     * @see #requestSnap(float)
     */
    public interface SnappingStrategy {

        /**
         * Class holding the snap result.
         */
        public static class Snap {
            public static final float POSITION_NONE = Float.NEGATIVE_INFINITY;
            public static final int INDEX_NONE = Integer.MIN_VALUE;
            protected int mIndexPrev = INDEX_NONE;
            protected float mPositionPrev = POSITION_NONE;
            protected int mIndexNext = INDEX_NONE;
            protected float mPositionNext = POSITION_NONE;
            protected float mPosition = POSITION_NONE;
            /**
             * Zero after reset, meaning no resistance unless the strategy sets one.
             */
            protected float mResistance;

            public void reset() {
                mIndexPrev = INDEX_NONE;
                mPositionPrev = POSITION_NONE;
                mIndexNext = INDEX_NONE;
                mPositionNext = POSITION_NONE;
                mResistance = 0.0f;
            }

            /**
             * Describes the resistance of a forward fling from a snap position.
             * @param resistance Should range from 0 to 1 were 0 is no resistance at all,
             * and 1 where the snap position will be highly resistive and only allow
             * (relatively) slow flings before it is ignored in favor for the next snap position.
             */
            public void setResistance(float resistance) {
                mResistance = resistance;
            }

            public void setPrev(float position) {
                // Without an index, INDEX_NONE is stored, so getCurrent can return it even when a
                // position exists.
                mIndexPrev = INDEX_NONE;
                mPositionPrev = position;
            }

            public void setNext(float position) {
                mIndexNext = INDEX_NONE;
                mPositionNext = position;
            }

            public void setPrev(int index, float position) {
                mIndexPrev = index;
                mPositionPrev = position;
            }

            public void setNext(int index, float position) {
                mIndexNext = index;
                mPositionNext = position;
            }
        }

        /**
         * Called when a position is requested for snapping.
         *
         * @param source The source object requesting snap positions.
         * @param position The position used to evaluate snap points.
         * @param output A reference to an output object, do not set any fields if no
         * closest snap position was found i.e. unbounded snapping positions.
         *
         * @return True if any snap position was found, otherwise false.
         */
        public boolean onRequestSnap(ListTouchHelper source, float position, Snap output);

    }

    /**
     * Listener for position change events.
     */
    public interface Listener {

        /**
         * Called when a press is detected.
         * @param position
         */
        public void onPress(float position);

        /**
         * Called when movement is started, for instance after a press.
         * @param position
         * @param velocity
         */
        public void onMoveStarted(float position, float velocity);

        /**
         * Called when a position change occurs.
         * @param position The current position
         * @param velocity The current velocity or 0 when stopped.
         * @see ListTouchHelper#MOVE_TYPE_UNKNOWN
         * @see ListTouchHelper#MOVE_TYPE_DRAG
         * @see ListTouchHelper#MOVE_TYPE_FLING
         * @see ListTouchHelper#MOVE_TYPE_SNAP
         */
        public void onMove(float position, float velocity);

        /**
         * Called when movement stops, NOT only when a snap ends.
         * @param position
         */
        public void onStop(float position);

        /**
         * Called when a snap starts.
         * @param position The position of the snap transition
         * @param goal The snap target position
         */
        public void onSnap(float position, float goal);

        /**
         * Called when the bounds are changed, when {@link #setBounds(float, float)}
         * or {@link #setBoundsDisabled()} is called.
         *
         * @param enabled If the bounds are enabled (true) or disabled (false).
         * @param boundsMin The minimum bounds if enabled or 0.
         * @param boundsMax The maximum bounds if enabled or 0.
         */
        public void onBoundsChanged(boolean enabled, float boundsMin, float boundsMax);

        /**
         * Called when a fling starts.
         * @param position The position when the fling was initiated.
         * @param velocity The initial velocity of the fling.
         */
        public void onFling(float position, float velocity);

        /**
         * Called when a fling is registered as a flick instead.
         * @param position The position when the flick was initiated.
         * @param goal The snap target position.
         * @param velocity The initial velocity of the flick.
         */
        public void onFlick(float position, float goal, float velocity);

        /**
         * Can use this as base and override only the methods you need.
         */
        public abstract class Adapter implements Listener {
            @Override
            public void onPress(float position) { }
            @Override
            public void onMoveStarted(float position, float velocity) { }
            @Override
            public void onMove(float position, float velocity) { }
            @Override
            public void onStop(float position) { }
            @Override
            public void onSnap(float position, float goal) { }
            @Override
            public void onBoundsChanged(boolean boundsEnabled, float boundsMin, float boundsMax) { }
            @Override
            public void onFling(float position, float velocity) { }
            @Override
            public void onFlick(float position, float goal, float velocity) { }
        }
    }

    // TODO: Decelerate instead (based on initial force). !!!
    protected class FlingTask implements Scheduler.ExtendedTask {

        protected static final int BACKWARDS = 0;
        protected static final int FORWARDS = 1;

        protected boolean mWasAborted;
        protected boolean mHasStopped;
        protected int mFlingDirection;

        public void init(float velocity) {
            mWasAborted = false;
            mHasStopped = false;
            // The direction is fixed at the start and later used to choose which snap to settle
            // on.
            mFlingDirection = velocity < 0 ? BACKWARDS : FORWARDS;
        }

        public void abort() {
            mWasAborted = true;
        }

        @Override
        public void onAddedTo(Scheduler scheduler) {
            mFlinging = true;
        }

        @Override
        public boolean onUpdate(long time) {
            // An aborted task returns false on its next update even if it is still scheduled.
            if (mWasAborted) {
                return false;
            }

            if (mHasStopped) {
                notifyStopped();
                return false;
            }

            boolean outsideBounds = mBoundsEnabled &&
                    (mPosition < mBoundsMin || mPosition > mBoundsMax);

            // Outside the bounds the much higher rubberband friction (24 against 1.5 by default)
            // brakes the fling quickly.
            if (outsideBounds) {
                mFlingDynamics.setFriction(mRubberbandFriction);
            } else {
                mFlingDynamics.setFriction(mFlingFriction);
            }

            // Let the physics run and move by the delta, which also updates the velocity estimate.
            mFlingDynamics.update(time);
            // The fling goes through move() without a velocity reset, so bounds, rubberband and
            // the velocity estimate all apply to each fling step.
            move(mFlingDynamics.getDelta(), false, MOVE_TYPE_FLING);

            float currPosition = mPosition;
            // The speed tests use the dynamics velocity, not the smoothed mVelocity that listeners
            // see.
            float currVelocity = mFlingDynamics.getVelocity();
            float currSpeed = Math.abs(currVelocity);
            // Past a bound, the fling hands over to the bounds snap at twice the to-snap threshold
            // (5.0 with defaults), so the spring takes over earlier and the snap back is shorter.
            // This check comes first, so a bounds snap wins over auto-snapping.
            if (outsideBounds &&
                    currSpeed < mToSnapVelocityThreshold * 2.0f) { // Reduce snap time.
                snapToBounds();
                return false;
            } else if (mAutoSnappingEnabled &&
                    currSpeed < mToSnapVelocityThreshold &&
                    requestSnap(currPosition)) {
                float snapToPosition =
                        getSnapPosition(mFlingDirection == FORWARDS);
                // The current dynamics velocity seeds the spring, so the snap continues the motion
                // instead of starting from rest.
                snap(currPosition, snapToPosition, currVelocity, time);
                return false;
            } else if (currSpeed < mStoppedVelocityThreshold) {
                mVelocity = 0f;
                if (mDelayedStop) {
                    mHasStopped = true;
                } else {
                    notifyStopped();
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onRemovedFrom(Scheduler scheduler) {
            mFlinging = false;
        }
    }

    protected class SnapTask implements Scheduler.ExtendedTask {

        protected boolean mWasAborted;
        protected boolean mHasStopped;

        public void init() {
            mWasAborted = false;
            mHasStopped = false;
        }

        public void abort() {
            mWasAborted = true;
        }

        @Override
        public void onAddedTo(Scheduler scheduler) {
            mSnapping = true;
        }

        @Override
        public boolean onUpdate(long time) {
            if (mWasAborted) {
                return false;
            } else if (mHasStopped) {
                notifyStopped();
                return false;
            }
            mSnapDynamics.update(time);
            // On coming to rest the position is set exactly to the target through moveTo, so that
            // final step is reported with MOVE_TYPE_UNKNOWN and zero velocity.
            if (mSnapDynamics.isAtRest()) {
                moveTo(mSnapDynamics.getTarget());
                mVelocity = 0f;
                if (mDelayedStop) {
                    mHasStopped = true;
                } else {
                    notifyStopped();
                    return false;
                }
            } else {
                // Snap steps go through move(), so the bounds and rubberband rules apply to them
                // as well.
                move(mSnapDynamics.getValue() - mPosition, false, MOVE_TYPE_SNAP);
            }
            return true;
        }

        @Override
        public void onRemovedFrom(Scheduler scheduler) {
            mSnapping = false;
        }
    }
}
