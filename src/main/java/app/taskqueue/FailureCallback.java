package app.taskqueue;

/**
 * Receives the task's exception, or a wrapping Exception otherwise.
 */
public interface FailureCallback {
  /**
   * Called if the corresponding TaskFuture is interrupted or fails.
   */
  void onFailure(Exception e);
}
