/*
 * The values that ReduceOp.PUSH replaced in the ThreadLocals of count context entries; restore
 * puts them back in the opposite order.
 */
package unnamed;

public final class ThreadLocalSnapshot {
    public final Chain context;
    public final Object[] values;
    public final ThreadLocalEntry[] entries;
    public int count;

    public ThreadLocalSnapshot(Chain context, int n) {
        this.context = context;
        this.values = new Object[n];
        this.entries = new ThreadLocalEntry[n];
    }

    public final void restore() {
        for (int i = this.entries.length - 1; i >= 0; i--) {
            this.entries[i].threadLocal.set(this.values[i]);
        }
    }
}
