/*
 * Text of a suspend block that has no completion: the function type it implements, else its
 * class name.
 */
package unnamed;

import java.lang.reflect.Type;

public abstract class ContinuationRenderer {
    public static String render(Object lambda) {
        Type[] types = lambda.getClass().getGenericInterfaces();
        return types.length > 0 ? types[0].getTypeName() : lambda.getClass().getName();
    }
}
