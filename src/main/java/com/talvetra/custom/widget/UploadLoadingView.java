/*
 * Builds a loading indicator: a vertical column, centred in this layout, holding an indeterminate
 * spinner above a percentage label. Sizes, colours and the label's top margin are read once from
 * XML attributes in the constructor and kept in fields. initView then uses those fields to build
 * and style the child views. After that, setProgress only rewrites the label text.
 */
package com.talvetra.custom.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bbsdk.custom.R;

public class UploadLoadingView extends RelativeLayout {


    private TextView percentText;
    //控制控件大小
    private int progressWidth;
    private int progressHeight;
    private int progressColor;

    /**
     * Holds pixels as returned by getDimension; it is turned into sp before it is applied to the
     * label.
     */
    private float textSize;
    private int textColor;
    private float textMarginTop;
    private Context context;


    public UploadLoadingView(Context context) {
        this(context, null);
    }

    public UploadLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Size attributes default to 0 and colours to white, so an unset width or height gives a
        // 0-pixel spinner.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UploadLoadingView);
        progressWidth = (int) typedArray.getDimension(R.styleable.UploadLoadingView_progressbar_width, 0);
        progressHeight = (int) typedArray.getDimension(R.styleable.UploadLoadingView_progressbar_height, 0);
        progressColor = typedArray.getColor(R.styleable.UploadLoadingView_progressbar_color, Color.WHITE);
        textSize = typedArray.getDimension(R.styleable.UploadLoadingView_textSize, 0);
        textColor = typedArray.getColor(R.styleable.UploadLoadingView_textColor, Color.WHITE);
        textMarginTop = typedArray.getDimension(R.styleable.UploadLoadingView_text_margin_top, 0);
        // Every value has been copied into a field, so the TypedArray can be released before the
        // views are built.
        typedArray.recycle();
        // Must run after the attribute reads, because initView sizes and colours the children from
        // those fields.
        initView();
    }


    //init view
    private void initView() {

        LinearLayout ll = new LinearLayout(context);
        ll.setGravity(CENTER_HORIZONTAL);
        ll.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        ll.setLayoutParams(layoutParams);
        addView(ll);
        ProgressBar mProgressBar = new ProgressBar(context);
        mProgressBar.setId(R.id.uploadloading_progressbar);
        // SRC_IN paints the spinner in the given colour but keeps the drawable's own alpha shape.
        mProgressBar.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);

        LinearLayout.LayoutParams progressBarParmas =
                new LinearLayout.LayoutParams(progressWidth,
                        progressHeight);
        progressBarParmas.gravity = Gravity.CENTER_HORIZONTAL;
        mProgressBar.setLayoutParams(progressBarParmas);
        ll.addView(mProgressBar);

        //add TextView
        percentText = new TextView(context);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The pixel margin is truncated to whole pixels, so 12.7px becomes 12.
        textParams.topMargin = (int) textMarginTop;
        percentText.setLayoutParams(textParams);

        // setTextSize(float) treats its argument as sp, so the pixel size is converted first; for
        // example, 42px at scaledDensity 3 gives 14.
        percentText.setTextSize(px2sp(textSize));
        percentText.setTextColor(textColor);
        ll.addView(percentText);
        // The label shows "0%" before any progress is reported.
        setProgress(0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    //px to sp
    public static int px2sp(float pxValue) {
        // Uses the system display metrics rather than this view's context.
        final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds positive values to the nearest whole number: 43/3
        // = 14.33 becomes 14.
        return (int) (pxValue / fontScale + 0.5f);
    }

    //set progress
    public void setProgress(int progress) {
        // The value is not clamped, so 150 shows as "150%".
        percentText.setText(progress + "%");
    }

}
