package com.velnenor.trackidcommon.util;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * SimpleCommandQueue accepts commands or actions but only executes one
 * at the time during its life time. The order the commands are scheduled is also
 * maintained.
 */
public class SimpleCommandQueue {

    private final ArrayDeque<Runnable> mCommands = new ArrayDeque<>();

    private Runnable mActiveCommand;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setName("CommandQueue.Command");
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        }
    };

    /**
     * One static thread shared by all queues, so commands from different queues also run one at a
     * time.
     */
    private static final Executor THREAD_POOL_EXECUTOR
            = Executors.newSingleThreadExecutor(sThreadFactory);

    /**
     * Add a command to the queue.
     *
     * @param command the command is executed on a separate thread.
     */
    public synchronized void add(final Runnable command) {
        // Null commands are ignored.
        if (command != null) {
            mCommands.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        command.run();
                    } finally {
                        // Running in finally keeps the queue moving even when a command throws.
                        scheduleNext();
                    }
                }
            });

            // Only starts work when idle; otherwise the running wrapper picks up the next command.
            if (mActiveCommand == null) {
                scheduleNext();
            }
        }
    }

    private synchronized void scheduleNext() {
        // An empty queue leaves mActiveCommand null, which lets the next add start work again.
        if ((mActiveCommand = mCommands.poll()) != null) {
            THREAD_POOL_EXECUTOR.execute(mActiveCommand);
        }
    }
}
