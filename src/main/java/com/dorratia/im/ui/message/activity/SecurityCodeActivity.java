/*
 * Shows the safety code screen for one user. The user id and a verify flag come from the intent,
 * and the presenter loads the user's info and passes it back to setUserInfoData. That callback
 * draws the QR code, tip and code text and sets the verified state. markVerified and
 * cancelVerified write the stored code and verified flag through UserInfoHelper, post the changed
 * user on UpdateSafeCodeStatusLiveData and switch the buttons. With the verify flag set, a check
 * against the stored code opens either a success dialog that can mark the user verified or a
 * failure dialog after clearing verification.
 */
package com.dorratia.im.ui.message.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talvetra.base.livedata.UpdateSafeCodeStatusLiveData;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.utils.QrCodeUtils;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.google.zxing.WriterException;
import com.gyf.immersionbar.ImmersionBar;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.contract.SecurityCodeContract;
import com.dorratia.im.ui.message.presenter.SecurityCodePresenter;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.dorratia.im.widget.dialog.DeleteDialogBuilder;

/**
 * 功能：安全码
 */

public class SecurityCodeActivity extends BaseUIActivity<SecurityCodePresenter> implements
    SecurityCodeContract.View {

  /**
   * Tag for the log line written when QR encoding fails.
   */
  private static final String TAG = SecurityCodeActivity.class.getSimpleName();
  @BindView(R.id.tv_verify_title)
  TextView     tvVerifyTitle;
  @BindView(R.id.iv_qr_code)
  ImageView    ivQrcode;
  @BindView(R.id.tv_security_code)
  TextView     tvSecurityCode;
  @BindView(R.id.tv_tip)
  TextView     tvTip;
  @BindView(R.id.btn_mark_verified)
  TextView     btnMarkVerified;
  @BindView(R.id.btn_cancel_verified)
  TextView     btnCancelVerified;
  /**
   * userId and needVerify come from the intent; userInfo stays null until setUserInfoData runs,
   * and every method reading it depends on that.
   */
  private String           userId;
  private boolean          needVerify;
  private UserInfoResponse userInfo;

  @Override
  public SecurityCodePresenter ProvidePresent() {
    return new SecurityCodePresenter(this,this);
  }

  @Override
  public void initIntentData() {
    Intent intent = getIntent();
    userId = intent.getStringExtra("userId");
    // A missing "verify" extra defaults to false, so no check and no dialog happen.
    needVerify = intent.getBooleanExtra("verify", false);
  }

  @Override
  public void initView() {
    // Hides the title bar and makes the system bars transparent, so the layout fills the whole
    // screen.
    titleBar.setEnabled(false);
    llTitleLayout.setVisibility(View.GONE);
    ImmersionBar.with(this).transparentBar();
  }

  @Override
  public void initData() {
    super.initData();
    // Starts the load; the result arrives later in setUserInfoData.
    getPresent().getUserInfo(userId);
  }

  private void showSecurityCode() {
    //二维码
    try {
      // The QR content is built from userId; on a WriterException the image stays empty and the
      // error is only logged.
      Bitmap bitmap = QrCodeUtils.createCode(this, IMUtils.getSafeCodeQrCodeContent(userId));
      ivQrcode.setImageBitmap(bitmap);
    } catch (WriterException e) {
      e.printStackTrace();
      LogUtils.e(TAG, e + "");
    }
    //安全码验证结果
    updateVerifyState(UserInfoHelper.getInstance()
        .getUserVerifySafeCode(SecurityCodeActivity.this, userInfo.userId));
    //提示语
    String tip = String.format(getString(R.string.security_code_tip), userInfo.getDisplayName());
    tvTip.setText(tip);
    //安全码
    String securityCode = IMUtils.getSecurityCode(userInfo.userId, userInfo.identityCheck);
    // An empty code leaves whatever text the view already had.
    if (!TextUtils.isEmpty(securityCode)) {
      tvSecurityCode.setText(securityCode);
    }
  }

  /**
   * true shows the check icon, the verified title and the cancel button; false removes the icon,
   * shows the unverified title and the mark button.
   */
  private void updateVerifyState(boolean state) {
    String verifyTitle;
    if (state) {
      Drawable drawable = getResources().getDrawable(R.drawable.icon_security_code_true);
      // setCompoundDrawables draws using the drawable's own bounds, so without this the icon would
      // have zero size.
      drawable.setBounds(0, 0, drawable.getMinimumWidth(),
          drawable.getMinimumHeight());
      tvVerifyTitle.setCompoundDrawables(drawable, null, null, null);
      verifyTitle = String.format(getString(R.string.verify_title), userInfo.getDisplayName());
      btnMarkVerified.setVisibility(View.GONE);
      btnCancelVerified.setVisibility(View.VISIBLE);
    } else {
      tvVerifyTitle.setCompoundDrawables(null, null, null, null);
      verifyTitle = String.format(getString(R.string.unverify_title), userInfo.getDisplayName());
      btnMarkVerified.setVisibility(View.VISIBLE);
      btnCancelVerified.setVisibility(View.GONE);
    }
    tvVerifyTitle.setText(verifyTitle);
  }

  /**
   * Both the close icon and the outer wrapper finish the screen.
   */
  @OnClick({R.id.iv_close, R.id.rl_wrap})
  public void close() {
    finish();
  }

  @OnClick(R.id.btn_mark_verified)
  public void markVerified() {
    // Saves the queried code as this user's stored code and sets the verified flag to 1. It also
    // updates the in-memory user and posts it so LiveData observers see the change.
    UserInfoHelper.getInstance()
        .updateUserSafetyCode(SecurityCodeActivity.this,
            userId, userInfo.identityCheck.queriedUserSecurity);
    UserInfoHelper.getInstance().updateUserVerifySafetyCode(SecurityCodeActivity.this, userInfo.userId, 1);
    userInfo.verifySafeCode = true;
    UpdateSafeCodeStatusLiveData.getInstance().postValue(userInfo);
    updateVerifyState(true);
  }

  @OnClick(R.id.btn_cancel_verified)
  public void cancelVerified() {
    // Clears the stored code to an empty string and the flag to 0, mirroring markVerified.
    UserInfoHelper.getInstance()
        .updateUserSafetyCode(SecurityCodeActivity.this, userId,
            "");
    UserInfoHelper.getInstance().updateUserVerifySafetyCode(SecurityCodeActivity.this, userInfo.userId, 0);
    userInfo.verifySafeCode = false;
    UpdateSafeCodeStatusLiveData.getInstance().postValue(userInfo);
    updateVerifyState(false);
  }

  @Override
  public boolean enableBackgroundDrawable() {
    return true;
  }

  @Override
  public CharSequence getBarTitle() {
    // No bar title, since initView hides the title layout.
    return null;
  }

  @Override
  public int getContentViewId() {
    return R.layout.activity_security_code;
  }

  @Override
  public void setUserInfoData(UserInfoResponse response) {
    // userInfo must be set before showSecurityCode, which reads it throughout.
    this.userInfo = response;
    showSecurityCode();
    if (needVerify) {
      // verifySafeCode compares the stored code with the queried one: 1 opens the success dialog,
      // 2 the failure dialog, and any other value shows nothing.
      int isRight = UserInfoHelper.getInstance()
          .verifySafeCode(SecurityCodeActivity.this, userId,
              userInfo.identityCheck.queriedUserSecurity);
      if (isRight == 1) {//正确
        showVerifySuccessDialog();
      } else if (isRight == 2) {//错误
        showVerifyFailDialog();
      }
    }
  }


  /**
   * Verification is cleared before the dialog appears, so the screen already shows the unverified
   * state; neither dialog button adds any action.
   */
  private void showVerifyFailDialog() {
    //取消验证
    cancelVerified();
    //弹框
    DeleteDialog deleteDialog = new DeleteDialogBuilder()
        .setTitleText(getString(R.string.safe_code_verify_fail))
        .setDeleteText(getString(R.string.re_verify))
        .setCancelText(getString(R.string.cancel))
        .setContentText(String.format(getString(R.string.safe_code_verify_fail_dialog_content), userInfo.getDisplayName()))
        .setDeleteBackground(R.drawable.shape_btn_delete_main_tone)
        .build(this);

    deleteDialog.setActionListener(new DeleteDialog.IOnActionListener() {
      @Override
      public void onDelete() {
      }

      @Override
      public void onCancel() {

      }
    });
    deleteDialog.show();
  }

  /**
   * Confirming this dialog runs markVerified, the same path as the mark button.
   */
  private void showVerifySuccessDialog() {
    //弹框

    DeleteDialog deleteDialog = new DeleteDialogBuilder()
        .setTitleText(getString(R.string.safe_code_verify_success))
        .setDeleteText(getString(R.string.set_verify))
        .setCancelText(getString(R.string.cancel))
        .setContentText(String.format(getString(R.string.safe_code_verify_success_dialog_content), userInfo.getDisplayName()))
        .setDeleteBackground(R.drawable.shape_btn_delete_main_tone)
        .build(this);

    deleteDialog.setActionListener(new DeleteDialog.IOnActionListener() {
      @Override
      public void onDelete() {
        markVerified();
      }

      @Override
      public void onCancel() {
      }
    });
    deleteDialog.show();
  }
}
