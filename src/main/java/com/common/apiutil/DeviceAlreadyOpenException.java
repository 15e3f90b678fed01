/*
 * The device was opened again while it was already open.
 */
package com.common.apiutil;

public class DeviceAlreadyOpenException extends CommonException {
}
