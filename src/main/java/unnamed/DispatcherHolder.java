/*
 * Picks the shared v3 dispatcher once, at class load. A boolean system property is read, and a
 * SecurityException leaves it false. When the property is true the dispatcher is ca.a, falling
 * back to p3.k if that is null; otherwise it is p3.k.
 */
package unnamed;

public abstract class DispatcherHolder {
    public static final v3 mainDispatcher;

    static {
        int flagsValue = Flags.value;
        boolean flag = false;
        try {
            flag = Boolean.parseBoolean(System.getProperty("kotlinx.coroutines.main.delay"));
        } catch (SecurityException unused) {
        }
        v3 dispatcher;
        if (flag) {
            DispatcherType dispatcherType = Defaults.defaultOptions;
            h7 main = ca.a;
            h7 coroutineDispatcher = main.e;
            dispatcher = main;
            if (dispatcher == null) {
                dispatcher = p3.k;
            }
        } else {
            dispatcher = p3.k;
        }
        mainDispatcher = dispatcher;
    }
}
