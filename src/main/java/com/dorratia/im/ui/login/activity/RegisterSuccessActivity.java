/*
 * Screen shown after registration that displays the new account and lets the user enter the app,
 * save a picture of the screen, or go on to bind a phone or email. Entering and binding both log
 * in with the stored login name and the password passed in the intent. A successful login result
 * is handed to the presenter to request ACL and connect MQTT. When that connection succeeds, the
 * screen navigates to the main route and closes the open activities. The bindAccount flag is set
 * on click and read in the connection callback, carrying the user's choice across the asynchronous
 * steps.
 */
package com.dorratia.im.ui.login.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ScreenUtils;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.utils.ActivityManagerUtil;
import com.talvetra.base.utils.BitmapUtil;
import com.talvetra.base.utils.permission.PermissionHelper;
import com.talvetra.lib_im.bean.AccountBean;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.contract.LoginContract;
import com.dorratia.im.ui.login.presenter.LoginPresenter;

import java.util.List;

/**
 * 注册成功
 */
public class RegisterSuccessActivity extends BaseUIActivity<LoginPresenter> implements LoginContract.View {

    @BindView(R.id.t_card_account)
    TextView tCardAccount;
    @BindView(R.id.cl_root)
    ConstraintLayout clRoot;

    /**
     * 绑定账号
     */
    private boolean bindAccount;
    /**
     * Taken from the "userPsw" extra; if the extra is absent it stays null and is still passed to
     * login.
     */
    private String userPassword;

    @Override
    public LoginPresenter ProvidePresent() {
         // The activity is passed for both presenter arguments.
         return new LoginPresenter(this, this);
    }

    @Override
    public CharSequence getBarTitle() {
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_register_success;
    }

    @Override
    public void initIntentData() {
         userPassword = getIntent().getStringExtra("userPsw");
    }

    @Override
    public void initView() {
        setTitleBarEnable(false);
        // Shows the "account" extra, while login() logs in with UserInfoUtil.getLoginName()
        // instead.
        tCardAccount.setText(getIntent().getStringExtra("account"));

    }

    @OnClick({R.id.btn_enter_app, R.id.btn_save, R.id.tv_bind_phone_or_email})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_enter_app:
                // Set before login so the later connectMQTTResult callback opens the main screen
                // without the bind flag.
                bindAccount = false;
                login();
                break;
            case R.id.btn_save:
                // The screenshot is only taken inside the grant callback, so nothing is saved
                // until storage permission is granted.
                PermissionHelper.requestStorage(new PermissionHelper.OnPermissionGrantedListener() {
                    @Override
                    public void onPermissionGranted() {
                      // Renders the root layout at full screen width and height; a null bitmap
                      // skips the save.
                      Bitmap bitmap = BitmapUtil.getBitmapFromView(clRoot, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                      if (bitmap != null) {
                          BitmapUtil.savePicByTime(RegisterSuccessActivity.this, bitmap, "", true);
                      }
                    }
                });
                break;
            case R.id.tv_bind_phone_or_email:
                // Same login path as entering the app, but the flag makes the main screen open
                // with bindAccount set to true.
                bindAccount = true;
                login();
                break;
        }
    }

    private void login() {
        // The outcome arrives through setLoginResult, not as a return value.
        getPresent().login(UserInfoUtil.getLoginName(), userPassword);
    }

    @Override
    public void setLocalLoginAccountList(List<AccountBean> list) {

    }

    @Override
    public void setLoginResult(UserInfoResponse userInfoResponse) {
        // A null response ends the flow here with no further action.
        if (userInfoResponse != null) {
            getPresent().requestACLAndConnectMQTT(userInfoResponse);
        }
    }

    @Override
    public void connectMQTTResult(boolean success) {
        // On failure nothing navigates or closes, so the user stays here and can tap again.
        if (success) {
            if (bindAccount) {
                ARouter.getInstance().build("/app/activity/main")
                        .withBoolean("bindAccount", true)
                        .navigation();
            } else {
                ARouter.getInstance().build("/app/activity/main").navigation();
            }
            // Runs only after navigation to the main route has been requested in either branch.
            ActivityManagerUtil.getAppManager().finishAllActivity();
        }
    }
}
