/*
 * A store API call as Decision.handleRequest splits it: the store id, the path after it ("/" when
 * empty) and the decoded query parameters in their order.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class RoutedRequest {
    public final String shopId;
    public final String path;
    public final LinkedHashMap params;

    public RoutedRequest(String shopId, String path, LinkedHashMap params) {
        this.shopId = shopId;
        this.path = path;
        this.params = params;
    }
}
