/*
 * A contactless card as the multi reader finds it: its UID and its type, both as text.
 */
package com.common.entity;

public class CardTypeMsg {
    private String cardUID;
    private String cardType;

    public void setCardUID(String cardUID) {
        this.cardUID = cardUID;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
