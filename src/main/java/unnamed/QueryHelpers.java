/*
 * Helpers of Decision's offline answers: the stock that queued sales still hold per product, and
 * the pooled copy of a raw query that the DAO binds and runs.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public final class QueryHelpers {

    /**
     * Sums the quantities of every queued sale's lines by product id; other ops hold no stock.
     */
    public static HashMap reservedQuantities(ArrayList ops) {
        HashMap reserved = new HashMap<>();
        for (Object item : ops) {
            PendingOp op = (PendingOp) item;
            if (!op.kind.equals("sale")) {
                continue;
            }
            for (Object entry : ReportHelpers.parseCartItems(op.data, new CartLineMapper((byte) 11))) {
                CartLine line = (CartLine) entry;
                Long held = (Long) reserved.get(line.productId);
                reserved.put(line.productId, (held != null ? held : 0L) + line.qty);
            }
        }
        return reserved;
    }

    public static PooledQuery toPooledQuery(SimpleQuery query) {
        return new PooledQuery(query.sql, query.args.clone());
    }
}
