/*
 * Wraps an IM Message as a chat-list item. The constructor turns the message type, tip or card
 * subtype, sender direction and visibility into msgTypeCode, which getItemType returns to the
 * adapter. For burn-after-reading messages, remainTime holds a deadline on the elapsedRealtime
 * clock in seconds. getRemainTime turns that deadline back into the seconds still left.
 */
package com.talvetra.base.bean;

import android.os.SystemClock;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talvetra.lib_im.model.CardMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.SnapChatStatus;
import com.talvetra.lib_im.model.TipMessageContent;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;

public class UIMessage implements MultiItemEntity {

    public boolean isShowTime = false;
    public Message message;
    public boolean isPlaying;
    public boolean isDownloading;
    public int progress;
    public short msgTypeCode;
    /**
     * Holds a deadline measured in elapsedRealtime seconds, not a count of seconds left; 0 means
     * no countdown.
     */
    public long remainTime; //阅后即焚,剩余时间
    public boolean isBurnMessage;
    public boolean isSelect;//是否被选中

    public UIMessage() {
        super();
    }

    public UIMessage(Message msg) {
        this.message = msg;
        if (message.content != null) {
            if (message.msgStatus != MessageStatus.UPLOADING && message.readTimestamp != 0 && message.content.snapChatTime > 0) {
                // Example: read 10000 ms ago with a 30 s timer leaves (30000 - 10000) / 1000 = 20
                // s. At elapsedRealtime 5000 s that gives 5020, and getRemainTime at 5005 s
                // returns 15. Uploading, unread or untimed messages skip this.
                remainTime = (message.readTimestamp + message.content.snapChatTime * 1000 - System.currentTimeMillis()) / 1000 + SystemClock.elapsedRealtime() / 1000;
            }

            // True only for a Burn message that has been read and whose wall-clock deadline is
            // still in the future.
            isBurnMessage = message.content.snapChat == SnapChatStatus.Burn.getValue() && message.readTimestamp != 0
                    && (message.readTimestamp + message.content.snapChatTime * 1000) > System.currentTimeMillis();

        }
        // 0x40 marks the current user's own messages and 0x80 everyone else's; these bits are ORed
        // into most codes below.
        int direction = message.senderId.equals(UserInfoUtil.getUserId()) ? 0x40 : 0x80;
        int typeCode;
        // Maps msgType to a base code, with -1 for any unrecognized type or subtype.
        switch (msg.msgType) {
            case 1103:
                // msgType 1103 relies on content being a TipMessageContent; any other class makes
                // this cast throw.
                TipMessageContent tipMessage = (TipMessageContent) msg.content;
                if (tipMessage == null)
                    typeCode = -1;
                else {
                    if (tipMessage.tipType == 1) {
                        typeCode = 0;
                    } else if (tipMessage.tipType == 2) {
                        typeCode = 10;
                    } else if (tipMessage.tipType == 3 || tipMessage.tipType == 4) {
                        typeCode = 14;
                    } else if (tipMessage.tipType == 5 || tipMessage.tipType == 6) {
                        typeCode = 15;
                    } else if (tipMessage.tipType == 7 || tipMessage.tipType == 8) {
                        typeCode = 16;
                    }else if (tipMessage.tipType == 9) {
                        typeCode = 17;
                    }else if (tipMessage.tipType == 10) {
                        typeCode = 18;
                    }else if (tipMessage.tipType == 11) {
                        typeCode = 19;
                    }else if (tipMessage.tipType == 12) {
                        typeCode = 21;
                    }else if (tipMessage.tipType == 13) {
                        typeCode = 22;
                    }else if (tipMessage.tipType == 14) {
                        typeCode = 23;
                    }else if (tipMessage.tipType == 15) {
                        typeCode = 24;
                    } else {
                        typeCode = -1;
                    }
                }
                break;
            case 1001:
                typeCode = 1;
                break;
            case 1004:
                typeCode = 9;
                break;
            case 1002:
                typeCode = 2;
                break;
            case 1010:
                typeCode = 8;
                break;
            case 1007:
                typeCode = 6;
                break;
            case 1011:
                typeCode = -2;
                break;
            case 1005:
                // msgType 1005 relies on content being a CardMessageContent, and only card types 1
                // and 2 get codes.
                CardMessageContent card = (CardMessageContent) msg.content;
                if (card != null) {
                    if (card.cardType == 1) {
                        typeCode = 3;
                    } else if (card.cardType == 2) {
                        typeCode = 4;
                    } else {
                        typeCode = -1;
                    }
                } else {
                    typeCode = -1;
                }
                break;
            case 1102:
                typeCode = 11;
                break;
            case 1101:
                typeCode = 12;
                break;
            case 1015:
                typeCode = 13;
                break;
            case 1105:
                typeCode = 20;
                break;
            default:
                typeCode = -1;
                break;
        }
        // Hidden content takes priority over every type. Display type 2, deleted or burned status,
        // or a burn message not to be shown all yield -3.
        if(msg.displayType == 2
                || msg.msgStatus == MessageStatus.DELETE
                || msg.msgStatus == MessageStatus.BURN
                || !IMUtils.isBurnMessageAndShow(msg)){ // 不显示消息内容
            msgTypeCode = -3;
        }else if(typeCode == 0){
            msgTypeCode = 0;
        } else if(typeCode == 14){
            msgTypeCode = 14;
        } else if(typeCode == 15){
            msgTypeCode = 15;
        }  else if(typeCode == 10){
            msgTypeCode = 10;
        } else if(typeCode == 16){
            msgTypeCode = 16;
        } else if(typeCode == -2){
            msgTypeCode = -2;
        } else if(typeCode == 17){
            msgTypeCode = 17;
        } else if(typeCode == 18){
            msgTypeCode = 18;
        } else if(typeCode == 19){
            msgTypeCode = 19;
        } else if(typeCode == 21){
            msgTypeCode = 21;
        } else if(typeCode == 22){
            msgTypeCode = 22;
        } else if(typeCode == 23){
            msgTypeCode = 23;
        } else if(typeCode == 24){
            msgTypeCode = 24;
        }else if(typeCode != -1) {
            msgTypeCode = (short) (direction | typeCode);
        } else {
            msgTypeCode = -1;
        }
    }

