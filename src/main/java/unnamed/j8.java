/*
 * State of a job that is finishing; c gives the root cause, or null when there is none.
 */
package unnamed;

public interface j8 {
    Throwable c();
}
