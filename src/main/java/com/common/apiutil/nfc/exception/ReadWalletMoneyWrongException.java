/*
 * The wallet value on the card could not be read.
 */
package com.common.apiutil.nfc.exception;

import com.common.apiutil.CommonException;

public class ReadWalletMoneyWrongException extends CommonException {
}
