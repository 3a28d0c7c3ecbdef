/*
 * Shows the signed-in user's profile, two server-backed switches (multiple-device login and safety
 * code), the app version and a cloud-drive red dot, and routes taps on the settings rows to other
 * screens. Profile data is loaded once in lazyInit: UserInfoPresenter answers in
 * getUserInfoSuccess, which stores the response in userInfo and fills the views. After that, each
 * onResume compares the values held by UserInfoUtil against userInfo and redraws only what
 * changed. A switch toggle shows the shared loading dialog and calls SettingPresenter. Its success
 * or fail callback then sets the switch through setCheckedNoEvent and dismisses the dialog.
 */
package com.dorratia.im.ui.mine.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.dialog.PromptCenterDialog;
import com.talvetra.base.livedata.UpdateUserInfoLiveData;
import com.talvetra.base.mvp.fragment.BaseLazyFragment;
import com.talvetra.base.utils.ActivityManagerUtil;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.lib_im.utils.AndroidUtils;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.manager.ApiConstants;
import com.talvetra.net.http.response.GetVersionResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.R;
import com.dorratia.im.helper.ExitLoginHelper;
import com.dorratia.im.helper.UpgradeDialogHelper;
import com.dorratia.im.parse.AbsHostParse;
import com.dorratia.im.switchhost.AbsSwitchHost;
import com.dorratia.im.ui.login.model.UpgradeModel;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.mine.contract.SettingContract;
import com.dorratia.im.ui.mine.contract.UserInfoContract;
import com.dorratia.im.ui.mine.presenter.SettingPresenter;
import com.dorratia.im.ui.mine.presenter.UserInfoPresenter;
import com.dorratia.im.widget.dialog.AssureDialog;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.dorratia.im.widget.dialog.DeleteDialogBuilder;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.hjq.toast.ToastUtils;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * Implements three callback contracts, so UserInfoPresenter, SettingPresenter and UpgradeModel all
 * report into this one fragment; getPresent() returns the UserInfoPresenter.
 */
public class HomeMineFragment extends BaseLazyFragment<UserInfoPresenter> implements UpgradeModel.UpgradeCallBack, SettingContract.View, UserInfoContract.View {

