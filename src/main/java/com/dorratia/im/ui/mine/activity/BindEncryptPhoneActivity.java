/*
 * Lets the user bind a phone number from a country code, a number and a verification code. Text
 * watchers on the two inputs recompute phoneValid and checkCodeValid. These flags set the
 * activated look of the send-code and next controls, and the click handlers check them again.
 * sendCheckCode() asks the presenter for a code and starts a 60-second countdown on the send
 * label. next() submits the binding and disables the button until the presenter calls
 * bindPhoneFail or bindPhoneSuccess. The country code comes back from a picker started for result
 * with request code 111.
 */
package com.dorratia.im.ui.mine.activity;

import android.content.Intent;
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
import com.dorratia.im.ui.mine.contract.BindEncryptPhoneContract;
import com.dorratia.im.ui.mine.presenter.BindEncryptPhonePresenter;
import com.hjq.toast.ToastUtils;

public class BindEncryptPhoneActivity extends BaseUIActivity<BindEncryptPhonePresenter>
    implements BindEncryptPhoneContract.View {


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
   * Both flags start false and change only through the text watchers or a new country code.
   */
  private boolean phoneValid = false;
  private boolean checkCodeValid = false;
  /**
   * Stored without the leading '+', for example "86". This value is passed to the presenter.
   */
  private String countryCode;
  private CountDownTimer countDownTimer;

  //构造MVPPresent
  @Override
  public BindEncryptPhonePresenter ProvidePresent() {
    return new BindEncryptPhonePresenter(this, this);
  }

  @Override
  public void onDestroy() {

    super.onDestroy();
    // Stops the countdown so its onTick and onFinish no longer update the send label once the
    // activity is destroyed.
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
  }

  /**
   * 提供layout
   */
  @Override
  public int getContentViewId() {
    return R.layout.activity_bind_encrypt_phone;
  }

  /**
   * 初始化视图内容
   */
  @Override
  public void initView() {
    // Must be set before the watchers are added: checkPhone calls equals on countryCode, and a
    // null value would throw on the first keystroke.
    countryCode = "86";
    setDivideLine(true);
    setupPhoneInput();
    addCheckCodeWatcher();
    KeyboardUtils.showSoftInput();
  }

  /**
   * 布局创建之后执行方法
   */
  private void setupPhoneInput() {

    // Focus goes to the phone field, so the soft keyboard opened in initView types into it.
    mEtPhone.requestFocus();
    mEtPhone.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        checkPhone(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  private void addCheckCodeWatcher() {

    mEtCheckCode.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty code counts as valid. Length and format are left to the server.
        if (!TextUtils.isEmpty(s)) {
          checkCodeValid = true;
        } else {
          checkCodeValid = false;
        }
        updateNextButton();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  private void checkPhone(CharSequence s) {
    // Only the code 86 takes the simple-mobile check; a code such as 886 does not.
    if (countryCode.equals("86")) {
      phoneValid = RegexUtils.isMobileSimple(s);
    } else {
      // Other codes accept any 7 to 11 characters. For example, "12345678" (8) passes and a
      // 12-digit number fails.
      phoneValid = s.length() >= 7 && s.length() <= 11;
    }
    // Both controls are refreshed because the next button also depends on phoneValid.
    updateSendButton();
    updateNextButton();
  }

  private void updateSendButton() {
    if (phoneValid) {
      // Activation only changes the look. sendCheckCode rechecks phoneValid itself when clicked.
      mSendCheckCode.setActivated(true);
    } else {
      mSendCheckCode.setActivated(false);
    }
  }

  private void updateNextButton() {
    // The next button looks active only when both the number and the code are valid.
    if (phoneValid && checkCodeValid) {
      mBtnNext.setActivated(true);
    } else {
      mBtnNext.setActivated(false);
    }
  }

  /**
   * 自定义标题
   */
  @Override
  public CharSequence getBarTitle() {
    //设置标题
    return getString(R.string.bind_encrypted_phone);
  }

  /**
   * 自定义标题样式
   */
  @Override
  public void initTitleBar() {
    super.initTitleBar();
    titleBar.setTitleSize(SizeUtils.px2sp(getResources().getDimension(R.dimen.sp_20)));
  }

  /**
   * 选择国家和地区号码
   */
  @OnClick(R.id.tv_country_code)
  public void chooseCountryCode() {
    ARouter.getInstance().build("/app/activity/selectArea ").navigation(this, 111);
  }

  /**
   * 获取验证码
   */
  @OnClick(R.id.send_check_code)
  public void sendCheckCode() {

    // In this class countryCode is always set in initView, and replacing it needs a non-empty
    // picker result.
    if (TextUtils.isEmpty(countryCode)) {
      ToastUtils.show(getString(R.string.input_correct_countrycode));
      return;
    }
    if (!phoneValid) {
      ToastUtils.show(getString(R.string.input_correct_phone));
      return;
    }
    // The label stays disabled until the countdown finishes. The send callbacks below only show a
    // toast and do not re-enable it.
    mSendCheckCode.setEnabled(false);
    String phone = mEtPhone.getText().toString();

    getPresent().sendCheckCode(phone, countryCode);

    // Any earlier timer is cancelled first, so two countdowns never write to the same label.
    cancelCountDown();

    countDownTimer = new CountDownTimer(60 * 1000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        // Shows whole seconds left, truncated. For example, 45300 ms left shows the send text
        // followed by "(45)".
        mSendCheckCode.setText(
            getString(R.string.send_check_code) + "(" + millisUntilFinished / 1000 + ")");
      }

      @Override
      public void onFinish() {
        resetSendCheckCode();
      }
    }.start();
  }

  /**
   * 提交绑定手机号码
   */
  @OnClick(R.id.btn_next)
  public void next() {

    if (TextUtils.isEmpty(countryCode)) {
      ToastUtils.show(getString(R.string.country_code_error));
      return;
    }
    if (!phoneValid) {
      ToastUtils.show(getString(R.string.input_correct_phone));
      return;
    }
    if (!checkCodeValid) {
      ToastUtils.show(getString(R.string.input_check_code));
      return;
    }
    String phone = mEtPhone.getText().toString();
    String checkCode = mEtCheckCode.getText().toString();
    getPresent().bindPhone(phone, checkCode, countryCode);
    // Disabled after the request is made, so repeated taps cannot send it twice. Either presenter
    // callback enables it again.
    disableNextButton();
  }

  @Override
  public void sendCheckCodeFail() {
    LogUtils.i("BindEncryptPhoneActivity", "sendCheckCodeFail: ");
    ToastUtils.show(getString(R.string.checkcode_send_fail));
  }

  @Override
  public void sendCheckCodeSuccess() {
    ToastUtils.show(getString(R.string.checkcode_send_success));
  }

  @Override
  public void bindPhoneFail(String message) {
    LogUtils.i("bindPhoneFail:" + message);
    enableNextButton();
    ToastUtils.show(message);
  }

  @Override
  public void bindPhoneSuccess(String message) {
    LogUtils.i("BindEncryptPhoneActivity", "bindPhoneSuccess:" + message);
    enableNextButton();
    // Passes BIND_PHONE so the success screen uses the phone wording.
    ARouter.getInstance().build("/app/activity/bindSuccess")
        .withInt(BindSuccessActivity.BIND_TYPE, BindSuccessActivity.BIND_PHONE).navigation();
  }

  private void enableNextButton() {
    mBtnNext.setEnabled(true);
    mBtnNext.setActivated(true);
  }

  private void disableNextButton() {
    mBtnNext.setEnabled(false);
    mBtnNext.setActivated(false);
  }

  private void resetSendCheckCode() {
    // On a natural finish the timer is already done, so this only clears the reference.
    cancelCountDown();
    mSendCheckCode.setEnabled(true);
    mSendCheckCode.setText(getString(R.string.send_check_code));
  }

  private void cancelCountDown() {
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {

      switch (requestCode) {
        // Matches the request code used in chooseCountryCode.
        case 111:
          String phoneCode = data.getStringExtra("areaPhoneCode");
          if (!TextUtils.isEmpty(phoneCode)) {
            // The label keeps the '+', but the stored code drops it ("+852" becomes "852").
            // phoneValid is recomputed here for the current number under the new code.
            countryCode = phoneCode.replace("+", "");
            mTvCountryCode.setText(phoneCode);
            checkPhone(mEtPhone.getText());
          }
          break;
      }
    }
  }
}
