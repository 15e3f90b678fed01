/*
 * Stand-in for the service package's NFC reader (com.common.service), which the wrapper loads by
 * name; no reader is here. One MIFARE Classic (M1) card lies on the reader: 16 sectors of 4 blocks,
 * each sector opened by its 6-byte key (all 0xFF from the factory). Blocks are read and written
 * after the sector is authenticated; a wallet is a value block that increments and decrements go
 * through the transfer buffer into. Bad parameters throw WrongParamException.
 */
package com.telpo.nfc;

import com.common.apiutil.nfc.exception.NotInitWalletException;
import com.common.apiutil.nfc.exception.WrongParamException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one in-memory card, with no reader or port behind it. initSerial ignores the port name and
 * baud rate and only sets serialOpen, which gates card selection and checkVersion. setLogShow does
 * nothing, and the callback form of selectCard answers at once on the caller's thread. Only one
 * sector is authenticated at a time. keyType is ignored everywhere, and a wrong key clears the
 * authentication. A wallet balance lives apart from the block bytes, and M1_TRANSFER copies the
 * shared buffer into any authenticated block.
 */
public class NfcUtil {
    private static final int ADD = 1;
    private static final int SUB = 2;
    private static final byte[] UID = {(byte) 0x5A, (byte) 0x3C, (byte) 0x91, (byte) 0x07};
    private static final byte[] KEY = {-1, -1, -1, -1, -1, -1};
    private final byte[][] blocks = new byte[64][16];
    private final Map<Integer, Long> wallets = new HashMap<>();
    private int sector = -1;
    private long buffer;
    private boolean serialOpen;

    private void check(boolean valid) throws WrongParamException {
        if (!valid) {
            throw new WrongParamException();
        }
    }

    private boolean authenticated(int block) throws WrongParamException {
        check(block >= 0 && block < blocks.length);
        return block / 4 == sector;
    }

    public void initSerial() {
        serialOpen = true;
    }

    public void initSerial(String serialName, int baudrate) {
        serialOpen = true;
    }

    public void destroySerial() {
        serialOpen = false;
    }

    public int checkVersion() {
        return serialOpen ? 1 : -1;
    }

    public void setLogShow(boolean logShow) {
    }

    public SelectCardReturn selectCard() {
        return serialOpen ? new SelectCardReturn("M1", UID.clone()) : null;
    }

    public SelectCardReturn selectCardUID() {
        return selectCard();
    }

    public byte[] selectCardSuperSim() {
        return serialOpen ? UID.clone() : null;
    }

    public void selectCard(INfcReceiveCallback callback) {
        if (serialOpen) {
            callback.onReceive("M1", UID.clone());
        }
    }

    public boolean M1_AUTHENTICATE(int sector, int keyType, byte[] key) throws WrongParamException {
        check(sector >= 0 && sector < 16 && key != null && key.length == 6);
        this.sector = Arrays.equals(key, KEY) ? sector : -1;
        return this.sector == sector;
    }

    public boolean M1_CLOSE_CARD() {
        sector = -1;
        return true;
    }

    public byte[] M1_READ_BLOCK(int block) throws WrongParamException {
        return authenticated(block) ? blocks[block].clone() : null;
    }

    public boolean M1_WRITE_BLOCK(int block, byte[] data) throws WrongParamException {
        check(data != null && data.length == 16);
        if (!authenticated(block)) {
            return false;
        }
        blocks[block] = data.clone();
        wallets.remove(block);
        return true;
    }

    // Each data block of the authenticated sector becomes a wallet holding 0.
    public boolean M1_INIT_WALLET(int sector, int keyType) throws WrongParamException {
        check(sector >= 0 && sector < 16);
        if (this.sector != sector) {
            return false;
        }
        for (int block = sector * 4; block < sector * 4 + 3; block++) {
            wallets.put(block, 0L);
        }
        return true;
    }

    public Long M1_READ_WALLET(int block) throws WrongParamException, NotInitWalletException {
        if (!authenticated(block)) {
            return null;
        }
        if (!wallets.containsKey(block)) {
            throw new NotInitWalletException();
        }
        return wallets.get(block);
    }

    public boolean M1_WRITE_WALLET(int block, int moneyType, int money) throws WrongParamException {
        check(moneyType == ADD || moneyType == SUB);
        if (!authenticated(block) || !wallets.containsKey(block)) {
            return false;
        }
        buffer = wallets.get(block) + (moneyType == ADD ? money : -money);
        return true;
    }

    public boolean M1_RESTORE(int block) throws WrongParamException {
        if (!authenticated(block) || !wallets.containsKey(block)) {
            return false;
        }
        buffer = wallets.get(block);
        return true;
    }

    public boolean M1_TRANSFER(int block) throws WrongParamException {
        if (!authenticated(block)) {
            return false;
        }
        wallets.put(block, buffer);
        return true;
    }

    // The card is not a CPU card: every APDU is answered "instruction not supported".
    public byte[] sendAPDU(byte[] data, int dataLen) {
        return new byte[]{(byte) 0x6D, 0x00};
    }

    public byte[] merge(byte[] b1, byte[] b2) {
        byte[] merged = Arrays.copyOf(b1, b1.length + b2.length);
        System.arraycopy(b2, 0, merged, b1.length, b2.length);
        return merged;
    }

    public byte[] toBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
