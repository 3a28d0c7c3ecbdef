/*
 * Shows a centered dialog with a title and one text field for a nickname or other short input.
 * Confirm passes the trimmed text to an IClickListener, and cancel only closes the dialog. Empty
 * input is rejected with a toast unless allowEmpty is set. The field gets a space filter and a
 * max-length filter built with 40. showWithInput opens the dialog with focus and the soft
 * keyboard, and every dismissal hides the keyboard first.
 */
package com.dorratia.im.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.KeyboardUtils;
import com.talvetra.base.utils.EditTextUtil;
import com.dorratia.im.R;
import com.hjq.toast.ToastUtils;

public class EditNicknameDialog extends Dialog {

    EditText etNickname;
    TextView tvTitle;
    /**
     * One handler serves both buttons. On confirm, the empty check runs on trimmed text and keeps
     * the dialog open; for example, input of only spaces with allowEmpty false shows a toast and
     * returns.
     */
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_assure) {
            if (!allowEmpty && TextUtils.isEmpty(etNickname.getText().toString().trim())) {
                ToastUtils.show("输入内容不能为空");
                return;
            }
            dismiss();
            if (clickListener != null) {
                // The dialog closes before the listener gets the trimmed value, so " ab " arrives
                // as "ab".
                clickListener.onAssureClick(etNickname.getText().toString().trim());
            }
        }
    }

    private IClickListener clickListener;
    boolean allowEmpty;

    public void setClickListener(IClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public EditNicknameDialog(Context context) {
        // Uses the input_your_nickname string as the title and rejects empty input.
        this(context, R.style.DeleteDialogTheme, context.getString(R.string.input_your_nickname));
        allowEmpty = false;
    }

    public EditNicknameDialog(Context context, String tips, boolean allowEmpty) {
        this(context, R.style.DeleteDialogTheme, tips);
        this.allowEmpty = allowEmpty;
    }

    public EditNicknameDialog(Context context, int themeResId, String tips) {
        super(context, themeResId);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_edit_nickname, null);
        ButterKnife.bind(view);
        setContentView(view);
        Window mWindow = getWindow();
        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.gravity = Gravity.CENTER;
        mWindow.setAttributes(params);
        etNickname = view.findViewById(R.id.et_nickname);
        tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(tips);
        InputFilter[] filters = new InputFilter[2];
        filters[0] = EditTextUtil.obtainSpaceFilter("昵称不可以输入空格");
        filters[1] = EditTextUtil.obtainMaxLenLimitFilter(40, "昵称长度超过40个字符");
        etNickname.setFilters(filters);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this::onViewClicked);
        view.findViewById(R.id.btn_assure).setOnClickListener(this::onViewClicked);
        setCancelable(true);
    }

    public void setNickname(String name) {
        etNickname.setText(name);
    }

    /**
     * show comes first so the window exists before the focus and keyboard requests. setSelection
     * puts the cursor after the last character, for example at index 3 for "abc".
     */
    public void showWithInput() {
        show();
        if (etNickname != null) {
            etNickname.setFocusableInTouchMode(true);
            etNickname.setFocusable(true);
            etNickname.requestFocus();
            etNickname.setSelection(etNickname.getText().toString().length());
            KeyboardUtils.showSoftInput(etNickname);
        }
    }

    @Override
    public void dismiss() {
        // Runs on every close path, including cancel, confirm and back press, so the keyboard does
        // not stay up after the dialog is gone.
        if (etNickname != null) {
            KeyboardUtils.hideSoftInput(etNickname);
        }
        super.dismiss();
    }

    public interface IClickListener {
        void onAssureClick(String name);
    }
}
