/*
 * Shows a centered prompt dialog with an optional title, plain or spannable content, and one or
 * two action buttons. Callers fill a Builder, whose constructor sets defaults, and build() hands
 * it to the dialog constructor. The constructor copies every setting, then initDialog inflates the
 * layout, binds the views and applies the settings, and finally the gravity and cancel rules are
 * set. Button taps go through onViewClicked, which calls the click listener, records whether the
 * right button was pressed and dismisses when dismissing is enabled. The overridden dismiss calls
 * the dismiss listener only when the right button was not the last one tapped, so back presses and
 * outside taps also reach it.
 */
package com.talvetra.base.dialog;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvetra.base.R;
import com.talvetra.base.R2;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * 提示语弹窗：只包含 提示文案（标题 和 或内容） 以及 事件处理（左侧（可选）、右侧）
 */
public class PromptCenterDialog extends BaseDialog {

    /**
     * These views are null until ButterKnife.bind runs in initDialog, so no method may touch them
     * before that.
     */
    @BindView(R2.id.tvDialogTitle)
    TextView tvDialogTitle;
    @BindView(R2.id.tvDialogContent)
    TextView tvDialogContent;
    @BindView(R2.id.tvDialogLeft)
    TextView tvDialogLeft;
    @BindView(R2.id.tvDialogRight)
    TextView tvDialogRight;

    @BindView(R2.id.scrollView)
    NestedScrollView scrollView;

    private String content;
    private String title;
    private String leftText, rightText;
    private DialogClickListener clickListener;
    private int leftColor, rightColor;
    private boolean cancelOutside, onlyOneButton, contentScroll;
    private SpannableString spannableContent;
    private int contentHeight;//滚动时的内容高度，0 为默认高度
    private DialogDismissListener dismissListener2;

    /**
     * When false, a button tap only calls the listener and the dialog stays open until something
     * else dismisses it.
     */
    private boolean dismissEnabled;
    /**
     * contentTextColor holds a color resource id, not a color value, and contentTextSize is in sp
     * because TextView.setTextSize(float) uses sp.
     */
    private int contentGravity, contentTextSize, contentTextColor;

    /**
     * Written by onViewClicked before it dismisses and read by dismiss; once the right button is
     * tapped, every later dismiss skips the dismiss listener.
     */
    private boolean rightClicked;

    /**
     * Every field is copied before initDialog because initDialog reads them to fill the views.
     */
    public PromptCenterDialog(Context context, Builder builder) {
        super(context, R.style.dialog_with_alpha_anim);
        this.content = builder.content;
        this.title = builder.title;
        this.leftText = builder.leftText;
        this.rightText = builder.rightText;
        this.clickListener = builder.clickListener;
        this.leftColor = builder.leftColor;
        this.rightColor = builder.rightColor;
        this.cancelOutside = builder.cancelOutside;
        this.onlyOneButton = builder.onlyOneButton;
        this.contentScroll = builder.contentScroll;
        this.cancelOutside = builder.cancelOutside;
        this.spannableContent = builder.spannableContent;
        this.contentHeight = builder.contentHeight;
        this.dismissListener2 = builder.dismissListener;
        this.dismissEnabled = builder.dismissEnabled;
        this.contentGravity = builder.contentGravity;
        this.contentTextColor = builder.contentTextColor;
        this.contentTextSize = builder.contentTextSize;
        initDialog();

        setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(cancelOutside);
        // The same flag drives both outside taps and the back key, so a non-cancelable dialog
        // closes only through a button or a direct dismiss call.
        setCancelable(cancelOutside);

    }

