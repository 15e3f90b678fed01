/*
 * The printer's font could not be loaded.
 */
package com.common.apiutil.printer;

import com.common.apiutil.CommonException;

public class FontErrorException extends CommonException {
}
