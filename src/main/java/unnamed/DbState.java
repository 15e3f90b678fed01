/*
 * State object shared by every FsDb subclass; it holds nothing yet.
 */
package unnamed;

public final class DbState {
}
