/*
 * ExtraContent subclass that adds one object key string. Message stores it in extraContent and
 * parcels it with its class name, so this CREATOR is what rebuilds it.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ObjectKeyExtraContent extends ExtraContent implements Parcelable {

    public String objectKey;

    /**
     * Apart from the Parcel constructor this is the only constructor, so each instance gets its
     * key here, which may be null.
     */
    public ObjectKeyExtraContent(String objectKey) {
        this.objectKey = objectKey;
    }

    protected ObjectKeyExtraContent(Parcel in) {
        // ExtraContent's fields are read first and the key after them, matching writeToParcel.
        super(in);
        objectKey = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(objectKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ObjectKeyExtraContent> CREATOR = new Creator<ObjectKeyExtraContent>() {
        @Override
        public ObjectKeyExtraContent createFromParcel(Parcel in) {
            return new ObjectKeyExtraContent(in);
        }

        @Override
        public ObjectKeyExtraContent[] newArray(int size) {
            return new ObjectKeyExtraContent[size];
        }
    };
}
