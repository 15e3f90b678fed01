/*
 * The device was used before it was opened.
 */
package com.common.apiutil;

public class DeviceNotOpenException extends CommonException {
}
