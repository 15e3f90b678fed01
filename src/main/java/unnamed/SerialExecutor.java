/*
 * Serialises tasks onto a backing Executor. Each submitted task is wrapped in an ActionTask and
 * queued, and at most one queued task is handed to the executor at a time, tracked in active under
 * lock.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/** کارها را یکی‌یکی و به ترتیب روی executor اجرا می‌کند. */
@SuppressWarnings({"unchecked","rawtypes"})
public final class SerialExecutor implements Executor {
  public final ArrayDeque tasks;
  public final Executor executor;
  public Runnable active;
  public final Object lock;

  public SerialExecutor(final Executor executor) {
    this.executor = executor;
    tasks = new ArrayDeque<>();
    lock = new Object();
  }

  @Override
  public final void execute(final Runnable r) {
    synchronized (lock) {
      // The wrapper, not r, is queued, and it receives this executor along with r.
      tasks.offer(new ActionTask(r, this, (byte)9));
      // A task starts immediately only when nothing is active; otherwise it waits until
      // scheduleNext runs again.
      if (active == null) {
        scheduleNext();
      }
    }
  }

  public final void scheduleNext() {
    synchronized (lock) {
      // An empty queue sets active to null, which lets the next execute start work at once.
      active = (Runnable) tasks.poll();
      if (active != null) {
        executor.execute(active);
      }
    }
  }
}
