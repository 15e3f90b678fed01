/*
 * Holds a pattern for /api/store/ paths: a 24-hex-digit id, an optional subpath, then an optional
 * query.
 */
package unnamed;

public abstract class StoreRoutes {
    public static final RegexWrapper pattern = new RegexWrapper("^/api/store/([0-9a-f]{24})(/[A-Za-z0-9/_-]*)?(\\?.*)?$");
}
