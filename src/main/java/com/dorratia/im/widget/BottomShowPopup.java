package com.dorratia.im.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

/**
 * A popup shown at the bottom of the screen, set up through {@link Builder}. Only one is shown at
 * a time: the popup and its content view are held statically, so callers reach
 * {@link #mContentView} after build() and close it with {@link #dismiss()} from anywhere.
 */
public class BottomShowPopup {

    /**
     * The content view of the popup built last; null until the first build and after destroy().
     */
    public static View mContentView;

    private static PopupWindow sPopupWindow;
    private static WeakReference<Activity> sDimmedActivity;

    private final PopupWindow popupWindow;
    private final Builder builder;
    private final Context context;

    private BottomShowPopup(Context context, Builder builder, PopupWindow popupWindow) {
        this.context = context;
        this.builder = builder;
        this.popupWindow = popupWindow;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Called once from build() with the new popup, its inflated content view and the layout id,
     * before the popup is shown; callers bind their click listeners here.
     */
    public interface ViewClickListener {
        void getChildView(PopupWindow popupWindow, View view, int layoutResId);
    }

    /**
     * Shows the popup at the bottom of the window that holds the anchor, dimming that window when
     * the builder asked for it.
     */
    public void showAsBottom(View anchor) {
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        if (builder.backgroundDarkEnable) {
            Activity activity = findActivity(context);
            if (activity != null) {
                setWindowAlpha(activity, builder.backgroundAlpha);
                sDimmedActivity = new WeakReference<>(activity);
            }
        }
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Closes the popup shown last, if any; safe to call at any time.
     */
    public static void dismiss() {
        if (sPopupWindow != null && sPopupWindow.isShowing()) {
            try {
                sPopupWindow.dismiss();
            } catch (IllegalArgumentException e) {
                // The window of the owning activity is already gone.
                restoreWindowAlpha();
            }
        }
    }

    /**
     * Closes the popup and drops the static references, so no activity is kept after its
     * onDestroy.
     */
    public static void destroy() {
        dismiss();
        sPopupWindow = null;
        mContentView = null;
        sDimmedActivity = null;
    }

    private static void restoreWindowAlpha() {
        Activity activity = sDimmedActivity == null ? null : sDimmedActivity.get();
        if (activity != null) {
            setWindowAlpha(activity, 1f);
        }
        sDimmedActivity = null;
    }

    private static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static class Builder {
        private int layoutResId;
        private int animationStyle = -1;
        private boolean outsideTouchable;
        private boolean focusable;
        private Drawable backgroundDrawable;
        private int width = ViewGroup.LayoutParams.MATCH_PARENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private ViewClickListener viewClickListener;
        private boolean backgroundDarkEnable;
        private float backgroundAlpha = 1f;

        public Builder setView(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        /**
         * The last value set wins.
         */
        public Builder setBackgroundDrawable(Drawable backgroundDrawable) {
            this.backgroundDrawable = backgroundDrawable;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setViewOnClickListener(ViewClickListener listener) {
            this.viewClickListener = listener;
            return this;
        }

        public Builder setBackgroundDarkEnable(boolean enable) {
            this.backgroundDarkEnable = enable;
            return this;
        }

        /**
         * Alpha of the owning window while the popup shows, from 0 to 1.
         */
        public Builder setBackgroundAlpha(float alpha) {
            this.backgroundAlpha = Math.max(0f, Math.min(1f, alpha));
            return this;
        }

        /**
         * Closes any popup still showing, then inflates the layout and makes the new popup the
         * one the static members refer to.
         */
        public BottomShowPopup build(Context context) {
            dismiss();
            View contentView = LayoutInflater.from(context).inflate(layoutResId, null);
            PopupWindow window = new PopupWindow(contentView, width, height, focusable);
            if (animationStyle != -1) {
                window.setAnimationStyle(animationStyle);
            }
            window.setOutsideTouchable(outsideTouchable);
            window.setBackgroundDrawable(backgroundDrawable);
            window.setOnDismissListener(BottomShowPopup::restoreWindowAlpha);
            sPopupWindow = window;
            mContentView = contentView;
            if (viewClickListener != null) {
                viewClickListener.getChildView(window, contentView, layoutResId);
            }
            return new BottomShowPopup(context, this, window);
        }
    }
}
