/*
 * The card block read as a wallet holds no wallet value.
 */
package com.common.apiutil.nfc.exception;

import com.common.apiutil.CommonException;

public class NotInitWalletException extends CommonException {
}
