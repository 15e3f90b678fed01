/*
 * How a coroutine is started: dispatched and cancellable, lazily, atomically, or undispatched on
 * the calling thread.
 */
package unnamed;

public enum StartMode {
    DEFAULT,
    LAZY,
    ATOMIC,
    UNDISPATCHED
}
