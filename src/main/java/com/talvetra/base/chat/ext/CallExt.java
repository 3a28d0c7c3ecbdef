/*
 * Contributes a call entry to the conversation panel with an icon, a localized title and priority
 * 100. Tapping it posts the extension itself on the default EventBus for a subscriber to start the
 * call.
 */
package com.talvetra.base.chat.ext;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talvetra.base.R;
import com.talvetra.base.chat.annotation.ExtContextMenuItem;
import com.talvetra.base.chat.ext.core.ConversationExt;
import com.talvetra.base.chat.ext.core.ConversationExtManager;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.response.SessionListResponse;

import org.greenrobot.eventbus.EventBus;

/**
 * 通话
 */
public class CallExt extends ConversationExt {

    @Override
    public int iconResId() {
        return R.drawable.icon_call;
    }

    @Override
    public String title(Context context) {
        return getString(R.string.call);
    }

    @Override
    public int priority() {
        return 100;
    }

    @Override
    public boolean filter() {
        // The session comes from the manager singleton, so the result depends on which
        // conversation is open.
        SessionListResponse response = ConversationExtManager.getInstance().getSession();
        // True when no session is open, the session type is not 2, or the topic id equals either
        // fixed value.
        return response == null ||
                response.sessionType != 2 ||
                "777777".equals(IMUtils.getIdFromTopic(response.topic)) ||
                "999999".equals(IMUtils.getIdFromTopic(response.topic));
    }

    @ExtContextMenuItem(title = "通话")
    public void call(View itemView, Activity activity) {
        EventBus.getDefault().post(this);
    }

}
