/*
 * Keeps one process-wide map from arbitrary keys to task queues. Each queue has its own
 * HandlerThread, created on the first post or submit for its key at that key's stored priority. A
 * reaper thread wakes every 60 seconds and quits queues that have been unused for more than a
 * minute and have no pending messages. It then drops them from the map, so the next post recreates
 * them. Map access is synchronized on the single instance, and uncaught exceptions in queue
 * threads are only logged.
 */
package app.taskqueue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lanrilor.util.AppLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Callable;

public class HttpRequestHelper implements Thread.UncaughtExceptionHandler, Runnable {

    /**
     * Created when the class loads; the constructor starts the reaper thread at that point.
     */
    private static HttpRequestHelper INSTANCE = new HttpRequestHelper();
    private static final String TAG = HttpRequestHelper.class.getSimpleName();
    /**
     * Priorities are kept even for keys without a queue, so a queue created later picks them up.
     */
    private final HashMap<Object, Integer> priorities;
    private final HashMap<Object, TaskQueueHandler> queuesByKey;
    private final Handler reaperHandler;

    private HttpRequestHelper() {
        super();
        this.queuesByKey = new HashMap();
        this.priorities = new HashMap();
        HandlerThread thread = new HandlerThread("QReaper", 1);
        thread.start();
        this.reaperHandler = new Handler(thread.getLooper());
        // The first sweep runs 60 seconds after construction and then reschedules itself from run.
        this.reaperHandler.postDelayed(this, 60000);
    }

    private boolean removeTask(Object key, Object task) {
        // Passes add=false, so cancelling never creates a queue.
        TaskQueueHandler q = this.getOrCreateQueue(key, false);
        return q != null ? q.cancel(task) : false;
    }

    public static HttpRequestHelper getInstance() {
        return INSTANCE;
    }

    private synchronized TaskQueueHandler getOrCreateQueue(Object key, boolean add) {
        TaskQueueHandler queue = queuesByKey.get(key);

        if (queue == null && add == true) {
            Integer priority = priorities.get(key);
            if (priority == null) {
                // Keys that were never given a priority run at 1.
                priority = 1;
            }

            HandlerThread thread = new HandlerThread("Q-" + key, priority);
            thread.setUncaughtExceptionHandler(this);
            thread.start();
            // HandlerThread.getLooper blocks until the new thread has prepared its looper, so the
            // Handler is never built on a null looper.
            Looper looper = thread.getLooper();
            Handler handler = new Handler(looper);
            queue = new TaskQueueHandler(handler);
            this.queuesByKey.put(key, queue);
        }

        return queue;
    }

    public synchronized boolean removeCallable(Object key, Callable callable) {
        return removeTask(key, callable);
    }

    public TaskFuture<Boolean> post(Object key, Runnable runnable) {
        // -1 means immediate, because TaskQueueHandler treats any delay of 0 or less as no delay.
        return postDelayed(key, runnable, -1);
    }

    public <T> TaskFuture<T> submit(Object key, Callable<T> callable) {
        return submitDelayed(key, callable, -1);
    }

    public synchronized TaskFuture<Boolean> postDelayed(Object key, Runnable runnable, long delay) {
        TaskQueueHandler queue = getOrCreateQueue(key, true);
        return queue.schedule(runnable, delay);
    }

    public synchronized <T> TaskFuture<T> submitDelayed(Object key, Callable<T> callable, long delay) {
        TaskQueueHandler queue = getOrCreateQueue(key, true);
        return queue.scheduleCallable(callable, delay);
    }

    public synchronized HttpRequestHelper setPriority(Object key, int priority) {
        this.priorities.put(key, Integer.valueOf(priority));
        // The new priority is applied to an existing queue's thread right away and is also
        // remembered for queues created later.
        TaskQueueHandler queue = this.getOrCreateQueue(key, false);
        if (queue != null) {
            queue.setThreadPriority(priority);
        }
        return this;
    }

    // Other names callers use for the methods above.
    public HttpRequestHelper configure(Object key, int priority) { return setPriority(key, priority); }
    public TaskFuture<Boolean> execute(Object key, Runnable runnable) { return post(key, runnable); }
    public <T> TaskFuture<T> schedule(Object key, Callable<T> callable) { return submit(key, callable); }
    public <T> TaskFuture<T> addChannel(Object key, Callable<T> callable) { return submit(key, callable); }
    public <T> TaskFuture<T> scheduleDelayed(Object key, Callable<T> callable, long delay) { return submitDelayed(key, callable, delay); }
    public boolean cancel(Object key, Callable callable) { return removeCallable(key, callable); }

    @Override
    public synchronized void run() {
        // Iterates over a copy of the keys, so removing a map entry inside the loop does not break
        // the iteration.
        Iterator keysIterator = new HashSet<Object>(this.queuesByKey.keySet()).iterator();
        long now = System.currentTimeMillis();
        TaskQueueHandler queue;
        Object key;
        while (keysIterator.hasNext()) {
            key = keysIterator.next();
            queue = queuesByKey.get(key);
            if (queue != null) {

                long timeSinceQueueUsed = now - queue.lastUsedTime;
                // Example: a queue last used at t=0 and checked at t=61000 is 61000 ms idle, which
                // is over 60000, so a quit is attempted. If it still has pending messages,
                // quit(true) refuses and the queue is checked again at the next sweep.
                if (timeSinceQueueUsed > 60000) {
                    AppLogger.debugWithTag(TAG, "attempting to quit task queue handler " + key + " after timeout");
                    if (queue.quit(true)) {
                        AppLogger.debugWithTag(TAG, "removing queue after quit safely success for task queue handler " + key);
                        queuesByKey.remove(key);
                    }
                }
            }
        }
        reaperHandler.postDelayed(this, 60000);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Only logs; the failing queue thread still ends.
        AppLogger.errorWithTagAndThrowable(TAG, "uncaught exception in task queue " + thread.getName(), ex);
    }
}
