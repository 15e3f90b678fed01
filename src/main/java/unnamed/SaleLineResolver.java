/*
 * The product lookup ReportHelpers.parseCartItems gets for a new offline sale: a line without its
 * own name or price takes them from the store's product row, as a ValuePair of name and price;
 * an unknown product gives null.
 */
package unnamed;

import ir.obrario.panel.offline.FsDb;

public final class SaleLineResolver implements Transform {
    public final FsDb db;
    public final String shopId;
    public final byte kind;

    public SaleLineResolver(FsDb db, String shopId, byte kind) {
        this.kind = kind;
        this.db = db;
        this.shopId = shopId;
    }

    @Override
    public final Object apply(Object productId) {
        ProductRow product = this.db.productDao().findById(this.shopId, (String) productId);
        return product == null ? null : new ValuePair(product.name, product.price);
    }
}
