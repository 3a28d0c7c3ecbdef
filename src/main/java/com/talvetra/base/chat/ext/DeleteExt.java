/*
 * Contributes a two-sided delete entry to the conversation panel. Tapping it posts the extension
 * itself on the default EventBus, so any subscriber registered for this event type can act on it.
 */
package com.talvetra.base.chat.ext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talvetra.base.R;
import com.talvetra.base.chat.annotation.ExtContextMenuItem;
import com.talvetra.base.chat.ext.core.ConversationExt;
import com.talvetra.base.chat.ext.core.ConversationExtManager;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.response.SessionListResponse;

import org.greenrobot.eventbus.EventBus;

/**
 * 双向删除
 */
public class DeleteExt extends ConversationExt {

    @Override
    public int iconResId() {
        return R.drawable.icon_delete_both_side;
    }

    @Override
    public String title(Context context) {
        return "双向删除";
    }

    @Override
    public int priority() {
        return 100;
    }

    @Override
    public boolean filter() {
        SessionListResponse session = ConversationExtManager.getInstance().getSession();
        // The null test must come first, because short-circuiting keeps session from being
        // dereferenced when none is open. Unlike the other entries, the id here is read from
        // sessionKey rather than topic.
        return session == null ||
                IMUtils.getIdFromTopic(session.sessionKey).equals("777777") ||
                session.sessionType != 2;
    }

    @ExtContextMenuItem(title = "双向删除")
    public void deleteBothSide(View itemView, Activity activity) {
        EventBus.getDefault().post(this);
    }
    /**
     * This entry starts no activity for a result, so there is nothing to handle here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
