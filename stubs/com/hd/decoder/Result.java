/*
 * Stand-in for the native decoder's result record: the decoded bytes, the code type, their length
 * and the return value, read through the getters of the library's DecoderResult.
 */
package com.hd.decoder;

import com.common.apiutil.decode.DecoderResult;

public class Result extends DecoderResult {
    public Result(byte[] data, int codeType, int length, int retVal) {
        super(data, codeType, length, retVal);
    }
}
