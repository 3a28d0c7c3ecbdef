/*
 * Runs the app's home screen: four tab pages in a ViewPager2 kept in step with a bottom tab bar, a
 * title bar that shows the MQTT connection state, and a "more" popup with shortcut actions.
 * initData registers the activity with IMManager for system messages, connection loss and failure,
 * keep-alive, ACL reload and sender-info changes, and onDestroy removes those registrations. Each
 * system message is routed by msgType to a handler that updates local contacts, groups or
 * conversations through the DB helpers. The handler then posts EventBus events, or sets LiveData
 * to a timestamp, so other screens refresh. Deep-link schemes from the intent or from shared
 * preferences run 500 ms after creation, after a new intent, or after a return to the foreground.
 */
package com.dorratia.im.ui.main.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.talvetra.base.constants.AppConstant;
import com.talvetra.base.dialog.AccountSetupDialog;
import com.talvetra.base.event.ChatEvent;
import com.talvetra.base.event.DeleteMsgRecordEvent;
import com.talvetra.base.event.FriendRelation;
import com.talvetra.base.event.GroupStatusEvent;
import com.talvetra.base.event.LockEvent;
import com.talvetra.base.event.MessageUserInfoEvent;
import com.talvetra.base.event.OffLineEvent;
import com.talvetra.base.event.SessionSilenceEvent;
import com.talvetra.base.event.UpdateMainTabBarRedNumEvent;
import com.talvetra.base.event.UserStatusEvent;
import com.talvetra.base.helper.ClearRecordsHelper;
import com.talvetra.base.livedata.LockEventLiveData;
import com.talvetra.base.livedata.UpdateContactsLiveData;
import com.talvetra.base.livedata.UpdateNewFriendRedNumLiveData;
import com.talvetra.base.livedata.UpdateUserInfoLiveData;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.utils.ActivityManagerUtil;
import com.talvetra.base.utils.EncryptionUtil;
import com.talvetra.base.utils.SchemeUtils;
import com.talvetra.custom.widget.TitleBarLayout;
import com.talvetra.lib_im.bean.Contacts;
import com.talvetra.lib_im.bean.MqttSubscribeTopicBean;
import com.talvetra.lib_im.db.IMDBHelper;
import com.talvetra.lib_im.dbhelper.ContactsHelper;
import com.talvetra.lib_im.dbhelper.ConversationsHelper;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.listener.OnKeepAliveListener;
import com.talvetra.lib_im.listener.OnMessageUserInfoChangeListener;
import com.talvetra.lib_im.listener.OnMqttConnectFailedListener;
import com.talvetra.lib_im.listener.OnMqttConnectListener;
import com.talvetra.lib_im.listener.OnMqttConnectLostListener;
import com.talvetra.lib_im.listener.OnReceiveSystemMessageListener;
import com.talvetra.lib_im.listener.OnReconnectGetACLListener;
import com.talvetra.lib_im.livedata.MqttStatusLiveData;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.manager.MqttTopicManager;
import com.talvetra.lib_im.manager.SendMsgManager;
import com.talvetra.lib_im.message.MessageBuilder;
import com.talvetra.lib_im.model.FriendAddContent;
import com.talvetra.lib_im.model.GroupAddContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.MsgPushMessageContent;
import com.talvetra.lib_im.model.SessionTopMessageContent;
import com.talvetra.lib_im.model.UserInfoMessageContent;
import com.talvetra.lib_im.utils.AndroidUtils;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.MessageIdUtils;
import com.talvetra.lib_im.utils.NotificationUtil;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.manager.ApiConstants;
import com.talvetra.net.http.response.FriendUserInfoResponse;
import com.talvetra.net.http.response.GetVersionResponse;
import com.talvetra.net.http.response.GroupListResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.response.Usermessagenotice;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.MainViewPagerAdapter;
import com.dorratia.im.R;
import com.dorratia.im.helper.CallHelper;
import com.dorratia.im.parse.AbsHostParse;
import com.dorratia.im.switchhost.ApiHostManager;
import com.dorratia.im.ui.contacts.contract.MainContract;
import com.dorratia.im.ui.contacts.fragment.HomeContactsFragment;
import com.dorratia.im.ui.contacts.presenter.MainPresent;
import com.dorratia.im.ui.find.fragment.HomeFindFragment;
import com.dorratia.im.ui.message.activity.NewFriendActivity;
import com.dorratia.im.ui.message.fragment.HomeMessageFragment;
import com.dorratia.im.ui.mine.fragment.HomeMineFragment;
import com.dorratia.im.widget.MainBottomTabBar;
import com.umeng.message.PushAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页Activity
 */
