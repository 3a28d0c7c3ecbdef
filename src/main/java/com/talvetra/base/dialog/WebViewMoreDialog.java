/*
 * Shows a bottom sheet of web page actions: share, copy, open in browser, refresh and cancel. Each
 * tap dismisses the sheet, and every action other than cancel then passes its TYPE constant to the
 * optional listener.
 */
package com.talvetra.base.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvetra.base.R;
import com.talvetra.base.R2;

public class WebViewMoreDialog extends BaseDialog {

    private WebMoreDialogListener listener;

    /**
     * The listener is optional; when it is null, taps still dismiss the sheet but report nothing.
     */
    public void setWebDialogListener(WebMoreDialogListener listener) {
        this.listener = listener;
    }

    /**
     * These are the values passed to dialogClick, one for each action button.
     */
    public static final int TYPE_SHARE = 0;
    public static final int TYPE_COPY = 1;
    public static final int TYPE_BROWSER = 2;
    public static final int TYPE_REFRESH = 3;

    public WebViewMoreDialog(Context context) {
        super(context, R.style.dialog_bottom_in_and_out);
        setContentView(R.layout.layout_webview_more_dialog);
        ButterKnife.bind(this);
        setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

    }

    /**
     * The sheet is dismissed before the listener runs, so the listener may open other UI without
     * this sheet still on screen.
     */
    @OnClick({R2.id.tv_cancel, R2.id.tv_share, R2.id.tv_browser, R2.id.tv_copy, R2.id.tv_refresh})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.tv_cancel) {
            dismiss();
        } else if (view.getId() == R.id.tv_share) {
            dismiss();
            if (listener != null)
                listener.dialogClick(TYPE_SHARE);
        } else if (view.getId() == R.id.tv_browser) {
            dismiss();
            if (listener != null)
                listener.dialogClick(TYPE_BROWSER);
        } else if (view.getId() == R.id.tv_copy) {
            dismiss();
            if (listener != null)
                listener.dialogClick(TYPE_COPY);
        } else if (view.getId() == R.id.tv_refresh) {
            dismiss();
            if (listener != null)
                listener.dialogClick(TYPE_REFRESH);
        }

    }

    public interface WebMoreDialogListener {
        void dialogClick(int type);
    }

}
