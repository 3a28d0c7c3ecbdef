/*
 * Holds the state of one file download tied to a chat message: URL, final and temporary paths,
 * total size, pause flag and live request handles. It is Parcelable; only the plain fields are
 * written, in the order the Parcel constructor reads them back.
 */
package com.talvetra.base.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.lib_im.model.Message;

import io.reactivex.disposables.Disposable;

import okhttp3.Response;

public class FileDownloadInfo implements Parcelable {
    public Message message;
    public String fileUrl;
    public String fileSavePath;
    public String fileTmpPath;
    public long fileTotalSize;
    /**
     * Transient and never written to the parcel, so a restored copy has a null disposable and
     * response.
     */
    public transient Disposable disposable;
    public transient Response response;
    /**
     * Volatile, so a pause set on one thread is visible to the thread doing the download.
     */
    public volatile boolean pause;

    public FileDownloadInfo(){

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.message, flags);
        dest.writeString(this.fileUrl);
        dest.writeString(this.fileSavePath);
        dest.writeString(this.fileTmpPath);
        dest.writeLong(this.fileTotalSize);
        dest.writeByte(this.pause ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads must follow writeToParcel's order exactly; any nonzero pause byte restores as true.
     */
    protected FileDownloadInfo(Parcel in) {
        this.message = in.readParcelable(Message.class.getClassLoader());
        this.fileUrl = in.readString();
        this.fileSavePath = in.readString();
        this.fileTmpPath = in.readString();
        this.fileTotalSize = in.readLong();
        this.pause = in.readByte() != 0;
    }

    public static final Parcelable.Creator<FileDownloadInfo> CREATOR = new Parcelable.Creator<FileDownloadInfo>() {
        @Override
        public FileDownloadInfo createFromParcel(Parcel source) {
            return new FileDownloadInfo(source);
        }

        @Override
        public FileDownloadInfo[] newArray(int size) {
            return new FileDownloadInfo[size];
        }
    };
}
