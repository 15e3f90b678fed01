/*
 * Picks the shared Delay dispatcher once, at class load. A boolean system property is read, and a
 * SecurityException leaves it false. When the property is true the dispatcher is
 * MainDispatcherLoader.dispatcher, falling back to DefaultDelay.INSTANCE if that is null;
 * otherwise it is DefaultDelay.INSTANCE.
 */
package unnamed;

public abstract class DispatcherHolder {
    public static final Delay mainDispatcher;

    static {
        int flagsValue = Flags.value;
        boolean flag = false;
        try {
            flag = Boolean.parseBoolean(System.getProperty("kotlinx.coroutines.main.delay"));
        } catch (SecurityException unused) {
        }
        Delay dispatcher;
        if (flag) {
            DispatcherType dispatcherType = Defaults.defaultOptions;
            MainDispatcher main = MainDispatcherLoader.dispatcher;
            MainDispatcher coroutineDispatcher = main.immediate;
            dispatcher = main;
            if (dispatcher == null) {
                dispatcher = DefaultDelay.INSTANCE;
            }
        } else {
            dispatcher = DefaultDelay.INSTANCE;
        }
        mainDispatcher = dispatcher;
    }
}
