/*
 * Contributes a business-card entry to the conversation panel. Tapping it opens a card-picking
 * screen through ARouter for a result, and that result is only logged, never acted on.
 */
package com.talvetra.base.chat.ext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talvetra.base.chat.annotation.ExtContextMenuItem;
import com.talvetra.base.chat.ext.core.ConversationExt;
import com.talvetra.lib_im.R;
import com.talvetra.net.http.utils.LogUtils;

public class CardExt extends ConversationExt {

    @Override
    public int iconResId() {
        return R.drawable.icon_card;
    }

    @Override
    public String title(Context context) {
        return getString(R.string.card);
    }

    @Override
    public int priority() {
        return 100;
    }

    @ExtContextMenuItem(title = "名片")
    public void card(View itemView, Activity activity) {
        // Passing the Activity and request code 101 makes ARouter start the screen for a result,
        // so the codes show up in the log below.
        ARouter.getInstance().build("/app/activity/selectCard ")
                .navigation(activity, 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i("zjz", "requestCode=" + requestCode + ",resultCode=" + resultCode);
    }

}
