/*
 * Describes a file attachment: its remote url, name, type, thumbnail data, size and local path, on
 * top of the key, progress and encrypted size kept by AbsFileMessageContent. writeToParcel,
 * readFromParcel and the Parcel constructor all go parent-first. A parcel therefore holds the
 * MessageContent data, then the four shared fields, then these nine. The digest is the same fixed
 * label for every loginId.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文件
 */
public class FileMessageContent extends AbsFileMessageContent implements Parcelable {
    public String url;
    public String fileName;
    public String fileType;
    public String thumbnailUrl;
    public int thumbnailWidth;
    public int thumbnailHeight;
    /**
     * Stored as a long, matching writeLong and readLong; it is a separate field from
     * encryptFileSize in the parent.
     */
    public long size;
    public String thumbnailObjectKey;
    public String fileLocalPath;


    public FileMessageContent() {
    }

    public static final Creator<FileMessageContent> CREATOR = new Creator<FileMessageContent>() {
        @Override
        public FileMessageContent createFromParcel(Parcel in) {
            return new FileMessageContent(in);
        }

        @Override
        public FileMessageContent[] newArray(int size) {
            return new FileMessageContent[size];
        }
    };

    @Override
    public String digest(String loginId) {
        return "[文件]";
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.url);
        dest.writeString(this.fileName);
        dest.writeString(this.fileType);
        dest.writeString(this.thumbnailUrl);
        dest.writeInt(this.thumbnailWidth);
        dest.writeInt(this.thumbnailHeight);
        dest.writeLong(this.size);
        dest.writeString(this.thumbnailObjectKey);
        dest.writeString(this.fileLocalPath);
    }


    /**
     * Refills an existing instance. The parent first reads objectKey through encryptFileSize, then
     * this method reads its nine fields in write order. Like the parent, it reads no
     * MessageContent data.
     */
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        this.url = parcel.readString();
        this.fileName = parcel.readString();
        this.fileType = parcel.readString();
        this.thumbnailUrl = parcel.readString();
        this.thumbnailWidth = parcel.readInt();
        this.thumbnailHeight = parcel.readInt();
        this.size = parcel.readLong();
        this.thumbnailObjectKey = parcel.readString();
        this.fileLocalPath = parcel.readString();
    }


    /**
     * Layout after the parent data: objectKey, decryptionKey, uploadProgress, encryptFileSize,
     * url, fileName, fileType, thumbnailUrl, thumbnailWidth, thumbnailHeight, size,
     * thumbnailObjectKey, fileLocalPath. Each read here must keep its position in that sequence.
     */
    protected FileMessageContent(Parcel in) {
        super(in);
        this.url = in.readString();
        this.fileName = in.readString();
        this.fileType = in.readString();
        this.thumbnailUrl = in.readString();
        this.thumbnailWidth = in.readInt();
        this.thumbnailHeight = in.readInt();
        this.size = in.readLong();
        this.thumbnailObjectKey = in.readString();
        this.fileLocalPath = in.readString();
    }
}
