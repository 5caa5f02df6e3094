/*
 * Runs tasks on one Handler's looper. Each scheduled Runnable or Callable is wrapped in a
 * TaskFuture and posted as a message whose callback is that future. Pending futures are kept in
 * tasks, keyed by the caller's object so that cancel can find them, and each future removes itself
 * when it completes. Every schedule call updates lastUsedTime, which HttpRequestHelper's reaper
 * reads to decide when to call quit.
 */
package app.taskqueue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lanrilor.util.AppLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

class TaskQueueHandler {
    private static final String TAG;
    /**
     * Keyed by the caller's Runnable or Callable. Scheduling the same object twice replaces the
     * mapping, so cancel reaches only the latest future.
     */
    private final ConcurrentHashMap<Object, Runnable> tasks;
    private Handler handler;
    /**
     * Package-visible and read by the reaper in HttpRequestHelper without this object's lock.
     */
    long lastUsedTime;

    TaskQueueHandler(Handler handler) {
        super();
        this.tasks = new ConcurrentHashMap();
        this.lastUsedTime = System.currentTimeMillis();
        this.handler = handler;
    }

    // Delayed tasks are tagged with what = 2, immediate ones with what = 1, so quit() can tell them apart.
    private boolean postDelayedMessage(Runnable runnable, long delay) {
        // Message.obtain with a runnable makes the looper run the future itself when the message
        // is delivered.
        Message t = Message.obtain(this.handler, runnable);
        t.what = 2;
        return this.handler.sendMessageDelayed(t, delay);
    }

    private boolean postMessage(Runnable runnable) {
        Message t = Message.obtain(this.handler, runnable);
        t.what = 1;
        return this.handler.sendMessageDelayed(t, 0);
    }

    boolean cancel(Object runnable) {
        Runnable runnable2 = (Runnable) this.tasks.remove(runnable);
        boolean canceled;
        if (runnable2 != null) {
            // removeCallbacks drops messages still queued for this future; cancel(false) does not
            // interrupt a task that is already running.
            this.handler.removeCallbacks(runnable2);
            ((TaskFuture<?>) runnable2).cancel(false);
            canceled = true;
        } else {
            canceled = false;
        }

        return canceled;
    }

    synchronized TaskFuture<Boolean> schedule(final Runnable runnable, long delay) {
        this.lastUsedTime = System.currentTimeMillis();
        final boolean scheduleLater;

        // A delay of 0 or less, such as the -1 used by post, is sent as an immediate message.
        if (delay > 0) {
            scheduleLater = true;
        } else {
            scheduleLater = false;
        }

        TaskFuture<Boolean> f = new TaskFuture<Boolean>(runnable, Boolean.valueOf(true)) {

            @Override
            protected void done() {
                // The two-argument remove deletes the entry only if it still maps to this future,
                // so a newer future for the same object stays registered.
                tasks.remove(runnable, this);
                super.done();
            }
        };

        tasks.put(runnable, f);
        boolean posted = scheduleLater ? postDelayedMessage(f, delay) : postMessage(f);
        // Returns null when the handler refuses the message.
        return posted ? f : null;

    }

    synchronized <T> TaskFuture<T> scheduleCallable(final Callable<T> callable, long delay) {
        this.lastUsedTime = System.currentTimeMillis();
        final boolean scheduleLater;
        if (delay > 0) {
            scheduleLater = true;
        } else {
            scheduleLater = false;
        }

        TaskFuture<T> f = new TaskFuture<T>(callable) {
            @Override
            protected void done() {
                tasks.remove(callable, this);
                super.done();
            }
        };

        tasks.put(callable, f);
        boolean posted = scheduleLater ? postDelayedMessage(f, delay) : postMessage(f);
        return posted ? f : null;
    }

    synchronized boolean quit(boolean safely) {
        boolean quit = false;
        // The main looper is never quit here.
        if (handler.getLooper() != Looper.getMainLooper()) {
            boolean hasPostMessages = handler.hasMessages(1);
            boolean hasPostDelayMessages = handler.hasMessages(2);
            AppLogger.debugWithTag(TAG, "quit safe=" + safely + ", hasPostMessages=" + hasPostMessages
                    + ", hasPostDelayMessages=" + hasPostDelayMessages);
            // With safely false, the looper quits even with messages pending, and those messages
            // are dropped.
            if (!safely || (!hasPostMessages && !hasPostDelayMessages)) {
                handler.getLooper().quit();
                quit = true;
            }
        }
        return quit;
    }

    void setThreadPriority(int priority) {
        HandlerThread thread = (HandlerThread) handler.getLooper().getThread();
        // The priority is set only when it differs from the thread's current one.
        if (android.os.Process.getThreadPriority(thread.getThreadId()) != priority) {
            android.os.Process.setThreadPriority(thread.getThreadId(), priority);
        }
    }

    static {
        TAG = "j";
    }
}
