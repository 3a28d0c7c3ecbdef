/*
 * Builds a title bar of four child views in code and measures and places them by hand. The
 * children are a left TextView holding the back image and text, a centred title, a horizontal
 * LinearLayout of right actions, and a divider that starts hidden. onMeasure sizes the two side
 * views first. It then caps the title at the width left after reserving the wider side on both
 * edges, so the title stays centred without covering either side. Immersive mode moves all content
 * down by the status bar height, and the bar adds that height to its own unless it is given an
 * exact height. Each action view is tagged with its Action, which is how it is found and removed
 * later.
 */
package com.talvetra.custom.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title bar: a back button (image and/or text) on the left, the title centred, actions on the
 * right and an optional divider at the bottom. Immersive mode adds the status bar height on top so
 * the bar can sit under a transparent status bar.
 */
public class TitleBarLayout extends ViewGroup {

    /**
     * Content height in dp used when the parent gives no exact height; the status bar inset is
     * added on top of it.
     */
    private static final int DEFAULT_HEIGHT_DP = 50;

    /**
     * An entry on the right of the bar: an image (getDrawable() != 0) or a text.
     */
    public interface Action {
        String getText();

        int getDrawable();

        /**
         * Called with the action's own view when it is tapped.
         */
        void performAction(View view);
    }

    /**
     * Base for image actions; subclasses supply performAction. addAction builds an ImageView only
     * when the id passed here is non-zero.
     */
    public static abstract class ImageAction implements Action {
        private final int drawable;

        public ImageAction(int drawable) {
            this.drawable = drawable;
        }

        @Override
        public int getDrawable() {
            return drawable;
        }

        @Override
        public String getText() {
            return null;
        }
    }

    /**
     * Base for text actions: getDrawable returns 0, so addAction builds a TextView for them.
     */
    public static abstract class TextAction implements Action {
        private final String text;

        public TextAction(String text) {
            this.text = text;
        }

        @Override
        public int getDrawable() {
            return 0;
        }

        @Override
        public String getText() {
            return text;
        }
    }

    private final TextView leftText;
    private final TextView titleText;
    private final LinearLayout rightLayout;
    private final View divider;
    private final int barHeight;
    private final int sidePadding;
    private final int actionPadding;
    /**
     * Top inset in px, used by both onMeasure and onLayout; it stays 0 unless setImmersive(true)
     * is called.
     */
    private int statusBarHeight;
    /**
     * Style for text actions added later; setActionTextColor and setActionTextSize also restyle
     * the ones already added.
     */
    private int actionTextColor = Color.BLACK;
    private float actionTextSizeSp = 15;
    /**
     * Divider thickness in px, not dp; the default is 1 px.
     */
    private int dividerHeight;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barHeight = dp(DEFAULT_HEIGHT_DP);
        sidePadding = dp(12);
        actionPadding = dp(8);
        dividerHeight = 1;

