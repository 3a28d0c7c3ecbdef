/*
 * Runs the phone-number step of account recovery. Two text watchers keep phoneValid and
 * checkCodeValid current and switch the activated look of the send and next controls. Clicks check
 * both flags again, then pass the number, code and country code to the presenter, which answers
 * through the View callbacks. A 60-second CountDownTimer blocks resending after each request. The
 * host must be a FindAccountActivity, and it also receives the country-code click.
 */
package com.dorratia.im.ui.login.fragment;

import android.content.Context;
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
import com.dorratia.im.ui.login.activity.FindAccountActivity;
import com.dorratia.im.ui.login.contract.PhoneFindContract;
import com.dorratia.im.ui.login.presenter.PhoneFindPresenter;
import com.hjq.toast.ToastUtils;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

/**
 * <pre>
 *     desc   : find Account for Phone , usually we call it find password.
 * description: 手机号找回密码
 * </pre>
 */
public class PhoneFindFragment extends BaseLazyFragment<PhoneFindPresenter> implements PhoneFindContract.View {

    @BindView(R.id.et_check_code)
    EditText mEtCheckCode;
    @BindView(R.id.btn_next)
    Button mBtnNext;
    @BindView(R.id.send_check_code)
    TextView mSendCheckCode;
    @BindView(R.id.tv_country_code)
    TextView mTvCountryCode;
    @BindView(R.id.et_phone)
    EditText mEtPhone;

    /**
     * Country code without its plus sign. It defaults to "86" in initView and is replaced by
     * setCountryCode, and checkPhone and both presenter requests read it.
     */
    private String countryCode;

    private FindAccountActivity findAccountActivity;

    /**
     * Only one countdown exists at a time: sendCheckCode cancels any running one first, and
     * onDestroy cancels it so ticks stop touching the views.
     */
    private CountDownTimer countDownTimer;

    /**
     * Both flags start false and change only through the text watchers and setCountryCode, so the
     * buttons reject clicks until valid text is typed.
     */
    private boolean phoneValid = false;

