package com.velnenor.flix.util;

import java.util.ArrayList;

/**
 * Able to interact with a {@link Scheduler} and controls one {@link Dynamics} simulation.
 */
public abstract class DynamicsTask<T extends Dynamics> implements Scheduler.ExtendedTask {

    protected final T mDynamics;

    protected boolean mStarted;
    protected boolean mStopped;
    protected boolean mFinished;
    protected boolean mFinishEnabled;
    protected boolean mDelayedFinish;
    protected ArrayList<Listener<T>> mListeners;
    protected boolean mAdded;

    /**
     * Holds the listeners.
     * The task's own {@link #onStart(Dynamics)} and {@link #onFinish(Dynamics)}
     * are invoked before the ones added through {@link #addListener(Listener)}.
     */
    public interface Listener<T extends Dynamics> {
        void onStart(DynamicsTask<T> task, T dynamics);
        void onFinish(DynamicsTask<T> task, T dynamics);

        /**
         * Empty {@link Listener} implementation to use as base for custom listeners.
         */
        abstract class Adapter<T extends Dynamics> implements Listener<T> {
            public void onStart(DynamicsTask<T> task, T dynamics) {}
            public void onFinish(DynamicsTask<T> task, T dynamics) {}
        }
    }

    /**
     * Defaults: finish once at rest, and report the finish one frame later.
     */
    public DynamicsTask(T dynamics) {
        mDynamics = dynamics;
        mFinishEnabled = true;
        mDelayedFinish = true;
    }

    protected void reset() {
        mStarted = false;
        mStopped = false;
        mFinished = false;
        mDynamics.reset();
    }

    @Override
    public void onAddedTo(Scheduler scheduler) {
        mAdded = true;
    }

    @Override
    public void onRemovedFrom(Scheduler scheduler) {
        mAdded = false;
        // Removal clears all run flags and the dynamics, so re-adding starts again with onStart.
        reset();
    }

    /**
     * Forces a callback to {@link #onUpdate(Dynamics, float, float)} with the current value and delta.
     * This can be useful if this should be done before a finish for example.
     */
    public void update() {
        // The simulation is not stepped here, and the delta is the one from the last update.
        onUpdate(mDynamics, mDynamics.getValue(), mDynamics.getDelta());
    }

    /**
     * Does one step of {@link Dynamics#update(long)}.
     * If at rest, finishing is done.
     * Invokes {@link #onUpdate(Dynamics, float, float)}.
     * Can be used by subclasses, but generally {@link #onUpdate(Dynamics, float, float)} is more useful.
     *
     * @return true if active (in motion or waiting for {@link Dynamics#setTarget(float) target})
     */
    @Override
    public boolean onUpdate(long time) {
        boolean active = true;

        // onStart runs before the first step, so it can still set the target used by that step.
        if (!mStarted) {
            mStarted = true;
            notifyStart();
        }

        // mFinished is only set by a delayed finish. This frame decides whether it really ends.
        if (mFinished) {
            // Hold for one frame so we'll get the last value in the update callback.
            if (mStopped || mDynamics.isAtRest()) {
                // Reset happens before notifyFinish, so a finish callback can set the task up
                // again. Returning false reports the task as no longer active.
                reset();
                notifyFinish();
                return false;
            }
            else {
                // No longer at rest, start animating again.
                mFinished = false;
            }
        }

        // With finishing disabled the simulation keeps stepping even at rest. A stopped task
        // finishes whether or not it is at rest.
        if (!mFinishEnabled || !mDynamics.isAtRest()) {
            if (!mStopped) {
                mDynamics.update(time);
                onUpdate(mDynamics, mDynamics.getValue(), mDynamics.getDelta());
            }
            else {
                // A stopped task finishes at once, snapping to the target if one is set.
                active = !finish();
            }
        }
        else {
            active = !finish();
        }

        return active;
    }

