/*
 * Extends ContentSource without adding any members of its own.
 */
package unnamed;

public interface SharedInvalidationObserver extends ContentSource {}
