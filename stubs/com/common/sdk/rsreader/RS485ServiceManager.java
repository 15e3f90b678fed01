/*
 * Stand-in for the device system service "RS485Reader": the same looped-back port as RS232.
 */
package com.common.sdk.rsreader;

public class RS485ServiceManager extends RS232ServiceManager {
}
