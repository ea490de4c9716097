package com.velnenor.flix.util;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A scheduling framework for updating Tasks. Tasks are added either "regular" (to be updated every frame) or "delayed"
 * (to be updated at specific intervals via a Handler). Methods are protected by the following synchronization objects:
 * <ul>
 * <li>mTaskLock, ensuring safety when updating and modifying the tasks.</li>
 * </ul>
 * It is only allowed to lock in this order:
 * <ol>
 * <li>mTaskLock</li>
 * <li>Any lock on a individual TaskRunnable</li>
 * <li>The UI thread</li>
 * </ol>
 * Where locks on items on the same level may be obtained at any order.
 */
public class Scheduler {
    /**
     * A Task which can be updated using a call to "update", or "updateTask".
     */
    public interface Task {
        /**
         * Periodically called by the Scheduler.
         * 
         * @param aTime
         *            the scheduler time of the update.
         * @return true if the update was successful and the Task should stay in the scheduler, false to remove it.
         */
        public boolean onUpdate(long aTime);
    }

    /**
     * An extended version of the Task interface that provides two additional callback methods onAddedTo(Scheduler) 
     * and onRemovedFrom(Scheduler).  
     */
    public interface ExtendedTask extends Task {
        /**
         * Called when the Task has been added to a Scheduler.
         * 
         * @param scheduler the scheduler the Task was added to.
         */
        public void onAddedTo(Scheduler scheduler);
        
        /**
         * Called when the Task has been removed from a Scheduler.
         * 
         * @param scheduler the scheduler the Task was removed from.
         */
        public void onRemovedFrom(Scheduler scheduler);
    }

    /**
     * These values provide the default state of the pause time. Pausing is disabled as long as mPauseTime has this
     * value.
     */
    private static final long NOT_PAUSED = -1;

    /**
     * A lock for all Task manipulation including addition to/removal from the task collections. Note that
     * modification inside the TaskRunnable's does not need this, since they are only accessible from within the locks
     * on said TaskRunnable and may not modify anything else until exiting said lock.
     */
    protected final Object mTaskLock = new Object();

    /** Handler responsible for synchronization to the UI thread. */
    protected final Handler mHandler = new Handler();

    /** List containing all active regular Tasks. Locked via mTaskLock. */
    protected final List<Task> mRegularTasks = new ArrayList<Task>();

    /** Temporary list of the regular Tasks being updated. */
    protected final List<Task> mUpdatingTasks = new ArrayList<Task>();

    /** Map containing all active delayed Tasks. Locked via mTaskLock. */
    protected final HashMap<Task, TaskRunnable> mDelayedTasks = new HashMap<Task, TaskRunnable>();

    /** List of reusable TaskRunnable objects. */
    protected final List<TaskRunnable> mTaskRunnablePool = new ArrayList<TaskRunnable>();

    /** Lookup of Tasks added for a specific context. Locked via mTaskLock. */
    protected final Map<Object, List<Task>> mNamedTasks = new HashMap<Object, List<Task>>();

    /** Determines if the Scheduler should reject new Tasks. Locked via mTaskLock. */
    protected boolean mBlocked;

    /** Time at the last update. */
    protected long mLastUpdateTime;

    /** Keeps track of the total duration the scheduler has been paused. */
    protected long mTotalPauseDuration;

    /** Stores the time at which the scheduler was paused. */
    protected long mPauseTime = NOT_PAUSED;

    /**
     * Adds a regular (non-delayed) Task, which will be scheduled to update every frame. Will not add the task if the
     * Scheduler is blocked or a Task is already added.
     * 
     * Note that the Task will be updated at a call to "update" or "updateTask".
     * 
     * @param aTask
     *            the task to be added.
     * @return true if the task was added, false otherwise.
     */
    public boolean addTask(final Task aTask) {
        boolean added = false;
        // Checking and adding happen under one lock, so a Task is never in the regular list twice.
        synchronized (mTaskLock) {
            if (!mBlocked && !mRegularTasks.contains(aTask)) {
                mRegularTasks.add(aTask);
                added = true;
            }
        }
        // Callbacks run outside mTaskLock, so they may call back into the Scheduler.
        if (added) {
            onTaskAdded(aTask);
            if (aTask instanceof ExtendedTask) {
                ((ExtendedTask) aTask).onAddedTo(this);
            }
        }
        return added;
    }

