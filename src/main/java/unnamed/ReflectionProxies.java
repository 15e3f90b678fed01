/*
 * Turns an InvocationHandler into an implementation of the given interface.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public abstract class ReflectionProxies {
    public static Object castTo(Class type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(ReflectionProxies.class.getClassLoader(), new Class[]{type}, handler));
    }
}
