/*
 * Base payload for every message type. It keeps the sender display fields and burn-after-reading
 * settings shared by all subclasses, parcels them, serializes the whole object to JSON with Gson,
 * and formats the burn countdown text. Subclasses call super(in) before reading their own fields
 * and super.writeToParcel before writing theirs, so the base block always comes first in the
 * parcel.
 */
package com.talvetra.lib_im.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * 消息 内容抽象类，封装 序列化与反序列化
 */
public abstract class MessageContent implements Parcelable, Cloneable {

    public String extra;//扩展字段
    public String fromNickName;//发送人的昵称
    public String fromPortrait;//发送头的头像
    public String fromSex;//发送人的性别
    public int snapChat;//发送人的阅后即焚状态:0-关闭，1-开启
    public long snapChatTime;//阅后即焚的时间显示

    /**
     * Gson reflects on the runtime class, so a subclass's own fields are included alongside these
     * base ones.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * 消息的内容，阅后即焚的判断放入到各自的消息类型中进行
     * @return String 消息的内容或者是阅后即焚的消息
     */
    public abstract String digest(String senderId);

    /**
     * The default returns an empty string; a subclass must override this to give a context-aware
     * preview.
     */
    public String digest(String selfId, Context context) {
        return "";
    }

    @Override
    public MessageContent clone() throws CloneNotSupportedException {
        // Shallow copy: each field reference is copied as it is.
        return (MessageContent) super.clone();
    }

    public MessageContent() {
    }

    protected MessageContent(Parcel in) {
        extra = in.readString();
        fromNickName = in.readString();
        fromPortrait = in.readString();
        fromSex = in.readString();
        snapChat = in.readInt();
        snapChatTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(extra);
        dest.writeString(fromNickName);
        dest.writeString(fromPortrait);
        dest.writeString(fromSex);
        dest.writeInt(snapChat);
        dest.writeLong(snapChatTime);
    }

    /**
     * 获取提示文案
     *
     * @return 提示文案
     */
    public String snapChatTimeText() {
        // Zero means no countdown is set, and it yields empty text rather than "0秒".
        if (snapChatTime == 0) {
            return "";
        }
        // snapChatTime is taken as seconds, and only the largest non-zero unit is shown. For
        // example, 3700 gives millis 3,700,000, day 0 and hour 1, so the result is "1时" and the
        // leftover minute and 40 seconds are dropped; 90000 gives "1天".
        Long millis = snapChatTime * 1000;
        //每分钟的毫秒数
        Integer millisMinute = 1000 * 60;
        //每小时的毫秒数
        Integer millisHour = millisMinute * 60;
        //每天的毫秒数
        Integer millisDay = millisHour * 24;
        //天
        Long day = millis / millisDay;
        //小时
        Long hour = (millis - day * millisDay) / millisHour;
        //分钟
        Long minute = (millis - day * millisDay - hour * millisHour) / millisMinute;
        //秒
        Long second = (millis - day * millisDay - hour * millisHour - minute * millisMinute) / 1000;
        String timeText;
        if (day > 0) {
            timeText = String.format("%d天", day);
        } else if (hour > 0) {
            timeText = String.format("%d时", hour);
        } else if (minute > 0) {
            timeText = String.format("%d分", minute);
        } else {
            timeText = String.format("%d秒", second);
        }
        return timeText;
    }
}
