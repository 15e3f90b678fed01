/*
 * Tags a type as a ContentSource without adding members.
 */
package unnamed;

public interface MarkerType extends ContentSource {
}
