package com.dorratia.im.ui.mine.activity;

import android.view.View;
import android.widget.CompoundButton;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.R;
import com.dorratia.im.helper.ExitLoginHelper;
import com.dorratia.im.ui.mine.contract.SettingContract;
import com.dorratia.im.ui.mine.presenter.SettingPresenter;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.dorratia.im.widget.dialog.DeleteDialogBuilder;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.hjq.toast.ToastUtils;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * Settings screen opened from the mine tab with the "userInfo" extra. It links to the account,
 * privacy, notification and lock-screen screens, holds the multi-device and safety-code switches
 * (each toggle goes to the presenter, whose result sets or reverts the switch) and logs out.
 */
public class SettingActivity extends BaseUIActivity<SettingPresenter> implements SettingContract.View,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private SwitchButton switchMultipleLogins;
    private SwitchButton switchSafetyCode;

    private UserInfoResponse userInfo;
    private LoadingDialog settingDialog;
    private DeleteDialog exitDialog;

    @Override
    public SettingPresenter ProvidePresent() {
        return new SettingPresenter(this, this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.app_setting_title);
    }

    @Override
    public void initIntentData() {
        userInfo = getIntent().getParcelableExtra("userInfo");
    }

    @Override
    public void initView() {
        flContainer.setBackgroundResource(R.color.colorGray);
        findViewById(R.id.setting_account_security).setOnClickListener(this);
        findViewById(R.id.setting_privacy).setOnClickListener(this);
        findViewById(R.id.setting_msg_notify).setOnClickListener(this);
        findViewById(R.id.setting_lock_screen).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
        findViewById(R.id.setting_exit_login).setOnClickListener(this);
        switchMultipleLogins = findViewById(R.id.setting_switch_multiple_logins);
        switchSafetyCode = findViewById(R.id.setting_switch_safety_code);
        // Initial states are set without events, so showing them sends no request.
        switchMultipleLogins.setCheckedNoEvent(userInfo != null && userInfo.moreDeviceFlag == 1);
        switchSafetyCode.setCheckedNoEvent(userInfo != null ? userInfo.safeCodeFlag == 1 : UserInfoUtil.getUserSafeCodeShow());
        switchMultipleLogins.setOnCheckedChangeListener(this);
        switchSafetyCode.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_account_security) {
            ARouter.getInstance().build("/app/activity/AccountAndSecurity").navigation();
        } else if (id == R.id.setting_privacy) {
            ARouter.getInstance().build("/app/activity/privacySetting").navigation();
        } else if (id == R.id.setting_msg_notify) {
            ARouter.getInstance().build("/app/activity/msgNotify").navigation();
        } else if (id == R.id.setting_lock_screen) {
            ARouter.getInstance().build("/app/activity/lock_screen_psw_setting").navigation();
        } else if (id == R.id.setting_about) {
            ARouter.getInstance().build("/base/activity/webview")
                    .withString("webUrl", "http://h5.example/im/helpCenter/aboutUs/")
                    .withString("webTitle", getString(R.string.about_us))
                    .navigation();
        } else if (id == R.id.setting_exit_login) {
            showExitDialog();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both flags are toggles on the server, so the request carries no value; the answer
        // holds the new state.
        showSettingDialog();
        if (buttonView.getId() == R.id.setting_switch_multiple_logins) {
            getPresent().moreDeviceFlag();
        } else if (buttonView.getId() == R.id.setting_switch_safety_code) {
            getPresent().modifySafeCodeShow();
        } else {
            settingDialog.dismiss();
        }
    }

    private void showSettingDialog() {
        if (settingDialog == null) {
            settingDialog = new LoadingDialog(this);
            settingDialog.setLoadingText(getString(R.string.in_operation));
        }
        settingDialog.show();
    }

    private void dismissSettingDialog() {
        if (settingDialog != null) {
            settingDialog.dismiss();
        }
    }

    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new DeleteDialogBuilder()
                    .setTitleText(getString(R.string.exit_login))
                    .setContentText(getString(R.string.tip_exit_login))
                    .setDeleteText(getString(R.string.exit))
                    .build(this);
            exitDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onCancel() {
                    exitDialog.dismiss();
                }

                @Override
                public void onDelete() {
                    exitDialog.dismiss();
                    // Ends the server session, then leaves the account and opens login.
                    ExitLoginHelper.exitLogin(SettingActivity.this, false);
                }
            });
        }
        exitDialog.show();
    }

    @Override
    public void moreDeviceFlagSuccess(boolean flag) {
        switchMultipleLogins.setCheckedNoEvent(flag);
        if (userInfo != null) {
            userInfo.moreDeviceFlag = flag ? 1 : 0;
        }
        dismissSettingDialog();
    }

    @Override
    public void moreDeviceFlagFail() {
        // The tap already flipped the switch; flipping it back restores the old value.
        switchMultipleLogins.setCheckedNoEvent(!switchMultipleLogins.isChecked());
        dismissSettingDialog();
        ToastUtils.show(getString(R.string.operation_fail));
    }

    @Override
    public void modifySafeCodeSuccess(boolean flag) {
        switchSafetyCode.setCheckedNoEvent(flag);
        if (userInfo != null) {
            userInfo.safeCodeFlag = flag ? 1 : 0;
        }
        dismissSettingDialog();
    }

    @Override
    public void modifySafeCodeFail() {
        switchSafetyCode.setCheckedNoEvent(!switchSafetyCode.isChecked());
        dismissSettingDialog();
        ToastUtils.show(getString(R.string.operation_fail));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (settingDialog != null) {
            settingDialog.cancel();
            settingDialog = null;
        }
        if (exitDialog != null) {
            exitDialog.cancel();
            exitDialog = null;
        }
    }
}
