/*
 * One row of the categories table: a site's category with its list position and JSON.
 */
package unnamed;

public final class CategoryRow {
    public final int pos;
    public final String siteId;
    public final String id;
    public final String json;

    public CategoryRow(int pos, String siteId, String id, String json) {
        this.pos = pos;
        this.siteId = siteId;
        this.id = id;
        this.json = json;
    }
}
