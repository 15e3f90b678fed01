/*
 * Stand-in for the service package's T2O reader (com.common.service), which the wrapper loads by
 * name: the stand-in reader of T2OUSBReader, opened also by port, with the service's own calls. It
 * is a USB reader, not a serial one, and reads no credit card.
 */
package com.telpo.tps550.api.idcard;

import android.content.Context;
import android.graphics.Bitmap;

import com.common.apiutil.idcard.T2OUSBReader;

public class T2OReader extends T2OUSBReader {
    public boolean openReader() {
        return openReader((Context) null);
    }

    public boolean openReader(String port) {
        return openReader();
    }

    public String[] readUIDTypeA(boolean ispoll, boolean hand) {
        String uid = readUIDTypeA();
        return uid == null ? null : new String[]{uid, "M1"};
    }

    public String readCreditNum() {
        return null;
    }

    public boolean isUSBReader(Context context) {
        return true;
    }

    public boolean isSerialReader() {
        return false;
    }

    public boolean isSerialNFCReader() {
        return false;
    }

    public boolean resetModule() {
        closeReader();
        return openReader();
    }

    public byte[] getIDImage(IdentityMsg msg) {
        return super.getIDImage(msg);
    }

    public byte[] getIDFinger(IdentityMsg msg) {
        return super.getIDFinger(msg);
    }

    // A USB reader cannot be updated over a serial line.
    public void serialModuleUpdate(com.common.apiutil.idcard.T2OReaderCallBack callBack) {
        callBack.updateComplete(false);
    }

    public Bitmap old32DecodeIDImage(byte[] image) {
        return decodeIDImage(image);
    }
}
