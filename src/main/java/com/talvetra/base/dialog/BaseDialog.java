/*
 * Serves as a base dialog that drops the title bar, collects RxJava subscriptions in a
 * CompositeDisposable, and controls window width, gravity, dimming and back-key handling. show()
 * does nothing unless the context is an Activity that is not finishing. dismiss() disposes all
 * subscriptions, closes the window, then notifies the optional dismiss listener.
 */
package com.talvetra.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BaseDialog extends Dialog {
    public Context mContext;
    protected CompositeDisposable mCompositeDisposable;
    protected boolean pressBackToClose = true;
    private OnDialogDismissListener dismissListener;
    /**
     * show() installs this only when pressBackToClose is false, so there it consumes the first
     * back press without closing; it dismisses only if the flag is set back to true after show().
     * Returning true stops the default back handling.
     */
    private OnKeyListener keyListener = new OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            // Only the initial back event (repeat count 0) is handled, and it closes the dialog
            // only when back-to-close is on.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                if (pressBackToClose) {
                    BaseDialog.this.dismiss();
                }
                return true;
            }
            return false;
        }
    };

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        initDialog();
    }

    private void initDialog() {
        // Must run before any setContentView, which is why it sits in the constructor ahead of
        // subclass setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCompositeDisposable = new CompositeDisposable();
    }

    /**
     * 点击返回键能否销毁
     */
    public BaseDialog pressBackToClose(boolean pressBackToClose) {
        this.pressBackToClose = pressBackToClose;
        return this;
    }

    protected void setGravity(int gravity) {
        // Defaults the dimming behind the window to 0.6, where 0 is no dimming and 1 is fully
        // dark.
        setGravity(gravity, 0.6f);
    }

    protected void setGravity(int gravity, float matLayerAlpha) {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width always fills the screen; only gravity and dim amount vary between calls.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = gravity;
        lp.dimAmount = matLayerAlpha;
        dialogWindow.setAttributes(lp);
    }

    protected RxAppCompatActivity getActivity() {
        // Throws ClassCastException when the dialog was built with a context that is not an
        // RxAppCompatActivity.
        return (RxAppCompatActivity) mContext;
    }

    @Override
    public void show() {
        /*
         *     调用者的 Activity 已经结束时调用 show() 会出现 BadTokenException
		 */
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        // The key listener is attached only here, so changing pressBackToClose after show()
        // neither attaches nor removes it.
        if (!pressBackToClose) {
            setOnKeyListener(keyListener);
        }
        super.show();
    }

    public BaseDialog onDismissListener(OnDialogDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    @Override
    public void dismiss() {
        // Subscriptions are disposed first, so their callbacks stop before the window closes.
        dispose();
        super.dismiss();

        if (dismissListener != null)
            dismissListener.onDismiss();
    }

    public void add(Disposable disposable) {
        // After dispose() the container is null, so the first add() afterwards creates a new one
        // rather than adding to a disposed container, which would dispose the new item at once.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    public void dispose() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
        mCompositeDisposable = null;
    }

    public interface OnDialogDismissListener {
        void onDismiss();
    }



}
