/*
 * Keeps a g4 handle and shows it in toString for debugging output.
 */
package unnamed;

public final class DisposeOnCancel implements xa {
    public final g4 handle;

    public DisposeOnCancel(g4 handle) {
        this.handle = handle;
    }

    @Override
    public final String toString() {
        return "DisposeOnCancel[" + this.handle + ']';
    }
}
