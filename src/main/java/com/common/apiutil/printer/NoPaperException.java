/*
 * The printer is out of paper.
 */
package com.common.apiutil.printer;

import com.common.apiutil.CommonException;

public class NoPaperException extends CommonException {
}