    /**
     * Returns 0 when no deadline was set. Otherwise it subtracts the current elapsed seconds, so
     * once the deadline passes the result goes negative.
     */
    public long getRemainTime() {
        if (remainTime <= 0) {
            return 0;
        } else {
            return remainTime - SystemClock.elapsedRealtime() / 1000;
        }
    }

    /**
     * A zero timer leaves remainTime as it was, and a deadline already past on the wall clock
     * leaves it unchanged too. Otherwise it stores the same elapsed-clock deadline the constructor
     * computes.
     */
    public void setRemainTime(long snapChatTime, long readTimestamp) {
        if (snapChatTime == 0) {
            return;
        }
        long le = readTimestamp + snapChatTime * 1000;
        if (le > System.currentTimeMillis()) {
            remainTime = (le - System.currentTimeMillis()) / 1000 + SystemClock.elapsedRealtime() / 1000;
        }
    }


    @Override
    public int getItemType() {
        return msgTypeCode;
    }

    /**
     * With no wrapped message the status reads as UNKNOWN, and the setter below does nothing.
     */
    public MessageStatus getMessageStatus() {
        if (message == null) {
            return MessageStatus.UNKNOWN;
        }
        return message.msgStatus;
    }

    public void setMessageStatus(MessageStatus status) {
        if (message != null) {
            message.msgStatus = status;
        }
    }

    @Override
    public String toString() {
        // Prints "null" for msgType when no message is wrapped, so logging never dereferences it.
        return "UIMessage{" +
                "msgTypeCode=" + msgTypeCode +
                ", isShowTime=" + isShowTime +
                ", isPlaying=" + isPlaying +
                ", isDownloading=" + isDownloading +
                ", progress=" + progress +
                ", remainTime=" + remainTime +
                ", isBurnMessage=" + isBurnMessage +
                ", isSelect=" + isSelect +
                ", msgType=" + (message == null ? "null" : String.valueOf(message.msgType)) +
                '}';
    }
}