    /**
     * Adds a regular (non-delayed) Task connected to a specific object, which will be scheduled to update every frame. 
     * Will not add the task if the Scheduler is blocked or a Task is already added.
     * 
     * Note that the Task will be updated at a call to "update" or "updateTask".
     * 
     * @param aContext
     *            a context under which the Task should be added, allowing the Task to later be removed by a call to one
     *            of the removeTasks methods.
     * @param aTask
     *            the Task to be added.
     * @return true if the task was added, false otherwise.
     */
    public boolean addTask(final Object aContext, final Task aTask) {
        // A null context adds the Task without linking it to any context.
        if (aContext != null) {
            addNamedTask(aContext, aTask);
        }
        return addTask(aTask);
    }

    /**
     * Adds a delayed Task, which will be scheduled to update using delays specified by aDelay.
     * 
     * @param aTask
     *            the Task to be added.
     * @param aDelay
     *            the delay in milliseconds between Task updates.
     * @return true if the task was added, false otherwise.
     */
    public boolean addDelayedTask(final Task aTask, final long aDelay) {
        return addDelayedTask(aTask, aDelay, aDelay);
    }

    /**
     * Adds a delayed Task, which will be scheduled to update using delays specified by aDelay.
     * 
     * @param aContext
     *            a context under which the Task should be added, allowing the Task to later be removed by a call to one
     *            of the removeTasks methods.
     * @param aTask
     *            the Task to be added.
     * @param aDelay
     *            the delay in milliseconds between Task updates.
     * @return true if the task was added, false otherwise.
     */
    public boolean addDelayedTask(final Object aContext, final Task aTask, final long aDelay) {
        if (aContext != null) {
            addNamedTask(aContext, aTask);
        }
        return addDelayedTask(aTask, aDelay);
    }

    /**
     * Adds a delayed Task, which will be scheduled to update using delays specified by aDelay. The initial delay before
     * the first update may be specified. Will not add the task if the Scheduler is blocked or the task is already
     * added.
     * 
     * @param aTask
     *            the Task to be added.
     * @param aFirstDelay
     *            the delay in milliseconds before the first update.
     * @param aDelay
     *            the delay in milliseconds between Task updates.
     * @return true if the task was added, false otherwise.
     */
    public boolean addDelayedTask(final Task aTask, final long aFirstDelay, final long aDelay) {
        boolean added = false;
        synchronized (mTaskLock) {
            if (!mBlocked && !mDelayedTasks.containsKey(aTask)) {
                obtainTaskRunnable().start(aTask, getTime(), aFirstDelay, aDelay);
                added = true;
            }
        }
        if (added) {
            onDelayedTaskAdded(aTask);
            if (aTask instanceof ExtendedTask) {
                ((ExtendedTask) aTask).onAddedTo(this);
            }
        }
        return added;
    }

    /**
     * Adds a delayed Task, which will be scheduled to update using delays specified by aDelay. The initial delay before
     * the first update may be specified.
     * 
     * @param aContext
     *            a context under which the Task should be added, allowing the Task to later be removed by a call to one
     *            of the removeTasks methods.
     * @param aTask
     *            the Task to be added.
     * @param aFirstDelay
     *            the delay in milliseconds before the first update.
     * @param aDelay
     *            the delay in milliseconds between Task updates.
     * @return true if the task was added, false otherwise.
     */
    public boolean addDelayedTask(final Object aContext, final Task aTask, final long aFirstDelay, final long aDelay) {
        if (aContext != null) {
            addNamedTask(aContext, aTask);
        }
        return addDelayedTask(aTask, aFirstDelay, aDelay);
    }