    @BindView(R.id.img_avatar)
    RoundImageView imgAvatar;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_card_account)
    TextView tvCardAccount;
    @BindView(R.id.img_next)
    ImageView imgNext;
    @BindView(R.id.img_qrcode)
    ImageView imgQrcode;
    @BindView(R.id.switch_allow_multiple_logins)
    SwitchButton switchAllowMultipleLogins;
    @BindView(R.id.tv_version_name)
    TextView tvVersionName;
    @BindView(R.id.iv_cloud_new)
    ImageView ivCloudNew;

    @BindView(R.id.db_descrypt)
    RelativeLayout dbDescrypt;
    @BindView(R.id.setting)
    RelativeLayout setting;
    @BindView(R.id.switch_safety_code)
    SwitchButton switchSafetyCode;

    /**
     * Assigned in onAttach by casting the context, so the host must be a MainActivity or the cast
     * throws; used as the Context for the presenters, dialogs and version lookup.
     */
    private MainActivity activity;
    private SettingPresenter settingPresenter;
    /**
     * Created on the first showLoading call and reused afterwards; the switch callbacks dismiss it
     * without a null check, so they depend on showLoading having run first.
     */
    private LoadingDialog loadingDialog;
    private AssureDialog assureDialog = null;
    private UpgradeModel upgradeModel;
    private UpgradeDialogHelper upgradeDialogHelper;
    /**
     * Null until getUserInfoSuccess stores a response, which gates both refreshMineInfo and
     * setting(); refreshMineInfo writes the displayed values back into it, so later comparisons
     * are made against what is on screen.
     */
    private UserInfoResponse userInfo;
    private DeleteDialog exitDialog;

    @Override
    public int getContentLayoutID() {
        return R.layout.fragment_home_mind;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept in a field rather than calling getActivity() each time.
        activity = (MainActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isLoaded check skips the first resume, because lazyInit and getUserInfoSuccess fill
        // the views then; only later returns to the screen refresh.
        if (isLoaded()) {
            refreshMineInfo();
        }
    }

    @Override
    public void lazyInit() {
        // The request is asynchronous, and its result arrives in getUserInfoSuccess or
        // getUserInfoFail.
        getPresent().getUserInfo();
        upgradeModel = new UpgradeModel();
        flContainer.setBackgroundResource(R.color.colorGray);
        tvVersionName.setText(AndroidUtils.getVersionName(activity));
        // These listeners fire only on user taps, because every programmatic update uses
        // setCheckedNoEvent; isChecked is ignored, since the presenter call carries no value and
        // the outcome comes back through a callback.
        switchAllowMultipleLogins.setOnCheckedChangeListener((buttonView, isChecked) -> allowMultipleLogins());
        switchSafetyCode.setOnCheckedChangeListener((buttonView, isChecked) -> onSafetyCodeChanged(buttonView, isChecked));
        // The flag defaults to false, so the red dot shows until myCloud stores true.
        ivCloudNew.setVisibility(SPUtils.getInstance().getBoolean("sp_mine_cloud_new", false) ? View.GONE : View.VISIBLE);
    }

    /**
     * 再次返回界面刷新
     */
    private void refreshMineInfo() {
        // Returns early until the views are bound and the first fetch has stored userInfo.
        if (tvNickname == null || tvCardAccount == null || imgAvatar == null || null == userInfo) {
            return;
        }

        String portrait = UserInfoUtil.getUserInfo("portrait");
        String nickName = UserInfoUtil.getUserInfo("nickName");
        String displayDorraTia = UserInfoUtil.getDisplayDorraTia();
        // 昵称
        if (!StringUtils.equals(nickName, userInfo.nickName)) {
            userInfo.nickName = nickName;
            tvNickname.setText(nickName);
        }
        // hiTalk号
        if (!StringUtils.equals(displayDorraTia, userInfo.userName)) {
            userInfo.userName = displayDorraTia;
            tvCardAccount.setText(String.format(getString(R.string.text_dorratia_im), displayDorraTia));
        }
        // 头像
        if (!TextUtils.isEmpty(portrait) && !StringUtils.equals(portrait, userInfo.portrait)) {
            userInfo.portrait = portrait;
            ImageLoaderUtil.loadIMHeader(UserInfoUtil.getUserId(), nickName, ObjectKeyUtils.getThumbnailByOriginal(portrait), imgAvatar);
        }

        // 安全码
        switchSafetyCode.setCheckedNoEvent(UserInfoUtil.getUserSafeCodeShow());
        // 云盘红点
        ivCloudNew.setVisibility(SPUtils.getInstance().getBoolean("sp_mine_cloud_new", false) ? View.GONE : View.VISIBLE);

    }

    private void onSafetyCodeChanged(CompoundButton buttonView, boolean isChecked) {
        changeSafeCodeShow(isChecked);
    }

    /**
     * The presenter call takes no argument, and the resulting state comes back in
     * modifySafeCodeSuccess or modifySafeCodeFail.
     */
    private void changeSafeCodeShow(boolean show) {
        showLoading();
        settingPresenter.modifySafeCodeShow();
    }

    @Override
    protected UserInfoPresenter createPresenter() {
        // SettingPresenter is built here next to the returned UserInfoPresenter, with the same
        // activity and view, so the switch listeners have it available.
        settingPresenter = new SettingPresenter(activity, this);
        return new UserInfoPresenter(activity, this);
    }

    @Override
    public void initView() {
        // Observing with the fragment as lifecycle owner delivers updates only while it is active
        // and removes the observer when it is destroyed.
        UpdateUserInfoLiveData.getInstance().observe(this, this::onUserInfoUpdated);
    }


    private void onUserInfoUpdated(UserInfoResponse userInfoResponse) {
        // Updates for other user ids are ignored, and empty fields are skipped so the nickname or
        // avatar is not blanked.
        if (null != userInfoResponse && StringUtils.equals(userInfoResponse.userId, UserInfoUtil.getUserId())) {
            if (!TextUtils.isEmpty(userInfoResponse.nickName)) {
                tvNickname.setText(userInfoResponse.nickName);
            }
            if (!TextUtils.isEmpty(userInfoResponse.portrait)) {
                ImageLoaderUtil.loadIMHeader(userInfoResponse.userId, userInfoResponse.nickName, ObjectKeyUtils.getThumbnailByOriginal(userInfoResponse.portrait), imgAvatar);
            }
        }
    }

    @OnClick(R.id.setting)
    public void setting() {
        // The setting screen opens only after the first fetch succeeded, because it receives
        // userInfo as a parcelable.
        if (userInfo != null)
            ARouter.getInstance().build("/app/activity/setting").withParcelable("userInfo", userInfo).navigation();
    }


    @OnClick(R.id.img_qrcode)
    public void personalInfo() {
        ARouter.getInstance().build("/app/activity/personalInfo ").navigation();
    }


    /**
     * get userInfo Success
     */
    @Override
    public void getUserInfoSuccess(UserInfoResponse response) {
        // A null response is ignored, leaving whatever the views already show.
        if (null != response) {
            // Also stores the response in UserInfoUtil, which is where refreshMineInfo later reads
            // values from.
            UserInfoUtil.setUserInfo(response);
            userInfo = response;
            tvNickname.setText(userInfo.nickName);
            tvCardAccount.setText(String.format(getString(R.string.text_dorratia_im), userInfo.loginName));
            ImageLoaderUtil.loadIMHeader(userInfo.userId, userInfo.nickName, ObjectKeyUtils.getThumbnailByOriginal(response.portrait), imgAvatar);
            updateSwitches();
        }
    }

    private void updateSwitches() {
        // The flags are ints where 1 means on and any other value means off; setting them without
        // events keeps the listeners from sending a toggle request.
        switchAllowMultipleLogins.setCheckedNoEvent(userInfo.moreDeviceFlag == 1);
        switchSafetyCode.setCheckedNoEvent(userInfo.safeCodeFlag == 1);
    }

    /**
     * get userInfo failed
     */
    @Override
    public void getUserInfoFail() {

    }

    /**
     * modify UserInfo success
     */
    @Override
    public void modifyUserInfoSuccess(UserInfoResponse userInfoResponse) {

    }

    /**
     * modify userInfo failed
     */
    @Override
    public void modifyUserInfoFail() {

    }

    /**
     * 展示红点title
     */
    @Override
    public void showRedPoint(boolean flag) {

    }

    /**
     * 修改  安全码设置
     */
    @Override
    public void modifySafeCodeSuccess(boolean safeCodeIsShow) {
        // Applies the state the server reports rather than assuming the tapped value.
        switchSafetyCode.setCheckedNoEvent(safeCodeIsShow);
        loadingDialog.dismiss();
    }

    /**
     * 修改安全码设置失败
     */
    @Override
    public void modifySafeCodeFail() {
        // By now the user's tap has already flipped the switch, so inverting it restores the old
        // state; for example, off, tapped to on, failure, back to off.
        boolean checked = switchSafetyCode.isChecked();
        switchSafetyCode.setCheckedNoEvent(!checked);
        loadingDialog.dismiss();
        ToastUtils.show(getString(R.string.operation_fail));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling each dialog and clearing its field drops the references to the activity-bound
        // dialogs.
        if (exitDialog != null) {
            exitDialog.cancel();
            exitDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if (assureDialog != null) {
            assureDialog.cancel();
            assureDialog = null;
        }
    }

    /**
     * Overwritten by each upgradeStatus call and read later by the dialog buttons, so a click acts
     * on the most recent check.
     */
    boolean upgradeOptional = true;

    @Override
    public void upgradeStatus(GetVersionResponse.VersionEntity bean, String cancelTime, String aboutVersion) {
        if (upgradeDialogHelper == null) {
            upgradeDialogHelper = new UpgradeDialogHelper(activity);
        }

        // The helper's return value decides whether the update is optional; the left button ends
        // the app only when it is not.
        upgradeOptional = upgradeDialogHelper.upgradeStatus(bean, cancelTime, aboutVersion, true, new PromptCenterDialog.DialogClickListener() {
            @Override
            public void leftClick() {
                //判断当前是否是强制更新
                if (!upgradeOptional) {
                    // Declining a forced update closes every activity tracked by the app manager.
                    ActivityManagerUtil.getAppManager().finishAllActivity();
                }
            }

            @Override
            public void rightClick() {
                upgradeDialogHelper.updateApp(aboutVersion, upgradeOptional);
            }
        });
    }

    @Override
    public void moreDeviceFlagSuccess(boolean moreDeviceFlag) {
        // Same pattern as the safety code: the confirmed value is applied without events.
        switchAllowMultipleLogins.setCheckedNoEvent(moreDeviceFlag);
        loadingDialog.dismiss();
    }

    @Override
    public void moreDeviceFlagFail() {
        // The switch is reverted to its pre-tap state, as in modifySafeCodeFail.
        boolean checked = switchAllowMultipleLogins.isChecked();
        switchAllowMultipleLogins.setCheckedNoEvent(!checked);
        loadingDialog.dismiss();
        ToastUtils.show(getString(R.string.operation_fail));
    }

    @OnClick(R.id.db_descrypt)
    public void dbDescrypt() {
    }

    @OnClick(2131296322)
    public void accountAndSecurity() {
        ARouter.getInstance().build("/app/activity/AccountAndSecurity").navigation();
    }

    @OnClick(R.id.btnMyCloud)
    public void myCloud() {
        // Builds a session object for the cloud drive: the topic and session key are derived
        // through IMUtils from the same receiver id, and the chat screen opens with it.
        SessionListResponse bean = new SessionListResponse();
        bean.sessionName = "我的云盘";
        bean.sessionType = 5;
        bean.topic = IMUtils.getSingleMsgTopic("999999");
        bean.sessionKey = IMUtils.getSessionId("999999");
        bean.receiveId = "999999";
        ARouter.getInstance().build("/app/activity/chat").withParcelable("parcelableData", bean).navigation();
        // Storing true hides the red dot when onResume next runs refreshMineInfo.
        SPUtils.getInstance().put("sp_mine_cloud_new", true);
    }


    @OnClick(R.id.btnUpgradeVersion)
    public void checkNewVersion() {
        upgradeModel.getUpgradeVersion(this,new AbsHostParse(){
            @Override
            public String getApiHost() {
                // The configured host is used only once host switching has succeeded; otherwise a
                // fixed fallback host is returned.
                return AbsSwitchHost.switchHostSuccess ? ApiConstants.HOST : "http://default.com";
            }

            @Override
            public void getApiHostAsync(ApiHostParseListener apiHostParseListener) {

            }
        });
    }

    @OnClick(R.id.btnAboutUs)
    public void about() {
        ARouter.getInstance().build("/base/activity/webview")
                .withString("webUrl", "http://h5.example/im/helpCenter/aboutUs/")
                .withString("webTitle", getString(R.string.about_us))
                .navigation();
    }

    @OnClick(R.id.btnExitLogin)
    public void exitLogin() {
        // The dialog and its listener are built once and reused on later taps.
        if (exitDialog == null) {
            exitDialog = new DeleteDialogBuilder()
                    .setTitleText(getString(R.string.exit_login))
                    .setContentText(getString(R.string.tip_exit_login))
                    .setDeleteText(getString(R.string.exit))
                    .build(activity);
            exitDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onCancel() {
                    exitDialog.dismiss();
                }

                @Override
                public void onDelete() {
                    // Closes the dialog before ExitLoginHelper runs the logout.
                    exitDialog.dismiss();
                    ExitLoginHelper.exitLogin(activity, false);
                }
            });
        }
        exitDialog.show();
    }

    @OnClick(R.id.btnPrivacySetting)
    public void privacySetting() {
        ARouter.getInstance().build("/app/activity/privacySetting").navigation();
    }

    @OnClick(R.id.btnMessageNotification)
    public void msgNotify() {
        ARouter.getInstance().build("/app/activity/msgNotify").navigation();
    }

    @OnClick(R.id.btnLockScreenPsw)
    public void lockScreenPsw() {
        ARouter.getInstance().build("/app/activity/lock_screen_psw_setting").navigation();
    }

    @OnClick(R.id.btnDestroyPsw)
    public void destroyPsw() {
        // The destroy password can only be set once a lock-screen password has been applied;
        // otherwise an explanatory dialog is shown and nothing opens.
        if (!UserInfoUtil.getApplyLockPwd()) {
            showAssureDialog(getString(R.string.lock_screen_psw_tip14), getString(R.string.know));
            return;
        }
        ARouter.getInstance().build("/app/activity/destroy_psw_setting").navigation();
    }

    private void showAssureDialog(String textContent, String textButton) {
        // One dialog instance is reused, and its content and button text are reset on every call.
        if (assureDialog == null) {
            assureDialog = new AssureDialog(activity);
        }
        assureDialog.setContentText(textContent);
        assureDialog.setBtnAssure(textButton);
        assureDialog.show();
    }


    /**
     * 允许多设备登录
     */
    public void allowMultipleLogins() {
        // Shows the loading dialog first, because moreDeviceFlagSuccess and moreDeviceFlagFail
        // both dismiss it.
        showLoading();
        settingPresenter.moreDeviceFlag();
    }

    private void showLoading() {
        // Created on first use with the "in operation" text, then only shown again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setLoadingText(getString(R.string.in_operation));
        }
        loadingDialog.show();
    }
}
