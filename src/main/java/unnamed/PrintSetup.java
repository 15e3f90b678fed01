/*
 * Runtime helpers of the coroutine machinery: thread-local context elements are swapped in by
 * updateThreadContext and put back by restoreThreadContext; an uncaught coroutine exception goes
 * to the thread's handler; systemIntProperty reads a tuning value. UNDEFINED says that a context
 * holds no thread-local element; COMPLETING_ALREADY that a job was already completed.
 */
package unnamed;

public abstract class PrintSetup {
    public static final Decision UNDEFINED = new Decision("NO_THREAD_ELEMENTS", (byte) 6);
    public static final Decision COMPLETING_ALREADY = new Decision("COMPLETING_ALREADY", (byte) 6);
    public static final Decision WAITING_CHILDREN = new Decision("COMPLETING_WAITING_CHILDREN", (byte) 6);

    /** Insert adapters (RowInsertionAdapter) fill the placeholders of their sql() in bind. */
    public abstract void bind(SqlStatement statement, Object entity);

    public abstract String sql();

    /** The MIME type of a store image file by its extension; application/octet-stream otherwise. */
    public static String mimeTypeFor(String path) {
        String ext = StringUtils.substringAfterLast(path, '.').toLowerCase(java.util.Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "svg":
                return "image/svg+xml";
            case "png":
            case "webp":
            case "gif":
            case "avif":
                return "image/" + ext;
            default:
                return "application/octet-stream";
        }
    }

    /**
     * countOrElement is null (count the elements here), a count, or the one element. Gives the
     * value to pass to restoreThreadContext.
     */
    public static Object updateThreadContext(Chain context, Object countOrElement) {
        if (countOrElement == null) {
            countOrElement = context.await(0, ReduceOp.INCREMENT);
        }
        if (Integer.valueOf(0).equals(countOrElement)) {
            return UNDEFINED;
        }
        if (countOrElement instanceof Integer) {
            return context.await(new ThreadLocalSnapshot(context, (Integer) countOrElement), ReduceOp.PUSH);
        }
        ThreadLocalEntry entry = (ThreadLocalEntry) countOrElement;
        Object oldValue = entry.threadLocal.get();
        entry.threadLocal.set(entry.value);
        return oldValue;
    }

    public static void restoreThreadContext(Chain context, Object oldState) {
        if (oldState == UNDEFINED) {
            return;
        }
        if (oldState instanceof ThreadLocalSnapshot) {
            ((ThreadLocalSnapshot) oldState).restore();
            return;
        }
        ThreadLocalEntry entry = (ThreadLocalEntry) context.await(null, ReduceOp.FIRST_NON_NULL);
        entry.threadLocal.set(oldState);
    }

    public static void handleCoroutineException(Chain context, Throwable exception) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }

    public static Object unboxState(Object state) {
        return state;
    }

    /**
     * The value of the system property name as an int, or defaultValue when it is not set.
     * defaultsMask marks the optional bounds that the caller left at their defaults.
     */
    public static int systemIntProperty(String name, int defaultValue, int defaultsMask) {
        String value = System.getProperty(name);
        return value == null ? defaultValue : Integer.parseInt(value);
    }
}