public class MainActivity extends BaseUIActivity<MainPresent> implements View.OnClickListener,
        Observer<BaseResponse<GetVersionResponse>>, Utils.OnAppStatusChangedListener,
        AccountSetupDialog.AccountSetupListener, OnKeepAliveListener, OnMessageUserInfoChangeListener, OnMqttConnectFailedListener,
        OnMqttConnectLostListener, OnReceiveSystemMessageListener, OnReconnectGetACLListener, ApiHostManager.HostParseListener, MainContract.IMainView, MainBottomTabBar.OnSelectChangedListener {
    /**
     * Tag for the lifecycle and event log lines; the IM handlers log under "imlog" instead.
     */
    private static final String logTag = MainActivity.class.getSimpleName();
    @BindView(R.id.main_tab_bar)
    MainBottomTabBar mainTabBar;
    @BindView(R.id.viewPager2)
    ViewPager2 viewPager2;
    private View searchActionView;
    private View moreActionView;
    private PopupWindow morePopup;
    private View startGroupChatView;
    private View addFriendView;
    private View scanView;
    /**
     * Main-looper handler for every delayed job here: scheme handling, clearing the title,
     * host-parse retries and opening a chat after a friend is added. All of them therefore run on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so that updateConnectTitle can cancel a pending clear with
     * removeCallbacks before it shows a new status.
     */
    private final Runnable clearConnectTitleRunnable = this::clearConnectTitle;
    /**
     * Retry delay for host parsing, in seconds. Each onParseFail adds 3, and nothing in this class
     * resets it, so successive retries wait 3 s, 6 s, 9 s and so on.
     */
    private int hostParseDelaySeconds = 0;
    /**
     * Value of foregroundCount seen at the previous onResume. The gap between the two counters
     * tells whether the app came back from the background since then.
     */
    private int lastForegroundCount = 0;
    private int foregroundCount = 0;
    /**
     * Created on first need and dropped after a successful setup, so a later resume builds a new
     * dialog if the login name is still missing.
     */
    private AccountSetupDialog accountSetupDialog;

    @Override
    public MainPresent ProvidePresent() {
        // The activity is passed twice, once as the context and once as the MainContract view that
        // receives the presenter's results.
        return new MainPresent(this, this);
    }

    @Override
    public CharSequence getBarTitle() {
        // No fixed title, so the title bar's left text is free to show the connection status set
        // in updateConnectTitle.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both calls run once for each creation of the activity, after the base class has finished
        // its own onCreate.
        SendMsgManager.getInstance().updateCurSendMsgVersion();
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    public void onResume() {
        LogUtils.i(logTag, "onResume");
        super.onResume();
        // The pending scheme is posted before the account-setup dialog is checked, and the scheme
        // itself runs 500 ms later.
        handleSchemeAfterForeground();
        showAccountSetupIfNeeded();
    }

    private void showAccountSetupIfNeeded() {
        // An empty or null login name means the account still needs setup. The dialog is reused
        // across resumes and shown only when it is not already visible, so repeated resumes never
        // stack copies.
        if(TextUtils.isEmpty(UserInfoUtil.getLoginName())) {
            if (accountSetupDialog == null)
                accountSetupDialog = new AccountSetupDialog(this, this);
            if (!accountSetupDialog.isShowing())
                accountSetupDialog.show();
        }
    }

    private void handleSchemeAfterForeground() {
        // Both counters start at 0, so the first resume skips this and relies on the post from
        // initView. After the app goes to the background and returns, onForeground raises
        // foregroundCount to 1 > 0, and the intent is handled again. A resume that comes from
        // another activity of this app leaves the counts equal.
        if (foregroundCount > lastForegroundCount) {
            Intent intent = getIntent();
            postSchemeHandling(intent);
        }
        // The counts are synced on every resume, so each return to the foreground triggers scheme
        // handling only once.
        lastForegroundCount = foregroundCount;
    }

    @Override
    public void onNewIntent(Intent intent) {
        LogUtils.i("imlog", "mainActivity_OnNewIntent");
        postSchemeHandling(intent);
        // An optional "position" extra picks a tab index from 0 to 3, matching the fragment order
        // in initViewPager. The default of -1 leaves the current tab as it is.
        int i = intent.getIntExtra("position", -1);
        if (i != -1) {
            mainTabBar.setSelect(i, true);
        }
        super.onNewIntent(intent);
    }

    /**
     * 延迟处理scheme
     */
    private boolean postSchemeHandling(Intent intent) {
        // The intent is captured by the lambda and read 500 ms later on the main handler. The
        // extras are checked at that moment, not when this method is called.
        handler.postDelayed(() -> {
            handleSchemeIntent(intent);
        }, 500);
        return false;
    }

    /**
     * 处理各种APP内部的scheme
     */
    private static void handleSchemeIntent(Intent intent) {
        // Only one scheme runs per call, in this order of priority: the intent's "appScheme"
        // extra, the saved app scheme, then the saved shared-file scheme. Each source is emptied
        // when used, so posting the same intent again (for example after a return to the
        // foreground) does not reopen the target.
        String schemeUrl = intent.getStringExtra("appScheme");
        String spSchemeUrl = SPUtils.getInstance().getString("sp_app_scheme");
        String spFileScheme = SPUtils.getInstance().getString("sp_share_file_scheme");
        if (!TextUtils.isEmpty(schemeUrl)) {
            // The extra is removed before the scheme starts. getIntent() can hand back this same
            // intent later, and it would otherwise run the scheme a second time.
            intent.removeExtra("appScheme");
            SchemeUtils.start(schemeUrl, 99);
        } else if (!TextUtils.isEmpty(spSchemeUrl)) {
            SchemeUtils.start(spSchemeUrl, 99);
            SPUtils.getInstance().put("sp_app_scheme", "");
        } else if(!TextUtils.isEmpty(spFileScheme)) {
            SPUtils.getInstance().put("sp_share_file_scheme", "");
            SchemeUtils.start(spFileScheme, 99);
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public boolean statusBarDarkFont() {
        return true;
    }

    @Override
    public void initView() {
        // AppUtils.registerAppStatusChangedListener is what feeds onForeground and the foreground
        // counter. The title reads "connecting" until the first MqttStatus value arrives.
        flContainer.setBackgroundColor(getResources().getColor(R.color.colorGray));
        AppUtils.registerAppStatusChangedListener(this);
        initViewPager();
        observeLiveData();
        postSchemeHandling(getIntent());
        titleBar.setLeftText(getString(R.string.connecting));
    }

    private void observeLiveData() {
        // Each observer is tied to this activity's lifecycle and is also removed explicitly in
        // onDestroy.
        UpdateNewFriendRedNumLiveData.getInstance().observe(this, this::onNewFriendRedNumUpdate);
        MqttStatusLiveData.getInstance().observe(this, this::onMqttStatusChanged);
        LockEventLiveData.getInstance().observe(this, this::onLockEventForeground);
    }

    /**
     * The value is ignored. In this class it is only ever set to System.currentTimeMillis(), which
     * acts as a "something changed" signal.
     */
    private void onNewFriendRedNumUpdate(Long aLong){
        refreshNewFriendRedNum();
    }

    private void onMqttStatusChanged(IMManager.MqttStatus status){
        updateConnectTitle(status);
    }

    /**
     * Lock events arrive both through this LiveData and through the EventBus subscriber below.
     * Both paths open the lock screen only when isForeground is set.
     */
    private void onLockEventForeground(LockEvent lockEvent){
        if (lockEvent.isForeground) {
            openLockScreenIfEnabled();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lockEvent(LockEvent lockEvent) {
        LogUtils.i(logTag, "lockEvent");
        if (lockEvent.isForeground) {
            openLockScreenIfEnabled();
        }
    }

    /**
     * 已设置锁屏密码时跳转锁屏页
     */
    private void openLockScreenIfEnabled() {
        // A saved lock password sends the user to the lock route in UNLOCK_SCREEN mode. Without
        // one, nothing happens.
        if(UserInfoUtil.getApplyLockPwd()) {//加密了，就去解密
            ARouter.getInstance()
                    .build("/app/activity/lock")
                    .withInt("lock_screen_psw_type", LockActivity.ILockScreenType.UNLOCK_SCREEN)
                    .navigation();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUnReadNum(UpdateMainTabBarRedNumEvent mainTabBarRedNumEvent) {
        LogUtils.i(logTag, "setUnReadNum");
        // The tab bar count is always updated. The launcher icon badge is changed only while
        // AppConstant.isBackground is false.
        mainTabBar.setRedNum(mainTabBarRedNumEvent.unReadNum);
        if (!AppConstant.isBackground) {
            ShortcutBadger.applyCount(getApplication(), mainTabBarRedNumEvent.unReadNum);
        }
    }

    /**
     * 更新连接状态
     */
    private void updateConnectTitle(IMManager.MqttStatus status){
        // Any pending clear is cancelled first. Without this, a CONNECTING or CONNECT_FAIL status
        // arriving within 1 s of a success would be wiped by the earlier timer. Success text stays
        // for 1000 ms. The other two texts stay until the next status, and any other status leaves
        // the text unchanged.
        handler.removeCallbacks(clearConnectTitleRunnable);
        switch (status) {
            case CONNECT_SUCCESS:
                titleBar.setLeftText(getString(R.string.connect_success));
                handler.postDelayed(clearConnectTitleRunnable, 1000);
                break;
            case CONNECTING:
                titleBar.setLeftText(getString(R.string.connecting));
                break;
            case CONNECT_FAIL:
                titleBar.setLeftText(getString(R.string.connect_fail));
                break;
            default:
                break;
        }
    }

    private void clearConnectTitle() {
        titleBar.setLeftText("");
    }

    /**
     * 刷新新的朋友未读数
     */
    private void refreshNewFriendRedNum(){
        // Session type "1" is the type that handleFriendRequest writes for new-friend sessions.
        // The query runs on the io scheduler and the result is read on the main thread. The badge
        // is the sum of unReadNum over all matches, so sessions with 2 and 3 unread give 5. A null
        // or empty result gives 0.
        ConversationsHelper.getInstance().querySessionListBySessionType(this,"1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contactsList -> {
                    if (contactsList == null || contactsList.size() == 0){
                        // The null check covers a result that arrives after the bound views are
                        // gone.
                        if (mainTabBar != null){
                            mainTabBar.setNewFriendRedNum(0);
                        }
                        return;
                    }
                    int count = 0;
                    for (int i = 0; i < contactsList.size(); i++) {
                        count += contactsList.get(i).unReadNum;
                    }
                    if (mainTabBar != null){
                        mainTabBar.setNewFriendRedNum(count);
                    }
                });
    }

    @Override
    public void initData() {
        super.initData();
        // Every registration here has a matching unregister call in onDestroy.
        IMManager.getInstance().addOnReceiveSystemMessageListener(this);
        IMManager.getInstance().registerOnMqttConnectLostListenerList(this);
        IMManager.getInstance().registerOnKeepAliveListener(this);
        IMManager.getInstance().registerOnReconnectGetACLListener(this);
        IMManager.getInstance().registerOnMessageUserInfoChangeListener(this);
        IMManager.getInstance().registerOnMqttConnectFailedListener(this);
        // The account-and-security screen opens right away when the launcher asked for account
        // binding, after the listeners above are in place.
        if (getIntent().getBooleanExtra("bindAccount", false)) {
            ARouter.getInstance()
                    .build("/app/activity/AccountAndSecurity")
                    .navigation();
        }
    }

    private void initViewPager() {
        // List order defines the tab indices: 0 messages, 1 contacts, 2 find, 3 mine.
        // onPageSelected and the "position" extra depend on these indices.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new HomeMessageFragment());
        fragmentList.add(new HomeContactsFragment());
        fragmentList.add(new HomeFindFragment());
        fragmentList.add(new HomeMineFragment());
        MainViewPagerAdapter adapter = new MainViewPagerAdapter(this, fragmentList);
        viewPager2.setAdapter(adapter);
        // With the limit set to the page count (4), every tab fragment stays created, and
        // switching tabs never rebuilds one.
        viewPager2.setOffscreenPageLimit(fragmentList.size());
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (mainTabBar == null) {
                    return;
                }
                // Swipes are mirrored onto the tab bar so the highlighted tab follows the visible
                // page.
                mainTabBar.setSelect(position, false);
                // The search action is shown on tabs 0 and 1 only, and the more action on all
                // four. Any other position leaves both visibilities unchanged. Both views are set
                // in initTitleBar and must exist before a page is selected.
                if (position == 0 || position == 1) {
                    searchActionView.setVisibility(View.VISIBLE);
                    moreActionView.setVisibility(View.VISIBLE);
                } else if (position == 2 || position == 3) {
                    searchActionView.setVisibility(View.GONE);
                    moreActionView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        // The first page is selected before the tab bar listener is attached. This initial
        // selection therefore goes only from pager to tab bar.
        viewPager2.setCurrentItem(0);
        mainTabBar.setSelectListener(this);
    }

    @Override
    public boolean onSelectChanged(int index, boolean select) {
        // Only a selection with select=true moves the pager, and it jumps straight to the page
        // without the smooth scroll animation.
        if (select) {
            viewPager2.setCurrentItem(index, false);
        }
        return false;
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        // Resource id 0 clears the left image, leaving that slot to the connection-status text.
        titleBar.setLeftImageResource(0);
        titleBar.setBackgroundColor(getResources().getColor(R.color.color_background));
        titleBar.setDividerColor(getResources().getColor(R.color.color_divide));
        titleBar.setDividerHeight((int) getResources().getDimension(R.dimen.dp_1));
        // Search is added before more, which fixes their order in the title bar. Both views are
        // looked up right after addAction, because getViewByAction needs the action to be added
        // first.
        addSearchAction();
        addMoreAction();
    }

    private void addMoreAction() {
        TitleBarLayout.ImageAction imageAction = new TitleBarLayout.ImageAction(R.drawable.icon_more) {
            @Override
            public void performAction(View view) {
                showMorePopup();
            }
        };
        titleBar.addAction(imageAction);
        moreActionView = titleBar.getViewByAction(imageAction);
        // The cast assumes the title bar gives its action views margin-capable layout params. The
        // dp_12 left margin separates the more button from the search button.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) moreActionView.getLayoutParams();
        params.leftMargin = (int) getResources().getDimension(R.dimen.dp_12);
        moreActionView.setLayoutParams(params);
    }

    private void addSearchAction() {
        TitleBarLayout.ImageAction imageAction = new TitleBarLayout.ImageAction(R.drawable.icon_search) {
            @Override
            public void performAction(View view) {
                ARouter.getInstance()
                        .build("/app/activity/search")
                        .navigation();
            }
        };
        titleBar.addAction(imageAction);
        searchActionView = titleBar.getViewByAction(imageAction);
    }

    private void showMorePopup() {
        // The popup is inflated and wired only once, then reused. -2 is WRAP_CONTENT for both
        // dimensions. Focusable together with outside-touchable lets a tap outside close it. It
        // drops down under the more button.
        if (morePopup == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_main_more, null);
            startGroupChatView = view.findViewById(R.id.start_group_chat);
            addFriendView = view.findViewById(R.id.add_friend);
            scanView = view.findViewById(R.id.scan);
            startGroupChatView.setOnClickListener(this);
            addFriendView.setOnClickListener(this);
            scanView.setOnClickListener(this);
            morePopup = new PopupWindow(view, -2, -2, true);
            morePopup.setAnimationStyle(R.style.pop_anim_right_top);
            morePopup.setClippingEnabled(true);
            morePopup.setOutsideTouchable(true);
        }
        morePopup.showAsDropDown(moreActionView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOffLineEventBus(OffLineEvent offLineEvent) {
        LogUtils.i("imlog", "offline_msg");
        logoutAndExit();
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the three popup views register this listener. Each action navigates first and then
        // closes the popup, which is non-null because it had to be shown to be clicked.
        int viewId = v.getId();
        if (viewId == R.id.start_group_chat) {
            startGroupChatAction();
        } else if (viewId == R.id.add_friend) {
            addFriendAction();
        } else if (viewId == R.id.scan) {
            scanAction();
        }
    }

    private void startGroupChatAction() {
        ARouter.getInstance().build("/app/activity/startGroupChat").navigation();
        morePopup.dismiss();
    }

    private void addFriendAction() {
        ARouter.getInstance().build("/app/activity/addFriend").navigation();
        morePopup.dismiss();
    }

    private void scanAction() {
        ARouter.getInstance().build("/app/activity/scan").navigation();
        morePopup.dismiss();
    }

    /**
     * Turns user swiping between tabs on or off. Tab-bar taps still work, because they go through
     * setCurrentItem.
     */
    public void controllScroll(boolean canScroll) {
        viewPager2.setUserInputEnabled(canScroll);
    }

    @Override
    public void onSystemMessageReceive(Message systemMessage) {
        // Null messages are ignored, and any msgType not listed below falls through with no
        // action. The full message is logged as JSON before dispatch.
        if (systemMessage == null) {
            return;
        }
        LogUtils.i("imlog", "systemMessage=" + GsonUtils.toJson(systemMessage));
        switch (systemMessage.msgType) {
            case 1012://释放未读数
                handleReleaseUnread(systemMessage);
                break;
            case 2003://被好友删除
                handleDeletedByFriend(systemMessage);
                break;
            case 3004://群解散
                handleGroupDissolve(systemMessage);
                break;
            case 3002://群删除成员
                handleGroupDelete(systemMessage);
                break;
            case 3001://群组创建、群组拉人
                handleGroupAdd(systemMessage);
                break;
            case 1013://删除会话列表
                handleDeleteSession(systemMessage);
                break;
            case 3007://其他设备修改个人资料
                handleUserInfoMessage(systemMessage);
                break;
            case 2002://新的好友请求
                handleFriendRequest(systemMessage);
                break;
            case 2001://好友添加成功
                handleFriendAdd(systemMessage);
                break;
            case 3006://清空聊天记录
                handleDeleteMsgRecord(systemMessage);
                break;
            case 4208://消息置顶，删除
                handleSessionTopMessage(systemMessage);
                break;
            case 4203://免打扰
                handleMsgPushMessage(systemMessage);
                break;
            case 2006:
                handleContactDelete(systemMessage);
                break;
            case 1104:
                // These message types are handed to CallHelper with this activity as the context.
                // 1104 goes to the RTC handler, and 1101 and 1102 go to the call handler.
                CallHelper.dealRtcMessage(this, systemMessage);
                break;
            case 1101:
            case 1102:
                CallHelper.dealCallMessage(this, systemMessage);
                break;
        }
    }

    /**
     * 免打扰
     */
    private void handleMsgPushMessage(Message systemMessage) {
        // A change made on this device was already applied locally, so only messages from other
        // devices are handled. The instanceof check guards the cast. The list refresh is posted
        // for any content of the right type. A silence event follows only for messageType 0 or 1,
        // with the silenced flag set to the opposite of messageFlag.
        if (systemMessage.deviceId.equals(AndroidUtils.getDeviceId(this))) { //本设备的消息不用处理
            return;
        }
        if (!(systemMessage.content instanceof MsgPushMessageContent)) {
            return;
        }
        MsgPushMessageContent msgPushMessageContent = (MsgPushMessageContent) systemMessage.content;
        EventBus.getDefault().post(new ChatEvent("notify_message_list", null));

        //messageType分为单聊，群聊。 0：单聊  1：群组
        if (msgPushMessageContent.messageType == 0) {//0：单聊
            String sessionId = IMUtils.getSessionId(msgPushMessageContent.relationId);
            EventBus.getDefault().post(new SessionSilenceEvent(!msgPushMessageContent.messageFlag, sessionId));
        } else if (msgPushMessageContent.messageType == 1) { //1：群组
            String groupSessionId = IMUtils.getGroupMsgSessionId(msgPushMessageContent.relationId);
            EventBus.getDefault().post(new SessionSilenceEvent(!msgPushMessageContent.messageFlag, groupSessionId));
        }
    }

    /**
     * 会话消息置顶,删除
     */
    private void handleSessionTopMessage(Message systemMessage) {
        // Top and delete changes are not applied here. After the device and content checks, the
        // only effect is a message-list refresh.
        if (systemMessage.deviceId.equals(AndroidUtils.getDeviceId(this))) {//本设备的消息不用处理
            return;
        }
        if (!(systemMessage.content instanceof SessionTopMessageContent)) {
            return;
        }
        EventBus.getDefault().post(new ChatEvent("notify_message_list", null));
    }

    /**
     * 用户资料改变
     */
    private void handleUserInfoMessage(Message systemMessage) {
        // A new UserInfoResponse is built from the pushed fields only, and it replaces the stored
        // user info. Any field the content does not carry stays at its default. postValue delivers
        // it to observers on the main thread.
        if (systemMessage.deviceId.equals(AndroidUtils.getDeviceId(this))) {//本设备的消息不用处理
            return;
        }
        if (!(systemMessage.content instanceof UserInfoMessageContent)) {
            return;
        }
        UserInfoMessageContent userInfoMessageContent = (UserInfoMessageContent) systemMessage.content;
        UserInfoResponse userInfo = new UserInfoResponse();
        userInfo.nickName = userInfoMessageContent.nickName;
        userInfo.address = userInfoMessageContent.address;
        userInfo.sex = userInfoMessageContent.sex;
        userInfo.portrait = userInfoMessageContent.portrait;
        userInfo.birth = userInfoMessageContent.birth;
        userInfo.signature = userInfoMessageContent.signature;
        userInfo.userId = userInfoMessageContent.userId;
        UserInfoUtil.setUserInfo(userInfo);
        UpdateUserInfoLiveData.getInstance().postValue(userInfo);
    }

    /**
     * 释放未读数
     */
    private void handleReleaseUnread(Message systemMessage) {
        // For another device's release, the chat screen is notified first. The stored session then
        // has its unread count, mention and group-notify flags reset. If no session is stored
        // under that id, only the event is sent.
        if (systemMessage.deviceId.equals(AndroidUtils.getDeviceId(this))) { //本设备的消息不用处理
            return;
        }
        EventBus.getDefault().post(new ChatEvent("release_unread_num", systemMessage.sessionId));
        SessionListResponse sessionInfo = ConversationsHelper.getInstance().querySessionBySessionId(this, systemMessage.sessionId);
        if (sessionInfo != null) {
            sessionInfo.unReadNum = 0;
            sessionInfo.mention = false;
            sessionInfo.groupNotify = false;
            ConversationsHelper.getInstance().updateConversation(getContentResolver(), sessionInfo);
        }
    }

    /**
     * 清空聊天记录
     */
    private void handleDeleteMsgRecord(Message systemMessage) {
        // For another device's clear, the peer is whichever side is not the current user. If this
        // user sent the message, the peer is receiverId; otherwise it is senderId. Both events are
        // posted in every case, so this device's screens refresh even when the clear started here.
        if (!systemMessage.deviceId.equals(AndroidUtils.getDeviceId(this))) {//本设备的消息不用处理
            if (UserInfoUtil.getUserId().equals(systemMessage.senderId)) {
                ClearRecordsHelper.getInstance().delSingleSession(this, systemMessage.receiverId, false);
            } else {
                ClearRecordsHelper.getInstance().delSingleSession(this, systemMessage.senderId, false);
            }
        }
        EventBus.getDefault().post(new DeleteMsgRecordEvent());
        EventBus.getDefault().post(new ChatEvent("notify_message_list", null));
    }

    /**
     * 删除会话列表
     */
    private void handleDeleteSession(Message systemMessage) {
        if (!systemMessage.deviceId.equals(AndroidUtils.getDeviceId(this))) {//本设备的消息不用处理
            // Session type 2 deletes a single-chat session and 3 deletes a group session, both
            // keyed by receiverId. Other types, and messages from this device, change nothing.
            if (systemMessage.sessionType == 2) {
                ClearRecordsHelper.getInstance().delSingleSession(this, systemMessage.receiverId, false);
                EventBus.getDefault().post(new ChatEvent("notify_message_list", null));
            } else if (systemMessage.sessionType == 3) {
                ClearRecordsHelper.getInstance().delGroupSession(this, systemMessage.receiverId, false);
                EventBus.getDefault().post(new ChatEvent("notify_message_list", null));
            }
        }
    }

    /**
     * 群组删除成员
     */
    private void handleGroupDelete(Message systemMessage) {
        // The group row is removed, and a GroupStatusEvent with false tells open screens the user
        // is no longer in the group.
        if (!systemMessage.deviceId.equals(AndroidUtils.getDeviceId(this))) {//本设备的消息不用处理
            GroupHelper.getInstance().deleteGroup(getContentResolver(), systemMessage.receiverId);
            EventBus.getDefault().post(new GroupStatusEvent(systemMessage.receiverId, false));
        }
    }

    /**
     * 删除联系人
     */
    private void handleContactDelete(Message systemMessage) {
        // The contact row is removed, and the contacts list is signalled with a timestamp. A
        // UserStatusEvent for that id follows, with the values 1 and 0.
        if (!systemMessage.deviceId.equals(AndroidUtils.getDeviceId(this))) {//本设备的消息不用处理
            ContactsHelper.getInstance().deleteContacts(getContentResolver(), systemMessage.receiverId);
            UpdateContactsLiveData.getInstance().setValue(System.currentTimeMillis());
            EventBus.getDefault().post(new UserStatusEvent(systemMessage.receiverId, 1, 0));
        }

    }

    /**
     * 群组解散
     */
    private void handleGroupDissolve(Message systemMessage) {
        //删除群信息和群会话，并通知消息列表刷新
        GroupHelper.getInstance().deleteGroup(getContentResolver(), systemMessage.receiverId);
        // Unlike most handlers, a dissolve is applied even when it came from this device, so the
        // originating device also drops the group and its session.
        ClearRecordsHelper.getInstance().delGroupSession(this, systemMessage.receiverId, false);
        EventBus.getDefault().post(new ChatEvent("notify_message_list", null));
        EventBus.getDefault().post(new GroupStatusEvent(systemMessage.receiverId, false));
    }

    /**
     * 被对方删除好友
     */
    private void handleDeletedByFriend(Message systemMessage) {
        // Only deletions aimed at the current user are handled. A stored contact is marked with
        // state 2 rather than removed. The session is cleared and the list and relation events are
        // posted even when no contact row exists.
        if (systemMessage.receiverId.equals(UserInfoUtil.getUserId())) {
            LogUtils.i("imlog", "被" + systemMessage.senderId + "delete");
            Contacts contacts = ContactsHelper.getInstance().getContactByUserId(this, systemMessage.senderId);
            if (contacts != null) {
                //1.修改联系人表状态
                ContentValues values = new ContentValues();
                values.put("state", Integer.valueOf(2));
                ContactsHelper.getInstance().updateContact(getContentResolver(), contacts.userInfo.userId, values);
                UpdateContactsLiveData.getInstance().setValue(System.currentTimeMillis());
                EventBus.getDefault().post(new UserStatusEvent(systemMessage.senderId, 2, 0));
            }
            //2.清除本地对该好友的聊天记录
            ClearRecordsHelper.getInstance().delSingleSession(this, systemMessage.senderId, false);
            EventBus.getDefault().post(new ChatEvent("notify_message_list", null));
            //通知好友关系变化
            EventBus.getDefault().post(new FriendRelation(systemMessage.senderId));
        }
    }

    /**
     * 群组创建、群组拉人
     */
    private void handleGroupAdd(Message systemMessage) {
        // A null content ends the handler. The group row and both encryption keys are saved before
        // the topic check. An empty or null ACL list therefore still stores the group but
        // subscribes to nothing.
        GroupAddContent groupAddContent = (GroupAddContent) systemMessage.content;
        if (groupAddContent == null) {
            return;
        }
        LogUtils.i("imlog", "创建群组/群组拉人groupAddContent=" + GsonUtils.toJson(groupAddContent));
        GroupListResponse groupInfo = new GroupListResponse();
        groupInfo.emqAclList = groupAddContent.emqAclList;
        groupInfo.groupInfo = groupAddContent.groupInfo;
        groupInfo.type = groupAddContent.type;
        //新建群组
        groupInfo.saveFlag = 1;
        GroupHelper.getInstance().addGroupContact(getContentResolver(), groupInfo);
        EncryptionUtil.saveGroupIdentityKey(this, groupInfo.groupInfo.groupId, groupInfo.groupInfo.identityKey);
        EncryptionUtil.saveGroupPreKey(this, groupInfo.groupInfo.groupId, groupInfo.groupInfo.preKey);
        if (groupAddContent.emqAclList == null || groupAddContent.emqAclList.size() == 0) {
            return;
        }
        //订阅所有群主题
        for (GroupListResponse.EmqAclListBean bean : groupAddContent.emqAclList) {
            // Each topic is subscribed with its own qos. The list is then registered with
            // MqttTopicManager, so unsubscribeAllTopics can find these topics at logout.
            IMManager.getInstance().subscribeTopic(bean.topicId, bean.qos);
        }
        MqttTopicManager.getInstance().addGroupTopicByEmq(groupAddContent.emqAclList);
    }

    /**
     * 好友添加成功
     */
    private void handleFriendAdd(Message systemMessage) {
        //好友添加成功后，保存联系人并订阅topic，创建一条会话并发提示语：已成为好友
        FriendAddContent friendAddContent = (FriendAddContent) systemMessage.content;
        if (friendAddContent == null) {
            return;
        }
        //1.保存联系人，订阅topic
        LogUtils.i("imlog", "好友添加成功=" + GsonUtils.toJson(friendAddContent) + ",f=" + friendAddContent.toUid);
        // When toUid is the current user, a tip message, a conversation and a topic subscription
        // are created here. The contact itself is saved only for messages from other devices. In
        // the else branch, only the contact and topic are set up and a FriendRelation event is
        // posted.
        if (friendAddContent.toUid.equals(UserInfoUtil.getUserId())) {
            if (!systemMessage.deviceId.equals(AndroidUtils.getDeviceId(this))) {
                saveFriendContact(friendAddContent);
            }
            String sessionId = IMUtils.getSessionId(friendAddContent.fromUid);
            if (!TextUtils.isEmpty(sessionId)) {
                // The session id comes from fromUid. An empty id skips the tip, the subscription
                // and the conversation. The tip is a status message with sessionType 2 (single
                // chat) and NORMAL status, built from this device's id and a new message id.
                Message statusMessage = new MessageBuilder.Builder()
                        .setDeviceId(AndroidUtils.getDeviceId(this))
                        .setMsgId(MessageIdUtils.getMsgId())
                        .setSenderId(UserInfoUtil.getUserId())
                        .setReceiverId(friendAddContent.fromUid)
                        .setSessionId(sessionId)
                        .setSessionType(2)
                        .setMsgStatus(MessageStatus.status(MessageStatus.NORMAL.getValue()))
                        .build()
                        .createTipsMessage(1, "");
                String senderTopic = IMUtils.getSingleMsgTopic(friendAddContent.fromUid);
                // Only the device that sent the add publishes the tip to the friend's topic, so
                // the tip goes out once and not once per logged-in device.
                if (systemMessage.deviceId.equals(AndroidUtils.getDeviceId(this))) {
                    IMManager.getInstance().sendMessage(senderTopic, statusMessage);
                }
                //2.由提示消息生成会话
                SessionListResponse sessionInfo = IMUtils.messageCovertToSessionListResponse(statusMessage);
                // The conversation gets the friend's name and portrait, is not pinned, and has
                // messageFlag 1 only when friendUserInfo is present. Otherwise it keeps what
                // messageCovertToSessionListResponse produced.
                if (friendAddContent.friendUserInfo != null) {
                    sessionInfo.sessionName = friendAddContent.friendUserInfo.nickName;
                    sessionInfo.portrait = friendAddContent.friendUserInfo.portrait;
                    sessionInfo.isTop = false;
                    sessionInfo.messageFlag = 1;
                }
                //3.订阅
                IMManager.getInstance().subscribeTopic(friendAddContent.topic, friendAddContent.qos);
                MqttTopicManager.getInstance().addTopic(new MqttSubscribeTopicBean(friendAddContent.topic, friendAddContent.qos, friendAddContent.access));
                //4.添加会话列表
                ConversationsHelper.getInstance().addOneConversation(getContentResolver(), sessionInfo);
                //5.跳聊天界面
                if (systemMessage.deviceId.equals(AndroidUtils.getDeviceId(this))) {
                    // Only the originating device opens the chat, 500 ms after the conversation
                    // has been inserted.
                    handler.postDelayed(() -> openChatAfterAdd(sessionInfo), 500);
                }
            }
        } else {
            saveFriendContact(friendAddContent);
            IMManager.getInstance().subscribeTopic(friendAddContent.topic, friendAddContent.qos);
            MqttTopicManager.getInstance().addTopic(new MqttSubscribeTopicBean(friendAddContent.topic, friendAddContent.qos, friendAddContent.access));
            EventBus.getDefault().post(new FriendRelation(friendAddContent.toUid));
        }
    }

    /**
     * 添加朋友成功后打开聊天界面
     */
    private static void openChatAfterAdd(SessionListResponse sessionInfo) {
        // The chat route receives the session as a Parcelable, with isAfterAdd set to true.
        ARouter.getInstance()
                .build("/app/activity/chat")
                .withParcelable("parcelableData", sessionInfo)
                .withBoolean("isAfterAdd", true)
                .navigation();
    }

    /**
     * 新的朋友请求
     */
    private void handleFriendRequest(Message systemMessage) {
        //新的朋友会话未读数加一
        SessionListResponse sessionInfo = ConversationsHelper.getInstance().querySessionBySessionId(this, "server/relation/" + systemMessage.receiverId);
        // The new-friend session key is "server/relation/" plus receiverId, and its unread count
        // is read, increased and written back. For example, an existing count of 3 is stored as 4,
        // and a missing session starts at 1. The object written carries only the type, the key and
        // the count.
        SessionListResponse conversationInfo = new SessionListResponse();
        conversationInfo.sessionType = 1;
        conversationInfo.sessionKey = "server/relation/" + systemMessage.receiverId;
        if (sessionInfo != null) {
            conversationInfo.unReadNum = sessionInfo.unReadNum + 1;
        } else {
            conversationInfo.unReadNum = 1;
        }
        ConversationsHelper.getInstance().addOneConversation(getContentResolver(), conversationInfo);
        notifyNewFriendRequest(systemMessage);
        // The timestamp update makes refreshNewFriendRedNum recompute the new-friend badge from
        // the database.
        UpdateNewFriendRedNumLiveData.getInstance().setValue(System.currentTimeMillis());
    }

    private void notifyNewFriendRequest(Message systemMessage){
        // A notification is shown only while the app is in the foreground, and only when both the
        // global setting and the friend-apply setting equal 1. Missing settings mean no
        // notification. It always uses id 10 and opens NewFriendActivity with newFriendNum 1.
        if (AppConstant.isBackground){//在后台时不发通知
            return;
        }
        Usermessagenotice usermessagenotice = UserInfoUtil.getUsermessagenotice();
        if (usermessagenotice == null || usermessagenotice.allnotice != 1 || usermessagenotice.friendapply != 1){//没打开通知
            return;
        }
        NotificationUtil notificationUtil = new NotificationUtil(this);
        Intent startIntent = new Intent(this, NewFriendActivity.class);
        startIntent.putExtra("newFriendNum", 1);
        notificationUtil.sendNotification(10, getString(R.string.notification_new_friend_title), getString(R.string.notification_new_friend_content), startIntent);
    }

    /**
     * 保存好友联系人
     */
    private void saveFriendContact(FriendAddContent friendAddContent) {
        // Profile fields are copied only when friendUserInfo is present, and the topic is set only
        // when that gives a non-empty userId. The topic comes from the friend's userId through
        // getSingleMsgTopic, not from friendAddContent.topic. qos, state and blacked are always
        // copied.
        FriendUserInfoResponse friendUserInfoResponse = new FriendUserInfoResponse();
        FriendUserInfoResponse.FriendUserInfoEntity friendUserInfo = new FriendUserInfoResponse.FriendUserInfoEntity();
        String toUserId = "";
        if (friendAddContent.friendUserInfo != null) {
            friendUserInfo.nickName = friendAddContent.friendUserInfo.nickName;
            friendUserInfo.portrait = friendAddContent.friendUserInfo.portrait;
            friendUserInfo.sex = friendAddContent.friendUserInfo.sex;
            friendUserInfo.userId = friendAddContent.friendUserInfo.userId;
            if (friendAddContent.friendUserInfo.userPublicKeyVo != null) {
                friendUserInfo.userPublicKeyVo = friendAddContent.friendUserInfo.userPublicKeyVo;
            }
            toUserId = friendAddContent.friendUserInfo.userId;
        }
        friendUserInfoResponse.friendUserInfo = friendUserInfo;
        if (!TextUtils.isEmpty(toUserId)) {
            String privateMsgTopic = IMUtils.getSingleMsgTopic(toUserId);
            friendUserInfoResponse.topic = privateMsgTopic;
        }
        friendUserInfoResponse.qos = friendAddContent.qos;
        friendUserInfoResponse.state = friendAddContent.state;
        friendUserInfoResponse.blacked = friendAddContent.blacked;
        ContactsHelper.getInstance().addContact(this, friendUserInfoResponse);
        UpdateContactsLiveData.getInstance().setValue(System.currentTimeMillis());
    }

    // mqtt断开后未连接时重连
    @Override
    public void onMqttLost() {
        // Reconnection is attempted only when IMManager reports no live connection. It uses the
        // configured MQTT host and the stored client id, user name and token, and reloads ACLs
        // after a successful connect.
        if (!IMManager.getInstance().isConnected()) {
            LogUtils.i("imlog", "mqttLost，需要重连");
            IMManager.getInstance().reconnect(ApiConstants.MQTT_HOST, UserInfoUtil.getClientId(), UserInfoUtil.getUserName(), UserInfoUtil.getToken(), new OnMqttConnectListener() {
                @Override
                public void onConnectSuccess() {
                    reloadAcl();
                }
            });
        }
    }

    @Override
    public void onSendKeepAlive() {
        IMUtils.sendKeepAliveMessage();
    }

    @Override
    public void reconnectGetACL() {//重连成功，更新acl数据
        reloadAcl();
    }

    private void reloadAcl() {
        // Every reconnect path ends here. The presenter fetches the full ACL list and reports back
        // through MainContract.
        getPresent().getAllAcl();
    }

    @Override
    public void onParseSuccess(AbsHostParse host) {

    }

    @Override
    public void onParseReset() {

    }

    @Override
    public void onParseFail() {
        // Backoff grows linearly. The first failure retries after 3000 ms, the second after 6000
        // ms, and so on. The counter is never lowered here.
        hostParseDelaySeconds += 3;
        handler.postDelayed(MainActivity::resetHostParse, hostParseDelaySeconds * 1000);
    }

    private static void resetHostParse() {
        ApiHostManager.getInstance().resetParseHost();
    }

    @Override
    public void onMessageUserInfoChange(Message message) {
        EventBus.getDefault().post(new MessageUserInfoEvent(message));
    }

    @Override
    public void onMqttConnectFail(int code, String msg) {
        // Other failure codes are left to IMManager and its reconnect logic, with no action here.
        if (code == 4) {//用户名密码错误
            logoutAndExit();
        }
    }

    private void logoutAndExit() {
        // Logout order: the DB is closed, the login screen is opened, every topic is unsubscribed
        // while the client is still connected, MQTT is disconnected, and finally every activity is
        // finished.
        IMDBHelper.getInstance(getApplication()).closeDb();
        ARouter.getInstance()
                .build("/app/activity/login")
                .navigation();
        unsubscribeAllTopics();
        IMManager.getInstance().disconnect();
        ActivityManagerUtil.getAppManager().finishAllActivity();
    }

    private void unsubscribeAllTopics() {
        // Each subscribed topic key is unsubscribed. The manager's map and list are then emptied,
        // so the next login starts with no stale topics.
        for (Map.Entry<String, Integer> entry : MqttTopicManager.getInstance().getTopicMap().entrySet()) {
            IMManager.getInstance().unSubscribeTopic(entry.getKey());
        }
        MqttTopicManager.getInstance().getTopicMap().clear();
        MqttTopicManager.getInstance().getTopicList().clear();
    }

    @Override
    public void onChanged(BaseResponse<GetVersionResponse> versionInfoResponse) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sends the whole task to the background instead of closing the home screen.
        // The event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Reverses initData and initView. The listeners are removed, the popup is dismissed and
        // released, MQTT is disconnected, the LiveData observers and the app-status listener are
        // dropped, and super runs last.
        IMManager.getInstance().removeOnReceiveSystemMessageListener(this);
        IMManager.getInstance().unregisterOnMqttConnectLostListenerList();
        IMManager.getInstance().unregisterOnKeepAliveListener();
        IMManager.getInstance().unregisterOnReconnectGetACLListener();
        IMManager.getInstance().unregisterOnMessageUserInfoChangerListener();
        IMManager.getInstance().unregisterOnMqttConnectFailedListener();
        if (morePopup != null) {
            morePopup.dismiss();
            morePopup = null;
        }
        IMManager.getInstance().disconnect();
        UpdateNewFriendRedNumLiveData.getInstance().removeObservers(this);
        MqttStatusLiveData.getInstance().removeObservers(this);
        LockEventLiveData.getInstance().removeObservers(this);
        AppUtils.unregisterAppStatusChangedListener(this);
        super.onDestroy();
    }

    @Override
    public void onBackground(Activity activity) {
    }

    @Override
    public void onForeground(Activity activity) {
        // Counts every return to the foreground; handleSchemeAfterForeground compares against it.
        foregroundCount++;
    }

    @Override
    public void accountSetupResult(boolean succ) {
        // Only a successful setup closes the dialog and drops the reference. A failed one leaves
        // the dialog open for another try.
        if (succ && accountSetupDialog != null && accountSetupDialog.isShowing()) {
            accountSetupDialog.cancel();
            accountSetupDialog = null;
        }
    }
}
