/*
 * Told once a module update has ended, and whether it succeeded.
 */
package com.common.callback;

public interface IUpdateCallBack {
    void updateComplete(boolean isSucc);
}
