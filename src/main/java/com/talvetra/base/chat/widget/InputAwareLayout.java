package com.talvetra.base.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Chat root that swaps between the soft keyboard and an attached input panel (emotions, "+")
 * of the keyboard's height, so the layout does not jump.
 */
public class InputAwareLayout extends KeyboardAwareLinearLayout implements KeyboardAwareLinearLayout.OnKeyboardShownListener {

    /**
     * A panel shown in place of the keyboard.
     */
    public interface InputView {
        void show(int height, boolean immediate);

        void hide(boolean immediate);

        boolean isShowing();
    }

    private InputView current;

    public InputAwareLayout(Context context) {
        this(context, null);
    }

    public InputAwareLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputAwareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnKeyboardShownListener(this);
    }

    @Override
    public void onKeyboardShown() {
        hideAttachedInput(true);
    }

    /**
     * Shows input in place of the keyboard (closing the keyboard first when it is open) or in place
     * of the panel showing.
     */
    public void show(final EditText imeTarget, final InputView input) {
        if (isKeyboardOpen()) {
            hideSoftkey(imeTarget, () -> {
                hideAttachedInput(true);
                input.show(getKeyboardHeight(), true);
                current = input;
            });
        } else {
            if (current != null && current != input) {
                current.hide(true);
            }
            input.show(getKeyboardHeight(), current != null);
            current = input;
        }
    }

    public InputView getCurrentInput() {
        return current;
    }

    public boolean isInputOpen() {
        return isKeyboardOpen() || (current != null && current.isShowing());
    }

    /**
     * Closes the keyboard if open, else the attached panel.
     */
    public void hideCurrentInput(EditText imeTarget) {
        if (isKeyboardOpen()) {
            hideSoftkey(imeTarget, null);
        } else {
            hideAttachedInput(false);
        }
    }

    public void hideAttachedInput(boolean instant) {
        if (current != null) {
            current.hide(instant);
        }
        current = null;
    }

    /**
     * Focuses the field and opens the keyboard; the attached panel closes once it is up.
     */
    public void showSoftkey(final EditText inputTarget) {
        postOnKeyboardOpen(() -> hideAttachedInput(true));
        inputTarget.post(() -> {
            inputTarget.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(inputTarget, 0);
            }
        });
    }

    /**
     * Closes the keyboard; runAfterClose runs once it is closed (at once if it was not open).
     */
    public void hideSoftkey(final EditText inputTarget, Runnable runAfterClose) {
        if (runAfterClose != null) {
            postOnKeyboardClose(runAfterClose);
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputTarget.getWindowToken(), 0);
        }
    }
}
