package com.talvetra.base.chat.ext.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.Utils;

/**
 * One entry of the chat "+" panel. Subclasses give the icon, title and priority, and put the
 * action in a method annotated with ExtContextMenuItem taking (View, Activity).
 */
public abstract class ConversationExt {

    /**
     * The chat screen the panel is bound to; null until ConversationExtension.bind.
     */
    protected Activity activity;
    protected ConversationExtension extension;

    final void onBind(Activity activity, ConversationExtension extension) {
        this.activity = activity;
        this.extension = extension;
    }

    /**
     * Drawable id of the panel icon.
     */
    public abstract int iconResId();

    public abstract String title(Context context);

    public abstract int priority();

    /**
     * True hides this entry for the current session (ConversationExtManager.getSession()).
     */
    public boolean filter() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Starts a screen for a result on the chat activity; the result arrives there with this
     * request code.
     */
    protected void startActivityForResult(Intent intent, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    protected String getString(int resId) {
        Context context = activity != null ? activity : Utils.getApp();
        return context.getString(resId);
    }

    protected void onDestroy() {
        activity = null;
        extension = null;
    }
}