    private void initDialog() {
        // The layout must be set first, because bind looks the views up in the window's decor view
        // and fails if they are missing.
        setContentView(R.layout.layout_prompt_center_dialog);
        ButterKnife.bind(this);

        // A null or empty title hides the title view entirely instead of leaving a blank line.
        tvDialogTitle.setVisibility(TextUtils.isEmpty(title)?View.GONE:View.VISIBLE);
        tvDialogTitle.setText(title);

        // Plain content wins over spannable content; if both are empty, the content view keeps
        // whatever text the layout gives it.
        if (!TextUtils.isEmpty(content)) {
            tvDialogContent.setText(content);
        } else if (spannableContent != null && !TextUtils.isEmpty(spannableContent.toString())) {
            tvDialogContent.setText(spannableContent);
            //解决高亮背景色
            tvDialogContent.setHighlightColor(getContext().getResources().getColor(R.color.transparent));
            //响应点击事件的话必须设置以下代码
            tvDialogContent.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // The stored resource id is resolved here, so a raw color value passed to the builder
        // would fail the lookup.
        tvDialogContent.setTextColor(ContextCompat.getColor(mContext, contentTextColor));
        tvDialogContent.setGravity(contentGravity);
        tvDialogContent.setTextSize(contentTextSize);

        tvDialogLeft.setText(leftText);
        tvDialogRight.setText(rightText);

        tvDialogLeft.setTextColor(ContextCompat.getColor(mContext, leftColor));
        tvDialogRight.setTextColor(ContextCompat.getColor(mContext, rightColor));
        // Only the left button can be hidden; the right button is always shown.
        tvDialogLeft.setVisibility(onlyOneButton ? View.GONE : View.VISIBLE);

        if (contentScroll) {
            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            LinearLayout.LayoutParams mlayoutParams = (LinearLayout.LayoutParams) layoutParams;
            // A contentHeight of 0 falls back to 270dp converted to pixels, for example 540px at
            // density 2, while any other value is used as pixels as given. The cast requires the
            // scroll view to sit inside a LinearLayout.
            mlayoutParams.height = contentHeight == 0 ? DensityUtil.dp2px(270) : contentHeight;
        }

    }

    /**
     * The listener runs first, then the flag is set, then dismiss runs, because dismiss reads
     * rightClicked to decide whether to notify.
     */
    @OnClick({R2.id.tvDialogLeft, R2.id.tvDialogRight})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.tvDialogLeft) {
            if (null != clickListener) {
                clickListener.leftClick();
            }
            rightClicked = false;
            if (dismissEnabled) dismiss();
        } else if (view.getId() == R.id.tvDialogRight) {
            if (null != clickListener) {
                clickListener.rightClick();
            }
            rightClicked = true;
            if (dismissEnabled) dismiss();
        }
    }

    /**
     * Back presses and outside taps also end up here, with rightClicked still false unless the
     * right button was tapped earlier.
     */
    @Override
    public void dismiss() {
        if (null != dismissListener2 && !rightClicked) dismissListener2.onDialogDismiss();
        super.dismiss();
    }


    public static class Builder {

        private Context context;
        private String title;
        private String content;

        private String leftText;//左键文案
        private String rightText;

        private boolean cancelOutside;

        /**
         * Color resource ids, resolved with ContextCompat when the dialog is built.
         */
        private int leftColor;
        private int rightColor;

        private boolean onlyOneButton;
        private boolean contentScroll;
        private boolean dismissEnabled;
        private DialogClickListener clickListener;

        private SpannableString spannableContent;

        /**
         * Height in pixels, applied only when contentScroll is true; 0 means the 270dp default.
         */
        private int contentHeight;

        private DialogDismissListener dismissListener;

        private int contentGravity;//内容gravity
        private int contentTextSize;//内容textSize
        private int contentTextColor;

        /**
         * Defaults give two buttons with preset labels, the same text color resource on both,
         * centered 14sp content, and a dialog that can be cancelled and closes on any tap.
         */
        public Builder(Context context) {
            this.context = context;
            this.leftText = "取消";
            this.rightText = "确定";
            this.cancelOutside = true;
            this.leftColor = R.color.color_text1;
            this.rightColor = R.color.color_text1;

            this.dismissEnabled = true;
            contentGravity = Gravity.CENTER_HORIZONTAL;
            contentTextColor = R.color.color_text1;
            contentTextSize = 14;
        }

        public Builder setDialogDismissListener(DialogDismissListener l) {
            this.dismissListener = l;
            return this;
        }

        /**
         * 超过指定高度内容滚动!
         */
        public Builder setDialogContentHeight(int contentHeight) {
            // Has no effect unless setContentScroll(true) is also called.
            this.contentHeight = contentHeight;
            return this;
        }

        public Builder setContentScroll(boolean scroll) {
            this.contentScroll = scroll;
            return this;
        }

        public Builder setOnlyOneButton(boolean onlyOneButton) {
            this.onlyOneButton = onlyOneButton;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public Builder setClickListener(DialogClickListener l) {
            this.clickListener = l;
            return this;
        }

        public Builder setDialogTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDialogContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setDialogLeftColor(int leftColor) {
            this.leftColor = leftColor;
            return this;
        }

        public Builder setDialogRightColor(int rightColor) {
            this.rightColor = rightColor;
            return this;
        }

        public Builder setDialogLeftStr(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setDialogRightStr(String rightText) {
            this.rightText = rightText;
            return this;
        }

        /**
         * Used only when no plain content is set; links in it become clickable through
         * LinkMovementMethod.
         */
        public Builder setDialogSpannableContent(SpannableString content) {
            this.spannableContent = content;
            return this;
        }

        public Builder setDialogDismissEnable(boolean enabled) {
            this.dismissEnabled = enabled;
            return this;
        }

        public Builder setDialogContentGravity(int contentGravity) {
            this.contentGravity = contentGravity;
            return this;
        }

        public Builder setDialogContentTextSize(int textSize) {
            this.contentTextSize = textSize;
            return this;
        }

        public Builder setDialogContentTextColor(int color) {
            this.contentTextColor = color;
            return this;
        }

        /**
         * Each call creates a new dialog from the current builder values; it is not shown here.
         */
        public PromptCenterDialog build() {
            return new PromptCenterDialog(context, this);
        }
    }

    public interface DialogClickListener {

        /**
         * Left clicks do nothing by default, so a lambda that handles only the right button is
         * enough.
         */
        default void leftClick() {}

        void rightClick();

    }


    public interface DialogDismissListener {

        void onDialogDismiss();

    }

}