    /**
     * Removes a Task (both regular and delayed) from the scheduler. If the task should remove itself, simply return
     * false from within the updating.
     * 
     * @param aTask
     *            the Task to be removed.
     * @return true if the task was removed from the Scheduler, false if not found nor removed.
     */
    public boolean removeTask(final Task aTask) {
        boolean removed = false;
        TaskRunnable runnable;

        synchronized(mTaskLock) {
            // Delayed tasks are checked first. A Task added both as delayed and as regular is
            // removed only from the delayed tasks by this call, and a second call removes the
            // regular one.
            runnable = mDelayedTasks.remove(aTask);
        }
        if (runnable != null) {
            // Called outside mTaskLock. It takes only the runnable's lock.
            runnable.remove();
            removed = true;
            removeFromNamedTasks(aTask);
            onDelayedTaskRemoved(aTask);
            if (aTask instanceof ExtendedTask) {
                ((ExtendedTask) aTask).onRemovedFrom(this);
            }
        } else {
            synchronized(mTaskLock) {
                if (mRegularTasks.remove(aTask)) {
                    removed = true;
                }
            }
            if (removed) {
                removeFromNamedTasks(aTask);
                onTaskRemoved(aTask);
                if (aTask instanceof ExtendedTask) {
                    ((ExtendedTask) aTask).onRemovedFrom(this);
                }
            }
        }
        return removed;
    }

    /**
     * Removes all Tasks connected to a specific context, from both regular and delayed tasks. If the tasks should 
     * remove themselves, simply return false from within the updating.
     * 
     * @param aContext
     *            a context whose Tasks to be removed. If null all non-contextual tasks will be removed.
     * @return true if any task connected to the context was removed from the Scheduler, false otherwise.
     */
    public boolean removeTasks(final Object aContext) {
        return removeNamedTasks(aContext);
    }

    /**
     * Clears the Scheduler for all tasks (both regular and delayed). If the tasks should remove themselves, simply 
     * return false from within the updating.
     */
    public void clearTasks() {
        // Works on a copy, because removeTask changes the collections being read.
        final List<Task> tasks = getAllTasks();
        final int nbrTasks = tasks.size();
        for (int i = 0; i < nbrTasks; i++) {
            removeTask(tasks.get(i));
        }
    }

    /**
     * Checks if a Task is added to the Scheduler. Note that the status may change rapidly since the delayed tasks 
     * may be executed at any time.
     * 
     * @param aTask
     *            the Task to be checked.
     * @return true if the task is added to the Scheduler, false otherwise.
     */
    public boolean hasTask(final Task aTask) {
        synchronized (mTaskLock) {
            return mDelayedTasks.containsKey(aTask) || mRegularTasks.contains(aTask);
        }
    }

    /**
     * Checks if any Tasks are added with a specific context. Note that the status may change rapidly since the 
     * delayed tasks may be executed at any time.
     * 
     * @param aContext
     *            the context to be checked.
     * @return true if any task is added with the provided context, false otherwise.
     */
    public boolean hasTasks(final Object aContext) {
        final List<Task> tasks;
        synchronized (mTaskLock) {
            tasks = mNamedTasks.get(aContext);
        }
        return tasks != null && !tasks.isEmpty();
    }

    /**
     * Checks if any non-delayed Tasks are added to the Scheduler. Note that the status may change rapidly since the 
     * delayed tasks may be executed at any time.
     * 
     * @return true if a non-delayed task is added to the Scheduler, false otherwise.
     */
    public boolean hasRegularTasks() {
        synchronized (mTaskLock) {
            return !mRegularTasks.isEmpty();
        }
    }

