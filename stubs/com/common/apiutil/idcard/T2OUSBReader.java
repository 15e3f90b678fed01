/*
 * Stand-in for the device's local T2O card reader driver (identity cards and Type A contactless
 * cards over USB); the reader is not here. While it is open, one identity card and one Type A card
 * lie on it. The Type A card holds a data sector behind a password (the card's default is
 * "FFFFFFFFFFFF"), a wallet command, and a UID. The identity card's photo is a small PNG; its
 * holder's details are the sample ones below. A closed reader finds no card and answers null/false.
 */
package com.common.apiutil.idcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.common.entity.IdentityMsg;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class T2OUSBReader {
    private static final String UID = "5A3C9107";
    private String password = "FFFFFFFFFFFF";
    private boolean open;
    private boolean unlocked;
    private String data = "";
    private String walletCommand = "";

    public boolean openReader(Context context) {
        open = true;
        return true;
    }

    public void closeReader() {
        open = false;
        unlocked = false;
    }

    public String getVersion() {
        return "stand-in 1.0";
    }

    public String getIDSam() {
        return open ? "05.01-20240101-0000000001" : null;
    }

    public boolean findIDCard() {
        return open;
    }

    public boolean selectIDCard() {
        return open;
    }

    public IdentityMsg checkIDCard() {
        if (!open) {
            return null;
        }
        IdentityMsg msg = new IdentityMsg();
        msg.setName("SAMPLE HOLDER");
        msg.setSex("F");
        msg.setBorn("19900101");
        msg.setNo("000000199001010000");
        msg.setPeriod("20200101-20400101");
        msg.setCard_type(" ");
        Bitmap photo = Bitmap.createBitmap(4, 5, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        msg.setHead_photo(png.toByteArray());
        return msg;
    }

    public IdentityMsg checkIDCard(boolean hand) {
        return checkIDCard();
    }

    public void checkID_IC(ReadCallBack callBack) {
        IdentityMsg msg = checkIDCard();
        if (msg == null) {
            callBack.checkIDfailed();
            callBack.checkICfailed();
        } else {
            callBack.checkIDSuccess(msg);
            callBack.checkICSuccess(UID);
        }
    }

    public byte[] readIDCard() {
        IdentityMsg msg = checkIDCard();
        return msg == null ? null : (msg.getName() + "|" + msg.getNo()).getBytes(StandardCharsets.UTF_8);
    }

    public byte[] readIDCard(boolean hand) {
        return readIDCard();
    }

    public byte[] getIDPhyAddr() {
        return open ? UID.getBytes(StandardCharsets.US_ASCII) : null;
    }

    public byte[] getIDImage(IdentityMsg msg) {
        return msg.getHead_photo();
    }

    // The sample card carries no fingerprint.
    public byte[] getIDFinger(IdentityMsg msg) {
        return new byte[0];
    }

    public Bitmap decodeIDImage(byte[] image) {
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    public byte[] decodeProjectBin() {
        return new byte[0];
    }

    public String readUIDTypeA() {
        return open ? UID : null;
    }

    public String readUIDTypeA(boolean hand) {
        return readUIDTypeA();
    }

    public String readUIDTypeA(int type) {
        return readUIDTypeA();
    }

    public String readUIDTypeA(int type, boolean hand) {
        return readUIDTypeA();
    }

    public boolean passwordCheckTypeA(String key, String uid) {
        unlocked = open && password.equals(key);
        return unlocked;
    }

    public boolean passwordCheckTypeA(String type, String key, int piccAuthType) {
        return passwordCheckTypeA(key, UID);
    }

    public boolean changePassword(String newPassword) {
        if (unlocked) {
            password = newPassword;
        }
        return unlocked;
    }

    public String readDataTYPEA() {
        return unlocked ? data : null;
    }

    public boolean writeDataTypeA(String data) {
        if (unlocked) {
            this.data = data;
        }
        return unlocked;
    }

    public boolean writeWalletCommand(String command) {
        if (unlocked) {
            walletCommand = command;
        }
        return unlocked;
    }

    public String readWalletCommand() {
        return unlocked ? walletCommand : null;
    }

    // The card answers every APDU "instruction not supported": it is no CPU card.
    public byte[] sendAPDU(byte[] apdu) {
        return open ? new byte[]{(byte) 0x6D, 0x00} : null;
    }

    public boolean addSubCommand(int cmd, String key) {
        return unlocked;
    }

    // No newer firmware is here, so an update has nothing to do.
    public boolean usbModuleUpdate(Context context) {
        return open;
    }
}
