/*
 * Contributes a cloud-drive entry to the conversation panel. Its check looks only at whether a
 * session is open and at the session's topic id. Tapping the entry opens the message-record search
 * screen through ARouter, passing a user record built on the spot, the current session, a
 * selection flag and a session type. The screen is started with plain navigation(), so no result
 * comes back here.
 */
package com.talvetra.base.chat.ext;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talvetra.base.R;
import com.talvetra.base.chat.annotation.ExtContextMenuItem;
import com.talvetra.base.chat.ext.core.ConversationExt;
import com.talvetra.base.chat.ext.core.ConversationExtManager;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.UserInfoResponse;

/**
 * 我的云盘
 */
public class CloudExt extends ConversationExt {

    @Override
    public int iconResId() {
        return R.drawable.icon_my_cloud;
    }

    @Override
    public String title(Context context) {
        return getString(R.string.my_cloud);
    }

    @Override
    public int priority() {
        return 100;
    }

    @Override
    public boolean filter() {
        SessionListResponse response = ConversationExtManager.getInstance().getSession();
        // Unlike the call entry, the session type is not checked; the result is true when no
        // session is open or the topic id equals either fixed value.
        return response == null ||
                "777777".equals(IMUtils.getIdFromTopic(response.topic)) ||
                "999999".equals(IMUtils.getIdFromTopic(response.topic));
    }

    @ExtContextMenuItem(title = "我的云盘")
    public void cloud(View itemView, Activity activity) {
        // The user handed to the search screen is built locally, and its id equals one of the
        // values the filter tests; sessionType 5 and select=true go along with it.
        UserInfoResponse userInfoResponse = new UserInfoResponse();
        userInfoResponse.userId = "999999";
        userInfoResponse.nickName = ("我的云盘");
        ARouter.getInstance().build("/app/activity/searchMessageRecord")
                .withParcelable("userInfo", userInfoResponse).withParcelable("parcelableData", ConversationExtManager.getInstance().getSession()).withBoolean("select", true)
                .withInt("sessionType", 5)
                .navigation();
    }

}
