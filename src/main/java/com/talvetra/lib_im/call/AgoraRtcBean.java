/*
 * Bundles an Agora app id, channel name and token with the chat session they go with, so one
 * object can be parceled between Android components.
 */
package com.talvetra.lib_im.call;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.net.http.response.SessionListResponse;

public class AgoraRtcBean implements Parcelable {

    public String appid;
    public String channelName;
    public String token;
    public SessionListResponse session;

    public AgoraRtcBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appid);
        dest.writeString(this.channelName);
        dest.writeString(this.token);
        // The session is written last as a nested parcelable and read back last with its class's
        // loader; keep both sides in this order.
        dest.writeParcelable(this.session, flags);
    }

    protected AgoraRtcBean(Parcel in) {
        this.appid = in.readString();
        this.channelName = in.readString();
        this.token = in.readString();
        this.session = in.readParcelable(SessionListResponse.class.getClassLoader());
    }

    /**
     * Static name Android needs to rebuild the bean.
     */
    public static final Creator<AgoraRtcBean> CREATOR = new Creator<AgoraRtcBean>() {
        @Override
        public AgoraRtcBean createFromParcel(Parcel source) {
            return new AgoraRtcBean(source);
        }

        @Override
        public AgoraRtcBean[] newArray(int size) {
            return new AgoraRtcBean[size];
        }
    };
}
