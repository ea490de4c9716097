/*
 * Turns a JSON airing description into an ordered queue of modules and plays it against a
 * millisecond clock, telling the Manager when each module is to be shown or removed. populate
 * builds the queue, and create either does that inline or hands a location to CmsLookup for later
 * retrieval. start passes the inner ScriptTiming to beginTiming as the post-load callback.
 * ScriptTiming measures position as uptime since start plus an offset and runs events on a
 * single-thread scheduler. Shows form a chain: each on-time SHOW dequeues and schedules the next
 * module, while key and future-id checks plus stopLock keep stale, paused or stopped events from
 * firing.
 */
package com.brilavex.teleport.sdk.presentation;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.brilavex.teleport.sdk.core.CmsLookup;
import com.brilavex.teleport.sdk.core.Manager;
import com.brilavex.teleport.sdk.presentation.Presentation.ModuleActionType;
import com.brilavex.teleport.sdk.utility.Constants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Script extends BaseScript
{
    protected static final String TAG = "Script";


    protected View mView;
    /**
     * Owns the clock and the scheduled events; the constructor also installs it as mCallback,
     * which start passes to beginTiming.
     */
    protected ScriptTiming timing;


    public Script()
    {
        timing = new ScriptTiming();
        mCallback = (PostLoadCallback)timing;
    }
    public boolean isPaused()
    {
        return timing.isPaused();
    }
    public boolean hasStartedPlaying()
    {
        return timing.hasStarted();
    }
    /**
     * Fills id, duration and ttl and rebuilds modules, returning false on any JSONException, such
     * as a missing airing_id, duration, ttl or modules key; fields read before the failure keep
     * their new values.
     */
    public boolean populate(JSONObject json)
    {
        Log.d( TAG, "populate(): Entry" );

        try
        {
            id= json.getString("airing_id");
            // duration arrives in seconds and is stored in milliseconds.
            duration = json.getInt("duration") * Constants.MILLISEC_IN_SEC;
            ttl = json.getInt("ttl");

            JSONArray jsonModules = json.getJSONArray("modules");
            JSONObject jsonModule;
            if (jsonModules.length() > 0)
            {
                // Sized to the raw array length even though modules that fail to build are skipped
                // below.
                modules = new ModuleHashList(jsonModules.length(), id);
                
                // Rewards go just before the last quizgame question; everything else keeps arrival order
                List<Module> nonRewardModules = new ArrayList<Module>();
                List<Module> rewardModules = new ArrayList<Module>();
                // Index into nonRewardModules, not into the JSON array; -1 means no quizgame
                // module was seen.
                int lastQuizgameQuestionIndex = -1;
                int i;
                
	            for (i = 0; i < jsonModules.length(); i++)
	            {
	                jsonModule = (JSONObject)jsonModules.get(i);
	                Module module = Module.create(jsonModule);
	                if (module != null)
                    {
	                	// Arrival order is the JSON index, so a skipped module leaves a gap;
	                	// ModuleEvent copies it, and the paused-event ordering uses it to break
	                	// display-time ties.
	                	module.setArrivalOrder(i);
	                	
	                	String moduleType = module.getType();
	                	if (moduleType.equals("reward"))
	                	{
	                		rewardModules.add(module);
	                	}
	                	else
	                	{
	                    	if (moduleType.equals("quizgame"))
	                    	{
	                    		// Overwritten on every quizgame, so it ends up at the last one.
	                    		lastQuizgameQuestionIndex = nonRewardModules.size();
	                    	}
	                    	
	                    	nonRewardModules.add(module);
	                    }
                    }
	                else
	                {
	                    Log.w(TAG, "Could not create module #" + i);
	                }
	            }
	            
	            // Example: types quiz Q1, reward R, text T, quiz Q2, text U give nonRewardModules
	            // Q1, T, Q2, U and index 2, so the queue becomes Q1, T, R, Q2, U. With no quizgame
	            // the index is -1, this loop leaves i at 0, and all rewards go first.
	            for (i = 0; i < lastQuizgameQuestionIndex; i++)
	            {
	            	modules.add(nonRewardModules.get(i));
	            }
	            for (Module rewardModule : rewardModules)
	            {
	            	modules.add(rewardModule);
	            }
	            // Continues from where the first loop stopped, which is the last quizgame module
	            // itself.
	            for (; i < nonRewardModules.size(); i++)
	            {
	            	modules.add(nonRewardModules.get(i));
	            }
            }
            else
            {
            	Log.d(TAG, "populate(): Modules is empty");
            	// An empty array still yields a non-null queue, so populate succeeds with nothing
            	// to show.
            	modules = new ModuleHashList(0, id);
            }
        }
        catch(JSONException e)
        {
            Log.w(TAG, "json populate; " + e.getMessage());
            Log.d( TAG, "populate(): Exit: Failure" );
            return false;
        }

        Log.d( TAG, "populate(): Exit: Success" );
        return true;
    }
    /**
     * Returns a populated Script or null; null comes back both when the JSON names a location, in
     * which case the script is delivered later through handler, and when parsing fails.
     */
    public static BaseScript create(JSONObject json, CmsLookup.ReceivedScriptHandler handler)
    {
    	Log.d( TAG, "create(): Entry" );
        BaseScript result = null;

        if(json.has("location"))
        {
        	String uri = null;
			try 
			{
				uri = json.getString("location");
			} 
			catch (JSONException e) 
			{
				// A failed read leaves uri null, which falls through to the warning and a null
				// result.
				e.printStackTrace();
			}
        	if(uri != null && uri.length() > 0)
        	{
        		Log.d( TAG, "create(): Retrieving Script from URI" );
        		CmsLookup.retrieveScriptFromUri(uri, handler);
        	}
        	else
        	{
        		Log.w(TAG, "Location specified, but null!");
        	}
        }
        else
        {
        	Log.d( TAG, "create(): Allocating new Script" );
	        result = new Script();
	        if(result.populate(json))
	        {
	        	return result;
	        }
	        else
	        {
	            result = null;
	        }
        }
        Log.d( TAG, "create(): Exit" );
        return result;
    }
    /**
     * Always returns null; lastUpdate is ignored.
     */
    public ArrayList<Module> getNewModules(Date lastUpdate) 
    {
        return null;
    }

    public void start()
    {
    	Log.d(TAG, "start(): Entry");
        start(0);
        Log.d(TAG, "start(): Exit");
    }
    /**
     * The first call preloads and starts timing from pos. Later calls move the playhead, directly
     * when the script is ready, otherwise by storing pos so postLoad or startPositionUpdate pick
     * it up later.
     */
    public void start(int pos)
    {
    	Log.d(TAG, "start(pos): Entry. Position: " + pos);
        if(!timing.hasStarted())
        {
        	Log.d(TAG, "start(pos): Starting");
            this.mStartPosition = pos;
            this.preLoad();
            this.beginTiming(pos, mCallback);
        }
        else
        {
        	// The ready check and the chosen action run under mIsReadyLock, the lock that stop and
        	// startPositionUpdate also take first.
        	synchronized(this.mIsReadyLock)
        	{
				if(mIsReady)
				{
					Log.d(TAG, "start(pos): Updating position");
		            try 
		            {
						// Failures, such as the clock not having started, are only printed, and
						// this position update is lost.
						timing.updatePosition(pos);
					} 
		            catch (Exception e) 
					{
		            	e.printStackTrace();
					}
				}
				else
				{
					Log.d(TAG, "start(pos): Not Ready. Postponing Update");
					this.setPositionUpdate(pos);
				}
				
        	}
        }
        Log.d(TAG, "start(pos): Exit");
    }
    public void updatePosition(int position) throws Exception
    {
        timing.updatePosition(position);
    }
    /**
     * Only a started, running script is paused, and repeated calls do nothing; Script has no
     * resume, so resuming goes through ScriptTiming.resume.
     */
    public void pause()
    {
        if(!timing.isPaused() && timing.hasStarted())
        {
            timing.pause();
        }
    }
    public void stop()
    {
    	Log.d(TAG, "stop(): Entry");
    	// Takes mIsReadyLock and then stopLock. A script that is not yet ready is only marked as
    	// stopped, so it never starts showing.
    	synchronized(mIsReadyLock)
    	{
    		// A second stop finds isStopped true and does nothing.
    		if(!super.isStopped())
        	{
	    		synchronized(this.stopLock)
	    		{
	    			if(this.isReady())
	    			{
	    				// Ready path: stop the clock and its pending tasks, drop the module queue,
	    				// then broadcast a module rebuild with a null first argument and this
	    				// script's id.
	    				Log.d(TAG, "stop(): Proceeding with Stop");
	    				setIsStopped(true);
	    				if (timing != null)
	    	            {
	    	                timing.stop();
	    	            }
	    	
	    			    if (this.modules != null)
	    			    {
	    			        this.modules.clear();
	    			        this.modules = null;
	    			    }

                        Manager.getInstance().broadcastModuleRebuild(null, this.getId());
	    			}
	    			else
	    			{
	    				Log.d(TAG, "stop(): Not ready to Stop");
	    				setIsStopped(true);
	    			}
	    		}
        	}
    	}
    	Log.d(TAG, "stop(): Exit");
    }

    /**
     * Returns null after stop, because stop drops the queue.
     */
    public Module getModule(int moduleId)
    {
        return this.modules == null ? null : this.modules.get(moduleId);
    }
    
    /**
     * Clock and scheduler for one script. Position is uptime since startTime plus offsetTime: a
     * start at position 5000 when uptime is 100000 reads 7000 at uptime 102000. Most state is
     * guarded by this object's monitor, and scheduleEvent, rescheduleEvent and ModuleEvent.run
     * also take stopLock, so nothing is scheduled or fired once the script is stopped.
     */
    protected class ScriptTiming implements PostLoadCallback
    {
        /**
         * Pairs a scheduled task with the event it runs and a fresh future id, which the
         * constructor also stamps onto the event; ModuleEvent.run acts only if the map entry under
         * its key still carries that id, so an event superseded by a newer schedule of the same
         * key does nothing.
         */
        private class FutureEvent
        {
            private ModuleEvent event;
            private int futureId;
            private ScheduledFuture<?> task;
            public FutureEvent(ModuleEvent event, ScheduledFuture<?> task)
            {
                this.event = event;
                this.futureId = timing.getNextFutureId();
                this.event.setFutureId(this.futureId);
                this.task = task;
            }
            public String getKey()
            {
                return event.getKey();
            }
            public int getFutureId()
            {
                return futureId;
            }
            public ScheduledFuture<?> getTask()
            {
                return task;
            }
            public ModuleEvent getEvent()
            {
            	return event;
            }
        }
        /**
         * One timed action for one module. displayTime is an absolute script position in
         * milliseconds that run compares with the clock; the key is the action name followed by
         * the module id, such as SHOW12, so futureEvents holds at most one pending event per
         * action and module.
         */
        private class ModuleEvent implements Runnable
        {
            private static final String TAG = "ModuleEvent";

            /**
             * Tolerance in milliseconds: an event may fire up to 50 ms before its display time and
             * still count as on time.
             */
            public static final int GRACE = 50;

            private long displayTime;       
            private ModuleActionType action;
            private int moduleId;
            private int futureId;
            private int arrivalOrder;
            
            public int getArrivalOrder()
            {
            	return arrivalOrder;
            }

            public ModuleEvent(Module module, ModuleActionType action)
            {
                moduleId = module.getId();
                this.action = action;
                // SHOW takes the module's own display time; REMOVE sets it to the current position
                // plus the module duration, e.g. position 7000 and duration 3000 give 10000; ADD
                // leaves it 0.
                switch(action)
                {
                case SHOW:
                {
                	Log.d(this.TAG, "ModuleEvent(): Module ID: "+ module.getId() + ". Module display time: " + module.getDisplayTime());
                    this.displayTime = module.getDisplayTime();
                    Log.d(this.TAG, "ModuleEvent(): Module ID: "+ module.getId() + ". Original event display time: " + this.displayTime);
                    this.arrivalOrder = module.getArrivalOrder();
                    Log.d(this.TAG, "ModuleEvent(): Module ID: " + module.getId() + ". Timing Start Time: " + timing.getStartTime());
                    break;
                }
                case REMOVE:
                {
                	try 
                	{
						this.displayTime =  timing.getPosition() + module.getDuration();
					} 
                	catch (Exception e) 
					{
						// If the clock has not started, displayTime stays 0.
						e.printStackTrace();
					}
                    break;
                }
                case ADD:
                    break;
                default:
                	throw new AssertionError("invalid case");
                }
                
            }
            /**
             * futureId is not copied; the copy receives a new id when it goes back through
             * doScheduleEvent, so the cancelled original can no longer match.
             */
            public ModuleEvent(ModuleEvent moduleEvent)
            {
                // Copy constructor
                this.displayTime = moduleEvent.displayTime;
                this.action = moduleEvent.action;
                this.moduleId = moduleEvent.moduleId;
                this.arrivalOrder = moduleEvent.arrivalOrder;
            }
            public String getKey()
            {
                return action.name() + this.moduleId;
            }
            public void setDisplayTime(long displayTime)
            {
            	this.displayTime = displayTime;
            }
            public long getDisplayTime()
            {
            	return this.displayTime;
            }
            public ModuleActionType getAction()
            {
                return this.action;
            }
            public int getModuleId()
            {
                return this.moduleId;
            }
            public void setFutureId(int futureId)
            {
                this.futureId = futureId;
            }
            @Override
            public void run()
            {
            	// Runs under stopLock so it cannot interleave with stop; a stopped script ignores
            	// the event.
            	synchronized(stopLock)
            	{
            		if(!isStopped())
                	{
	                    Module nextShow = null;
	                    String k = getKey();
	                    
	                    try
	                    {
	                    	Log.d(ModuleEvent.TAG, "ModuleEvent:run(): Module ID: " + getModuleId() + ". Event display time: " + this.displayTime);
	                    	Log.d(ModuleEvent.TAG, "ModuleEvent:run(): Module ID: " + getModuleId() + ". Current timing position: " + timing.getPosition());
	
		                    // On time means displayTime is below position + GRACE: displayTime
		                    // 10000 passes at position 9960 but not at 9940, as happens when the
		                    // clock is moved back after scheduling.
		                    if(this.displayTime < timing.getPosition() + ModuleEvent.GRACE)
		                    {
		                    	Log.d(ModuleEvent.TAG, "ModuleEvent:run(): Made it through timing check");
		                        // getFutureEvent waits on the timing monitor, which
		                        // doScheduleEvent holds from scheduling through the map insert, so
		                        // even an early run sees its own entry and id.
		                        FutureEvent future = timing.getFutureEvent(k);
		                        if(future != null && future.getFutureId() == this.futureId)
		                        {
		                        	Log.d(ModuleEvent.TAG, "ModuleEvent:run(): Made it through future check");
			                        switch(this.action)
			                        {
			                        case ADD:
			                        {
			                            Log.d(ModuleEvent.TAG,"ModuleEvent: run(): ADD Event for Module ID: " + this.moduleId);
			                            break;
			                        }
			                        case SHOW:
			                        {
			                        	Log.d(ModuleEvent.TAG,"ModuleEvent: run(): SHOW Event for Module ID: " + this.moduleId + ", Timing Start Time: " + timing.getStartTime());
			                            Module m = modules.get(moduleId);
			                            // Reward modules are not broadcast, but they still advance
			                            // the chain below.
			                            Module waitObj = m.getType().equals("reward") ? null : m;
			                            if(waitObj != null)
			                            {
			                                Log.d(ModuleEvent.TAG, "ModuleEvent: run(): SHOWING MODULE: " + this.moduleId + " @ " + timing.getPosition());
			                                Manager.getInstance().broadcastModuleShow(this.moduleId, null, getId());
			                            }
			                            // Takes the next queued module so it can be scheduled
			                            // after this one; a null result ends the chain.
			                            nextShow = modules.deque("ModuleEvent::run()");
			                            break;
			                        }
			                        case REMOVE:
			                        {
			                        	Log.d(ModuleEvent.TAG, "ModuleEvent: run(): REMOVE Event for Module ID: " + this.moduleId);
			                            Manager.getInstance().broadcastModuleRemove(this.moduleId, null, getId());
			                            break;
			                        }
			                        default:
			                        {
			                            Log.e(ModuleEvent.TAG, "ModuleEvent: run(): Unexpected Event for Module ID: " + this.moduleId);
			                            throw new AssertionError("Bad case");
			                        }
			                        }
			                        Log.d(ModuleEvent.TAG, "ModuleEvent: run(): Removing Future Event for Module ID: " + this.moduleId);
			                        // The entry is dropped only after handling, so the same key
			                        // can be scheduled again.
			                        timing.removeFutureEvent(k);
		                        }
		                        else
		                        {
		                        	// Either a newer event holds this key or the entry was
		                        	// cleared, e.g. by pause or stop, so this stale run does
		                        	// nothing.
		                        	Log.w(ModuleEvent.TAG, "futures not matching k: " + k + " id: " + this.futureId);
		                        }
		                    }
		                    else
		                    {
		                    	// Too early: the entry is removed and, for SHOW, the same module
		                    	// is scheduled again from its display time, so displayTime 10000
		                    	// at position 9000 gets a fresh 1000 ms delay.
		                    	Log.e(ModuleEvent.TAG, "ModuleEvent: run(): TIMING thrown off for Module ID: " + this.moduleId);
		                        timing.removeFutureEvent(k);
		                        nextShow = modules.get(this.moduleId);
		                    }
		                    // Only SHOW chains; REMOVE and ADD never schedule anything further.
		                    if(nextShow != null && this.action == ModuleActionType.SHOW)
		                    {
		                    	Log.d(ModuleEvent.TAG, "ModuleEvent: run(): Scheduling Next Event for Module ID: " + this.moduleId);
		                        scheduleEvent(ModuleActionType.SHOW, nextShow);
		                    }
	                    }
	                    catch(Exception e)
	                    {
	                    	// A failure here, such as a clock read before start, ends this event
	                    	// without scheduling a successor, which ends the SHOW chain.
	                    	Log.e(ModuleEvent.TAG, "ModuleEvent: run(): Script not playing: " + e.getMessage());
	                    }
                	}
            	}
            }
        }
        /**
         * One worker thread, so events fire one at a time; reset replaces it and stop shuts it
         * down.
         */
        private ScheduledThreadPoolExecutor eventPool;
        /**
         * Uptime of the first start; 0 means never started, and neither reset nor stop clears it.
         */
        private long startTime = 0;
        /**
         * Added to elapsed time; seeking and resuming adjust this instead of startTime.
         */
        private long offsetTime = 0;
        /**
         * Uptime when paused, 0 while running.
         */
        private long pauseTime = 0; 
        /**
         * Pending tasks by event key; a put under an existing key replaces the entry.
         */
        private Hashtable<String, FutureEvent> futureEvents;
        /**
         * Events cancelled by pause, ordered by display time, kept until resume.
         */
        private TreeSet<ModuleEvent> pausedEvents;
        private int nextFutureId = 0;

        /**
         * Floor on every scheduled delay, so overdue or zero-delay events run 20 ms from now.
         */
        public static final int MIN_DELAY = 20;
        
        /**
         * Cancels pending tasks with interrupt, empties both collections and shuts the pool down;
         * scheduling afterwards needs reset to build a new pool. startTime is kept, so hasStarted
         * stays true.
         */
        public synchronized void stop()
        {
        	Log.d(TAG, "ScriptTiming::stop(): Entry");
        	this.setPauseTime(0);
            offsetTime = 0;
            for(FutureEvent future : futureEvents.values())
            {
                if(!future.getTask().isDone())
                {
                    future.getTask().cancel(true);
                }
            }
            if(futureEvents != null)
            {
            	futureEvents.clear();
            }
            if(pausedEvents != null)
            {
            	pausedEvents.clear();
            }
            if(eventPool != null)
            {
            	eventPool.purge();
                eventPool.shutdownNow();
            }
            Log.d(TAG, "ScriptTiming::stop(): Exit");
        }

        /**
         * Clears the offset, pause time and events and replaces the pool; the two collections are
         * created on the first call, which start makes before anything is scheduled.
         */
        public synchronized void reset()
        {
            this.setPauseTime(0);
            offsetTime = 0;
            if(futureEvents != null)
            {
                futureEvents.clear();
            }
            else
            {
                futureEvents = new Hashtable<String, FutureEvent>();
            }
            if(pausedEvents != null)
            {
                pausedEvents.clear();
            }
            else
            {
                pausedEvents = new TreeSet<ModuleEvent>(new Comparator<ModuleEvent>()
                        {
                            public int compare(ModuleEvent lhs, ModuleEvent rhs)
                            {
                            	// Display time dominates and ties go to the later arrival first:
                            	// equal times with arrivals 3 and 5 give 5 - 3 = 2, so arrival 5
                            	// sorts ahead. Remaining ties are ordered by key, so distinct
                            	// events never compare as 0.
                            	if(lhs.displayTime != rhs.displayTime)
                            		return lhs.displayTime < rhs.displayTime ? -1 : 1;
                            	if(lhs.getArrivalOrder() != rhs.getArrivalOrder())
                            		return rhs.getArrivalOrder() - lhs.getArrivalOrder();
                            	return lhs.getKey().compareTo(rhs.getKey());
                            };
                        });
            }
            if(eventPool != null)
            {
                eventPool.purge();
                eventPool.shutdownNow();
            }

            eventPool = new ScheduledThreadPoolExecutor(1);
            eventPool.setRejectedExecutionHandler(new RejectedExecutionHandler()
                    {
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
                        {
                            if(r != null)
                            {
                                Log.w(TAG, ((ModuleEvent)r).getKey() + " was rejected!");
                            }
                        }
                    });
            eventPool.setKeepAliveTime(50, TimeUnit.MILLISECONDS);

        }

        /**
         * Calls reset first, so earlier events and the offset are dropped. Only the first start
         * records startTime and takes pos as the offset; later calls keep the old startTime and
         * the offset of 0 set by reset.
         */
        public synchronized void start(int pos)
        {
        	Log.d(TAG, "ScriptTiming: start(): Entry. Position: " + pos);
            this.reset();
            if(this.hasStarted())
            {
            	Log.d(TAG, "ScriptTiming: start(): Exit. Has Started");
            }
            else
            {
                setStartTime(SystemClock.uptimeMillis());
                offsetTime = pos;
                Log.d(TAG, "ScriptTiming: start(): Exit. Start Time: " + this.getStartTime());
            }
        }
        public synchronized FutureEvent getFutureEvent(String key)
        {
            return futureEvents.get(key);
        }
        public synchronized void removeFutureEvent(String key)
        {
            futureEvents.remove(key);
        }
        /**
         * Records the pause moment and moves pending events into pausedEvents; the clock keeps
         * advancing and is corrected on resume.
         */
        public synchronized void pause()
        {
            setPauseTime(SystemClock.uptimeMillis());
            cancelFutureEvents();
        }
        /**
         * Subtracts the paused span from the offset: with start at uptime 100000, offset 5000,
         * pause at 102000 and resume at 104000, the offset becomes 3000 and the position stays
         * 7000. Events are then rescheduled against this corrected clock.
         */
        public synchronized void resume()
        {
            offsetTime -= SystemClock.uptimeMillis() - this.getPauseTime();
            this.setPauseTime(0);
            resumeFutureEvents();
        }
        /**
         * Pre-increment, so ids start at 1 and never equal the 0 that a copied event carries.
         */
        public synchronized int getNextFutureId()
        {
            return ++this.nextFutureId;
        }

        /**
         * Only tasks that cancel successfully, i.e. not yet running, are saved as clones. The map
         * is then cleared, so a task that still fires finds no entry and does nothing.
         */
        public synchronized void cancelFutureEvents()
        {
            for(FutureEvent f : futureEvents.values())
            {
                if(!f.getTask().isDone())
                {
                    long delta = f.getTask().getDelay(TimeUnit.MILLISECONDS);
                    try
                    {
                        ModuleEvent clone = new ModuleEvent(f.getEvent());
                        if(f.getTask().cancel(false))
                        {
                            // A REMOVE gets position plus remaining delay: position 7000 with 1200
                            // ms left gives 8200, which resume turns back into a 1200 ms delay.
                            // SHOW clones keep their absolute display time.
                            if(clone.getAction() == ModuleActionType.REMOVE)
                                clone.setDisplayTime(timing.getPosition() + delta);
                            pausedEvents.add(clone);
                        }
                    }
                    catch(Exception e)
                    {
                    	e.printStackTrace();
                    }
                }
            }
            eventPool.purge();
            futureEvents.clear();
        }
        
        /**
         * Iterates in display-time order; each delay is displayTime minus the corrected position,
         * floored at MIN_DELAY.
         */
        public synchronized void resumeFutureEvents()
        {
            for(ModuleEvent e : pausedEvents)
            {
                rescheduleEvent(e);
            }
            pausedEvents.clear();
        }
        public boolean hasStarted()
        {
            return this.startTime != 0;
        }
        public boolean isPaused()
        {
            return this.getPauseTime() != 0;
        }
        public synchronized long getStartTime()
        {
            return this.startTime;
        }
        public synchronized long getPauseTime()
        {
        	return this.pauseTime;
        }
        public synchronized void setPauseTime(long pauseTime)
        {
        	this.pauseTime = pauseTime;
        }
        public synchronized void setStartTime(long time)
        {
        	this.startTime = time;
        }
        /**
         * Throws until start has set startTime, so every position read before then fails; callers
         * catch it.
         */
        protected synchronized long getElapsedTime() throws Exception
        {
            if(this.startTime > 0)
            {
                return SystemClock.uptimeMillis() - this.startTime;
            }
            else
            {
                throw new Exception("Script has not started playing yet.");
            }
        }
        public synchronized long getPosition() throws Exception
        {
            return this.getElapsedTime() + offsetTime;
        }
        /**
         * Seeks by choosing offsetTime so the position equals the given value right now: position
         * 30000 at elapsed 4000 gives offset 26000. It is skipped while paused, checked again
         * under both locks, and then realigns pending events and shows due modules.
         */
        public void updatePosition(int position) throws Exception
        {
        	Log.d(TAG ,"ScriptTiming::updatePosition(): Entry. Position = " + position);
            if(!isPaused())
            {
            	synchronized(stopLock) 
            	{
            		// stopLock before the timing monitor, so scheduleLatentModules can enter
            		// scheduleEvent and rescheduleEvent while already holding stopLock.
            		synchronized(this)
            		{
            			if(!isStopped() && !isPaused())
            			{
					   offsetTime = position - this.getElapsedTime();
					   scheduleLatentModules(false);
            			}
            		}
				}
            }
            Log.d(TAG ,"ScriptTiming::updatePosition(): Exit");
        }
        /**
         * Two passes after the clock moves: pending tasks whose fire time no longer matches their
         * display time are rescheduled, then modules already due are taken off the queue. Both
         * callers hold stopLock before this monitor.
         */
        public synchronized void scheduleLatentModules(boolean startingNow) throws Exception
        {
        	Log.d(TAG, "scheduleLatentModules(): Entry");
        	
            FutureEvent[] futures = new FutureEvent[futureEvents.size()];
            futureEvents.values().toArray(futures);
            int showDelta = 0;
            for(int i = 0; i < futures.length; i++)
            {
                FutureEvent future = futures[i];
                
                // Expected fire position is now plus the remaining delay: displayTime 10000,
                // position 8000 after a seek back and 500 ms left give 8500, off by 1500, so the
                // task is rescheduled with delay 2000.
                if((int)Math.abs(future.getEvent().displayTime - (timing.getPosition() + future.getTask().getDelay(TimeUnit.MILLISECONDS))) > 50)
                {
                    Log.d(TAG, "scheduleLatentModules(): Module ID: " + future.getEvent().moduleId + ". Event Display Time: " + future.getEvent().displayTime);
                	ModuleEvent event = new ModuleEvent(future.getEvent());
	                // If the task is already running, cancel fails and it is left as it is.
	                if(future.getTask().cancel(false))
	                {
	                    futureEvents.remove(event.getKey());
	                    Log.i(TAG, "latent future " + event.moduleId + " "+ event.displayTime);
	                    rescheduleEvent(event);
	                }
                }
            }
            
            Module module = modules.peek();
            // With isShowingAllModules the loop drains the whole queue regardless of display time.
            while(module != null && (isShowingAllModules() || (module.getDisplayTime() <= timing.getPosition() + ModuleEvent.GRACE)))
            {
            	Log.d(TAG, "scheduleLatentModules(): Module ID: " + module.getId() + ". Entered while loop");
                module = modules.deque("scheduleLatentModules()");
	            // On the initial start, due modules are dropped unless old or all modules are to
	            // be shown; after a seek they are always shown.
	            if(!startingNow || isShowingAllModules() || isShowingOldModules())
	            {
                    Log.d(TAG, "scheduleLatentModules(): Showing Old/All Modules");
	            	// Due modules are staggered 50 ms apart from now in queue order: three of them
	            	// get position + 50, + 100 and + 150.
	            	module.setDisplayTime((int)(timing.getPosition() + (50 * (1 + showDelta++))));
	            	scheduleEvent(ModuleActionType.SHOW, module);
	            	Log.i(TAG, "latent module " + module.getId() + " " + module.getDisplayTime());
	            }
	            module = modules.peek();
            }
	        
		    Log.d(TAG, "scheduleLatentModules(): Exit");
        }

	    /**
	     * Wraps module in a new event and schedules it, replacing any pending event with the same
	     * key; a stopped script or a null module schedules nothing.
	     */
	    protected void scheduleEvent(ModuleActionType type, Module module)
        {
	    	Log.d(TAG, "scheduleEvent(): Entry");
	    	
	    	synchronized(stopLock)
        	{
        		if(!isStopped())
        		{
                    if(module == null)
                    {
                        Log.w(TAG, "module passed is null");
                        return;
                    }
                    Log.d(TAG, "scheduleEvent(): Module ID: " + module.getId() + ". Original Module Display Time: " + module.getDisplayTime());
                    ModuleEvent event = new ModuleEvent(module, type);
                    Log.d(TAG, "scheduleEvent(): Module ID: " + module.getId() + ". Current Module Display Time: " + module.getDisplayTime());
                    Log.d(TAG, "scheduleEvent(): ModuleEvent ID: " + event.getModuleId() + ". Event Display Time: " + event.displayTime);
                    Log.d(TAG, "scheduleEvent(): Timing Start Time: " + timing.getStartTime());
                    try 
                    {
                    	Log.d(TAG, "scheduleEvent(): ModuleEvent ID: " + event.getModuleId() + ". Timing Position: " + timing.getPosition());
					} 
                    catch (Exception e1) 
					{
                    	e1.printStackTrace();
                    	Log.d(TAG, "scheduleEvent(): Can't get Timing Position");
					}
                    
                    int delay = 0;
                    switch(type)
                    {
                    	case SHOW:
                    	{
                    		try 
                    		{
								// Negative once the display time has passed; doScheduleEvent
								// raises it to MIN_DELAY.
								delay = (int)(event.getDisplayTime() - timing.getPosition());
							} 
                    		catch (Exception e) 
							{
								e.printStackTrace();
								// Without a clock the SHOW is not scheduled at all.
								return;
							}
                    		break;
                    	}
                    	case ADD:
                    	{
                    		break;
                    	}
                    	case REMOVE:
                    	{
                    		// REMOVE waits the module's duration from now, matching the display
                    		// time the event constructor set; ADD keeps delay 0, which becomes
                    		// MIN_DELAY.
                    		delay = module.getDuration();
                    		break;
                    	}
                    	default:
                    	{
                    		Log.e(TAG, "case not expected");
                    		return;
                    	}
                    }
                    Log.d(TAG, "scheduleEvent(): Corrected ModuleEvent ID: " + event.getModuleId() + ". Timing Position: " + event.displayTime);

                    
                    this.doScheduleEvent(event, delay);
                    
                    Log.d(TAG, "scheduleEvent(): Delay: " + delay);
        		}
        	}
		    
	    	Log.d(TAG, "scheduleEvent(): Exit");
        }
        /**
         * Schedules an existing event at its stored display time, whatever its action, for clones
         * after pause and after realignment; a clock failure drops the event.
         */
        protected void rescheduleEvent(ModuleEvent event)
        {
        	Log.d(TAG, "rescheduleEvent(): Entry");
        	synchronized(stopLock)
        	{
        		if(!isStopped())
        		{
		            int delay = 0;
		            try
		            {
		                delay = (int)(event.getDisplayTime() - timing.getPosition());
		                this.doScheduleEvent(event, delay);
		            }
		            catch(Exception e)
		            {
		            	e.printStackTrace();
		            }
        		}
        	}
        }
        
        /**
         * Schedules and then registers, all under the timing monitor, so a key's latest task and
         * id are in place before its run can look them up.
         */
        private synchronized void doScheduleEvent(ModuleEvent event, int delay)
        {
        	FutureEvent future = new FutureEvent(event, eventPool.schedule(event, Math.max(MIN_DELAY, delay), TimeUnit.MILLISECONDS));
            futureEvents.put(future.getKey(), future);
        }

        /**
         * Starts the clock on a new thread, at the position stored by start(pos) when one was
         * postponed, otherwise at pos; the thread is returned already running.
         */
        @Override
        public Thread postLoad(int pos)
        {
        	Log.d(TAG, "postLoad(): Entry");
        	
            Thread begin = new Thread()
            {
                @Override
                public void run()
                {
                	Log.d(TAG, "postLoad()::run(): Position: " + pos);
                    if(isPositionUpdate())
                    {
                        timing.start(getPositionUpdate());
                    }
                    else
                    {
                        timing.start(pos);
                    }
                }
            };
            begin.start();
            
            Log.d(TAG, "postLoad(): Exit");
            
            return begin;
        }

        /**
         * On a new thread and under stopLock, handles due modules with startingNow true, then
         * schedules the first queued module, whose SHOW starts the chain in ModuleEvent.run. An
         * empty queue gives a null module, which scheduleEvent logs and skips.
         */
        @Override
        public Thread startShow()
        {
        	Log.d(TAG, "startShow(): Entry");
            Thread begin = new Thread(){
                @Override
                public void run()
                {
                	Log.d(TAG, "startShow()::run(): Entry");
                	synchronized(stopLock)
                	{
                		if(!isStopped())
                		{
                			Log.d(TAG, "startShow()::run(): Not Stopped. Scheduling Latent Modules");
		            		try 
		                    {
		            			timing.scheduleLatentModules(true);
							} 
		                    catch (Exception e) 
		                    {
								e.printStackTrace();
							}
		                    timing.scheduleEvent(ModuleActionType.SHOW, modules.deque("startShow::run()"));
                		}
                	}
                	Log.d(TAG, "startShow()::run(): Exit");
                }
            };
            begin.start();
            
            Log.d(TAG, "startShow(): Exit");
            return begin;
        }

        /**
         * Builds a thread that applies a postponed position under the same lock order as
         * Script.stop; unlike postLoad and startShow, the thread is returned unstarted, so the
         * caller starts it.
         */
        @Override
        public Thread startPositionUpdate()
        {
        	Log.d(TAG, "startPositionUpdate(): Entry");
            Thread begin = new Thread()
            {
                @Override
                public void run()
                {
                	Log.d(TAG, "startPositionUpdate()::run(): Entry");

                	// Takes mIsReadyLock and then stopLock, the same order as in
                	// Script.stop.
                	synchronized(mIsReadyLock)
                	{
	                	synchronized(stopLock)
	                	{
		                	if(!isStopped())
		                	{
		                		// Without a stored update there is nothing to apply.
		                		if(isPositionUpdate())
				                {
				                    try
				                    {
				                        timing.updatePosition(getPositionUpdate());
				                    }
				                    catch(Exception e)
				                    {
				                    	e.printStackTrace();
				                    }
				                }
		                	}
	                	}
					}
                	Log.d(TAG, "startPositionUpdate()::run(): Exit");
                }
            };
            Log.d(TAG, "startPositionUpdate(): Exit");
            return begin;
        }
    }
}
