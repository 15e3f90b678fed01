/*
 * Holds per-slot timestamp and flag arrays of one fixed size, plus two separate locks and a
 * volatile closed flag.
 */
package unnamed;

import java.util.concurrent.locks.ReentrantLock;

public final class SlotTable {

  public final long[] timestamps;
  public final boolean[] flags;
  public final ReentrantLock mainLock = new ReentrantLock();
  public final ReentrantLock evictLock;
  public volatile boolean closed;

  public SlotTable(int size) {
    timestamps = new long[size];
    flags = new boolean[size];
    evictLock = new ReentrantLock();
  }
}
