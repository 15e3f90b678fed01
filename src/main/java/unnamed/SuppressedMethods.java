/*
 * Looks up, once at class load, the public Throwable method addSuppressed that takes exactly one
 * Throwable, and keeps it in addSuppressedMethod, which stays null when no such method exists.
 */
package unnamed;

import java.lang.reflect.Method;

public abstract class SuppressedMethods {
    public static final Method addSuppressedMethod;

    static {
        Method[] methods = Throwable.class.getMethods();
        Method addSuppressed = null;

        for (int index = 0; index < methods.length; ++index) {
            Method method = methods[index];
            if (Checks.areEqual(method.getName(), "addSuppressed")) {
                Class[] parameterTypes = method.getParameterTypes();
                // Any other parameter count gives null here, which never equals Throwable.class,
                // so only a one-argument overload can match.
                Object single = parameterTypes.length == 1 ? parameterTypes[0] : null;
                if (Checks.areEqual(single, Throwable.class)) {
                    addSuppressed = method;
                    break;
                }
            }
        }

        addSuppressedMethod = addSuppressed;
        int i = 0;

        // Looks for getSuppressed too; the result is not kept.
        for (int size = methods.length; i < size && !Checks.areEqual(methods[i].getName(), "getSuppressed"); ++i) {
        }

    }
}
