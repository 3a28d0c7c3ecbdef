/*
 * Launch screen that decides where the app goes on start. It records incoming shortcut or share
 * data, waits for host selection and the version check, asks for privacy consent once, then routes
 * to login or to the main screen. Intent data is only saved under SPUtils keys (sp_app_scheme,
 * sp_share_file_scheme) for later screens and is not acted on here. tryLaunch goes ahead only when
 * the consent flag sp_first_app_privacy is true and readyToLaunch has been set from upgradeStatus.
 * Whichever of the two comes last starts the launch, and sessionHandled keeps it to one. A stored
 * session id goes to LoginPresenter.sessionLogin, whose result comes back through setLoginResult.
 */
package com.dorratia.im.ui.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.talvetra.base.bean.SchemeBean;
import com.talvetra.base.dialog.PromptCenterDialog;
import com.talvetra.base.event.LockEvent;
import com.talvetra.base.livedata.LockEventLiveData;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.lib_im.bean.AccountBean;
import com.talvetra.lib_im.db.IMDBHelper;
import com.talvetra.lib_im.utils.FileUtils;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.livedata.SwitchHostSuccessLiveData;
import com.talvetra.net.http.response.GetVersionResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.dorratia.im.R;
import com.dorratia.im.helper.UpgradeDialogHelper;
import com.dorratia.im.switchhost.AbsSwitchHost;
import com.dorratia.im.switchhost.ApiHostManager;
import com.dorratia.im.ui.login.contract.LoginContract;
import com.dorratia.im.ui.login.model.UpgradeModel;
import com.dorratia.im.ui.login.presenter.LoginPresenter;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * Acts as its own LoginPresenter view and as the upgrade callback; CancelAdapt opts this screen
 * out of AutoSize screen adaptation.
 */
public class LaunchActivity extends BaseUIActivity<LoginPresenter> implements LoginContract.View, UpgradeModel.UpgradeCallBack, CancelAdapt {

    private UpgradeDialogHelper upgradeDialogHelper;

    /**
     * Set once a launch route has been taken, so later tryLaunch calls do nothing.
     */
    private boolean sessionHandled = false;

