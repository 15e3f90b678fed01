/*
 * Callback that takes one result and exposes the Chain it runs under.
 */
package unnamed;

public interface Sink {
    Chain getContext();

    void accept(Object obj);
}
