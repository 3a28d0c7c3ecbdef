/*
 * Parcelable holder for an action delivered by scheme: target user or group, session, a single or
 * listed share payload, and success and failure callback names with their query strings. The
 * Parcel constructor rebuilds an instance by reading fields in exactly the order writeToParcel
 * writes them. The nested ShareExt follows the same paired read and write layout for its four
 * strings. Fields are public, so the getters and setters are optional access paths.
 */
package com.talvetra.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SchemeBean implements Parcelable  {
    public String schemeName;   // 动作
    public String userid;   //userID
    public String groupid;  // 群聊ID
    public int sessionType; // 会话类型
    public String sessionName;  // 分享会话标题
    public long validate;   // 时间戳
    public ShareExt shareExt;
    /**
     * Several share payloads; it travels alongside the single shareExt, and both are written to
     * the parcel.
     */
    public ArrayList<ShareExt> shareExtList;
    public String callbackName; // 成功回调方法
    public String queryString;
    public String failCallbackName;
    public String failQueryString;
    public String callupType;

    public SchemeBean() {
    }

    /**
     * Each read must match writeToParcel in position and type. Adding, removing or reordering a
     * field on one side only shifts every later value and corrupts the rebuilt object.
     */
    protected SchemeBean(Parcel in) {
        schemeName = in.readString();
        userid = in.readString();
        groupid = in.readString();
        sessionType = in.readInt();
        sessionName = in.readString();
        validate = in.readLong();
        // Pairs with writeParcelable, and the ShareExt class loader is passed so the nested type
        // can be found while reading.
        shareExt = in.readParcelable(ShareExt.class.getClassLoader());
        // Pairs with writeTypedList and rebuilds each element through ShareExt.CREATOR.
        shareExtList = in.createTypedArrayList(ShareExt.CREATOR);
        callbackName = in.readString();
        queryString = in.readString();
        failCallbackName = in.readString();
        failQueryString = in.readString();
        callupType = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to unparcel the class, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<SchemeBean> CREATOR = new Creator<SchemeBean>() {
        @Override
        public SchemeBean createFromParcel(Parcel in) {
            return new SchemeBean(in);
        }

        @Override
        public SchemeBean[] newArray(int size) {
            return new SchemeBean[size];
        }
    };

    public String getSchemeName() {
        return schemeName;
    }

    public void setSchemeName(String schemeName) {
        this.schemeName = schemeName;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public long getValidate() {
        return validate;
    }

    public void setValidate(long validate) {
        this.validate = validate;
    }

    public ShareExt getShareExt() {
        return shareExt;
    }

    /**
     * Despite its name, this assigns shareExt. There is no setter for shareExtList, which is set
     * through the public field.
     */
    public void setShareFile(ShareExt shareFile) {
        this.shareExt = shareFile;
    }

    public String getCallbackName() {
        return callbackName;
    }

    public void setCallbackName(String callbackName) {
        this.callbackName = callbackName;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public String getFailCallbackName() {
        return failCallbackName;
    }

    public void setFailCallbackName(String failCallbackName) {
        this.failCallbackName = failCallbackName;
    }

    public String getFailQueryString() {
        return failQueryString;
    }

    public void setFailQueryString(String failQueryString) {
        this.failQueryString = failQueryString;
    }
    public String getCallupType() {
        return callupType;
    }

    public void setCallupType(String callupType) {
        this.callupType = callupType;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(schemeName);
        dest.writeString(userid);
        dest.writeString(groupid);
        dest.writeInt(sessionType);
        dest.writeString(sessionName);
        dest.writeLong(validate);
        // flags is passed through unchanged to the nested ShareExt.
        dest.writeParcelable(shareExt, flags);
        dest.writeTypedList(shareExtList);
        dest.writeString(callbackName);
        dest.writeString(queryString);
        dest.writeString(failCallbackName);
        dest.writeString(failQueryString);
        dest.writeString(callupType);
    }

    /**
     * Single share item with a type, file name, file path and text. Its Parcel constructor reads
     * these four strings in the same order writeToParcel writes them.
     */
    public static class ShareExt implements Parcelable{
        public String type;
        public String fileName;
        public String filepath;
        public String text;

        protected ShareExt(Parcel in) {
            type = in.readString();
            fileName = in.readString();
            filepath = in.readString();
            text = in.readString();
        }

        public ShareExt() {

        }

        public static final Creator<ShareExt> CREATOR = new Creator<ShareExt>() {
            @Override
            public ShareExt createFromParcel(Parcel in) {
                return new ShareExt(in);
            }

            @Override
            public ShareExt[] newArray(int size) {
                return new ShareExt[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(fileName);
            dest.writeString(filepath);
            dest.writeString(text);
        }
    }
}
