/*
 * Tests of HttpRequestHelper's keyed queues, which run submitted or posted tasks on one background
 * thread per key. They cover the order tasks run in, removing a still-queued task, TaskFuture
 * callbacks delivered on the main looper, cancelling a pending future, and the reaper pass run()
 * that ends a long-idle queue. The helper is a singleton shared by every test, so each test uses
 * its own key. Background tasks and main-thread callbacks both append to one shared list.
 */
package app.taskqueue;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskQueueTest {
  /**
   * The same instance serves every test, so distinct keys keep queues left by earlier tests out of
   * the way.
   */
  private final HttpRequestHelper queues = HttpRequestHelper.getInstance();
  /**
   * Synchronized because queue threads and the main thread both add to it.
   */
  private final List<Object> seen = Collections.synchronizedList(new ArrayList<>());

  /** Waits for every task posted so far to the queue, then runs the main thread's callbacks. */
  private void drain(String key) throws Exception {
    // The no-op's future completing proves every earlier task on that key is done, since one queue
    // runs its tasks in order. Idling the main looper then delivers the callbacks posted there.
    queues.submit(key, () -> null).get(5, SECONDS);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static boolean onMainThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  /** Holds the queue's thread until the returned latch is released. */
  private CountDownLatch block(String key) {
    CountDownLatch gate = new CountDownLatch(1);
    // Every later task on the key stays queued until countDown. The 5-second await bounds a test
    // that never releases it.
    queues.submit(key, () -> gate.await(5, SECONDS));
    return gate;
  }

  @Test
  public void tasksOnOneQueueRunInOrderOnOneBackgroundThread() throws Exception {
    Set<Thread> threads = Collections.synchronizedSet(new HashSet<>());
    for (int i = 0; i < 20; i++) {
      final int n = i;
      queues.post("order", () -> {
        seen.add(n);
        threads.add(Thread.currentThread());
      });
    }
    drain("order");
    List<Object> expected = new ArrayList<>();
    for (int i = 0; i < 20; i++) expected.add(i);
    assertEquals(expected, seen);
    // All 20 tasks ran on a single thread, and that thread is not the main one.
    assertEquals(1, threads.size());
    assertNotSame(Looper.getMainLooper().getThread(), threads.iterator().next());
  }

  @Test
  public void cancelRemovesOnlyATaskThatIsStillQueued() throws Exception {
    CountDownLatch gate = block("cancel");
    AtomicBoolean ran = new AtomicBoolean();
    Callable<Boolean> queued = () -> ran.getAndSet(true);
    queues.submit("cancel", queued);
    // The queue is blocked, so the task is still queued and removal succeeds. After the release
    // and drain it has never run.
    assertTrue(queues.removeCallable("cancel", queued));
    gate.countDown();
    drain("cancel");
    assertFalse(ran.get());

    Callable<Boolean> finished = () -> true;
    queues.submit("cancel", finished);
    drain("cancel");
    // A task that already ran is no longer in the queue, so removal returns false.
    assertFalse(queues.removeCallable("cancel", finished));
  }

  @Test
  public void removingAQueuedTaskCancelsItsFuture() throws Exception {
    CountDownLatch gate = block("cancelQueued");
    Callable<Boolean> queued = () -> true;
    TaskFuture<Boolean> future = queues.submit("cancelQueued", queued);
    // Removal also cancels the task's future. The assertion needs no drain because the cancel
    // happens at removal.
    assertTrue(queues.removeCallable("cancelQueued", queued));
    gate.countDown();
    assertTrue(future.isCancelled());
  }

  @Test
  public void resultsAndFailuresReachTheirCallbacksOnTheMainThread() throws Exception {
    CountDownLatch gate = block("callbacks");
    TaskFuture<String> ok = queues.submit("callbacks", () -> "done");
    TaskFuture<String> bad = queues.submit("callbacks", () -> {
      throw new IOException("boom");
    });
    ok.addSuccessCallback(result -> seen.add(result + " on main " + onMainThread()));
    ok.addFailureCallback(e -> seen.add("ok failed"));
    bad.addSuccessCallback(result -> seen.add("bad succeeded"));
    bad.addFailureCallback(e -> seen.add(e.getMessage() + " on main " + onMainThread()));
    gate.countDown();
    drain("callbacks");
    // Queue order puts "done" before "boom". Each callback sees it is on the main thread. The
    // wrong-kind callbacks never fire, and the IOException's message reaches the failure callback.
    assertEquals(Arrays.asList("done on main true", "boom on main true"), seen);
  }

  @Test
  public void callbacksAddedAfterCompletionFireOnceEach() throws Exception {
    TaskFuture<Integer> future = queues.submit("late", () -> 7);
    drain("late");
    // The future completed at the drain above. Both callbacks added afterwards must still fire,
    // each once, when the looper idles, which gives [7, 7].
    future.addCallback(new ComplianceLogger<Integer>() {
      @Override
      public void onSuccess(Integer result) {
        seen.add(result);
      }

      @Override
      public void onFailure(Exception e) {
        seen.add(e);
      }
    });
    future.addSuccessCallback(seen::add);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList(7, 7), seen);
  }

  @Test
  public void cancellingAPendingFutureSkipsTheTaskAndReportsAFailure() throws Exception {
    CountDownLatch gate = block("cancelFuture");
    AtomicBoolean ran = new AtomicBoolean();
    TaskFuture<Boolean> future = queues.post("cancelFuture", () -> ran.set(true));
    future.onSuccess(result -> seen.add("succeeded"));
    future.onFailure(e -> seen.add("failed"));
    // cancel returns true while the task waits behind the gate. After the release the task never
    // runs, and only the failure callback fires.
    assertTrue(future.cancel(true));
    gate.countDown();
    drain("cancelFuture");
    assertFalse(ran.get());
    assertEquals(Collections.singletonList("failed"), seen);
  }

  @Test
  public void theReaperQuitsAQueueIdleForOverAMinute() throws Exception {
    AtomicReference<Thread> first = new AtomicReference<>();
    queues.post("idle", () -> first.set(Thread.currentThread()));
    drain("idle");
    // Reflection reaches the queue map so the idle queue's last-used time can be moved back 61000
    // ms, just over a minute.
    Field field = HttpRequestHelper.class.getDeclaredField("queuesByKey");
    field.setAccessible(true);
    ((Map<?, TaskQueueHandler>) field.get(queues)).get("idle").lastUsedTime -= 61000;

    // A direct reaper pass. The join waits up to 5 s for the old queue thread to end.
    queues.run();
    first.get().join(5000);
    assertFalse(first.get().isAlive());

    AtomicReference<Thread> second = new AtomicReference<>();
    queues.post("idle", () -> second.set(Thread.currentThread()));
    drain("idle");
    // Posting to the same key afterwards must start a new thread.
    assertNotSame(first.get(), second.get());
  }
}
