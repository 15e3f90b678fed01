/*
 * Continuation base that stores a small kind code and reports it as count; the byte cast wraps
 * values outside -128 to 127.
 */
package unnamed;

/** a continuation base that keeps a small integer kind. */
public abstract class KindedNode extends ContinuationImpl implements CountedItem {
    public final byte kind;

    public KindedNode(int kind, Sink completion) {
        super(completion);
        this.kind = (byte) kind;
    }

    @Override
    public int count() {
        return this.kind;
    }

    @Override
    public String toString() {
        // Without a completion, ContinuationRenderer produces the text instead of the inherited
        // toString.
        if (completion == null) {
            return ContinuationRenderer.render(this);
        }
        return super.toString();
    }

}
