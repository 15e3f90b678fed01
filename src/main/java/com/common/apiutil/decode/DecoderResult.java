/*
 * One result of the image decoder: the decoded bytes, the code's type, the data length and the
 * decoder's return value (0 when a code was found).
 */
package com.common.apiutil.decode;

public class DecoderResult {
    private final byte[] data;
    private final int codeType;
    private final int length;
    private final int retVal;

    public DecoderResult(byte[] data, int codeType, int length, int retVal) {
        this.data = data;
        this.codeType = codeType;
        this.length = length;
        this.retVal = retVal;
    }

    public byte[] getData() {
        return data;
    }

    public int getCodeType() {
        return codeType;
    }

    public int getLength() {
        return length;
    }

    public int getRetVal() {
        return retVal;
    }
}
