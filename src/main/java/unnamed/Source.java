/*
 * Something that hands out the connection it works on.
 */
package unnamed;

public interface Source {
    DatabaseConnection getSource();
}
