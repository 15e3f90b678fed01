/*
 * One merged line of a cart: product, name, unit price and quantity in whole units, and the size
 * and color that keep otherwise equal lines apart.
 */
package unnamed;

public final class CartLine {
    public final String productId;
    public final String name;
    public final long price;
    public final long qty;
    public final String size;
    public final String color;

    public CartLine(String productId, String name, long price, long qty, String size, String color) {
        this.productId = productId;
        this.name = name;
        this.price = price;
        this.qty = qty;
        this.size = size;
        this.color = color;
    }
}
