/*
 * One row of the products table, keyed by site and id.
 */
package unnamed;

/**
 * Immutable holder of one product's fourteen column values; QueryTask builds one per result row,
 * reading each column by name, and ProductDao.findById hands one back.
 */
public final class ProductRow {
    public final String siteId;
    public final String id;
    public final String name;
    public final String code;
    public final String shortCode;
    public final String categoryId;
    public final String subcategoryId;
    /**
     * Read with getLong, like qty, createdMs and updatedMs; every other field is read as text.
     */
    public final long price;
    public final String createdAt;
    public final String json;
    public final long qty;
    public final long createdMs;
    public final long updatedMs;
    public final String image;

    /**
     * Most parameters are Strings, so QueryTask's positional call must keep this exact order;
     * swapping two of them would still compile but mix up the columns.
     */
    public ProductRow(String siteId, String id, String name, String code, String shortCode, String categoryId, String subcategoryId, long price, String createdAt, String json, long qty, long createdMs, long updatedMs, String image) {
        this.siteId = siteId;
        this.id = id;
        this.name = name;
        this.code = code;
        this.shortCode = shortCode;
        this.categoryId = categoryId;
        this.subcategoryId = subcategoryId;
        this.price = price;
        this.createdAt = createdAt;
        this.json = json;
        this.qty = qty;
        this.createdMs = createdMs;
        this.updatedMs = updatedMs;
        this.image = image;
    }
}
