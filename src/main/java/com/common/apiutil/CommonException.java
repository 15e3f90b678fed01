/*
 * Base of this library's checked exceptions; a device failure surfaces as one of its subclasses.
 */
package com.common.apiutil;

public class CommonException extends Exception {
    public CommonException() {
    }

    public CommonException(String message) {
        super(message);
    }
}
