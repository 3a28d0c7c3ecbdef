/*
 * Screen where the user types a new password twice and submits it with a check id and token read
 * from the launching intent. Text watchers on both fields call updatePasswordTip, which sets the
 * tip text and enables the complete button once the two entries match. complete() checks length,
 * StringUtil.isLetterAndDigit and equality, then asks the presenter to modify the password and
 * disables the button. The presenter reports back through modifyPswFail, which re-enables the
 * button and shows the error, or modifyPswSuccess, which opens the main route.
 */
package com.dorratia.im.ui.login.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SizeUtils;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.utils.StringUtil;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.contract.SetNewPswContract;
import com.dorratia.im.ui.login.presenter.SetNewPswPresenter;
import com.hjq.toast.ToastUtils;

public class SetNewPswActivity extends BaseUIActivity<SetNewPswPresenter> implements SetNewPswContract.View{
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_password_again)
    EditText etPasswordAgain;
    @BindView(R.id.tv_password_tip)
    TextView tvPasswordTip;
    @BindView(R.id.btn_complete)
    Button btnComplete;

    private String checkId;

    private String checkToken;

    @Override
    public int getContentViewId() {
        return R.layout.activity_set_new_psw;
    }

    @Override
    public SetNewPswPresenter ProvidePresent() {
        return new SetNewPswPresenter(this,this);
    }

    @Override
    public void initView() {
        initPasswordInputs();
        // Extra keys are case-sensitive ("checkid" vs "checkToken"); a missing extra yields null,
        // which is passed on to modifyPassword unchanged.
        checkId=getIntent().getStringExtra("checkid");
        checkToken =getIntent().getStringExtra("checkToken");
    }
    private void initPasswordInputs() {
        // 自动请求焦点
        etPassword.requestFocus();

        // Only onTextChanged does work, so the tip is recomputed after every edit in either field.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePasswordTip();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etPasswordAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePasswordTip();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    /**
     * 更新密码提示，两次输入一致时启用完成按钮
     */
    private void updatePasswordTip() {
        // Two cleared fields also count as equal, so the button can be enabled with an empty
        // password; complete() still rejects it through the length check.
        if (!etPassword.getText().toString().equals(etPasswordAgain.getText().toString())) {
            tvPasswordTip.setText(getString(R.string.input_same_psw));
        } else {
            tvPasswordTip.setText(getString(R.string.password_tip));
            btnComplete.setEnabled(true);
            btnComplete.setActivated(true);
        }
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.set_new_pw);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        // getDimension returns pixels, so the value is converted back to sp units before being
        // used as the title size.
        titleBar.setTitleSize(SizeUtils.px2sp(getResources().getDimension(R.dimen.sp_20)));
    }

    @OnClick(R.id.btn_complete)
    public void complete(){
        String psw =etPassword.getText().toString();
        String pswAgain =etPasswordAgain.getText().toString();
        // Checks run in order and only the first failure is shown: "abc1234" (7 chars) gets the
        // length message, while "abc12345" passes on to the letter/digit check.
        if (psw.length() < 8) {
            ToastUtils.show(R.string.register_password_length);
        } else if (!StringUtil.isLetterAndDigit(psw)) {
            ToastUtils.show(R.string.register_password_digit_and_letter);
        } else if (!pswAgain.equals(psw)) {
            ToastUtils.show(R.string.register_password_incorrect);
        } else {
            // The button is disabled right after the request starts, which stops repeat
            // submissions until modifyPswFail turns it back on.
            getPresent().modifyPassword(checkId,psw, checkToken);
            btnComplete.setEnabled(false);
        }
    }

    @Override
    public void modifyPswFail(String errMsg) {
        btnComplete.setEnabled(true);
        ToastUtils.show(errMsg);
    }

    @Override
    public void modifyPswSuccess() {
            // Navigates by route path only; this activity is not finished here.
            ARouter.getInstance().build("/app/activity/main").navigation();
    }
}
