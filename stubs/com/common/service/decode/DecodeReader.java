/*
 * Stand-in for the service package's decode reader (com.common.service), which the wrapper loads
 * by name: the looped-back engine of HardReader2Dept under the service's method names.
 */
package com.common.service.decode;

import android.content.Context;

import com.common.apiutil.CommonException;
import com.common.apiutil.decode.HardReader2Dept;
import com.common.callback.IDecodeReaderListener;

public class DecodeReader extends HardReader2Dept {
    public DecodeReader(Context context) {
        super(context);
    }

    public int cmdSend(byte[] cmd) throws CommonException {
        return write(cmd, cmd.length);
    }

    public void setDecodeReaderListener(IDecodeReaderListener listener) throws CommonException {
        addHardReaderListener(listener);
    }
}
