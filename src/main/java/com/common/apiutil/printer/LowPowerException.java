/*
 * The battery is too low to print.
 */
package com.common.apiutil.printer;

import com.common.apiutil.CommonException;

public class LowPowerException extends CommonException {
}
