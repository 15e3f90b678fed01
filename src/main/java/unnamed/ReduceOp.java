/*
 * Two-argument fold steps chosen by opcode: invoke takes an accumulator a and one context element b
 * and returns the new accumulator. The five shared instances chain elements, pass a flag through,
 * count thread-local entries, find the first such entry, and push each entry's value into its
 * ThreadLocal.
 */
package unnamed;

public final class ReduceOp extends Lambda implements TwoArgFunction {

    public static final ReduceOp CALL = new ReduceOp((byte) 0, 2);
    public static final ReduceOp BOOLEAN = new ReduceOp((byte) 1, 2);
    public static final ReduceOp INCREMENT = new ReduceOp((byte) 2, 2);
    public static final ReduceOp FIRST_NON_NULL = new ReduceOp((byte) 3, 2);
    public static final ReduceOp PUSH = new ReduceOp((byte) 4, 2);
    public final byte opcode;

    public ReduceOp(byte opcode, int arity) {
        super(arity);
        this.opcode = opcode;
    }

    @Override
    public Object invoke(Object a, Object b) {
        Object result;
        switch (this.opcode) {
            case 0: { // call (a, b) → a.withParent(b)
                result = ((Chain) a).withParent((CoroutineContextElement) b);
                break;
            }
            case 1: { // passes the flag through unchanged
                // The element b plays no part in the result.
                boolean isTrue = (Boolean) a; // non-null
                CoroutineContextElement elem = (CoroutineContextElement) b;
                result = (Boolean) a;
                break;
            }
            case 2: { // counts thread-local entries
                CoroutineContextElement element = (CoroutineContextElement) b;
                if (element instanceof ThreadLocalEntry) {
                    // Example: accumulator 3 with an entry gives 4. A non-Integer accumulator
                    // counts as 1, giving 2. An accumulator of 0 gives back the element itself.
                    // Elements that are not entries leave the accumulator as it is.
                    int i = a instanceof Integer ? ((Integer) a).intValue() : 1;
                    result = i != 0 ? i + 1 : element;
                } else {
                    result = a;
                }
                break;
            }
            case 3: { // keeps the first thread-local entry
                ThreadLocalEntry prev = (ThreadLocalEntry) a;
                CoroutineContextElement element = (CoroutineContextElement) b;
                // Once an entry has been found, it stays the result for the rest of the fold.
                if (prev != null) {
                    result = prev;
                } else {
                    result = (element instanceof ThreadLocalEntry) ? (ThreadLocalEntry) element : null;
                }
                break;
            }
            case 4: { // push ThreadLocal context
                ThreadLocalSnapshot context = (ThreadLocalSnapshot) a;
                CoroutineContextElement element = (CoroutineContextElement) b;
                if (element instanceof ThreadLocalEntry) {
                    ThreadLocalEntry coroutineContextElement = (ThreadLocalEntry) element;
                    ThreadLocal threadLocal = coroutineContextElement.threadLocal;
                    // The value the ThreadLocal held before is saved at the same index as the
                    // entry, so slot i always pairs an entry with the value it replaced.
                    Object prev = threadLocal.get();

                    threadLocal.set(coroutineContextElement.value);

                    // The snapshot's arrays need a slot for every entry pushed; count indexes the
                    // next free slot, and one entry more than there are slots throws
                    // ArrayIndexOutOfBoundsException.
                    int i = context.count;
                    Object[] values = context.values;
                    values[i] = prev;
                    ThreadLocalEntry[] keys = context.entries;
                    context.count = i + 1;
                    keys[i] = coroutineContextElement;
                    result = context;
                } else {
                    result = context;
                }
                break;
            }
            // Any opcode outside 0 to 4 acts like CALL.
            default: {
                result = ((Chain) a).withParent((CoroutineContextElement) b);
                break;
            }
        }
        return result;
    }
}
