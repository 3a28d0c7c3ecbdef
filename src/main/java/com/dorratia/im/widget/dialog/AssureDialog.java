/*
 * Shows a centered confirmation dialog with a message and a single confirm button. The caller sets
 * the text and an AssureListener; a press of the button notifies the listener and then closes the
 * dialog. Back press cannot close it, so the button is the only way out shown here.
 */
package com.dorratia.im.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorratia.im.R;

public class AssureDialog extends Dialog {

    private Button btnAssure;
    private TextView contentText;
    private AssureListener assureListener;

    /**
     * Defaults to DeleteDialogTheme, the same style that DeleteDialog and EditNicknameDialog use.
     */
    public AssureDialog(Context context) {
        this(context, R.style.DeleteDialogTheme);
    }

    public AssureDialog(Context context, int themeResId) {
        super(context, themeResId);
        AssureDialog dialog = this;
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_assure_layout, null);
        setContentView(view);
        contentText = view.findViewById(R.id.tv_content);
        btnAssure = view.findViewById(R.id.btn_assure);
        Window mWindow = getWindow();
        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.gravity = Gravity.CENTER;
        mWindow.setAttributes(params);
        view.findViewById(R.id.btn_assure).setOnClickListener(v -> {
            dialog.handleAssureClick(v);
        });
        setCancelable(false);
    }

    private void handleAssureClick(View view) {
        confirmAssure();
    }

    /**
     * The listener runs while the dialog is still showing, and dismissal follows it.
     */
    private void confirmAssure() {
        if (assureListener != null) assureListener.assureClick();
        dismiss();
    }

    /**
     * Null or empty text is ignored, so tv_content keeps whatever the layout already shows.
     */
    public void setContentText(String content) {
        if (contentText != null && !TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
    }

    /**
     * Follows the same rule as setContentText: an empty label keeps the layout's button text.
     */
    public void setBtnAssure(String text) {
        if (btnAssure != null && !TextUtils.isEmpty(text)) btnAssure.setText(text);
    }

    public void setAssureListener(AssureListener assureListener) {
        this.assureListener = assureListener;
    }

    public interface AssureListener {
        void assureClick();
    }
}
