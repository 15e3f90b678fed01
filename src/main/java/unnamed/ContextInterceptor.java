/*
 * Context element that intercepts continuations; DbUtils.intercepted wraps a continuation in a
 * ResumableNode bound to it.
 */
package unnamed;

public interface ContextInterceptor extends CoroutineContextElement {
}
