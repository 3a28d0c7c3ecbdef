/*
 * Drives the email step of password recovery. Two text watchers keep emailValid and
 * checkCodeFilled in line with the inputs, and from them set the activated state of the send-code
 * link and the next button. Sending a code calls the presenter and starts a 60-second countdown
 * that keeps the link disabled. Pressing next asks the presenter to verify the code and disables
 * the button until checkCodeFail or checkCodeSuccess comes back. On success, the email and the
 * returned token go to the set-new-password screen.
 */
package com.dorratia.im.ui.login.fragment;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.talvetra.base.mvp.fragment.BaseLazyFragment;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.contract.EmailFindContract;
import com.dorratia.im.ui.login.presenter.EmailFindPresenter;
import com.hjq.toast.ToastUtils;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class EmailFindFragment extends BaseLazyFragment<EmailFindPresenter> implements EmailFindContract.View {

    @BindView(R.id.et_input_email)
    EditText mEtInputEmail;
    @BindView(R.id.et_check_code)
    EditText mEtCheckCode;
    @BindView(R.id.btn_next)
    Button mBtnNext;
    @BindView(R.id.send_check_code)
    TextView mSendCheckCode;

    /**
     * At most one countdown runs at a time: the timer is cancelled and nulled before a new one
     * starts, when it finishes, and when the fragment is destroyed.
     */
    private CountDownTimer countDownTimer;
    /**
     * Both flags start false, so the link and the next button stay inactive until the user types;
     * updateNextButtonState combines the two flags.
     */
    private boolean emailValid = false;
    private boolean checkCodeFilled = false;

    @Override
    public int getContentLayoutID() {
        return R.layout.fragment_email_find;
    }

    @Override
    protected EmailFindPresenter createPresenter() {
        return new EmailFindPresenter((RxAppCompatActivity) getActivity(), this);
    }

    @Override
    public void initView() {
        initEmailInput();
        initCheckCodeInput();
    }

    private void initEmailInput() {
        mEtInputEmail.setHint(getString(R.string.input_email));
        mEtInputEmail.requestFocus();
        KeyboardUtils.showSoftInput();
        mEtInputEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so activation follows the current text; clearing or breaking
                // the address deactivates the link at once.
                emailValid = RegexUtils.isEmail(s);
                if (emailValid){
                    mSendCheckCode.setActivated(true);
                } else {
                    mSendCheckCode.setActivated(false);
                }
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initCheckCodeInput() {
        mEtCheckCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text counts as filled; the code's length and format are not
                // checked.
                if (!TextUtils.isEmpty(s)){
                    checkCodeFilled = true;
                } else {
                    checkCodeFilled = false;
                }
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void updateNextButtonState() {
        if (emailValid && checkCodeFilled) {
            mBtnNext.setActivated(true);
        } else {
            mBtnNext.setActivated(false);
        }
    }

    @OnClick(R.id.send_check_code)
    public void sendCheckCode(){
        // Activation mirrors emailValid, so an invalid address gets only a toast and no request is
        // sent.
        if (!mSendCheckCode.isActivated()){
            ToastUtils.show(getString(R.string.input_correct_email));
            return;
        }
        // Disabling the link blocks repeat sends until onCountDownFinish re-enables it.
        mSendCheckCode.setEnabled(false);
        String email = mEtInputEmail.getText().toString();
        getPresent().sendCheckCode(email);

        // Cancels any earlier timer first, so two timers never write the link text at once.
        cancelCountDown();
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the remaining milliseconds to whole seconds; for
                // example, 45,300 ms shows as the label followed by "(45)".
                mSendCheckCode.setText(getString(R.string.send_check_code)+"("+millisUntilFinished/1000+")");
            }

            @Override
            public void onFinish() {
                onCountDownFinish();
            }
        }.start();
    }

    @OnClick(R.id.btn_next)
    public void next(){
        // Checked again because an inactive button is still enabled and can be clicked.
        if (!emailValid){
            ToastUtils.show(getString(R.string.input_correct_email));
            return;
        }
        if (!checkCodeFilled){
            ToastUtils.show(getString(R.string.input_check_code));
            return;
        }
        String email = mEtInputEmail.getText().toString();
        String checkCode = mEtCheckCode.getText().toString();
        // The email address is passed as the contract's userId argument.
        getPresent().checkCode(email, checkCode);
        // The button stays disabled until checkCodeFail or checkCodeSuccess re-enables it, which
        // prevents duplicate verification requests.
        disableNextButton();
    }

    @Override
    public void sendCheckCodeFail() {
        LogUtils.i("EmailFindFragment","sendCheckCodeFail: ");

        ToastUtils.show(getString(R.string.checkcode_send_fail));
    }

    @Override
    public void sendCheckCodeSuccess() {
        ToastUtils.show(getString(R.string.checkcode_send_success));
    }

    @Override
    public void checkCodeFail(String message) {
        LogUtils.i("checkCodeFail");
        // Re-enables the button so the user can correct the code and try again.
        enableNextButton();
        ToastUtils.show(message);
    }

    @Override
    public void checkCodeSuccess(String token) {
        LogUtils.i("checkCodeSuccess");
        enableNextButton();
        // 去设置新密码页面
        ARouter.getInstance().build("/app/activity/setNewPsw")
                .withString("checkid", mEtInputEmail.getText().toString())
                .withString("checkToken", token)
                .navigation();
    }

    private void enableNextButton(){
        mBtnNext.setEnabled(true);
        mBtnNext.setActivated(true);
    }

    private void disableNextButton(){
        mBtnNext.setEnabled(false);
        mBtnNext.setActivated(false);
    }

    /**
     * Re-enables the link and restores its label without the seconds suffix.
     */
    private void onCountDownFinish(){
        cancelCountDown();
        mSendCheckCode.setEnabled(true);
        mSendCheckCode.setText(getString(R.string.send_check_code));
    }

    private void cancelCountDown(){
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the timer before teardown, so onTick and onFinish no longer touch the views.
        cancelCountDown();
        super.onDestroy();
    }

    @Override
    public void lazyInit() {

    }

}
