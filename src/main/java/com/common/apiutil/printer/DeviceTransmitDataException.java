/*
 * Data could not be sent to the printer.
 */
package com.common.apiutil.printer;

import com.common.apiutil.CommonException;

public class DeviceTransmitDataException extends CommonException {
}
