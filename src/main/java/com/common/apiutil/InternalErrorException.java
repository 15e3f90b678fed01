/*
 * A call into the device library could not be made.
 */
package com.common.apiutil;

public class InternalErrorException extends CommonException {
}
