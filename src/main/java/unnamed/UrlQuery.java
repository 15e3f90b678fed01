/*
 * The route keys (path and normalized query) of a site's cached GET responses, newest first, at
 * most limit of them.
 */
package unnamed;

import java.util.ArrayList;

public final class UrlQuery implements Transform {
    public final String siteId;
    public final int limit;

    public UrlQuery(String siteId, int limit) {
        this.siteId = siteId;
        this.limit = limit;
    }

    @Override
    public final Object apply(Object connection) {
        SqlStatement statement = ((DatabaseConnection) connection).prepare("SELECT k FROM cache WHERE siteId = ? ORDER BY at DESC LIMIT ?");
        try {
            statement.bindText(1, siteId);
            statement.bindLong(2, limit);
            ArrayList keys = new ArrayList();
            while (statement.step()) {
                keys.add(statement.getText(0));
            }
            return keys;
        } finally {
            statement.close();
        }
    }
}
