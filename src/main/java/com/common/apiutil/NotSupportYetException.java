/*
 * The device does not support the call.
 */
package com.common.apiutil;

public class NotSupportYetException extends CommonException {
}
