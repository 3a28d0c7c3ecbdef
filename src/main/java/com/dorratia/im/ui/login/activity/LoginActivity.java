/*
 * Runs the login screen: it fills the account field from saved data, checks the typed input and
 * the agreement checkbox, and passes credentials to LoginPresenter, which reports back through
 * setLoginResult. Locally stored accounts come back from the presenter into
 * setLocalLoginAccountList and feed a dropdown popup, where entries can be picked or deleted.
 * Login waits for the API host switch: if it has not finished, the screen observes
 * SwitchHostSuccessLiveData, and onChanged retries login and then runs the upgrade check. Failed
 * host parsing schedules host resets with a growing delay. A successful login opens the main
 * screen and, if a lock password is set, the lock screen.
 */
package com.dorratia.im.ui.login.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talvetra.base.dialog.PromptCenterDialog;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.lib_im.bean.AccountBean;
import com.talvetra.lib_im.db.IMDBHelper;
import com.talvetra.lib_im.dbhelper.AccountHelper;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.livedata.SwitchHostSuccessLiveData;
import com.talvetra.net.http.response.GetVersionResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.helper.UpgradeDialogHelper;
import com.dorratia.im.parse.AbsHostParse;
import com.dorratia.im.switchhost.AbsSwitchHost;
import com.dorratia.im.switchhost.ApiHostManager;
import com.dorratia.im.ui.login.adapter.AccountPopupAdapter;
import com.dorratia.im.ui.login.contract.LoginContract;
import com.dorratia.im.ui.login.model.UpgradeModel;
import com.dorratia.im.ui.login.presenter.LoginPresenter;
import com.dorratia.im.ui.main.activity.LockActivity;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.hjq.toast.ToastUtils;

import java.util.List;

/**
 * Acts as its own text watcher, host-switch observer, host-parse listener and upgrade callback, so
 * all of these events arrive as methods of this activity.
 */
