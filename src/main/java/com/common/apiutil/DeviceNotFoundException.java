/*
 * The device is not attached or has gone away.
 */
package com.common.apiutil;

public class DeviceNotFoundException extends CommonException {
}
