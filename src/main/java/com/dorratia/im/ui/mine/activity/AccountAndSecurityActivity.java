/*
 * Shows whether an email and a phone are bound to the account, and opens the binding or password
 * screens. Each time the screen resumes, it shows a loading dialog and asks the presenter for user
 * info. The presenter answers through onUserInfoSuccess or onUserInfoFail; both dismiss the
 * dialog, and success fills the two masked labels. The label text then decides what a tap does:
 * non-empty text only shows a toast, and empty text opens the bind screen.
 */
package com.dorratia.im.ui.mine.activity;

import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.mine.contract.AccountAndSecurityContract;
import com.dorratia.im.ui.mine.presenter.AccountAndSecurityPresenter;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.hjq.toast.ToastUtils;

public class AccountAndSecurityActivity extends BaseUIActivity<AccountAndSecurityPresenter> implements AccountAndSecurityContract.View {

    @BindView(R.id.tv_encrypted_email)
    TextView tvEncryptedEmail;
    @BindView(R.id.tv_encrypted_phone)
    TextView tvEncryptedPhone;
    @BindView(R.id.encrypted_email)
    RelativeLayout encryptedEmail;
    @BindView(R.id.encrypted_phone)
    RelativeLayout encryptedPhone;

    /**
     * Created on the first resume and reused after that. Both result callbacks dismiss it, so they
     * rely on onResume having run first.
     */
    private LoadingDialog loadingDialog;

    @Override
    public AccountAndSecurityPresenter ProvidePresent() {
        return new AccountAndSecurityPresenter(this, this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_account_and_security;
    }


    @Override
    public void initView() {
        flContainer.setBackgroundResource(R.color.colorGray);
    }



    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.account_and_security);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        titleBar.setBackgroundResource(R.color.colorGray);
    }

    private void showLoadingDialog() {
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog(AccountAndSecurityActivity.this);
        }
        loadingDialog.show();
    }


    @OnClick(R.id.encrypted_email)
    public void encryptedEmail() {
        // An empty label means the last successful fetch returned no email, so the user can still
        // bind one.
        if (!TextUtils.isEmpty(tvEncryptedEmail.getText())) {
            com.blankj.utilcode.util.ToastUtils.showShort(getString(R.string.binded));
        } else {
            ARouter.getInstance().build("/app/activity/bindEmail").navigation();
        }
    }


    @OnClick(R.id.encrypted_phone)
    public void encryptedPhone() {
        if (!TextUtils.isEmpty(tvEncryptedPhone.getText())) {
            com.blankj.utilcode.util.ToastUtils.showShort(getString(R.string.binded));
        } else {
            ARouter.getInstance().build("/app/activity/bindPhone").navigation();
        }
    }

    @OnClick(R.id.edit_pwd)
    public void editPassword() {
        ARouter.getInstance().build("/app/activity/change_password").navigation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume, not only on creation, refreshes the labels when the user comes
        // back from a bind screen.
        showLoadingDialog();
        getPresent().getUserInfo();
    }

    @Override
    public void onUserInfoSuccess(UserInfoResponse userEn) {
        loadingDialog.dismiss();
        if (!TextUtils.isEmpty(userEn.email)) {
            // Keeps the first three characters and everything from the last '@' onward, and
            // replaces the rest with six asterisks. A local part shorter than four characters does
            // not match, so it is shown unchanged.
            String email = userEn.email.replaceAll("(.{3})\\S+(@\\S+)", "$1******$2");
            tvEncryptedEmail.setText(email);
        }
        if(!TextUtils.isEmpty(userEn.mobile)) {

            //保留手机号前3位和后4位，中间4位用*隐藏
            String strMobile = userEn.mobile.replaceAll("(.{3})\\S{4}(\\S{4})", "$1****$2");
            //国内手机号
            String phone = getString(R.string.phone_86);
            strMobile = phone + " " + strMobile;
            tvEncryptedPhone.setText(strMobile);
        }
    }

    @Override
    public void onUserInfoFail() {
        ToastUtils.show("获取密保信息失败");
        loadingDialog.dismiss();
    }
}
