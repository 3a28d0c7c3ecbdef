/*
 * Defines the message codes used across the app: the low six bits hold the content type, and bits
 * 6 and 7 mark the direction. The send and receive constants are built by OR-ing a direction bit
 * onto a type code. getMsgType and getMsgDirection split a combined code back into those two parts
 * with the masks.
 */
package com.talvetra.base;

public class MessageSpec {
    /**
     * These negative codes lie outside the 0 to 63 range that MSG_TYPE_MASK can return, so
     * getMsgType never yields them from a combined code.
     */
    public static final byte UNKNOWN_MSG = -1;
    public static final byte EMPTY_MSG = -3;
    public static final byte RECALL_MSG = -2;

    /**
     * The type codes run from 0 to 24, which fits within the six bits covered by MSG_TYPE_MASK,
     * with room up to 63.
     */
    public static final byte GREET_MSG = 0;
    public static final byte TEXT_MSG = 1;
    public static final byte IMG_MSG = 2;
    public static final byte PERSONAL_CARD_MSG = 3;
    public static final byte GROUP_CARD_MSG = 4;
    public static final byte FACE_MSG = 5;
    public static final byte FILE_MSG = 6;
    public static final byte LINK_MSG = 7;
    public static final byte VIDEO_MSG = 8;
    public static final byte VOICE_MSG = 9;
    public static final byte GROUP_ADD_MSG = 10;
    public static final byte VIDEO_CALL_MSG = 11;
    public static final byte VOICE_CALL_MSG = 12;
    public static final byte QUOTE_MSG = 13;
    public static final byte GROUP_TALK_STATUS = 14;
    public static final byte GROUP_MANAGER = 15;
    public static final byte SNAP_SWITCH = 16;
    public static final byte GROUP_FORBID = 17;
    public static final byte GROUP_UN_FORBID = 18;
    public static final byte GROUP_TOP = 19;
    public static final byte ANNOUNCE_MSG = 20;
    public static final byte GROUP_CANCEL_TOP = 21;
    public static final byte GROUP_PROTECT_MODE = 22;
    public static final byte GROUP_CANCEL_PROTECT_MODE = 23;
    public static final byte GROUP_CLEAR_TOP = 24;


    /**
     * 0xC0 selects bits 6 and 7 and 0x3F selects bits 0 to 5. The two masks do not overlap, so
     * every combined code splits cleanly into a direction and a type.
     */
    public static final short MSG_DIRECTION_MASK = 0xC0;
    public static final short MSG_TYPE_MASK = 0x3F;

    /**
     * Bit 6 marks a sent message; for example, SEND_TEXT_MSG is 0x40 | 1 = 0x41 (65). Only the
     * types listed below have combined send and receive forms.
     */
    public static final short SEND_DIRECTION = ((short) 0x40);
    public static final short SEND_TEXT_MSG = SEND_DIRECTION | TEXT_MSG;
    public static final short SEND_IMG_MSG = SEND_DIRECTION | IMG_MSG;
    public static final short SEND_PERSONAL_CARD_MSG = SEND_DIRECTION | PERSONAL_CARD_MSG;
    public static final short SEND_GROUP_CARD_MSG = SEND_DIRECTION | GROUP_CARD_MSG;
    public static final short SEND_FILE_MSG = SEND_DIRECTION | FILE_MSG;
    public static final short SEND_LINK_MSG = SEND_DIRECTION | LINK_MSG;
    public static final short SEND_ANNOUNCE_MSG = SEND_DIRECTION | ANNOUNCE_MSG;
    public static final short SEND_VIDEO_MSG = SEND_DIRECTION | VIDEO_MSG;
    public static final short SEND_VOICE_MSG = SEND_DIRECTION | VOICE_MSG;
    public static final short SEND_VIDEO_CALL_MSG = SEND_DIRECTION | VIDEO_CALL_MSG;
    public static final short SEND_VOICE_CALL_MSG = SEND_DIRECTION | VOICE_CALL_MSG;
    public static final short SEND_QUOTE_MSG = SEND_DIRECTION | QUOTE_MSG;

    /**
     * Bit 7 marks a received message; for example, RECEIVE_IMG_MSG is 0x80 | 2 = 0x82 (130).
     */
    public static final short RECEIVE_DIRECTION = (short) 0x80;
    public static final short RECEIVE_TEXT_MSG = RECEIVE_DIRECTION | TEXT_MSG;
    public static final short RECEIVE_IMG_MSG = RECEIVE_DIRECTION | IMG_MSG;
    public static final short RECEIVE_PERSONAL_CARD_MSG = RECEIVE_DIRECTION | PERSONAL_CARD_MSG;
    public static final short RECEIVE_GROUP_CARD_MSG = RECEIVE_DIRECTION | GROUP_CARD_MSG;
    public static final short RECEIVE_FILE_MSG = RECEIVE_DIRECTION | FILE_MSG;
    public static final short RECEIVE_LINK_MSG = RECEIVE_DIRECTION | LINK_MSG;
    public static final short RECEIVE_ANNOUNCE_MSG = RECEIVE_DIRECTION | ANNOUNCE_MSG;
    public static final short RECEIVE_VIDEO_MSG = RECEIVE_DIRECTION | VIDEO_MSG;
    public static final short RECEIVE_VOICE_MSG = RECEIVE_DIRECTION | VOICE_MSG;
    public static final short RECEIVE_VIDEO_CALL_MSG = RECEIVE_DIRECTION | VIDEO_CALL_MSG;
    public static final short RECEIVE_VOICE_CALL_MSG = RECEIVE_DIRECTION | VOICE_CALL_MSG;
    public static final short RECEIVE_QUOTE_MSG = RECEIVE_DIRECTION | QUOTE_MSG;

    /**
     * Keeps the low six bits, so getMsgType(0x82) returns 2 (IMG_MSG).
     */
    public static int getMsgType(short messageType) {
        return messageType & MessageSpec.MSG_TYPE_MASK;
    }

    /**
     * Returns 0x40 or 0x80 for a combined code, and 0 for a bare type code. For example,
     * SEND_QUOTE_MSG (0x4D) gives 0x40.
     */
    public static int getMsgDirection(short messageType) {
        return messageType & MessageSpec.MSG_DIRECTION_MASK;
    }

}
