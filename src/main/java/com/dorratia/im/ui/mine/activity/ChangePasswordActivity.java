/*
 * Screen for changing the login password. Watchers on the old, new and confirm fields track three
 * things: whether the old field is filled, whether the new field is filled, and whether the
 * confirm field equals the new one. The complete button is enabled only when all three hold.
 * Pressing it checks every rule again, then passes the old and new password to the presenter,
 * which answers through changePswSuccess or changePswFail. On success the button is disabled and
 * ExitLoginHelper logs the user out.
 */
package com.dorratia.im.ui.mine.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.talvetra.base.listener.EmptyTextChangedListener;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.utils.StringUtil;
import com.dorratia.im.R;
import com.dorratia.im.helper.ExitLoginHelper;
import com.dorratia.im.ui.mine.contract.ChangePswContract;
import com.dorratia.im.ui.mine.presenter.ChangePswPresenter;
import com.hjq.toast.ToastUtils;

public class ChangePasswordActivity extends BaseUIActivity<ChangePswPresenter> implements ChangePswContract.View{
    @BindView(R.id.et_input_old_psw)
    EditText etInputOldPsw;
    @BindView(R.id.et_input_new_psw)
    EditText etInputNewPsw;
    @BindView(R.id.et_input_new_psw_again)
    EditText etInputNewPswAgain;
    @BindView(R.id.btn_complete)
    Button btnComplete;
    @BindView(R.id.password_tip)
    TextView passwordTip;

    /**
     * Set by the text watchers below and combined in updateCompleteButton.
     */
    private boolean oldPswNotEmpty = false;
    private boolean newPswNotEmpty = false;
    /**
     * Both the new-password and confirm watchers recompute this flag, so editing either field
     * keeps it current.
     */
    private boolean newPswMatches = false;

    @Override
    public int getContentViewId() {
        return R.layout.activity_change_password;
    }

    @Override
    public ChangePswPresenter ProvidePresent() {
        return new ChangePswPresenter(this, this);
    }

    @Override
    public void initView() {
        etInputOldPsw.addTextChangedListener(new EmptyTextChangedListener(){

            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s)){
                    oldPswNotEmpty = false;
                }else{
                    oldPswNotEmpty = true;
                }
                // Each watcher ends with this call, so the button state follows every keystroke in
                // any of the three fields.
                updateCompleteButton();
            }
        });

        etInputNewPsw.addTextChangedListener(new EmptyTextChangedListener(){

            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s)){
                    newPswNotEmpty = false;
                }else{
                    newPswNotEmpty = true;
                }
                String confirmPswStr = etInputNewPswAgain.getText().toString();
                // The match is checked here as well. For example, typing abc12345 in both fields
                // and then deleting the last digit of the new one clears the match and disables
                // the button.
                newPswMatches = !TextUtils.isEmpty(confirmPswStr) && confirmPswStr.equals(s.toString());
                // On every new-password edit this puts back the normal tip, even when the two
                // fields now differ; only the confirm watcher shows the error text.
                passwordTip.setText(getString(R.string.password_tip));
                updateCompleteButton();
            }
        });

        etInputNewPswAgain.addTextChangedListener(new EmptyTextChangedListener(){

            @Override
            public void afterTextChanged(Editable s) {
                // The flag is first set from emptiness alone; the line below narrows it to an
                // actual match.
                if(TextUtils.isEmpty(s)){
                    newPswMatches = false;
                }else{
                    newPswMatches = true;
                }

                String newPswStr = etInputNewPsw.getText().toString();
                String newPswAgainStr = etInputNewPswAgain.getText().toString();

                // True only if the confirm field is non-empty and equals the new password.
                newPswMatches = newPswMatches && newPswAgainStr.equals(newPswStr);

                // The error tip appears as soon as the confirmation differs, including while it is
                // only partly typed.
                passwordTip.setText(newPswMatches ? getString(R.string.password_tip) : getString(R.string.password_tip_error));
                updateCompleteButton();
            }
        });
    }

    private void updateCompleteButton() {
        boolean btnEnable = oldPswNotEmpty && newPswNotEmpty && newPswMatches;
        btnComplete.setEnabled(btnEnable);
        // Enabled and activated are always set from the same flag.
        btnComplete.setActivated(btnEnable);
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.change_psw);
    }

    @OnClick(R.id.btn_complete)
    public void changePsw(){
        // The keyboard is hidden before any check, so it closes even when validation fails.
        KeyboardUtils.hideSoftInput(this);
        String oldPsw = etInputOldPsw.getText().toString();
        String newPsw = etInputNewPsw.getText().toString();
        String newPswAgain = etInputNewPswAgain.getText().toString();

        // The checks run in this order and stop at the first failure with one toast. The button
        // state only ensures non-empty fields and a match, so the length, character and
        // old-versus-new rules are enforced only here.
        if(TextUtils.isEmpty(oldPsw)){
            ToastUtils.show(getString(R.string.old_psw_empty));
            return;
        }
        if(TextUtils.isEmpty(newPsw)){
            ToastUtils.show(getString(R.string.new_psw_empty));
            return;
        }
        if(TextUtils.isEmpty(newPswAgain)){
            ToastUtils.show(getString(R.string.new_psw_again_empty));
            return;
        }

        // A 7-character new password is rejected here, while 8 characters passes.
        if(newPsw.length()<8) {
            ToastUtils.show(getString(R.string.register_password_length));
            return;
        }

        // Whether the new password is accepted depends on StringUtil.isLetterAndDigit; when it
        // returns false, the letter-and-digit toast is shown.
        if(!StringUtil.isLetterAndDigit(newPsw)){
            ToastUtils.show(getString(R.string.register_password_digit_and_letter));
            return;
        }

        if(!newPsw.equals(newPswAgain)){
            ToastUtils.show(getString(R.string.new_psw_not_same));
            return;
        }

        // An unchanged password is refused, even though every other rule passed.
        if(oldPsw.equals(newPsw)){
            ToastUtils.show(getString(R.string.old_psw_same_new_psw));
            return;
        }

        getPresent().changePsw(oldPsw, newPsw);
    }

    @Override
    public void changePswSuccess() {
        ToastUtils.show(getString(R.string.psw_change_success));
        // The button is disabled before logging out, so it cannot be pressed again meanwhile.
        btnComplete.setEnabled(false);
        ExitLoginHelper.exitLogin(this, false);
    }

    @Override
    public void changePswFail(String errMsg) {
        // String concatenation turns a null errMsg into the text null instead of passing null to
        // the toast.
        ToastUtils.show(""+errMsg);
    }
}
