/*
 * Stand-in for the service package's TTL serial reader: the looped-back port of RS232Reader.
 */
package com.common.service.common;

public class RSTTLReader extends RS232Reader {
}
