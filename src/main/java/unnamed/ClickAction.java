/*
 * A deferred piece of work that gives back a value: button actions, lazy initialisers, socket
 * factories and background jobs all run through run().
 */
package unnamed;

public interface ClickAction {
    Object run();
}
