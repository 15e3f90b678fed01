/*
 * Forwards getSource and fetch to an Owner for kind 0 or a StoreOwner for any other kind, so
 * either can serve where a Source is expected. The kind must match the delegate's type, or each
 * call fails with ClassCastException.
 */
package unnamed;

public final class DelegatingSource implements Source, Sourced {
    public final byte kind;
    public final Object delegate;

    public DelegatingSource(Object delegate, byte kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final DatabaseConnection getSource() {
        switch (this.kind) {
            case 0:
                return ((Owner) this.delegate).database;
            default:
                return ((StoreOwner) this.delegate).database;
        }
    }

    @Override
    public final Object fetch(String sql, Transform transform, ContinuationImpl continuation) {
        switch (this.kind) {
            case 0:
                return ((Owner) this.delegate).fetch(sql, transform, continuation);
            default:
                return ((StoreOwner) this.delegate).fetch(sql, transform, continuation);
        }
    }
}
