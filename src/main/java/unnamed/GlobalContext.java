/*
 * Keeps one lazily built GlobalContext, published through a volatile field with double-checked
 * locking; each instance owns its own BackgroundExecutor.
 */
package unnamed;

public final class GlobalContext extends BaseUtils {
    public static final ForwardingExecutor executor = new ForwardingExecutor();
    public static volatile GlobalContext instance;
    public final BackgroundExecutor executors = new BackgroundExecutor();

    public static GlobalContext getInstance() {
        GlobalContext temp = instance;
        if (temp != null) {
            return temp;
        }
        synchronized (GlobalContext.class) {
            // The field is read again under the lock so that two racing callers cannot both build
            // an instance.
            temp = instance;
            if (temp == null) {
                temp = new GlobalContext();
                instance = temp;
            }
            return temp;
        }
    }
}
