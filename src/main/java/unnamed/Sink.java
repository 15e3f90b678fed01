/*
 * Continuation: resumeWith takes one result and getContext exposes the Chain it runs under.
 */
package unnamed;

public interface Sink {
    Chain getContext();

    void resumeWith(Object obj);
}
