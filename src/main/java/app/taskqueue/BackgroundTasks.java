/*
 * Sends work to the shared "BackgroundTaskQueue" queue. The static block sets that queue's
 * priority to 10 before any task is posted.
 */
package app.taskqueue;

import java.util.concurrent.Callable;

public class BackgroundTasks {

  static {
    HttpRequestHelper.getInstance().setPriority("BackgroundTaskQueue", 10);
  }

  public static TaskFuture<Boolean> post(Runnable runnable) {
    return HttpRequestHelper.getInstance().post("BackgroundTaskQueue", runnable);
  }

  public static TaskFuture<Boolean> execute(Runnable runnable) {
    return post(runnable);
  }

  public static <T> TaskFuture<T> submit(Callable<T> callable) {
    return HttpRequestHelper.getInstance().submit("BackgroundTaskQueue", callable);
  }
}
