/*
 * No black mark was found on the paper.
 */
package com.common.apiutil.printer;

import com.common.apiutil.CommonException;

public class BlackBlockNotFoundException extends CommonException {
}
