/*
 * A card call was given a parameter out of range.
 */
package com.common.apiutil.nfc.exception;

import com.common.apiutil.CommonException;

public class WrongParamException extends CommonException {
}
