/*
 * Bridges a listener to the service package, whose own listener interface the wrapper implements
 * with a dynamic proxy: calls on the proxy arrive here and go to the caller's listener, to its
 * method of the same name and parameter types.
 */
package com.common.callback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ListenerHandler implements InvocationHandler {
    private final Class<?> type;
    private final Object listener;

    public ListenerHandler(Class<?> type, Object listener) {
        this.type = type;
        this.listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(listener, args);
            }
            return type.getMethod(method.getName(), method.getParameterTypes()).invoke(listener, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
