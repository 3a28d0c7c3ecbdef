/*
 * Holds the version-check reply that Gson parses from JSON. It has separate VersionEntity blocks
 * for android and ios, plus shared download, picture-domain, word-list and third-party strings.
 * Both classes implement Parcelable, so the result can travel in Android Intents or Bundles. In
 * each class, writeToParcel and the protected Parcel constructor must handle the fields in the
 * same sequence, because a Parcel stores only values and no field names. The non-network invalid
 * flag is carried through the parcel along with the parsed fields.
 */
package com.talvetra.net.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/*** 升级版本检测数据实体
 *
 */
public class GetVersionResponse implements Parcelable{
    public static class VersionEntity implements Parcelable{
        @SerializedName("curVersion")
        public String curVersion;//当前版本
        @SerializedName("downloadUrl")
        public String downloadUrl;//新版本下载地址
        @SerializedName("minVersion")
        public String minVersion;//最低版本号
        @SerializedName("notifyVersion")
        public String notifyVersion;//提示更新版本号
        public String notifyContent;//提示更新内容

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Five strings are written in a fixed order. VersionEntity(Parcel) reads them back by
            // position, so moving one line on either side puts values into the wrong fields.
            dest.writeString(this.curVersion);
            dest.writeString(this.downloadUrl);
            dest.writeString(this.minVersion);
            dest.writeString(this.notifyVersion);
            dest.writeString(this.notifyContent);
        }

        public VersionEntity() {
        }

        protected VersionEntity(Parcel in) {
            this.curVersion = in.readString();
            this.downloadUrl = in.readString();
            this.minVersion = in.readString();
            this.notifyVersion = in.readString();
            this.notifyContent = in.readString();
        }

        /**
         * Android looks up this static field by name to rebuild instances. newArray only allocates
         * a typed array of the requested size.
         */
        public static final Creator<VersionEntity> CREATOR = new Creator<VersionEntity>() {
            @Override
            public VersionEntity createFromParcel(Parcel source) {
                return new VersionEntity(source);
            }

            @Override
            public VersionEntity[] newArray(int size) {
                return new VersionEntity[size];
            }
        };
    }
    @SerializedName("android")
    public VersionEntity android;
    @SerializedName("code")
    public int code;
    @SerializedName("sensitiveFlag")
    public boolean sensitiveFlag;//是否更新词库
    @SerializedName("ios")
    public VersionEntity ios;
    @SerializedName("downloadUrl")
    public String downloadUrl;//下载地址
    @SerializedName("pictureDomain")
    public String pictureDomain;//图片域名
    @SerializedName("sensitiveWorldUrl")
    public String sensitiveWorldUrl;//敏感词汇地址
    @SerializedName("third")
    public String third;//三方

    // 是否无效参数, 作为Bean的非网络字段,解析后赋值
    public boolean invalid = false;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the nested object's class before its data. That is why the
        // constructor passes VersionEntity's class loader when it reads android and ios back.
        dest.writeParcelable(this.android, flags);
        dest.writeInt(this.code);
        dest.writeParcelable(this.ios, flags);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.pictureDomain);
        dest.writeString(this.sensitiveWorldUrl);
        dest.writeString(this.third);
        // The two booleans go last, as one byte each (1 for true, 0 for false). The constructor
        // also reads them last, even though sensitiveFlag is declared earlier.
        dest.writeByte(this.sensitiveFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.invalid ? (byte) 1 : (byte) 0);
    }

    public GetVersionResponse() {
    }

    protected GetVersionResponse(Parcel in) {
        // The reads mirror writeToParcel line by line: android, code, ios, the four strings, then
        // the two flag bytes.
        this.android = in.readParcelable(VersionEntity.class.getClassLoader());
        this.code = in.readInt();
        this.ios = in.readParcelable(VersionEntity.class.getClassLoader());
        this.downloadUrl = in.readString();
        this.pictureDomain = in.readString();
        this.sensitiveWorldUrl = in.readString();
        this.third = in.readString();
        // Any non-zero byte counts as true, so a written 1 becomes true and a 0 becomes false.
        this.sensitiveFlag = in.readByte() != 0;
        this.invalid = in.readByte() != 0;
    }

    public static final Creator<GetVersionResponse> CREATOR = new Creator<GetVersionResponse>() {
        @Override
        public GetVersionResponse createFromParcel(Parcel source) {
            return new GetVersionResponse(source);
        }

        @Override
        public GetVersionResponse[] newArray(int size) {
            return new GetVersionResponse[size];
        }
    };
}
