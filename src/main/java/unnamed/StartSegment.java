/*
 * A segment that a search for a segment by id starts from.
 */
package unnamed;

public abstract class StartSegment extends Segment {
    public StartSegment(long id, Segment prev, int pointers) {
        super(id, prev, pointers);
    }
}
