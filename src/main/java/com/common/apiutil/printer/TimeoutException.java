/*
 * The printer did not answer in time.
 */
package com.common.apiutil.printer;

import com.common.apiutil.CommonException;

public class TimeoutException extends CommonException {
}
