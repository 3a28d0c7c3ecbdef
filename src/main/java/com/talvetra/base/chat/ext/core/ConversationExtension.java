/*
 * bind takes the current session's extensions from ConversationExtManager and hands each one this
 * activity and this object. It then gives the pager an adapter whose taps come back to
 * onExtViewClick as an index into that same list. onDestroy releases the extensions.
 */
package com.talvetra.base.chat.ext.core;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.talvetra.base.chat.ChatInputPanel;
import com.talvetra.base.chat.annotation.ExtContextMenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat "+" panel: pages of the extensions that apply to the current session, and the tap that
 * runs an extension's ExtContextMenuItem method.
 */
public class ConversationExtension {

    private final Activity activity;
    private final ChatInputPanel inputPanel;
    private final ViewPager pager;
    /**
     * Replaced on bind and on onDestroy; tap indexes refer to the list set by the last bind.
     */
    private List<ConversationExt> exts = new ArrayList<>();

    public ConversationExtension(Activity activity, ChatInputPanel inputPanel, ViewPager pager) {
        this.activity = activity;
        this.inputPanel = inputPanel;
        this.pager = pager;
    }

    /**
     * Fills the pager with the extensions for the session set on ConversationExtManager, which
     * must be set first.
     */
    public void bind() {
        exts = ConversationExtManager.getInstance().getConversationExts();
        for (ConversationExt ext : exts) {
            ext.onBind(activity, this);
        }
        pager.setAdapter(new ConversationExtPagerAdapter(exts, this::onExtViewClick));
    }

    /**
     * Back to the first page.
     */
    public void reset() {
        // Skipped when there is no adapter or no page, since there is then no page 0.
        if (pager.getAdapter() != null && pager.getAdapter().getCount() > 0) {
            pager.setCurrentItem(0, false);
        }
    }

    public void onDestroy() {
        for (ConversationExt ext : exts) {
            ext.onDestroy();
        }
        // A fresh empty list makes later taps fail the range check and do nothing.
        exts = new ArrayList<>();
    }

    public ChatInputPanel getInputPanel() {
        return inputPanel;
    }

    private void onExtViewClick(int index, View view) {
        if (index < 0 || index >= exts.size()) {
            return;
        }
        ConversationExt ext = exts.get(index);
        // getMethods lists only public methods, inherited ones included, in no fixed order. The
        // first annotated method found runs and the loop stops; an extension with none does
        // nothing.
        for (Method method : ext.getClass().getMethods()) {
            if (method.getAnnotation(ExtContextMenuItem.class) == null) {
                continue;
            }
            try {
                method.invoke(ext, view, activity);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // Failures, including exceptions thrown by the action itself, surface as unchecked
                // exceptions.
                throw new RuntimeException("ext action failed: " + method, e);
            }
            return;
        }
    }
}
