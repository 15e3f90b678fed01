/*
 * Told once the multi reader's module update has ended, and whether it succeeded.
 */
package com.common.callback;

public interface IMultiReaderUpdateCallBack {
    void updateComplete(boolean isSucc);
}