    /**
     * Checks if any delayed Tasks are added to the Scheduler
     * 
     * @return true if a delayed task is added to the Scheduler, false otherwise.
     */
    public boolean hasDelayedTasks() {
        synchronized (mTaskLock) {
            return !mDelayedTasks.isEmpty();
        }
    }

    /**
     * Checks if any tasks (both regular and delayed) are added to the Scheduler. Note that the status may change 
     * rapidly since the delayed tasks may be executed at any time.
     * 
     * @return true if any task is added to the Scheduler, false otherwise.
     */
    public boolean hasTasks() {
        synchronized (mTaskLock) {
            // Locks are reentrant, so the nested synchronized calls on mTaskLock are allowed.
            return hasRegularTasks() || hasDelayedTasks();
        }
    }

    /**
     * Blocks the Scheduler from adding any more tasks (both regular and delayed).
     */
    public void block() {
        synchronized (mTaskLock) {
            mBlocked = true;
        }
    }

    /**
     * Unblocks the Scheduler to adding tasks (both regular and delayed).
     */
    public void unblock() {
        synchronized (mTaskLock) {
            mBlocked = false;
        }
    }

    /**
     * Runs a specific non-delayed Task using the current Scheduler time. Removes the Task if its update returns false.
     * 
     * @param aTask
     *            the Task to be run.
     * @return true if the Task remains in the scheduler, false otherwise.
     */
    public boolean updateTask(final Task aTask) {
        return updateTask(aTask, getTime());
    }

