/*
 * The print head is too hot to print.
 */
package com.common.apiutil.printer;

import com.common.apiutil.CommonException;

public class OverHeatException extends CommonException {
}
