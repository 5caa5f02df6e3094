/*
 * A FutureTask that, when it completes, passes its outcome to success or failure callbacks on the
 * main thread. done records either the result or the failure and notifies the callbacks registered
 * so far. Callbacks added after completion are fired at once through dispatch. Once one outcome
 * has been notified, the other list is set to null, so only one kind of callback ever runs. The
 * callback lists and the outcome fields are guarded by the instance lock.
 */
package app.taskqueue;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class TaskFuture<T> extends FutureTask<T> {
  private LinkedList<FailureCallback> failureCallbacks;
  /**
   * One Handler per calling thread, each bound to the main looper and created on first use.
   */
  static final ThreadLocal<Handler> handlerHolder = new ThreadLocal<>();
  /**
   * Becomes true only on success; a failure is marked by failure becoming non-null instead.
   */
  private boolean finished = false;
  private LinkedList<SuccessCallback<T>> successCallbacks;
  private T result;
  private Exception failure;


  /**
   * For a runnable task, get returns the value passed here; TaskQueueHandler passes Boolean true.
   */
  public TaskFuture(Runnable runnable, T callable) {
    super(runnable, callable);

  }

  public TaskFuture(Callable<T> callable) {
    super(callable);
  }

  /**
   * @param callback failure callback (not called if a success occurs)
   */
  public synchronized void addFailureCallback(FailureCallback callback) {
    if (this.failureCallbacks == null) {
      this.failureCallbacks = new LinkedList<>();
    }
    this.failureCallbacks.add(callback);
    // If the task has already finished, the new callback fires right away.
    dispatch();
  }

  /**
   * @param callback success callback (not called if a failure occurs)
   */
  public synchronized void addSuccessCallback(SuccessCallback<T> callback) {
    if (successCallbacks == null) {
      this.successCallbacks = new LinkedList<>();
    }
    this.successCallbacks.add(callback);
    dispatch();
  }

  private void dispatch() {
    // done never sets both finished and failure, so the order of these checks only picks which
    // outcome applies.
    if (this.finished) {
      notifySuccess(this.result);
    } else if (failure != null) {
      notifyFailure(this.failure);
    }
  }

  private void notifyFailure(final Exception failure) {
    // Successes are no longer possible
    if (failureCallbacks == null) {
      return;
    }

    // After this, a later addSuccessCallback creates a new list, but dispatch still goes to
    // notifyFailure because finished stays false, so success callbacks never run.
    this.successCallbacks = null;

    // The callbacks are copied and the list is then cleared, so each posted callback runs once and
    // a later dispatch does not fire it again.
    final ArrayList<FailureCallback> callbacks = new ArrayList<>(failureCallbacks);
    LinkedList<FailureCallback> dropThoseBytes = this.failureCallbacks;
    dropThoseBytes.clear();

    // Runs later on the main thread, outside this object's lock.
    postToMainThread(() -> {
      for (FailureCallback callback : callbacks) {
        callback.onFailure(failure);
      }
    });
  }

  private void notifySuccess(final T result) {
    // Failures are no longer possible
    if (successCallbacks == null) {
      return;
    }

    this.failureCallbacks = null;

    final ArrayList<SuccessCallback<T>> callbacks = new ArrayList<>(successCallbacks);
    LinkedList<SuccessCallback<T>> clearThoseBytes = this.successCallbacks;
    clearThoseBytes.clear();

    postToMainThread(() -> {
      for (SuccessCallback<T> callback : callbacks) {
        callback.onSuccess(result);
      }
    });
  }

  /**
   * Post to the main thread using cached handler
   */
  static void postToMainThread(Runnable callback) {
    ThreadLocal<Handler> cachedHandlerHolder = handlerHolder;
    Handler cachedHandler = cachedHandlerHolder.get();
    if (cachedHandler == null) {
      cachedHandler = new Handler(Looper.getMainLooper());
      cachedHandlerHolder.set(cachedHandler);
    }
    cachedHandler.post(callback);
  }

  @Override
  protected synchronized void done() {
      try {
      // done is called only after the task has completed, so get returns without waiting.
      T result = get();
          this.result = result;
          this.finished = true;
          notifySuccess(result);
      } catch (InterruptedException e) {
          Throwable ex = e.getCause();
          if (ex instanceof Exception) {
              this.failure = (Exception) ex;
          } else {
              ex = new Exception(ex);
              this.failure = (Exception) ex;
          }

          notifyFailure(this.failure);
      } catch (ExecutionException e) {
          Throwable ex = e.getCause();
          // Throwables that are not Exceptions are wrapped, so failure callbacks always receive an
          // Exception.
          if (ex instanceof Exception) {
              this.failure = (Exception) ex;
          } else {
              ex = new Exception(ex);
              this.failure = (Exception) ex;
          }

          notifyFailure(this.failure);
      } catch (CancellationException e) {
          // FutureTask.get throws a CancellationException without a cause, so a cancelled task
          // ends as a plain Exception wrapping null.
          Throwable ex = e.getCause();
          if (ex instanceof Exception) {
              this.failure = (Exception) ex;
          } else {
              ex = new Exception(ex);
              this.failure = (Exception) ex;
          }

          notifyFailure(this.failure);
      }
  }
  
  /**
   * Adds a callback to get called when this task succeeds or fails
   */
  public synchronized TaskFuture<T> addCallback(ComplianceLogger<T> callback) {
    // Registers the callback on both lists; only the list for the actual outcome fires it.
    addSuccessCallback(callback);
    addFailureCallback(callback);
    // Calling dispatch again does no harm, because lists that have fired are already cleared or
    // null.
    dispatch();
    return this;
  }

  public TaskFuture<T> then(ComplianceLogger<T> callback) {
    return addCallback(callback);
  }

  public TaskFuture<T> thenAccept(SuccessCallback<T> callback) {
    return onSuccess(callback);
  }

  /**
   * Adds a callback to get called if this task fails.
   */
  public synchronized TaskFuture<T> onFailure(FailureCallback callback) {
    addFailureCallback(callback);
    dispatch();
    return this;
  }

  /**
   * Adds a callback to get called when this task is finished successfully
   */
  public synchronized TaskFuture<T> onSuccess(SuccessCallback<T> callback) {
    addSuccessCallback(callback);
    dispatch();
    return this;
  }

}
