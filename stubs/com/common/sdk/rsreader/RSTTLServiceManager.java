/*
 * Stand-in for the device system service "RSTTLReader": the same looped-back port as RS232.
 */
package com.common.sdk.rsreader;

public class RSTTLServiceManager extends RS232ServiceManager {
}
