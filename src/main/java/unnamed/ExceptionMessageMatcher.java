/*
 * Helpers of the device library and the database code: matches a failure raised inside the
 * device service by its exception's name or message, reports a service class that could not be
 * loaded, closes a statement, and builds a two-value message.
 */
package unnamed;

import com.common.apiutil.NoClassObjectsException;

import java.lang.reflect.InvocationTargetException;

public final class ExceptionMessageMatcher {
    /** True when the target exception's class name or message contains name. */
    public static boolean matches(InvocationTargetException e, String name) {
        Throwable target = e.getTargetException();
        return target != null && target.toString().contains(name);
    }

    public static void reportMissing() {
        new NoClassObjectsException().printStackTrace();
    }

    public static void closeStatement(SqlStatement statement) throws Exception {
        statement.close();
    }

    public static String buildMessage(int first, int second, String before, String between) {
        return before + first + between + second;
    }
}
