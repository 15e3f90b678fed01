/*
 * Kinds of card the NFC reader tells apart: a MIFARE Classic (M1) card or a CPU (smart) card.
 */
package com.common.apiutil.nfc;

public enum CardTypeEnum {
    M1,
    CPU
}