    /**
     * @return true if finishing was completed now, false if it is delayed to the next frame
     */
    private boolean finish() {
        boolean finished = true;

        if (mDynamics.hasTarget()) {
            // Fix it in case we get mushy rest thanks to a big deltaTime.
            // Could also be set if stopped in advance meaning current value is far from target.
            mDynamics.setValue(mDynamics.getTarget());
        }

        // Does this before potential reset.
        onUpdate(mDynamics, mDynamics.getValue(), mDynamics.getDelta());

        // When delayed, this returns false, so onUpdate(long) reports active and one more frame
        // runs the rest check.
        if (mDelayedFinish) {
            mFinished = true;
            finished = false;
        }
        else {
            reset();
            notifyFinish();
        }

        return finished;
    }

    /**
     * Invokes {@link #onStart(Dynamics)} and {@link Listener#onStart(DynamicsTask, Dynamics)}
     * on added listeners.
     */
    protected void notifyStart() {
        onStart(mDynamics);
        // The listener list stays null until the first addListener. A copy is walked, so a
        // callback may remove its listener.
        ArrayList<Listener<T>> listeners = mListeners != null ? new ArrayList<Listener<T>>(mListeners) : null;
        int to = listeners != null ? listeners.size() : 0;
        for (int i = 0; i < to; i++) {
            Listener<T> listener = listeners.get(i);
            listener.onStart(this, mDynamics);
        }
    }

    /**
     * Invokes {@link #onFinish(Dynamics)} and {@link Listener#onFinish(DynamicsTask, Dynamics)}
     * on added listeners.
     */
    protected void notifyFinish() {
        onFinish(mDynamics);
        ArrayList<Listener<T>> listeners = mListeners != null ? new ArrayList<Listener<T>>(mListeners) : null;
        int to = listeners != null ? listeners.size() : 0;
        for (int i = 0; i < to; i++) {
            Listener<T> listener = listeners.get(i);
            listener.onFinish(this, mDynamics);
        }
    }

    /**
     * Sets whether or not this {@link Dynamics} should finish when it reaches rest.
     * @param enabled true if it should finish when it reaches rest
     */
    public void setFinishEnabled(boolean enabled) {
        mFinishEnabled = enabled;
    }

    /**
     * Sets whether or not this {@link Dynamics} should finish in the next frame provided at rest.
     * @param delayed
     */
    public void setDelayedFinish(boolean delayed) {
        mDelayedFinish = delayed;
    }

    /**
     * Stops the processing.
     */
    public void stop() {
        mStopped = true;
    }

    /**
     * Called before the first simulation update.
     * Common use would be to set {@link Dynamics#setTarget(float) target}.
     */
    public void onStart(T dynamics) {
    }

    /**
     * Called after the simulation has been stepped, with the new value and delta.
     */
    public abstract void onUpdate(T dynamics, float value, float delta);

    /**
     * Called when the simulation has finished, which happens after being added
     * to a {@link Scheduler} and having run until {@link Dynamics#isAtRest()}.
     * By default setDelayedFinish is true, meaning onFinish will not be called
     * until the frame after being at rest at which time the value will still be
     * the valid at rest value.
     */
    public void onFinish(T dynamics) {
    }

    /**
     * Get the {@link Dynamics} governing the motion.
     * @return the motion
     */
    public T getDynamics() {
        return mDynamics;
    }

    /**
     * Whether the task has been attached to a {@link Scheduler}.
     * @return true if added
     */
    public boolean isAdded() {
        return mAdded;
    }

    /**
     * Adds a listener. Multiple listeners of the same instance are allowed.
     * @param listener
     */
    public void addListener(Listener<T> listener) {
        if (mListeners == null) {
            // Created lazily, so tasks without listeners allocate no list.
            mListeners = new ArrayList<DynamicsTask.Listener<T>>();
        }
        mListeners.add(listener);
    }

    /**
     * Removes one listener instance.
     * @param listener
     */
    public void removeListener(Listener<T> listener) {
        if (mListeners != null) {
            // ArrayList.remove(Object) removes only the first equal instance.
            mListeners.remove(listener);
        }
    }

    /**
     * Removes all listeners.
     */
    public void clearListeners() {
        if (mListeners != null) {
            mListeners.clear();
        }
    }

}
