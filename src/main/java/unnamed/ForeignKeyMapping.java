/*
 * One row of PRAGMA foreign_key_list: key id, position in the key, local and referenced column.
 * Rows sort by id, then position.
 */
package unnamed;

public final class ForeignKeyMapping implements Comparable {
    public final int id;
    public final int seq;
    public final String from;
    public final String to;

    public ForeignKeyMapping(int id, int seq, String from, String to) {
        this.id = id;
        this.seq = seq;
        this.from = from;
        this.to = to;
    }

    @Override
    public int compareTo(Object other) {
        ForeignKeyMapping mapping = (ForeignKeyMapping) other;
        return this.id != mapping.id ? Integer.compare(this.id, mapping.id) : Integer.compare(this.seq, mapping.seq);
    }
}
