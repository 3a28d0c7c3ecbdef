/*
 * Builds a centered two-button dialog, with cancel and delete, from a layout resource or a view
 * the caller supplies. Each button dismisses the dialog and then reports to an IOnActionListener.
 * The builder constructor layers DeleteDialogBuilder settings over the default layout, while the
 * other two constructors only bind views. Any layout passed in must hold btn_cancel and
 * btn_delete, because initViews sets click handlers on both without a null check.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorratia.im.R;

public class DeleteDialog extends Dialog implements View.OnClickListener {

    private TextView tvTitle;
    /**
     * These are public so callers can reach the content text and the checkbox directly; mCheckBox
     * is null when the layout has no view with the checkbox id.
     */
    public TextView mTvContent;
    private Button btnCancel, btnDelete;
    private View splitLine;
    public CheckBox mCheckBox;
    private IOnActionListener actionListener;

    public void setActionListener(IOnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Each text is applied only when it is non-empty and each background only when it is non-zero,
     * so unset builder fields keep the layout's defaults.
     */
    public DeleteDialog(Context context, DeleteDialogBuilder builder) {
        this(context, R.layout.dialog_delete_layout, R.style.DeleteDialogTheme);
        if (!TextUtils.isEmpty(builder.titleText)) {
            tvTitle.setText(builder.titleText);
        }
        if (!TextUtils.isEmpty(builder.contentText)) {
            mTvContent.setText(builder.contentText);
        }
        if (!TextUtils.isEmpty(builder.cancelText)) {
            btnCancel.setText(builder.cancelText);
        }
        if (!TextUtils.isEmpty(builder.deleteText)) {
            btnDelete.setText(builder.deleteText);
        }
        if (builder.cancelBackground != 0) {
            btnCancel.setBackgroundResource(builder.cancelBackground);
        }
        if (builder.deleteBackground != 0) {
            btnDelete.setBackgroundResource(builder.deleteBackground);
        }
        tvTitle.setVisibility(builder.titleVisible ? View.VISIBLE : View.GONE);
        // A hidden title becomes GONE, but the split line only becomes INVISIBLE, so the line's
        // space stays in the layout.
        splitLine.setVisibility(!builder.titleVisible ? View.INVISIBLE : View.VISIBLE);
    }

    public DeleteDialog(Context context, int layoutId, int themeResId) {
        super(context, themeResId);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(layoutId, null);
        initViews(view);
    }

    public DeleteDialog(Context context, View customLayoutView, int themeResId) {
        super(context, themeResId);
        initViews(customLayoutView);
    }


    private void initViews(View view) {
        setContentView(view);
        tvTitle = view.findViewById(R.id.tv_title);
        mTvContent = view.findViewById(R.id.tv_content);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnDelete = view.findViewById(R.id.btn_delete);
        splitLine = view.findViewById(R.id.split_line);
        mCheckBox = view.findViewById(R.id.checkbox);
        Window mWindow = getWindow();
        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.gravity = Gravity.CENTER;
        mWindow.setAttributes(params);

        btnDelete.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Unlike AssureDialog, this dialog can be closed by a back press, and that path calls
        // neither listener method.
        setCancelable(true);
    }

    /**
     * The null check covers a custom view that lacks tv_title; passing null clears the title text.
     */
    public void setTitle(String title) {
        if (tvTitle != null) tvTitle.setText(title);
    }

    public void setContent(String content) {
        if (mTvContent != null) mTvContent.setText(content);
    }

    public void setBtnDelete(String btnDeleteText) {
        if (btnDelete != null) btnDelete.setText(btnDeleteText);
    }

    public void setBtnCancel(String btnCancelText) {
        if (btnCancel != null) btnCancel.setText(btnCancelText);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            // Dismissal comes before the callback, so the dialog is already closed when onCancel
            // or onDelete runs.
            dismiss();
            if (actionListener != null) {
                actionListener.onCancel();
            }
        } else if (id == R.id.btn_delete) {
            dismiss();
            if (actionListener != null) {
                actionListener.onDelete();
            }
        }
    }

    public interface IOnActionListener {
        void onCancel();

        void onDelete();
    }

}
