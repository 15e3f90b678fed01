/*
 * Stand-in for the service package's RS485 reader: the looped-back port of RS232Reader, whose mode
 * can also be set per port.
 */
package com.common.service.common;

public class RS485Reader extends RS232Reader {
    public int setMode(int port, int mode) {
        return setMode(mode);
    }
}
