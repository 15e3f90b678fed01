/*
 * A CAN bus call was given a parameter out of range; carries the bus service's message.
 */
package com.common.apiutil.can;

import com.common.apiutil.CommonException;

public class WrongParamException extends CommonException {
    public WrongParamException(String message) {
        super(message);
    }
}
