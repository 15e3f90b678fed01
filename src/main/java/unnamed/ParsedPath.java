/*
 * A store API route as RouteRules.parseRoute reads it: the store id, the path without its query,
 * and the key of path plus filtered, sorted query that cache rows are stored under.
 */
package unnamed;

public final class ParsedPath {
    public final String siteId;
    public final String path;
    public final String key;

    public ParsedPath(String siteId, String path, String key) {
        this.siteId = siteId;
        this.path = path;
        this.key = key;
    }
}
