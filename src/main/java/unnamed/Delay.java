/*
 * A dispatcher that can run tasks after a delay.
 */
package unnamed;

public interface Delay {
}
