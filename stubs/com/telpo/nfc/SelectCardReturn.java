/*
 * Stand-in for the service package's record of a selected card: its type and number.
 */
package com.telpo.nfc;

public class SelectCardReturn {
    private final String cardType;
    private final byte[] cardNum;

    public SelectCardReturn(String cardType, byte[] cardNum) {
        this.cardType = cardType;
        this.cardNum = cardNum;
    }

    public String getCardType() {
        return cardType;
    }

    public byte[] getCardNum() {
        return cardNum;
    }
}
