/*
 * Told once the reader's module update has ended, and whether it succeeded.
 */
package com.common.apiutil.idcard;

public interface T2OReaderCallBack {
    void updateComplete(boolean isSucc);
}
