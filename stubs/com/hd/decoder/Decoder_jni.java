/*
 * Stand-in for the licensed native image decoder of the service package (com.common.service),
 * which the wrapper loads by name; the native library is not here. No licence can be had here, so
 * it behaves as an unlicensed decoder: generating a licence is refused, opening fails and decoding
 * finds nothing. NOT_LICENSED is the answer of each refused call.
 */
package com.hd.decoder;

import android.content.Context;

public class Decoder_jni {
    public static final int NOT_LICENSED = -3;

    public int generate_license(Context context, String licenseId, String developerKey, int typeDecoder, String typeName, String typeApi) {
        return NOT_LICENSED;
    }

    public int decoder_iOpen(Context context, String libPath, String fileDir) {
        return NOT_LICENSED;
    }

    public Result decoder_iDecode(byte[] image, int width, int height) {
        return new Result(null, 0, 0, NOT_LICENSED);
    }

    public int decoder_iClose(int capVal) {
        return 0;
    }

    public int get_feature(Context context, String typeDecoder) {
        return NOT_LICENSED;
    }

    public String decoder_iGetDecoderVer() {
        return "stand-in 1.0";
    }
}
