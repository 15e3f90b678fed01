/*
 * The shape of a client reference that Decision.queueWrite keeps as given: 4 to 64 letters,
 * digits, underscores or hyphens, which a random UUID also has.
 */
package unnamed;

import ir.obrario.panel.PrintStationService;

public final class IdValidator {
    public static final RegexWrapper pattern = PrintStationService.NAME_PATTERN;
}