    /**
     * Wake-up listener: the custom data carried by the wake-up is parsed and stored as the pending
     * app scheme by saveAppScheme.
     */
    private AppWakeUpAdapter wakeUpAdapter = new AppWakeUpAdapter() {
        @Override
        public void onWakeUp(AppData appData) {
            String channelCode = appData.getChannel();
            String bindData = appData.getData();
            saveAppScheme(bindData);
            LogUtils.d("LaunchActivity", "getWakeUp : wakeupData = " + appData.toString());

        }
    };

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so initOpenInstall reads wake-up data
        // from it and not from the intent that first created the activity.
        setIntent(intent);
        initOpenInstall();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public LoginPresenter ProvidePresent() {
        return new LoginPresenter(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wakeUpAdapter = null;
    }

    @Override
    public void initIntentData() {
        super.initIntentData();
        // A desktop entry only queues a chat for the current user. It writes sp_app_scheme and
        // skips the share-intent handling in saveShareIntent.
        if (getIntent().getBooleanExtra("isFromDeskTop", false)) {
            String userid = getIntent().getStringExtra("userId");
            // The shortcut is honoured only when its userId equals the logged-in user's id;
            // otherwise nothing is stored.
            if (UserInfoUtil.getUserId().equals(userid)) {
                SchemeBean schemeBean = new SchemeBean();
                schemeBean.setSchemeName(getIntent().getStringExtra("sessionName"));
                // sessionType 2 puts receiveId in the user id and 3 puts it in the group id; any
                // other value, including the -1 default, leaves both unset.
                int sessionType = getIntent().getIntExtra("sessionType", -1);
                if (sessionType == 2) {
                    schemeBean.setUserid(getIntent().getStringExtra("receiveId"));
                } else if (sessionType == 3) {
                    schemeBean.setGroupid(getIntent().getStringExtra("receiveId"));
                }
                schemeBean.setSessionType(sessionType);
                // The name that gets saved is "chat", which replaces the sessionName set above.
                String schemeName = "chat";
                schemeBean.setSchemeName(schemeName);
                SPUtils.getInstance().put("sp_app_scheme", GsonUtils.toJson(schemeBean));
                LogUtils.i("zjz", "appScheme=" + GsonUtils.toJson(schemeBean));
            }
        } else {
            saveShareIntent();
        }
    }


    /**
     * Stores what another app shared into this one under sp_share_file_scheme for a later screen
     * to pick up; intents with any other action store nothing.
     */
    private void saveShareIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String sharedText;
        if (Intent.ACTION_SEND.equals(action)) {
            // Any MIME type that contains "text" is read as text from EXTRA_TEXT, and an empty
            // text stores nothing.
            if (intent.getType().contains("text")) {
                // text/plain, text/html ...
                sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (!TextUtils.isEmpty(sharedText)) {
                    SchemeBean schemeBean = new SchemeBean();
                    schemeBean.setSchemeName("androidShareFile");
                    SchemeBean.ShareExt shareExt = new SchemeBean.ShareExt();
                    shareExt.text = sharedText;
                    shareExt.type = "text";
                    schemeBean.shareExt = shareExt;
                    SPUtils.getInstance().put("sp_share_file_scheme"
                            , GsonUtils.toJson(schemeBean));
                }
            } else {
                // image/png, image/jpeg, application/pdf, application/msword, video/mp4 ...
                Uri fileUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // A single file is recorded with its resolved path and display name; a missing
                // stream URI stores nothing.
                if (fileUri != null) {
                    SchemeBean schemeBean = new SchemeBean();
                    schemeBean.setSchemeName("androidShareFile");
                    SchemeBean.ShareExt shareExt = new SchemeBean.ShareExt();
                    shareExt.filepath = FileUtils.getPath(this, fileUri);
                    shareExt.fileName = FileUtils.getFileName(this, fileUri);
                    shareExt.type = "file";
                    schemeBean.shareExt = shareExt;
                    SPUtils.getInstance().put("sp_share_file_scheme"
                            , GsonUtils.toJson(schemeBean));
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<Uri> parcelableArrayListExtra = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // No list at all, or more than nine files, shows a failure toast and stores nothing;
            // for example, ten shared images are rejected as a whole and are not cut down to nine.
            if (parcelableArrayListExtra == null || parcelableArrayListExtra.size() > 9) {
                ToastUtils.showShort(getString(R.string.toast_share_file_fail));
                return;
            }
            if (parcelableArrayListExtra != null) {
                SchemeBean schemeBean = new SchemeBean();
                schemeBean.setSchemeName("androidShareFile");

                ArrayList<SchemeBean.ShareExt> shareExts = new ArrayList<>(parcelableArrayListExtra.size());
                // Null entries are skipped, so nine URIs with one null among them give eight
                // entries in shareExtList.
                for (int i = 0; i < parcelableArrayListExtra.size(); i++) {
                    Uri uri = parcelableArrayListExtra.get(i);
                    if (uri != null) {
                        SchemeBean.ShareExt shareExt = new SchemeBean.ShareExt();
                        shareExt.filepath = FileUtils.getPath(this, uri);
                        shareExt.fileName = FileUtils.getFileName(this, uri);
                        shareExt.type = "file";
                        shareExts.add(shareExt);
                    }
                }
                schemeBean.shareExtList = shareExts;
                SPUtils.getInstance().put("sp_share_file_scheme",
                        GsonUtils.toJson(schemeBean));
            }
        }
    }


    @Override
    public int getContentViewId() {
        return 0;
    }

    @Override
    public boolean enableBackgroundDrawable() {
        return true;
    }

    @Override
    public CharSequence getBarTitle() {
        return null;
    }

    @Override
    public void initView() {
        setTitleBarEnable(false);
        // When messaging is already up and the intent is marked as a wake-up, this screen just
        // closes without redoing the host or upgrade work.
        if (IMUtils.isMqttAndMessageListSuccess() && getIntent().getBooleanExtra("wakeup", false)) {
            finish();
            return;
        }
        initOpenInstall();
        //获取地址
        ApiHostManager.getInstance().initHost();

        //域名切换成功后再处理升级检查
        observeSwitchHostSuccess();
    }

    private void observeSwitchHostSuccess() {
        // The observer is tied to this activity's lifecycle, and each host-switch result is handed
        // to the upgrade check.
        SwitchHostSuccessLiveData.getInstance().observe(this, response -> {
            handleUpgradeResponse(response);
        });
    }

    private void handleUpgradeResponse(BaseResponse response) {
        // Passes this activity as the UpgradeCallBack together with the response.
        UpgradeModel.dealUpgradeCallBack(this, response);
    }

    @Override
    public void initData() {
        // Until the consent flag is stored, a consent dialog is shown that touching outside cannot
        // cancel. Its dismiss listener and left button finish the activity; the right button
        // stores the flag and calls launchAfterPrivacy.
        if (!SPUtils.getInstance().getBoolean("sp_first_app_privacy", false)) {
            new PromptCenterDialog.Builder(this)
                    .setDialogSpannableContent(buildPrivacyText())
                    .setContentScroll(true)
                    .setDialogTitle(getString(R.string.privacy_guidelines))
                    .setDialogLeftStr(getString(R.string.disagree))
                    .setDialogRightStr(getString(R.string.agree))
                    .setDialogLeftColor(R.color.color_text1)
                    .setDialogRightColor(R.color.white)
                    .setDialogContentHeight(SizeUtils.dp2px(300))
                    .setCancelOutside(false)
                    .setDialogDismissListener(this::finish)
                    .setClickListener(new PromptCenterDialog.DialogClickListener() {
                        @Override
                        public void leftClick() {
                            finish();
                        }

                        @Override
                        public void rightClick() {
                            SPUtils.getInstance().put("sp_first_app_privacy", true);
                            launchAfterPrivacy();
                        }
                    })
                    .build()
                    .show();
        } else {
            // Consent was already given: try to launch after 300 ms on the main thread. This still
            // does nothing until upgradeStatus has set readyToLaunch.
            new Handler(getMainLooper()).postDelayed(() -> launchAfterPrivacy(), 300);
        }
    }

    /**
     * Builds the consent text with the whole string in color_text1. The privacy-policy title and
     * the user-agreement title become links in color_main_tone without underline, and each opens
     * the web view route with a page address and title.
     */
    private SpannableString buildPrivacyText() {
        String contentStr = getResources().getString(R.string.launch_protocol);
        String privacy = getString(R.string.privacy_protocol);
        String userProtocol = getString(R.string.user_agreement);

        int textColor = getResources().getColor(R.color.color_text1);
        SpannableString spannableString = new SpannableString(contentStr);
        spannableString.setSpan(new ForegroundColorSpan(textColor), 0, contentStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (!TextUtils.isEmpty(privacy)) {
            // Only the first occurrence of the privacy title is linked.
            int startIndex = contentStr.indexOf(privacy);
            spannableString.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.color_main_tone));
                }

                @Override
                public void onClick(View widget) {
                    ARouter.getInstance().build("/base/activity/webview")
                            .withString("webUrl", "http://h5.site.example/im/helpCenter/privacyProtocol/")
                            .withString("webTitle", LaunchActivity.this.getString(R.string.text_privacy))
                            .navigation();
                }
            }, startIndex, startIndex + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (!TextUtils.isEmpty(userProtocol)) {
            // lastIndexOf links the final occurrence of the agreement title, so an earlier mention
            // inside other text stays plain.
            int startIndex = contentStr.lastIndexOf(userProtocol);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.color_main_tone));
                }

                @Override
                public void onClick(View widget) {
                    ARouter.getInstance().build("/base/activity/webview")
                            .withString("webUrl", "http://h5.site.example/im/helpCenter/userProtocol/")
                            .withString("webTitle", LaunchActivity.this.getString(R.string.text_user_protocol))
                            .navigation();
                }
            }, startIndex, startIndex + userProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    private void launchAfterPrivacy() {
        tryLaunch();
    }

    private void initOpenInstall() {
        // Checks the current intent for wake-up data on every call. Install data is fetched only
        // while openinstall_first_install is still true, which is its default, and the install
        // callback clears that flag so later launches skip it.
        OpenInstall.getWakeUp(getIntent(), wakeUpAdapter);
        if (SPUtils.getInstance().getBoolean("openinstall_first_install", true)) {
            OpenInstall.getInstall(new AppInstallAdapter() {
                @Override
                public void onInstall(AppData appData) {
                    //获取渠道数据
                    String channelCode = appData.getChannel();
                    //获取自定义数据
                    String bindData = appData.getData();
                    saveAppScheme(bindData);
                    LogUtils.d("LaunchActivity", "getInstall : installData = " + appData.toString());
                    SPUtils.getInstance().put("openinstall_first_install", false);
                }
            });
        }
    }

    /**
     * Reads appScheme from the JSON payload, URL-decodes it as UTF-8 and stores it under
     * sp_app_scheme; for example {"appScheme":"chat%3Fid%3D5"} stores chat?id=5. Empty data stores
     * nothing, and any parse or decode exception is logged and leaves the stored value as it was.
     */
    private void saveAppScheme(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject obj = JSONObject.parseObject(data);
            String scheme = obj.getString("appScheme");
            scheme = URLDecoder.decode(scheme, "UTF-8");
            LogUtils.d("LaunchActivity", "scheme: " + scheme);
            SPUtils.getInstance().put("sp_app_scheme", TextUtils.isEmpty(scheme) ? "" : scheme);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("LaunchActivity", e + "");
        }

    }

    @Override
    public void setLocalLoginAccountList(List<AccountBean> accountList) {

    }

    @Override
    public void showRedPoint(boolean hasPoint) {

    }

    /**
     * Whether the upgrade on show may be skipped, as returned by UpgradeDialogHelper; it starts
     * true.
     */
    boolean upgradeOptional = true;
    /**
     * Set when the upgrade check lets the app continue; tryLaunch does nothing while it is false.
     */
    boolean readyToLaunch = false;

    @Override
    public void upgradeStatus(GetVersionResponse.VersionEntity respMsg, String status, String downloadUrl) {
        // Created lazily, so repeated upgrade callbacks reuse one helper.
        if (upgradeDialogHelper == null) {
            upgradeDialogHelper = new UpgradeDialogHelper(this);
        }
        // Status "4" skips the dialog and goes straight to launching.
        if (status.equals("4")) {
            readyToLaunch = true;
            tryLaunch();
            return;
        }

        // For any other status the helper shows the upgrade prompt and reports whether the upgrade
        // is optional, and that result is kept for the button handlers.
        this.upgradeOptional = upgradeDialogHelper.upgradeStatus(respMsg, status, downloadUrl, false, new PromptCenterDialog.DialogClickListener() {
            @Override
            public void leftClick() {
                // Left button: an optional upgrade is skipped and the launch goes on, while a
                // required one closes the screen and ends the process.
                if (upgradeOptional) {
                    readyToLaunch = true;
                    tryLaunch();
                } else {
                    finish();
                    System.exit(0);
                }
            }

            @Override
            public void rightClick() {
                // Right button starts the update with the download address and the current
                // optional flag.
                upgradeDialogHelper.updateApp(downloadUrl, LaunchActivity.this.upgradeOptional);
            }
        });
    }

    private void tryLaunch() {
        // Goes ahead only when the upgrade is cleared, consent is stored and no route has been
        // taken yet. With a saved session id it also needs AbsSwitchHost.switchHostSuccess. If
        // that is false it returns before sessionHandled is set, so a later call can try again.
        if (readyToLaunch && !sessionHandled) {
            if (!SPUtils.getInstance().getBoolean("sp_first_app_privacy", false)) {
                return;
            }
            if (!TextUtils.isEmpty(UserInfoUtil.getSessionId())) {
                if (!AbsSwitchHost.switchHostSuccess) return;
                //获取会话
                getPresent().sessionLogin(UserInfoUtil.getSessionId());
            } else {
                // With no session id the login screen opens, and this screen finishes once
                // navigation arrives.
                ARouter.getInstance().build("/app/activity/login").navigation(this, new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {
                        finish();
                    }
                });
            }
            // Marked after the session request or the login navigation, so neither runs twice.
            sessionHandled = true;
        }
    }

    @Override
    public void connectMQTTResult(boolean connectResult) {

    }

    @Override
    public void setLoginResult(UserInfoResponse response) {
        // A null response sends the user to the login screen.
        if (response != null) {
            //用户为注销状态
            if (response.status == 1) {
                ToastUtils.showShort(getString(R.string.account_deregistered));
                // Deletes the local database and clears saved user info before going to login, so
                // the deregistered account's local data and session are removed.
                IMDBHelper.getInstance(this).deleteDb();
                UserInfoUtil.clearUserInfo();
                ARouter.getInstance().build("/app/activity/login")
                        .navigation(this, new NavCallback() {
                            @Override
                            public void onArrival(Postcard postcard) {
                                finish();
                            }
                        });
                return;
            }
            //获取ACL并连接MQTT
            getPresent().requestACLAndConnectMQTT(response);
            // Navigation to main does not wait for the MQTT request started above. The lock event
            // is posted only after main has been reached, just before this screen finishes.
            ARouter.getInstance().build("/app/activity/main")
                    .navigation(this, new NavCallback() {
                        @Override
                        public void onArrival(Postcard postcard) {
                            //发送锁定事件
                            LockEventLiveData.getInstance().postValue(new LockEvent(true));
                            finish();
                        }
                    });
        } else {
            ARouter.getInstance().build("/app/activity/login")
                    .navigation(this, new NavCallback() {
                        @Override
                        public void onArrival(Postcard postcard) {
                            finish();
                        }
                    });
        }
    }
}
