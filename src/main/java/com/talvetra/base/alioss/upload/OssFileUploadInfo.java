/*
 * Carries what an upload needs as a Parcelable: a local media item, its message, encryption
 * settings and portraitId. The Parcel constructor reads the five fields that writeToParcel writes,
 * while both OSSAsyncTask handles are skipped, so rebuilt copies hold them as null.
 */
package com.talvetra.base.alioss.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.talvetra.lib_im.model.Message;
import com.luck.picture.lib.entity.LocalMedia;

/**
 * 自动加密和上传参数的封装类
 *
 */

public class OssFileUploadInfo implements Parcelable {

    public transient OSSAsyncTask fileUploadTask;
    public transient OSSAsyncTask thumbnailFileUploadTask;

    public LocalMedia localMedia;

    public Message message;

    /**
     * Only the no-arg constructor relies on this default, while unparcelled copies take the byte
     * that was written.
     */
    public boolean isNeedEncrypt = true;

    public int encryptType;

    public String portraitId;

    public OssFileUploadInfo() {
    }

    /**
     * Must read in writeToParcel's order, because a mismatch shifts every later field.
     */
    protected OssFileUploadInfo(Parcel in) {
        localMedia = in.readParcelable(LocalMedia.class.getClassLoader());
        message = in.readParcelable(Message.class.getClassLoader());
        // A nonzero byte reads back as true, mirroring the 1 or 0 written in writeToParcel.
        isNeedEncrypt = in.readByte() != 0;
        encryptType = in.readInt();
        portraitId = in.readString();
    }

    public static final Parcelable.Creator<OssFileUploadInfo> CREATOR
            = new Parcelable.Creator<OssFileUploadInfo>() {
        public OssFileUploadInfo createFromParcel(Parcel in) {
            return new OssFileUploadInfo(in);
        }

        public OssFileUploadInfo[] newArray(int size) {
            return new OssFileUploadInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(localMedia, flags);
        dest.writeParcelable(message, flags);
        dest.writeByte(isNeedEncrypt ? (byte) 1 : (byte) 0);
        dest.writeInt(encryptType);
        dest.writeString(portraitId);
    }
}