    private boolean checkCodeValid = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException unless the host is a FindAccountActivity, and
        // chooseCountryCode relies on this reference.
        findAccountActivity = (FindAccountActivity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer = null ;
        }
    }

    @Override
    public int getContentLayoutID() {
        return R.layout.fragment_phone_find;
    }

    @Override
    protected PhoneFindPresenter createPresenter() {
        // The presenter gets the host as an RxAppCompatActivity, so the host must also extend that
        // class.
        return new PhoneFindPresenter((RxAppCompatActivity) getActivity(),this);
    }

    @Override
    public void lazyInit() {

    }

    @Override
    public void initView() {
        //国家区号
        countryCode = "86";
        // The default code is set before the watchers are added, so the first checkPhone call from
        // typing uses the "86" rule.
        addPhoneWatcher();
        addCheckCodeWatcher();

        KeyboardUtils.showSoftInput();
    }

    public void setCountryCode(String countryCode){

        // Only the stored code loses the plus sign, while the label keeps the text as given, so
        // "+44" is stored as "44" and shown as "+44".
        this.countryCode = countryCode.replace("+","");
        mTvCountryCode.setText(countryCode);

        // The phone check depends on the code, so it is run again for the current number.
        checkPhone(mEtPhone.getText());
    }

    private void addPhoneWatcher() {
         mEtPhone.requestFocus();
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkPhone(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void checkPhone(CharSequence s) {
        // The code "86" uses the library mobile-number check. Any other code
        // accepts 7 to 11 characters, so 6 fails, 11 passes and 12 fails.
        if ("86".equals(countryCode)) {
            phoneValid = RegexUtils.isMobileSimple(s);
        } else {
            phoneValid = s.length() >= 7 && s.length() <= 11;
        }
        // The send control depends on the number alone, but next also needs a non-empty code, so
        // both are refreshed.
        updateSendButton();
        updateNextButton();
    }

    private void addCheckCodeWatcher() {
        mEtCheckCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any non-empty text counts as a valid code, and its length and content are not
                // checked here.
                if (!TextUtils.isEmpty(s)) {
                    checkCodeValid = true;
                }else{
                    checkCodeValid = false;
                }
                updateNextButton();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void updateSendButton(){
        // Activated changes only the look; the enabled state, which blocks clicks, is handled
        // separately by the countdown.
        if(phoneValid){
            mSendCheckCode.setActivated(true);
        }else{
            mSendCheckCode.setActivated(false);
        }
    }

    private void updateNextButton(){
        if (phoneValid && checkCodeValid) {
            mBtnNext.setActivated(true);
        } else {
            mBtnNext.setActivated(false);
        }
    }

    @OnClick(R.id.tv_country_code)
    public void chooseCountryCode(){
        findAccountActivity.chooseCountryCode();
    }

    @OnClick(R.id.send_check_code)
    public void sendCheckCode() {
        // The stored code can be empty only if setCountryCode received an empty or plus-only
        // string, such as "+".
        if(TextUtils.isEmpty(countryCode)){
            ToastUtils.show(getString(R.string.input_correct_countrycode));
            return ;
        }


        if(!phoneValid){
            ToastUtils.show(getString(R.string.input_correct_phone));

            return ;
        }

        // The control stays disabled until the countdown finishes, so no second request can be
        // sent for 60 seconds, and the new timer replaces any earlier one.
        mSendCheckCode.setEnabled(false);
        String phone = mEtPhone.getText().toString();
        getPresent().sendCheckCode(phone, countryCode);
        cancelCountDown();
        //倒计时
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Integer division floors the remaining time, so 59400 ms shows as (59).
                mSendCheckCode.setText(getString(R.string.send_check_code) + "(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {

                // resetSendCheckCode also clears the timer field and restores the plain label on a
                // re-enabled control.
                resetSendCheckCode();
            }
        }.start();

    }

    @OnClick(R.id.btn_next)
    public void next(){

            if(TextUtils.isEmpty(countryCode)){
                ToastUtils.show(getString(R.string.country_code_error));
                return ;
            }

        if(!phoneValid){


            ToastUtils.show(getString(R.string.input_correct_phone));

            return ;
        }

        if(!checkCodeValid){

            ToastUtils.show(getString(R.string.input_check_code));
            return ;
        }

        String phone = mEtPhone.getText().toString();
        String checkCode = mEtCheckCode.getText().toString();

        getPresent().checkCode(phone,checkCode,countryCode);
        // Next stays disabled until the presenter calls checkCodeFail or checkCodeSuccess, which
        // both enable it again, so a second check is not sent while one is pending.
        disableNextButton();
    }

    @Override
    public void sendCheckCodeFail() {
        LogUtils.i("PhoneFindFragment", "sendCheckCodeFail: ");
        // On failure the send control stays disabled until the countdown ends.
        ToastUtils.show(getString(R.string.checkcode_send_fail));
    }

    @Override
    public void sendCheckCodeSuccess() {
        ToastUtils.show(getString(R.string.checkcode_send_success));
    }

    @Override
    public void checkCodeFail(String errorMsg) {
        LogUtils.i("checkCodeFail");
        enableNextButton();

        ToastUtils.show(errorMsg);
    }

    @Override
    public void checkCodeSuccess(String token) {

        LogUtils.i("checkCodeSuccess:"+token);
        // The button is enabled again before leaving, so it works on return; the next screen gets
        // the phone number as checkid and the returned token as checkToken.
        enableNextButton();

        //设置新密码
        ARouter.getInstance().build("/app/activity/setNewPsw").withString("checkid",mEtPhone.getText().toString()).withString("checkToken",token).navigation();
    }

    private void enableNextButton(){
        mBtnNext.setEnabled(true);
        // Activated is set regardless of the two flags, which keep their last values because no
        // text changed.
        mBtnNext.setActivated(true);


    }
    private void disableNextButton(){
        mBtnNext.setEnabled(false);
        mBtnNext.setActivated(false);
    }

    private void resetSendCheckCode() {
        // When called from onFinish the timer is already done, so cancelling only drops the
        // reference.
        cancelCountDown();
        mSendCheckCode.setEnabled(true);
        mSendCheckCode.setText(getString(R.string.send_check_code));
    }

    private void cancelCountDown(){
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null ;
        }
    }
}
