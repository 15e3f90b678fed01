/*
 * The device library's class or object could not be loaded.
 */
package com.common.apiutil;

public class NoClassObjectsException extends CommonException {
}
