/*
 * Lets the user enter an email, request a verification code for it, and submit both to bind the
 * email. Two text watchers keep the emailValid and hasCheckCode flags in step with the inputs and
 * call updateNextButton, which makes the next button active only when both are true. Sending a
 * code goes through the presenter and starts a 60-second countdown on the send label. Submitting
 * disables the next button until the presenter answers through bindEmailSuccess or bindEmailFail,
 * and success opens the bind-success screen with bind type 1.
 */
package com.dorratia.im.ui.mine.activity;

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
import com.blankj.utilcode.util.SizeUtils;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.ui.mine.contract.BindEncryptEmailContract;
import com.dorratia.im.ui.mine.presenter.BindEncryptEmailPresenter;
import com.hjq.toast.ToastUtils;

public class BindEncryptEmailActivity extends BaseUIActivity<BindEncryptEmailPresenter> implements BindEncryptEmailContract.View {

    @BindView(R.id.et_input_email)
    EditText mEtInputEmail;
    @BindView(R.id.et_check_code)
    EditText mEtCheckCode;
    @BindView(R.id.send_check_code)
    TextView mSendCheckCode;
    @BindView(R.id.btn_next)
    Button mBtnNext;

    /**
     * Holds the running resend countdown, or null when none is running. Both cancelCountDown and
     * onDestroy cancel it and clear it.
     */
    private CountDownTimer countDownTimer;
    private boolean emailValid = false;
    private boolean hasCheckCode = false;

    @Override
    public BindEncryptEmailPresenter ProvidePresent() {
        return new BindEncryptEmailPresenter(this,this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_bind_encrypt_email;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onTick and onFinish from writing to the label after the screen is
        // gone.
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void initView() {
        setDivideLine(true);
        setupEmailInput();
        addCheckCodeWatcher();
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.bind_encrypted_email);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitleSize(SizeUtils.px2sp(getResources().getDimension(R.dimen.sp_20)));
    }

    private void setupEmailInput() {
        mEtInputEmail.setHint(getString(R.string.input_email));
        mEtInputEmail.requestFocus();
        KeyboardUtils.showSoftInput();


       mEtInputEmail.addTextChangedListener(new TextWatcher() {
           @Override
           public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

           }

           @Override
           public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
               // The activated state of the send label mirrors emailValid, and sendCheckCode reads
               // that state rather than the flag.
               emailValid = RegexUtils.isEmail(charSequence);
               if(emailValid) {
                   mSendCheckCode.setActivated(true);
               } else {
                   mSendCheckCode.setActivated(false);
               }

               updateNextButton();
           }

           @Override
           public void afterTextChanged(Editable editable) {

           }
       });

    }

    private void addCheckCodeWatcher() {
        mEtCheckCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty input counts, because the code's length and format are not checked
                // here.
                if(!TextUtils.isEmpty(charSequence)) {
                    hasCheckCode = true;
                } else {
                    hasCheckCode = false;
                }
                updateNextButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void updateNextButton() {
        if(emailValid && hasCheckCode) {
            mBtnNext.setActivated(true);
        }else {
            mBtnNext.setActivated(false);
        }
    }


    @OnClick(R.id.send_check_code)
    public void sendCheckCode() {

        // An invalid email leaves the label inactive, so the tap only shows a hint and starts no
        // request or countdown.
        if(!mSendCheckCode.isActivated()) {
            ToastUtils.show(getString(R.string.input_correct_email));
            return;
        }

        // The label stays disabled until the countdown's onFinish enables it again, which blocks a
        // second request within 60 seconds.
        mSendCheckCode.setEnabled(false);
        String inputEmail = mEtInputEmail.getText().toString();
        getPresent().sendCheckCode(inputEmail);
        // Clearing any earlier timer first means only one countdown writes to the label.
        cancelCountDown();

        // Counts down 60 seconds in 1-second ticks. With 42000 ms left, the label shows the send
        // text followed by (42).
        countDownTimer = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long l) {
                mSendCheckCode.setText(getString(R.string.send_check_code) +"(" +l / 1000 +")");
            }

            @Override
            public void onFinish() {
                resetSendCodeButton();
            }
        }.start();
    }


    @OnClick(R.id.btn_next)
    public void next() {
        // The button can be inactive and still clickable, so both flags are checked again before
        // submitting.
        if(!emailValid) {
            ToastUtils.show(getString(R.string.input_correct_email));
           return;
        }
        if(!hasCheckCode) {
            ToastUtils.show(getString(R.string.input_check_code));
          return;
        }
        String email = mEtInputEmail.getText().toString();
        String checkCode = mEtCheckCode.getText().toString();
        getPresent().bindEmail(email,checkCode);

        // Disabled so the request cannot be sent twice. Either bind callback turns the button back
        // on.
        disableNextButton();
    }


    @Override
    public void sendCheckCodeFail() {
        LogUtils.i("BindEncryptEmailActivity","sendCheckCodeFail: ");
        ToastUtils.show(getString(R.string.checkcode_send_fail));
    }

    @Override
    public void sendCheckCodeSuccess() {
        ToastUtils.show(getString(R.string.checkcode_send_success));
    }

    @Override
    public void bindEmailFail(String res) {
        LogUtils.i("bindEmailFail:" +res);
        enableNextButton();
        ToastUtils.show(res);
    }

    @Override
    public void bindEmailSuccess() {
        LogUtils.i("BindEncryptEmailActivity","bindEmailSuccess:");
        enableNextButton();
        ARouter.getInstance().build("/app/activity/bindSuccess").withInt("bind_type", 1).navigation();
    }

    private void enableNextButton() {
        mBtnNext.setEnabled(true);
        // Sets the button active directly instead of going through updateNextButton.
        mBtnNext.setActivated(true);
    }

    private void disableNextButton() {
        mBtnNext.setEnabled(false);
        mBtnNext.setActivated(false);
    }

    /**
     * 发送验证码倒计时结束后，重置发送验证码按钮的状态，然后可以再次发送验证码了
     */
    private void resetSendCodeButton() {
        // Also sets the finished timer to null, so the next send starts with no timer held.
        cancelCountDown();
    /*
     * 发送验证码按钮为可用状态
     */
        mSendCheckCode.setEnabled(true);
        mSendCheckCode.setText(getString(R.string.send_check_code));
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

}
