/*
 * Views and edits a group's list of sensitive words, which arrives in the intent along with the
 * group id. The single title-bar action switches between an edit label and a complete label. Edit
 * makes the field focusable and opens the keyboard. Complete saves only after the text has
 * changed: an empty field asks for confirmation and then sends an empty string, and any other text
 * is sent trimmed. The presenter replies through setUpdateSensitiveResult; on success an event
 * with the new words is posted and the screen closes.
 */
package com.dorratia.im.ui.message.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.talvetra.base.event.GroupSensitiveEvent;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.custom.widget.TitleBarLayout;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.contract.EditGroupSensitiveContract;
import com.dorratia.im.ui.message.presenter.EditGroupSensitivePresenter;
import com.dorratia.im.ui.message.view.EditGroupSensitiveEmptyStatus;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.hjq.toast.ToastUtils;
import com.kingja.loadsir.callback.Callback;

import org.greenrobot.eventbus.EventBus;

public class EditGroupWordActivity extends BaseUIActivity<EditGroupSensitivePresenter> implements TextWatcher, EditGroupSensitiveContract.View {
    @BindView(R.id.editText)
    EditText editText;
    private String groupId;
    private String sensitiveWords;
    /**
     * Set by the first text change and never reset; until then, tapping complete does nothing.
     */
    private boolean isTextChanged;
    /**
     * Created on the first request to clear the words, then reused for later requests.
     */
    private DeleteDialog deleteDialog;

    @Override
    public EditGroupSensitivePresenter ProvidePresent() {
        return new EditGroupSensitivePresenter(this, this);
    }

    @Override
    public void initView() {
        groupId = getIntent().getStringExtra("groupId");
        sensitiveWords = getIntent().getStringExtra("sensitiveWords");
        // No words means the empty-status layout is shown instead of the text field.
        if (TextUtils.isEmpty(sensitiveWords)) {
            showEmptyLayout();
        } else {
            editText.setText(sensitiveWords);
            showContentLayout();
        }
        setDivideLine(true);
        // The listener is added after setText, so filling in the existing words does not count as
        // a user change.
        editText.addTextChangedListener(this);
        addTitleBarAction(getResources().getString(R.string.edit), R.color.color_text1);
    }

    @Override
    public Callback getEmptyStatus() {
        return new EditGroupSensitiveEmptyStatus();
    }

    @Override
    public CharSequence getBarTitle() {
        return getResources().getString(R.string.group_word_flitter);
    }

    @Override
    public int backGroundColor() {
        return ContextCompat.getColor(this, R.color.color_f2f2f2);
    }

    /**
     * Rebuilds the title bar with one text action. The handler tells edit mode from save mode only
     * by comparing the button's text with the edit string, so the label itself holds the state.
     */
    private void addTitleBarAction(String funName, final int colorId) {
        titleBar.removeAllActions();
        titleBar.setActionTextColor(ContextCompat.getColor(this, colorId));
        addTitleAction(new TitleBarLayout.TextAction(funName) {
            @Override
            public void performAction(View view) {
                if (TextUtils.equals(((TextView) view).getText(), getResources().getString(R.string.edit))) {
                    //不可编辑状态转换为可编辑状态
                    mBaseLoadService.showSuccess();
                    editText.setFocusableInTouchMode(true);
                    editText.setFocusable(true);
                    editText.requestFocus();
                    //将光标移至最后
                    KeyboardUtils.showSoftInput(editText);
                    if (!TextUtils.isEmpty(editText.getText())) {
                        // Puts the cursor after the last character, for example at position 5 for
                        // a five-letter text.
                        editText.setSelection(editText.getText().length());
                    }
                    //修改文字
                    addTitleBarAction(getResources().getString(R.string.complete), R.color.color_text2);
                } else {
                    //可编辑状态转换为不可编辑状态
                    if (!isTextChanged) {
                        // Tapping complete without any edit leaves the screen as it is and sends
                        // no request.
                        return;
                    }
                    saveSensitiveWords();
                }
            }
        });
    }

    private void saveSensitiveWords() {
        // Trimming makes whitespace-only input count as clearing, which goes through the
        // confirmation dialog instead of straight to the presenter.
        String flitterWords = editText.getText().toString().trim();
        if (TextUtils.isEmpty(flitterWords)) {
            //清空关键字
            showClearWordsDialog();
            return;
        }
        //请求修改关键字
        requestUpdateSensitive(flitterWords);
    }

    private void requestUpdateSensitive(String sensitive) {
        getPresent().updateSensitiveWords(groupId, sensitive);
    }

    private void showClearWordsDialog() {
        if (deleteDialog == null) {
            deleteDialog = new DeleteDialog(this, R.layout.dialog_file_fail, R.style.DeleteDialogTheme);
            // Confirming sends an empty word list; cancelling only closes the dialog and leaves
            // the text as it is.
            deleteDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onDelete() {
                    //清空关键字
                    requestUpdateSensitive("");
                }

                @Override
                public void onCancel() {

                }
            });
            deleteDialog.setContent(getString(R.string.dialog_clear_group_sensitive));
        }
        deleteDialog.show();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (!isTextChanged) {
            isTextChanged = true;
            // The first edit switches the label to complete even if edit was never tapped, so the
            // next tap takes the save branch.
            addTitleBarAction(getResources().getString(R.string.complete), R.color.color_text1);
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_edit_group_word;
    }

    @Override
    public void setUpdateSensitiveResult(boolean isSuccess, String sensitiveWords) {
        // The sensitiveWords parameter hides the field of the same name, so the event carries the
        // value reported by the presenter.
        if (isSuccess) {
            ToastUtils.show(getString(R.string.set_success));
            //发送更新敏感词Event
            EventBus.getDefault().post(new GroupSensitiveEvent(groupId, sensitiveWords));
            finish();
        } else {
            // On failure the screen stays open with the edited text, so the user can try again.
            ToastUtils.show(getString(R.string.set_fail));
        }
    }
}
