/*
 * Stand-in for the service package's multi reader (com.common.service), which the wrapper loads by
 * name: the stand-in reader of T2OUSBReader under the service's method names.
 */
package com.common.service.multireader;

import android.content.Context;

import com.common.apiutil.idcard.T2OUSBReader;
import com.telpo.tps550.api.idcard.IdentityMsg;
import com.telpo.tps550.api.idcard.T2OReaderCallBack;

public class MultiReader extends T2OUSBReader {
    public MultiReader(Context context) {
    }

    public boolean passwordCheckType(int type, String passWord, String uid) {
        return passwordCheckTypeA(passWord, uid);
    }

    public boolean writeDataType(String data) {
        return writeDataTypeA(data);
    }

    public String readDataType() {
        return readDataTYPEA();
    }

    public String[] readUIDType(boolean contactless) {
        String uid = readUIDTypeA();
        return uid == null ? null : new String[]{uid, "M1"};
    }

    public String getIDSN() {
        return getIDSam();
    }

    public byte[] getIDImage(IdentityMsg msg) {
        return super.getIDImage(msg);
    }

    public byte[] getIDFinger(IdentityMsg msg) {
        return super.getIDFinger(msg);
    }

    // No newer firmware is here, so an update has nothing to do.
    public void moduleUpdate(T2OReaderCallBack callBack) {
        callBack.updateComplete(true);
    }
}
