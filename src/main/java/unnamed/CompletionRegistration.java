/*
 * What registering a completion handler gives back.
 */
package unnamed;

public interface CompletionRegistration {
}
