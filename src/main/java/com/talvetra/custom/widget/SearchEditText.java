/*
 * Debounces an EditText. A TextWatcher, added in every constructor, restarts one shared Runnable
 * on each edit. The listener then gets the full text once edits have stopped for delayTime ms, or
 * at once when delayTime is 0. Any pending Runnable is cancelled on detach, so no callback arrives
 * after the view leaves its window.
 */
package com.talvetra.custom.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Search field that reports its text once typing has paused for the delay time.
 */
public class SearchEditText extends AppCompatEditText {

    public interface OnTextChangedListener {
        void onTextChanged(String text);
    }

    private OnTextChangedListener onTextChangedListener;
    private long delayTime = 0;
    /**
     * A single Runnable instance, so removeCallbacks can find and cancel the post left by the
     * previous edit.
     */
    private final Runnable notifyTask = this::notifyTextChanged;

    public SearchEditText(Context context) {
        super(context);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener nothing is posted, so edits made before a listener is set are
                // never reported.
                if (onTextChangedListener == null) {
                    return;
                }
                // Cancelling first keeps only the latest edit pending. With a delay of 300, edits
                // at 0, 100 and 200 ms give one callback at 500 ms.
                removeCallbacks(notifyTask);
                if (delayTime > 0) {
                    postDelayed(notifyTask, delayTime);
                } else {
                    notifyTextChanged();
                }
            }
        });
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.onTextChangedListener = listener;
    }

    /**
     * Milliseconds the text must stay unchanged before it is reported; 0 reports every change.
     */
    public void setDelayTime(long delayTime) {
        // Negative values are clamped to 0, which selects immediate reporting in afterTextChanged.
        this.delayTime = Math.max(0, delayTime);
    }

    private void notifyTextChanged() {
        if (onTextChangedListener != null) {
            Editable text = getText();
            // getText can be null, so the listener is given an empty string in that case rather
            // than null.
            onTextChangedListener.onTextChanged(text == null ? "" : text.toString());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(notifyTask);
        super.onDetachedFromWindow();
    }
}