        leftText = new TextView(context);
        leftText.setGravity(Gravity.CENTER_VERTICAL);
        leftText.setSingleLine(true);
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftText.setTextColor(Color.BLACK);
        leftText.setPadding(sidePadding, 0, sidePadding, 0);
        leftText.setCompoundDrawablePadding(dp(4));
        // These four views are the only direct children, and onMeasure and onLayout handle each
        // one through its field, not by child index.
        addView(leftText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setTextColor(Color.BLACK);
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The right padding is sidePadding minus actionPadding because the last action carries
        // actionPadding on its own right. 12 dp − 8 dp + 8 dp puts it 12 dp from the edge, the
        // same as the left text.
        rightLayout.setPadding(0, 0, sidePadding - actionPadding, 0);
        addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // Stays hidden until setDividerColor or setDividerHeight with a positive value shows it.
        divider.setVisibility(GONE);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight));
    }

    /**
     * Height of the system status bar in px (0 when the system has none).
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // Looks up the framework's own dimension resource by name; an id of 0 means it was not
        // found.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public void setImmersive(boolean immersive) {
        // Only the inset changes here; requestLayout makes onMeasure and onLayout pick up the new
        // value.
        statusBarHeight = immersive ? getStatusBarHeight() : 0;
        requestLayout();
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public CharSequence getTitle() {
        return titleText.getText();
    }

    public void setTitleSize(float sp) {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    /**
     * The back image; 0 removes it.
     */
    public void setLeftImageResource(int resId) {
        // The image is the left compound drawable of leftText, so it shares the text's touch area
        // and its click listener.
        leftText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setLeftText(CharSequence text) {
        leftText.setText(text);
    }

    public void setLeftTextColor(int color) {
        leftText.setTextColor(color);
    }

    public void setLeftVisible(boolean visible) {
        leftText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftClickListener(OnClickListener listener) {
        leftText.setOnClickListener(listener);
    }

    /**
     * Colour of text actions, including ones already added.
     */
    public void setActionTextColor(int color) {
        actionTextColor = color;
        for (int i = 0; i < rightLayout.getChildCount(); i++) {
            View child = rightLayout.getChildAt(i);
            // Only TextView children are changed; image actions keep their look.
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    /**
     * Size in sp of text actions, including ones already added.
     */
    public void setActionTextSize(float sp) {
        actionTextSizeSp = sp;
        for (int i = 0; i < rightLayout.getChildCount(); i++) {
            View child = rightLayout.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            }
        }
    }

    /**
     * Shows the bottom divider in this colour.
     */
    public void setDividerColor(int color) {
        divider.setBackgroundColor(color);
        divider.setVisibility(VISIBLE);
    }

    public void setDividerHeight(int px) {
        dividerHeight = px;
        divider.getLayoutParams().height = px;
        // A height of 0 or less hides the divider; onMeasure measures it at exactly dividerHeight.
        divider.setVisibility(px > 0 ? VISIBLE : GONE);
        requestLayout();
    }

    /**
     * Adds the action at the right end and returns its view (an ImageView or a TextView).
     */
    public View addAction(final Action action) {
        View view;
        // A non-zero drawable wins even when getText also returns text.
        if (action.getDrawable() != 0) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(action.getDrawable());
            // CENTER draws the image at its own size, without scaling, in the middle of the
            // full-height cell.
            image.setScaleType(ImageView.ScaleType.CENTER);
            view = image;
        } else {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(action.getText());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, actionTextSizeSp);
            text.setTextColor(actionTextColor);
            view = text;
        }
        view.setPadding(actionPadding, 0, actionPadding, 0);
        // The Action object itself is the tag, which getViewByAction and removeAction use to find
        // this view again.
        view.setTag(action);
        view.setOnClickListener(v -> action.performAction(v));
        // Each new action is appended, so the first action added stays leftmost.
        rightLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * The view of an added action, or null.
     */
    public View getViewByAction(Action action) {
        // findViewWithTag compares tags with equals and returns the first match. If one Action was
        // added twice, only its first view is found, and each removeAction call removes one view.
        return rightLayout.findViewWithTag(action);
    }

    public void removeAction(Action action) {
        View view = getViewByAction(action);
        if (view != null) {
            rightLayout.removeView(view);
        }
    }

    public void removeAllActions() {
        rightLayout.removeAllViews();
    }

    public int getActionCount() {
        return rightLayout.getChildCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is taken from the spec size whatever its mode, so the bar fills the width it is
        // offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            height = barHeight + statusBarHeight;
        }
        // Children get the height left below the status bar inset, clamped so it is never
        // negative.
        int contentHeight = Math.max(0, height - statusBarHeight);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
        // Side views may use up to the full width here; the title then gets what remains.
        int wrapWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        measureChild(leftText, wrapWidth, childHeightSpec);
        measureChild(rightLayout, wrapWidth, childHeightSpec);
        // Reserving the wider side on both edges keeps the title centred. With a width of 1080,
        // left 200 and right 300, side is 300 and the title is at most 480 wide.
        int side = Math.max(visibleWidth(leftText), visibleWidth(rightLayout));
        int titleMax = Math.max(0, width - 2 * side);
        // AT_MOST lets a short title shrink to its text; a longer one is cut and ellipsized at the
        // end.
        titleText.measure(MeasureSpec.makeMeasureSpec(titleMax, MeasureSpec.AT_MOST), childHeightSpec);
        divider.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(dividerHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    private static int visibleWidth(View view) {
        // A GONE view counts as zero width, so hiding the back button frees its space for the
        // title.
        return view.getVisibility() == GONE ? 0 : view.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        // Content starts below the status bar inset; that strip is left empty for the window's
        // status bar to show through.
        int top = statusBarHeight;
        int bottom = b - t;
        leftText.layout(0, top, leftText.getMeasuredWidth(), top + leftText.getMeasuredHeight());
        rightLayout.layout(width - rightLayout.getMeasuredWidth(), top, width, top + rightLayout.getMeasuredHeight());
        // Centred on the whole bar, not on the gap between the side views; the cap from onMeasure
        // keeps it clear of both.
        int titleLeft = (width - titleText.getMeasuredWidth()) / 2;
        titleText.layout(titleLeft, top, titleLeft + titleText.getMeasuredWidth(), top + titleText.getMeasuredHeight());
        // The divider sits on the bar's bottom edge, drawn over the bottom of the content rows.
        divider.layout(0, bottom - divider.getMeasuredHeight(), width, bottom);
    }

    private int dp(float value) {
        // Converts dp to px with the display density; the cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
