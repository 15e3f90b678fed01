/*
 * The product lookup ReportHelpers.parseCartItems gets for carts already stored in the outbox:
 * their lines carry their own name and price, so it resolves nothing and gives null.
 */
package unnamed;

public final class CartLineMapper implements Transform {
    public final byte kind;

    public CartLineMapper(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object productId) {
        return null;
    }
}