    /**
     * Runs a specific non-delayed Task. Removes the Task if its update returns false.
     * 
     * @param aTask
     *            the Task to be run.
     * @param aTime
     *            the scheduler time of the update.
     * @return true if the Task remains in the scheduler, false otherwise.
     */
    public boolean updateTask(final Task aTask, final long aTime) {
        // The Task is dropped from the regular list and from its context when onUpdate returns
        // false. It may already have removed itself, in which case the remove finds nothing and
        // no removal is reported again.
        if (!aTask.onUpdate(aTime)) {
            boolean removed;
            synchronized (mTaskLock) {
                removed = mRegularTasks.remove(aTask);
            }
            if (removed) {
                removeFromNamedTasks(aTask);
                if (aTask instanceof ExtendedTask) {
                    ((ExtendedTask) aTask).onRemovedFrom(this);
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Runs all non-delayed Tasks using the current Scheduler time.
     */
    public void update() {
        update(getTime());
    }

    /**
     * Runs all the non-delayed Tasks. All delayed Tasks are handled via the Handler.
     * 
     * @param aTime
     *            the current update time of the Scheduler.
     */
    public void update(final long aTime) {
        mLastUpdateTime = aTime;
        // The regular tasks are copied under the lock and updated outside it. Tasks may then add
        // or remove tasks during onUpdate without holding mTaskLock across callbacks. A Task added
        // during this pass is first updated in the next pass, and a Task removed earlier in this
        // pass is still updated in it. update must not be called from inside onUpdate, because the
        // nested call would share and clear this list.
        final List<Task> updatingTasks = mUpdatingTasks;
        int i;
        synchronized (mTaskLock) {
            final int nbrRegularTasks = mRegularTasks.size();
            for (i = 0; i < nbrRegularTasks; i++) {
                updatingTasks.add(mRegularTasks.get(i));
            }
        }
        final int nbrUpdatingTasks = mUpdatingTasks.size();
        for (i = 0; i < nbrUpdatingTasks; i++) {
            updateTask(mUpdatingTasks.get(i), aTime);
        }
        mUpdatingTasks.clear();
    }

    /**
     * Provides the time according to the Scheduler, which will be sent to Tasks upon update. Note that this is not 
     * necessarily the same as system uptime.
     * 
     * @return Scheduler time.
     */
    public long getTime() {
        // When running, for example uptime 10000 with 2000 paused in total gives 8000. When paused
        // at uptime 9000, the result stays at 7000 until resumeTime().
        return mPauseTime == NOT_PAUSED ? (getRealTime() - mTotalPauseDuration) : (mPauseTime - mTotalPauseDuration);
    }

    /**
     * Provides the real time according to the Scheduler, i.e. the same as system uptime.
     * 
     * @return Scheduler system time.
     */
    public long getRealTime() {
        return SystemClock.uptimeMillis();
    }

    /**
     * Provides the Scheduler time of the last update.
     * 
     * @return Scheduler time of the last update.
     */
    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    /**
     * Sets the Scheduler time, which will be sent to Tasks upon update. Note that this leaves the time paused.
     * 
     * @param aTime
     *            the time to be set.
     */
    public void setTime(final long aTime) {
        final long realTime = getRealTime();
        // Expressed as a pause so getTime returns aTime right away. For example, with uptime 10000
        // and setTime(3000), the pause duration is 7000 and the pause time is 10000, so getTime
        // returns 3000. After resuming at 10500 the duration becomes 7500, and time continues from
        // 3000.
        mTotalPauseDuration = realTime - aTime;
        mPauseTime = realTime;
    }

    /**
     * Pauses the Scheduler time until resumeTime() is called. Delayed Tasks keep running on the Handler.
     */
    public void pauseTime() {
        // A repeated pause keeps the first pause time, so one resume accounts for the whole paused
        // span.
        if (mPauseTime == NOT_PAUSED) {
            mPauseTime = getRealTime();
        }
    }

    /**
     * Resumes the Scheduler time, i.e. all pauses of the time in between pauseTime() and resumeTime() calls are
     * counted in the total time pause duration and will be retroactively removed.
     */
    public void resumeTime() {
        if (mPauseTime != NOT_PAUSED) {
            // Adds the paused span to the total, so the scheduler time continues from where it
            // stopped.
            mTotalPauseDuration += (getRealTime() - mPauseTime);
            mPauseTime = NOT_PAUSED;
        }
    }

    /** Add the named Task to the list of tasks for the given context. */
    protected void addNamedTask(final Object aContext, final Task aTask) {
        synchronized (mTaskLock) {
            final List<Task> tasks = mNamedTasks.get(aContext);
            if (tasks != null) {
                tasks.add(aTask);
            } else {
                final List<Task> newTasks = new ArrayList<Task>();
                newTasks.add(aTask);
                mNamedTasks.put(aContext, newTasks);
            }
        }
    }

    /** Remove all named Tasks for the given context, from both regular and delayed tasks. */
    protected boolean removeNamedTasks(final Object aContext) {
        boolean keepAny = false;
        if (aContext != null) {
            List<Task> tasks;
            synchronized (mTaskLock) {
                // The context's list is taken out first, so removeTask's removeFromNamedTasks will
                // no longer find these tasks under this context.
                tasks = mNamedTasks.remove(aContext);
            }
            if (tasks != null) {
                for (int i = 0, nbrTasks = tasks.size(); i < nbrTasks; i++) {
                    // True if at least one of the context's tasks was still in the Scheduler.
                    keepAny |= removeTask(tasks.get(i));
                }
            }
        } else {
            // With a null context, every Task that is not listed under any context is removed.
            final List<Task> tasks = getAllTasks();
            final List<Task> namedTasks = getAllNamedTasks();
            for (int i = 0, nbrTasks = tasks.size(); i < nbrTasks; i++) {
                final Task task = tasks.get(i);
                if (!namedTasks.contains(task)) {
                    removeTask(task);
                }
            }
        }
        return keepAny;
    }

    /**
     * Gets a collection of all active tasks (both delayed and non-delayed).
     * 
     * @return a list containing all tasks.
     */
    public List<Task> getAllTasks() {
        int size;
        List<Task> tasks;
        synchronized (mTaskLock) {
            // The lock is released before filling, so this size only sets the initial capacity.
            size = mDelayedTasks.size() + mRegularTasks.size();
        }
        tasks = new ArrayList<Task>(size);
        synchronized (mTaskLock) {
            for (final Task task : mDelayedTasks.keySet()) {
                tasks.add(task);
            }
            for (final Task task : mRegularTasks) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    /**
     * Get all named tasks (both regular and delayed).
     * 
     * @return all named tasks.
     */
    protected List<Task> getAllNamedTasks() {
        final List<Task> tasks = new ArrayList<Task>();
        synchronized (mTaskLock) {
            for (final List<Task> tasksWithName : mNamedTasks.values()) {
                for (final Task taskWithName : tasksWithName) {
                    tasks.add(taskWithName);
                }
            }
        }
        return tasks;
    }

    /**
     * Attempts to find a task and remove it if a name is connected with it.
     * 
     * @param aTask
     *            the task to remove.
     */
    protected void removeFromNamedTasks(final Task aTask) {
        synchronized (mTaskLock) {
            // Only the first occurrence in the first list that holds the Task is removed. A Task
            // added under several contexts, or twice, stays in the other lists.
            if (!mNamedTasks.isEmpty()) {
                final Iterator<List<Task>> iterator = mNamedTasks.values().iterator();
                while (iterator.hasNext()) {
                    final List<Task> tasksWithName = iterator.next();
                    if (tasksWithName.remove(aTask)) {
                        // Empty lists are dropped so hasTasks(context) returns false once a
                        // context has no tasks.
                        if (tasksWithName.isEmpty()) {
                            iterator.remove();
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Obtains a task runnable from the pool if anything is there. Otherwise returns a new one.
     * 
     * @return a new TaskRunnable instance of some sort.
     */
    protected final TaskRunnable obtainTaskRunnable() {
        // Takes from the end of the list so the ArrayList does not shift its elements.
        synchronized (mTaskRunnablePool) {
            return mTaskRunnablePool.isEmpty() ? new TaskRunnable() : mTaskRunnablePool.remove(mTaskRunnablePool.size() - 1);
        }
    }

    /**
     * Recycles the provided TaskRunnable, putting it into the pool.
     * 
     * @param aRunnable
     *            the runnable which is about to be recycled.
     */
    protected final void recycleTaskRunnable(final TaskRunnable aRunnable) {
        synchronized (mTaskRunnablePool) {
            mTaskRunnablePool.add(aRunnable);
        }
    }

    /**
     * Is called by addTask if the task was not previously added.
     */
    protected void onTaskAdded(Task aTask) {
        // Override to do something when a new active task is added.
    }

    /**
     * Is called by addDelayedTask if the task was not previously added.
     */
    protected void onDelayedTaskAdded(Task aTask) {
        // Override to do something when a new delayed task is added.
    }

    /**
     * Is called by removeTask when a regular task has been removed.
     */
    protected void onTaskRemoved(Task aTask) {
        // Override to do something when an active task is removed.
    }

    /**
     * Is called by removeTask when a delayed task has been removed.
     */
    protected void onDelayedTaskRemoved(Task aTask) {
        // Override to do something when a delayed task is removed.
    }

    /**
     * A runnable which updates its task at set intervals and may remove itself if it must.
     */
    private class TaskRunnable implements Runnable {
        /** true if the handler is currently executing the TaskRunnable, or the runnable requested so. */
        private boolean mExecuting;

        /** The next scheduler time to be sent to update. */
        private long mSchedulerNext;

        /** The update delay. */
        private long mDelay;

        /** true if the task should removed at the first opportunity. */
        private boolean mRemoved;

        /** The task that should be run at specified intervals. */
        private Task mTask;

        /** The next time at which the handler should be called. */
        private long mHandlerNext;

        /**
         * Initializes the TaskRunnable with a task and a delay. It immediately schedules itself with the Handler for
         * the next update.
         * 
         * @param aTask
         *            the task to be executed at scheduled times.
         * @param aSchedulerTime
         *            the scheduler time to be given at the first update.
         * @param aFirstDelay
         *            the delay in milliseconds before the first update.
         * @param aDelay
         *            the delay in milliseconds between task updates.
         * @return this TaskRunnable.
         */
        public TaskRunnable start(final Task aTask, final long aSchedulerTime, final long aFirstDelay, final long aDelay) {
            // Use a real time since we are using a Handler which puts everything on the system uptime.
            final long realTime = SystemClock.uptimeMillis();

            // The runnable is registered before it is posted, so hasTask and removeTask can see it
            // before its first run. addDelayedTask only checks the map; the entry is made here.
            synchronized (mTaskLock) {
                mDelayedTasks.put(aTask, this);
            }

            mTask = aTask;
            mDelay = aDelay;
            // The Handler time is real uptime and the scheduler time may be offset or paused, so
            // the two are tracked separately and only share the delay.
            mHandlerNext = realTime + aFirstDelay;
            mSchedulerNext = aSchedulerTime + aFirstDelay;
            synchronized (this) {
                // Posting under the runnable's lock keeps it ordered with remove(), which cancels
                // under the same lock.
                mHandler.postAtTime(this, mHandler, mHandlerNext);
            }
            return this;
        }

        /**
         * Cleans up the information contained in this TaskRunnable.
         */
        protected void recycle() {
            // Resets the flags and drops the Task so a pooled runnable starts clean. start()
            // overwrites the delay and both times.
            synchronized (this) {
                mExecuting = false;
                mTask = null;
                mRemoved = false;
            }
            recycleTaskRunnable(this);
        }

        @Override
        public void run() {
            // Marks the runnable as running before anything else, so a concurrent remove() only
            // flags it and leaves the recycling to this method. If it was removed before the
            // Handler got here, it is recycled and the Task is not updated.
            synchronized (this) {
                mExecuting = true;
                if (mRemoved) {
                    recycle();
                    return;
                }
            }

            // onUpdate runs without holding the lock on this runnable, so the Task may call
            // removeTask on itself or other tasks. Because mExecuting is true, remove() then only
            // sets mRemoved and this method does the recycling.
            if (mTask.onUpdate(mSchedulerNext)) {
                // Both clocks advance from their previous target, not from the current time, so a
                // late run does not push later runs back. For example, with uptime 1000, scheduler
                // time 400, first delay 100 and delay 50, the Handler runs at 1100, 1150, 1200 and
                // the Task receives 500, 550, 600. A target that has already passed is run by the
                // Handler as soon as it can.
                mHandlerNext += mDelay;
                mSchedulerNext += mDelay;
                synchronized (this) {
                    if (mRemoved) {
                        recycle();
                    } else {
                        // The Handler itself is the token, matching the one passed to
                        // removeCallbacks in remove().
                        mHandler.postAtTime(this, mHandler, mHandlerNext);
                    }
                }
                synchronized (this) {
                    if (mRemoved) {
                        recycle();
                    } else {
                        mExecuting = false;
                    }
                }
            } else {
                // Returning false removes the delayed Task under mTaskLock. recycle() then takes
                // the lock on this runnable, which keeps the order mTaskLock before runnable.
                final Task task = mTask;
                final boolean removed;
                synchronized (mTaskLock) {
                    removed = mDelayedTasks.remove(task) != null;
                    removeFromNamedTasks(task);
                    recycle();
                }
                if (removed) {
                    onDelayedTaskRemoved(task);
                    if (task instanceof ExtendedTask) {
                        ((ExtendedTask) task).onRemovedFrom(Scheduler.this);
                    }
                }
            }
        }

        /**
         * Removes the Task.
         */
        public void remove() {
            synchronized (this) {
                // Cancels any pending post. If run() is in progress, mRemoved makes it recycle
                // this runnable when it reaches a check, instead of this method clearing mTask
                // during the update.
                mHandler.removeCallbacks(this, mHandler);
                mRemoved = true;
                if (!mExecuting) {
                    recycle();
                }
            }
        }
    }
}
