/*
 * What Decision.buildShiftState replays: the shift still open and the last shift closed, either
 * of them null.
 */
package unnamed;

import org.json.JSONObject;

public final class ShiftResult {
    public final JSONObject open;
    public final JSONObject closed;

    public ShiftResult(JSONObject open, JSONObject closed) {
        this.open = open;
        this.closed = closed;
    }
}
