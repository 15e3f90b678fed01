/*
 * The card that NfcUtil.selectCard found: its type and its number (UID).
 */
package com.common.apiutil.nfc;

public class SelectCardReturn {
    private CardTypeEnum cardType;
    private byte[] cardNum;

    public CardTypeEnum getCardType() {
        return cardType;
    }

    public void setCardType(CardTypeEnum cardType) {
        this.cardType = cardType;
    }

    public void setCardNum(byte[] cardNum) {
        this.cardNum = cardNum;
    }
}
