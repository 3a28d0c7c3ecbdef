/*
 * Shows text in a bold font loaded from the app's assets and, when the useUnit attribute is set,
 * follows it with a one-character unit suffix drawn at a reduced relative size. The constructor
 * reads attributes before appending so that useUnit and unitSizeRatio are known when the suffix is
 * built. Later text changes must go through setCustomText, because plain setText replaces
 * everything, suffix included.
 */
package com.talvetra.custom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bbsdk.custom.R;

public class DINBoldTypeFaceTextView extends AppCompatTextView {

    private boolean useUnit;

    /**
     * Fraction of the normal text size used for the suffix; 0.3 means a 40 px text gets a 12 px
     * unit character.
     */
    private float unitSizeRatio = .3f;

    private Context context;


    public DINBoldTypeFaceTextView(Context context) {
        this(context, null);
    }

    public DINBoldTypeFaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DINBoldTypeFaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttributes(attrs);
        initTypeface(context);

        appendUnitSuffix();
    }


    /**
     * Appends after whatever text is current, so it belongs right after each setText; calling it
     * again without a fresh setText adds a second suffix.
     */
    private void appendUnitSuffix() {
        if (useUnit) {
            append(getSuffixText());
        }
    }

    public void setCustomText(CharSequence text) {
        setText(text);

        appendUnitSuffix();
    }

    private CharSequence getSuffixText() {
        Spannable span = new SpannableString("元");
        // The span covers index 0 to 1, the whole single character; the exclusive flags stop it
        // spreading onto text inserted at either end.
        span.setSpan(new RelativeSizeSpan(unitSizeRatio), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private void initTypeface(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DIN Alternate Bold.ttf");
        setTypeface(typeface);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DINBoldTypeFaceTextView);
        useUnit = ta.getBoolean(R.styleable.DINBoldTypeFaceTextView_useUnit, false);
        unitSizeRatio = ta.getFloat(R.styleable.DINBoldTypeFaceTextView_unitSizeRatio, .3f);
        ta.recycle();
    }

}
