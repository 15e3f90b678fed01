/*
 * Receives each frame the CAN bus delivers, in the form canSend takes.
 */
package com.common.apiutil.can;

public interface CanOperationListener {
    void onCanRecv(int mode, int format, String addr, byte[] data);
}
