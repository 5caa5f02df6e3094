/*
 * Sends work to the shared "DefaultQueue" queue, which runs at priority 1 unless setPriority was
 * called for it.
 */
package app.taskqueue;

import java.util.concurrent.Callable;

public class DefaultTasks {
  public static TaskFuture<Boolean> post(Runnable runnable) {
    return HttpRequestHelper.getInstance().post("DefaultQueue", runnable);
  }

  public static <T> TaskFuture<T> submit(Callable<T> callable) {
    return HttpRequestHelper.getInstance().submit("DefaultQueue", callable);
  }
}
