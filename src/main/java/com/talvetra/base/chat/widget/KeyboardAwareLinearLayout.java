/*
 * A global-layout listener, active only while the view is attached, reads the IME and
 * navigation-bar insets and flips keyboardOpen on each change. On each flip it first runs the
 * one-shot runnables queued for that direction, then the registered listeners; subclasses hook the
 * flips by overriding onKeyboardOpen and onKeyboardClose. The measured height is written to
 * preferences while the keyboard is open, and getKeyboardHeight reads it back clamped to the view
 * size.
 */
package com.talvetra.base.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.blankj.utilcode.util.SPStaticUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * LinearLayout that watches the soft keyboard through the window insets after each layout pass,
 * tells its listeners when it opens or closes, and remembers its height ("keyboard_height", shared
 * with BaseActivity).
 */
public class KeyboardAwareLinearLayout extends LinearLayout {

    public interface OnKeyboardShownListener {
        void onKeyboardShown();
    }

    public interface OnKeyboardHiddenListener {
        void onKeyboardHidden();
    }

    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";

    private final List<OnKeyboardShownListener> shownListeners = new ArrayList<>();
    private final List<OnKeyboardHiddenListener> hiddenListeners = new ArrayList<>();
    /**
     * One-shot queues, emptied on the next open or close.
     */
    private final List<Runnable> runOnOpen = new ArrayList<>();
    private final List<Runnable> runOnClose = new ArrayList<>();
    private boolean keyboardOpen;

    /**
     * Kept in a field so the same instance can be removed on detach.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::updateKeyboardState;

    public KeyboardAwareLinearLayout(Context context) {
        super(context);
    }

    public KeyboardAwareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardAwareLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    private void updateKeyboardState() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(this);
        if (insets == null) {
            return;
        }
        boolean open = insets.isVisible(WindowInsetsCompat.Type.ime());
        Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
        Insets navigation = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        // Subtracting the navigation bar leaves the keyboard's own height: an IME bottom of 900 px
        // with a 126 px bar gives 774.
        int height = ime.bottom - navigation.bottom;
        // An IME counts as open only above 100dp, so smaller insets count as closed. The height is
        // saved on every layout while open, but the callbacks run only on the change from closed
        // to open.
        if (open && height > dp(100)) {
            SPStaticUtils.put(KEY_KEYBOARD_HEIGHT, height);
            if (!keyboardOpen) {
                onKeyboardOpen();
            }
        } else if (keyboardOpen) {
            onKeyboardClose();
        }
    }

    protected void onKeyboardOpen() {
        keyboardOpen = true;
        // The queue is copied and cleared before running, so a runnable that posts again does not
        // run twice in this pass. Because keyboardOpen is already true, a postOnKeyboardOpen from
        // inside runs at once.
        List<Runnable> runnables = new ArrayList<>(runOnOpen);
        runOnOpen.clear();
        for (Runnable runnable : runnables) {
            runnable.run();
        }
        // Iterating over a copy lets a listener remove itself during the callback.
        for (OnKeyboardShownListener listener : new ArrayList<>(shownListeners)) {
            listener.onKeyboardShown();
        }
    }

    protected void onKeyboardClose() {
        keyboardOpen = false;
        List<Runnable> runnables = new ArrayList<>(runOnClose);
        runOnClose.clear();
        for (Runnable runnable : runnables) {
            runnable.run();
        }
        for (OnKeyboardHiddenListener listener : new ArrayList<>(hiddenListeners)) {
            listener.onKeyboardHidden();
        }
    }

    public boolean isKeyboardOpen() {
        return keyboardOpen;
    }

    /**
     * The last measured keyboard height, else 260dp; kept between 150dp and the space this layout
     * leaves below 200dp of content.
     */
    public int getKeyboardHeight() {
        int height = SPStaticUtils.getInt(KEY_KEYBOARD_HEIGHT, dp(260));
        int max = getRootView() != null && getRootView().getHeight() > 0
                ? getRootView().getHeight() - dp(200) : Integer.MAX_VALUE;
        // For example, at density 2 with 800 px saved and a 1600 px root, the cap is 1600 - 400 =
        // 1200 and the result is 800. With a 600 px root the cap is 200, and the 300 px floor
        // wins.
        return Math.max(dp(150), Math.min(height, max));
    }

    public void addOnKeyboardShownListener(OnKeyboardShownListener listener) {
        shownListeners.add(listener);
    }

    public void addOnKeyboardHiddenListener(OnKeyboardHiddenListener listener) {
        hiddenListeners.add(listener);
    }

    public void removeOnKeyboardShownListener(OnKeyboardShownListener listener) {
        shownListeners.remove(listener);
    }

    public void removeOnKeyboardHiddenListener(OnKeyboardHiddenListener listener) {
        hiddenListeners.remove(listener);
    }

    /**
     * Runs now when the keyboard is closed, else once it has closed.
     */
    public void postOnKeyboardClose(Runnable runnable) {
        if (keyboardOpen) {
            // Queued runnables accumulate, and all of them run in order on the next close.
            runOnClose.add(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Runs now when the keyboard is open, else once it has opened.
     */
    public void postOnKeyboardOpen(Runnable runnable) {
        if (keyboardOpen) {
            runnable.run();
        } else {
            runOnOpen.add(runnable);
        }
    }

    protected int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
