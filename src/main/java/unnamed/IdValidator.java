/*
 * The shape of a client reference that Decision.queueWrite and enqueueOffline keep as given: 4 to
 * 64 letters, digits, underscores or hyphens, which a random UUID also has; the print station's
 * names take the same shape.
 */
package unnamed;

import ir.obrario.panel.PrintStationService;

public final class IdValidator {
    public static final RegexWrapper pattern = PrintStationService.NAME_PATTERN;
}
