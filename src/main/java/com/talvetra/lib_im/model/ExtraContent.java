package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Base of the extra payloads a message can carry besides its content (object key, read state,
 * cloud clear). It has no fields of its own; each subclass writes its fields after this block and
 * brings its own CREATOR. toJson is what goes into the protobuf "extra" field.
 */
public abstract class ExtraContent implements Parcelable {

    public ExtraContent() {
    }

    protected ExtraContent(Parcel in) {
    }

    /**
     * Gson serializes the runtime class, so a subclass's own fields are included.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