public class LoginActivity extends BaseUIActivity<LoginPresenter> implements LoginContract.View,
        TextWatcher, Observer<BaseResponse<GetVersionResponse>>,
        ApiHostManager.HostParseListener, UpgradeModel.UpgradeCallBack {

    @BindView(R.id.account)
    EditText mAccount;

    @BindView(R.id.password)
    EditText mPassword;

    @BindView(R.id.iv_clear)
    ImageView ivClear;

    @BindView(R.id.login)
    Button mBtnLogin;

    @BindView(R.id.tv_agree)
    TextView mTvAgree;

    @BindView(R.id.iv_account)
    ImageView ivAccount;

    @BindView(R.id.checkbox)
    CheckBox checkbox;

    private PopupWindow popupWindow;

    private AccountPopupAdapter accountAdapter;
    /**
     * Set only by setLocalLoginAccountList when it gets a non-empty list, and read when the popup
     * is first built; the account dropdown button is only made visible in that same branch.
     */
    private List<AccountBean> localAccounts;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // 收到 what 为 2 的消息时，用消息中的账号直接登录
    private Handler autoLoginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 2) {
                String account = (String) message.obj;
                LogUtils.i("imdata", "开始登录" + account);
                getPresent().login(account, "PASSWORD_PLACEHOLDER");
            }
            // Returning true marks every message as handled, including ones whose what is not 2;
            // those are ignored.
            return true;
        }
    });

    /**
     * Adds 3 on each host-parse failure and is not reset anywhere in this class, so successive
     * retries wait 3 s, 6 s, 9 s and so on.
     */
    private int parseRetrySeconds = 0;

    private DeleteDialog deleteDialog;

    private UpgradeDialogHelper upgradeDialogHelper;

    @Override
    public LoginPresenter ProvidePresent() {
        return new LoginPresenter(this, this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        setTitleBarEnable(false);
        mBtnLogin.setEnabled(false);
        // The listeners are attached before the saved login name is written into the field, so
        // that setText already runs afterTextChanged and the clear icon shows for a prefilled
        // name.
        mAccount.addTextChangedListener(this);
        mPassword.addTextChangedListener(this);
        mAccount.setText(UserInfoUtil.getLoginName());
        mAccount.setFocusable(true);
        mAccount.requestFocus();
        setupAgreeText();
    }

    private void setupAgreeText() {
        mTvAgree.setText(buildAgreeText());
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod; the
        // transparent highlight hides the background that would otherwise flash on a tapped link.
        mTvAgree.setMovementMethod(LinkMovementMethod.getInstance());
        mTvAgree.setHighlightColor(getResources().getColor(R.color.transparent));
    }

    @Override
    public void initData() {
        super.initData();
        // The result comes back asynchronously through setLocalLoginAccountList, which replaces
        // the account text set in initView with the first stored account.
        getPresent().getLocalLoginAccountList();
    }

    @Override
    public void showRedPoint(boolean show) {

    }

    private SpannableString buildAgreeText() {
        final String resString = getResources().getString(R.string.text_agree_privacy_protocol);
        final int appColor = getResources().getColor(R.color.color_text1);
        final SpannableString styledResString = new SpannableString(resString);
        final ForegroundColorSpan colorSpan = new ForegroundColorSpan(appColor);
        // The whole agreement text is first given the normal text color; the two clickable titles
        // added below draw over that range in the main tone color.
        styledResString.setSpan(colorSpan, 0, resString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!TextUtils.isEmpty("《用户协议》")) {
            // The first occurrence of the user-agreement title is used, while the privacy title
            // below uses the last occurrence.
            final int index = resString.indexOf("《用户协议》");
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false); // 去掉下划线
                    ds.setColor(getResources().getColor(R.color.color_main_tone));
                }

                @Override
                public void onClick(View widget) {
                    ARouter.getInstance().build("/base/activity/webview")
                            .withString("webUrl", "http://h5.imhelp.example/im/helpCenter/userProtocol/")
                            .withString("webTitle", getString(R.string.text_user_protocol))
                            .navigation();
                }
            };
            // The span length of 6 covers the bracketed title exactly: two brackets plus four
            // characters, so the clickable area ends at index + 6.
            styledResString.setSpan(clickSpan, index, index + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty("《隐私政策》")) {
            final int index = resString.lastIndexOf("《隐私政策》");
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false); // 去掉下划线
                    ds.setColor(getResources().getColor(R.color.color_main_tone));
                }

                @Override
                public void onClick(View widget) {
                    ARouter.getInstance().build("/base/activity/webview")
                            .withString("webUrl", "http://h5.imhelp.example/im/helpCenter/privacyProtocol/")
                            .withString("webTitle", getString(R.string.text_privacy))
                            .navigation();
                }
            };
            // Same six-character width as the user-agreement span, starting at the last occurrence
            // of the privacy title.
            styledResString.setSpan(clickSpan, index, index + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styledResString;
    }

    @Override
    public void onChanged(BaseResponse<GetVersionResponse> getVersionResponseBaseResponse) {
        // Reached once the host switch reports success; login runs its input checks again and then
        // sends the request, and only after that is the version response handed to the upgrade
        // logic.
        login();
        UpgradeModel.dealUpgradeCallBack(this, getVersionResponseBaseResponse);
    }

    @OnClick(R.id.login)
    public void login() {
        if (!checkLoginInput()) {
            return;
        }
        String account = mAccount.getText().toString();
        String password = mPassword.getText().toString();
        // The button stays disabled while a request is pending; setLoginResult turns it back on
        // whatever the outcome.
        mBtnLogin.setEnabled(false);
        KeyboardUtils.hideSoftInput(this);
        if (AbsSwitchHost.switchHostSuccess) {
            getPresent().login(account, password);
        } else {
            // When the host switch is not done yet, nothing is sent; the observer added here calls
            // onChanged later, which calls login again.
            SwitchHostSuccessLiveData.getInstance().observe(this, this);
        }
    }

    // 校验账号、密码非空且已勾选协议
    private boolean checkLoginInput() {
        String account = mAccount.getText().toString();
        String password = mPassword.getText().toString();
        // Empty account or password, or an unticked agreement checkbox, stops the login with a
        // toast and returns false before anything is sent.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtils.show(R.string.account_psw_not_empty);
            return false;
        }

        if (!checkbox.isChecked()){
            ToastUtils.show(R.string.toast_please_agree);
            return false;
        }

        return true;
    }

    @OnClick(R.id.register)
    public void register() {
        ARouter.getInstance().build("/app/activity/register").navigation();
    }

    @OnClick(R.id.recharge)
    public void forgetAccountOrPw() {
        ARouter.getInstance().build("/app/activity/findaccount").navigation();
    }

    @OnClick(R.id.iv_clear)
    public void clearAccount() {
        mAccount.setText("");
    }

    @OnClick(R.id.iv_account)
    public void openAccount() {
        KeyboardUtils.hideSoftInput(LoginActivity.this);
        // The keyboard is hidden first and the popup is shown 150 ms later, so the dropdown is
        // anchored under the account field after the keyboard has had time to close.
        mainHandler.postDelayed(() -> showAccountPopup(), 150);
    }

    private void showAccountPopup() {
        initAccountPopup();

        // isShowing guards against showing the same popup twice when the icon is tapped
        // repeatedly.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(mAccount, 0, 0);
        }
    }

    private void initAccountPopup() {
        // The popup is built only once per activity, so its height reflects the account count at
        // that moment and is not recalculated after deletions.
        if (popupWindow != null) {
            return;
        }

        View headerView_recyclerView = LayoutInflater.from(this)
                .inflate(R.layout.layout_login_account_popup, null);

        // Only up to five rows set the popup height; for example two accounts give 2 × 36 + 50 =
        // 122 dp, and seven accounts are capped at 5 × 36 + 50 = 230 dp, with extra rows scrolling
        // inside the list.
        int count = Math.min(localAccounts.size(), 5);

        popupWindow = new PopupWindow();
        popupWindow.setContentView(headerView_recyclerView);
        // The width is the screen width less 110 dp of margin.
        popupWindow.setWidth(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(110));
        popupWindow.setHeight(SizeUtils.dp2px(count * 36) + SizeUtils.dp2px(50));
        popupWindow.setBackgroundDrawable(null);
        // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> dismissPopup());

        accountAdapter = new AccountPopupAdapter(localAccounts);
        accountAdapter.setOnItemClickListener((adapter, view, position) -> onAccountItemClick(adapter, view, position));
        accountAdapter.setOnItemChildClickListener((adapter, view, position) -> onAccountItemChildClick(adapter, view, position));
        RecyclerView recyclerView_container = popupWindow.getContentView().findViewById(R.id.recyclerview);

        recyclerView_container.setAdapter(accountAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView_container.setLayoutManager(layoutManager);
    }

    private void dismissPopup() {
        popupWindow.dismiss();
    }

    private void onAccountItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Copies the chosen account into the field and moves focus to the password box, since the
        // password still has to be typed.
        mAccount.setText(accountAdapter.getData().get(position).userAccount);
        mPassword.setFocusableInTouchMode(true);
        mPassword.setFocusable(true);
        mPassword.requestFocus();
        popupWindow.dismiss();
    }

    private void onAccountItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only taps on the delete icon inside a row open the confirmation; other child clicks are
        // ignored.
        if (view.getId() == R.id.iv_delete_account) {
            showDeleteDialog(position);
        }
    }

    private void showDeleteDialog(int position) {
        deleteDialog = new DeleteDialog(this, R.layout.dialog_file_fail, R.style.DeleteDialogTheme);
        deleteDialog.setActionListener(new DeleteDialog.IOnActionListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onDelete() {
                // The stored account is removed by userId first, then the same position is removed
                // from the adapter list so the row disappears with the remove animation.
                AccountHelper.getInstance().deleteAccount(LoginActivity.this, accountAdapter.getData().get(position).userId);
                accountAdapter.getData().remove(position);
                accountAdapter.notifyItemRemoved(position);
                // When the last account is deleted, the dropdown icon is hidden because there is
                // nothing left to choose.
                if (accountAdapter.getData().size() == 0) {
                    ivAccount.setVisibility(View.GONE);
                }
            }
        });
        deleteDialog.setContent("删除登录账号" + accountAdapter.getData().get(position).userAccount + "？");
        deleteDialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // 输入框有内容时显示清除按钮
        ivClear.setVisibility(mAccount.getText().toString().trim().length() > 0 ? View.VISIBLE : View.GONE);
        // 输入框有内容时设置登录按钮可用
        mBtnLogin.setEnabled(mPassword.getText().toString().trim().length() > 0
                && mAccount.getText().toString().trim().length() > 0);
    }


    /**
     * 登录结果回调
     *
     * @param userInfo 账号实体
     */
    @Override
    public void setLoginResult(UserInfoResponse userInfo) {
        // Re-enabled first so every return path below leaves the button usable for another
        // attempt.
        mBtnLogin.setEnabled(true);
        if (userInfo == null) {
            return;
        }

        // Status 1 means a deregistered account: the local database and the stored user info are
        // wiped and the screen stays open.
        if (userInfo.status == 1) {
            com.blankj.utilcode.util.ToastUtils.showShort(getString(R.string.account_deregistered));
            IMDBHelper.getInstance(this).deleteDb();
            UserInfoUtil.clearUserInfo();
            return;
        }

        // The MQTT connection is started before leaving the screen; its result arrives in
        // connectMQTTResult, which does nothing here.
        getPresent().requestACLAndConnectMQTT(userInfo);

        ARouter.getInstance().build("/app/activity/main").navigation(this, new NavCallback() {
            @Override
            public void onArrival(Postcard postcard) {
                // The lock screen opens on top of the main screen only when a lock password is
                // set.
                if (UserInfoUtil.getApplyLockPwd()) {
                    ARouter.getInstance().build("/app/activity/lock")
                            .withInt("lock_screen_psw_type", LockActivity.ILockScreenType.UNLOCK_SCREEN)
                            .navigation();
                }
                // The login screen is closed only after the main screen has arrived, so it does
                // not stay in the back stack.
                finish();
            }
        });
    }


    @Override
    public void setLocalLoginAccountList(List<AccountBean> accountList) {
        if (accountList != null && accountList.size() > 0) {
            LogUtils.i("zjz", "accountList=" + GsonUtils.toJson(accountList));

            // The first account in the returned list fills the field, with the cursor placed at
            // its end.
            String userAccount = accountList.get(0).userAccount;
            mAccount.setText(userAccount);
            mAccount.setSelection(userAccount.length());
            localAccounts = accountList;
            ivAccount.setVisibility(View.VISIBLE);
        } else {
            ivAccount.setVisibility(View.GONE);
        }
    }

    @Override
    public CharSequence getBarTitle() {
        return null;
    }


    @Override
    public void connectMQTTResult(boolean success) {

    }

    @Override
    public void onParseSuccess(AbsHostParse hostParse) {

    }

    @Override
    public void onParseFail() {
        // Each failure lengthens the wait by three seconds before the host is reset and parsing is
        // tried again.
        parseRetrySeconds += 3;
        mainHandler.postDelayed(LoginActivity::resetHost, parseRetrySeconds * 1000);
    }

    @Override
    public void onParseReset() {

    }

    private static void resetHost() {
        // Asks the host manager to reset its parse host; as a static method it needs no activity
        // instance when the delayed task runs.
        ApiHostManager.getInstance().resetParseHost();
    }



    /**
     * 升级对话框
     *
     * @param getVersion    升级内容访问
     * @param versionUpdate 版本更新内容
     * @param downloadUrl   升级下载地址
     */
    @Override
    public void upgradeStatus(GetVersionResponse.VersionEntity getVersion, String versionUpdate, String downloadUrl) {
        // The helper is created lazily once and reused for later upgrade prompts.
        if (upgradeDialogHelper == null) {
            upgradeDialogHelper = new UpgradeDialogHelper(this);
        }
        // The helper's return value decides whether the upgrade may be skipped; the click handlers
        // below read this field when the dialog buttons are pressed.
        upgradeOptional = upgradeDialogHelper.upgradeStatus(getVersion, versionUpdate, downloadUrl, false
                , new PromptCenterDialog.DialogClickListener() {

                    @Override
                    public void leftClick() {
                        // Declining closes the activity only when the upgrade is required.
                        if (!upgradeOptional) {
                            finish();
                        }
                    }

                    @Override
                    public void rightClick() {
                        // Starts the download from the given URL, passing whether the upgrade is
                        // optional.
                        upgradeDialogHelper.updateApp(downloadUrl, upgradeOptional);
                    }
                });

    }

    /**
     * This stays true until the helper returns a value, and leftClick only closes the screen when
     * the upgrade is forced.
     */
    boolean upgradeOptional = true;

}
