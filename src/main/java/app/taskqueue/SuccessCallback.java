package app.taskqueue;

/**
 * Runs on the main thread; Runnable tasks deliver true.
 */
public interface SuccessCallback<T> {
  /**
   * Called if the corresponding TaskFuture completes successfully.
   */
  void onSuccess(T t);
}
