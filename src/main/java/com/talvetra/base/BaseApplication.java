/*
 * Sets up the whole app process in two stages: a static block registers SmartRefreshLayout
 * defaults when the class loads, and onCreate starts routing and screen adaptation at once, then
 * queues a one-shot idle handler that runs initSdks later. initSdks runs the heavier setup
 * (encryption, IM, emoji, web core, keep-alive service, toasts, JSON) only when the current
 * process is the package's main process, while push and picture-selector registration run in every
 * process. The class also follows foreground and background switches, storing the state in
 * AppConstant.isBackground and posting a LockEvent on EventBus. It supplies the context and image
 * engine that the picture selector asks for through IApp.
 */
package com.talvetra.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvetra.base.constants.AppConstant;
import com.talvetra.base.event.LockEvent;
import com.talvetra.base.umpush.PushNotificationClickHandler;
import com.talvetra.base.utils.UMengChannelUtil;
import com.talvetra.lib_im.crypto.SignalProtocol;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.picselector.GlideEngine;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.converter.GsonManager;
import com.talvetra.net.http.utils.LogUtils;
import com.fanjun.keeplive.KeepLive;
import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.KeepLiveService;
import com.fm.openinstall.OpenInstall;
import com.hjq.toast.ToastUtils;
import com.lqr.emoji.LQREmotionKit;
import com.luck.picture.lib.app.IApp;
import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.PictureSelectorEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshInitializer;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.onAdaptListener;
import me.jessyan.autosize.utils.AutoSizeLog;
import me.leolin.shortcutbadger.ShortcutBadger;

import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.greenrobot.eventbus.EventBus;

/**
 * 项目基Application
 */

public class BaseApplication extends Application implements Utils.OnAppStatusChangedListener, IApp {

    /**
     * Assigned in attachBaseContext, so getApp returns null until the framework has attached this
     * application to its base context.
     */
    private static Application app;

    static {
        // Runs once when the class is loaded, before any instance exists, so the defaults
        // registered below apply to every SmartRefreshLayout the app creates afterwards.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Each new refresh layout starts with manual and automatic load-more turned off and
        // over-scroll drag off, while bounce and header translation stay on; a screen that needs
        // paging has to turn load-more back on itself.
        SmartRefreshLayout.setDefaultRefreshInitializer(new DefaultRefreshInitializer() {
            @Override
            public void initialize(Context context, RefreshLayout layout) {
                //取消默认加载更多
                layout.setEnableLoadMore(false);
                //取消自动加载更多
                layout.setEnableAutoLoadMore(false);
                //取消越界拖动
                layout.setEnableOverScrollDrag(false);
                //越界拖动回弹
                layout.setEnableOverScrollBounce(true);
                //内容不满一页时仍可以加载更多
                layout.setEnableLoadMoreWhenContentNotFull(true);
                //刷新完成时滚动内容
                layout.setEnableScrollContentWhenRefreshed(true);
                //内容跟随下拉而移动
                layout.setEnableHeaderTranslationContent(true);
            }
        });
        // The header uses the Translate spinner style, so it moves together with the content
        // instead of sitting behind it, and the transparent primary color lets the page background
        // show through.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                //主题颜色透明
                layout.setPrimaryColorsId(R.color.transparent);
                ClassicsHeader header = new ClassicsHeader(context);
                header.setSpinnerStyle(SpinnerStyle.Translate);
                return header;
            }
        });
        // The footer gets the same transparent color; it only shows on screens that turn load-more
        // back on, since the initializer above turns it off.
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //主题颜色透明
                layout.setPrimaryColorsId(R.color.transparent);
                return new ClassicsFooter(context);
            }
        });
    }

    public static Application getApp() {
        return app;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The static handle is set before MultiDex.install, and MultiDex has to run here, before
        // onCreate, so classes held in secondary dex files can be loaded afterwards.
        app = this;
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only routing and screen adaptation run synchronously; every other SDK waits for the idle
        // handler.
        ARouter.init(this);
        //初始化autoSize
        initAutoSize();
        // The handler is added to the main thread's queue and is first called when that queue has
        // no pending message ready to handle.
        Looper.myQueue().addIdleHandler(this::onQueueIdle);
    }

    /**
     * Returning false makes the MessageQueue drop this handler after one call, so initSdks runs
     * once per process; returning true would repeat all SDK setup at every idle moment.
     */
    private boolean onQueueIdle() {
        initSdks();
        return false;
    }

    /**
     * 初始化 第三方
     */
    private void initSdks() {
        //监听程序的前后台切换
        AppUtils.registerAppStatusChangedListener(this);
        // The status listener above is registered in every process, but this block runs only in
        // the main process, so other processes skip IM, encryption, web core, keep-alive and toast
        // setup.
        if (isMainProcess()) {
            SignalProtocol.getInstance().initSignal(this);
            //初始化im的sdk
            IMManager.getInstance().init(this);
            //表情包
            LQREmotionKit.init(this, BaseApplication::loadImage);
            //x5内核初始化接口
            initX5();
            OpenInstall.init(this);
            //设置RxJava2的错误处理
            initRxJavaErrorHandler();
            //启动保活服务
            startKeepLive();
            //初始化吐司工具类
            ToastUtils.init(this);
            //设置Toast显示在底部
            ToastUtils.setGravity(Gravity.BOTTOM, 0, SizeUtils.dp2px(60));
            //初始化GSON
            GsonUtils.setGsonDelegate(GsonManager.getInstance().getGson());
            //设置Toast默认样式
            com.blankj.utilcode.util.ToastUtils.getDefaultMaker()
                    .setBgColor(ContextCompat.getColor(getAppContext(), R.color.black_80));
            com.blankj.utilcode.util.ToastUtils.getDefaultMaker()
                    .setTextColor(ContextCompat.getColor(getAppContext(), R.color.white));

        }
        // Push and the picture selector's app reference are set up whether or not isMainProcess
        // returned true.
        initPush();
        PictureAppMaster.getInstance().setApp(this);

    }

    /**
     * Image loader handed to the emoji kit: it center-crops, caches only the transformed resource
     * on disk rather than the source data, and turns off Glide's transition animation.
     */
    private static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(new RequestOptions().centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .dontAnimate())
                .into(imageView);
    }

    /**
     * 启动保活服务
     */
    private void startKeepLive() {
        // The foreground notification shows the app name, a running message and the logo icon; a
        // tap on it calls launchMainActivity.
        ForegroundNotification notification = new ForegroundNotification(getString(R.string.app_name), getString(R.string.dorratia_is_running),
                //定制的通知ICON
                R.mipmap.icon_logo,
                //点击通知的跳转
                this::launchMainActivity
        );
        // Starts the keep-alive service in ENERGY mode; both service callbacks are empty, so
        // nothing in the app reacts when the service starts working or stops.
        KeepLive.startWork(this, KeepLive.RunMode.ENERGY,
                notification, new KeepLiveService() {
                    /**
                     * 运行中
                     */
                    @Override
                    public void onWorking() {

                    }

                    /**
                     * 停止
                     */
                    @Override
                    public void onStop() {

                    }
                });
    }

    /**
     * 设置点击通知栏的跳转
     */
    private void launchMainActivity(Context context, Intent intent) {
        // Uses the package's launcher intent, the same one the home screen starts, and the wakeup
        // extra set to true marks the launch as coming from this notification.
        Intent mainActivityIntent = context.getPackageManager().
                getLaunchIntentForPackage(getPackageName());
        mainActivityIntent.putExtra("wakeup", true);
        context.startActivity(mainActivityIntent);
    }

    /**
     * 设置RxJava2的错误处理
     */
    private void initRxJavaErrorHandler() {
        // Any error routed to RxJava's global handler, such as one raised after a stream was
        // disposed, is printed instead of being rethrown, which by default would crash the
        // process.
        RxJavaPlugins.setErrorHandler(Throwable::printStackTrace);
    }

    /**
     * 是否是主进程
     */
    private boolean isMainProcess() {
        // Looks for this process in the running list by pid and checks that its name equals the
        // package name, the default name of an app's main process; a process declared with a
        // suffix such as package:push fails the name check.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfo) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化X5内核
     */
    private void initX5() {
        // Two TBS loader settings are switched on before the web core environment starts, and core
        // downloads are allowed over mobile data as well as Wi-Fi.
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        QbSdk.setDownloadWithoutWifi(true);
        // Both callbacks ignore the outcome, so no code here records whether the web core loaded.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
            }

            @Override
            public void onCoreInitFinished() {
            }
        };

        QbSdk.initX5Environment(getApplicationContext(), cb);

    }

    /**
     * 初始化AutoSize
     */
    private void initAutoSize() {
        // Multi-process init lets adaptation also work in non-main processes; with a 375 by 667 dp
        // design size, a 360 dp wide device is scaled by 360 / 375 = 0.96 along the width, and
        // setCustomFragment(true) lets fragments supply their own adaptation settings.
        AutoSize.initCompatMultiProcess(this);
        AutoSizeConfig.getInstance()
                .setDesignHeightInDp(667)
                .setDesignWidthInDp(375)
                .setCustomFragment(true)
                .setOnAdaptListener(new onAdaptListener() {
                    // The adapt listener only logs the class name of each adapted activity or
                    // fragment, before and after adaptation.
                    @Override
                    public void onAdaptAfter(Object target, Activity activity) {
                        AutoSizeLog.d(String.format(Locale.ENGLISH, "%s onAdaptAfter!", target.getClass().getName()));
                    }

                    @Override
                    public void onAdaptBefore(Object target, Activity activity) {
                        AutoSizeLog.d(String.format(Locale.ENGLISH, "%s onAdaptBefore!", target.getClass().getName()));
                    }
                });
    }

    protected void initBugly() {
    }

    /**
     * Called by AppUtils when the app comes back to the foreground; EventBus subscribers get
     * LockEvent(true) while the flag is cleared for code that polls it.
     */
    @Override
    public void onForeground(Activity activity) {
        //前台运行
        AppConstant.isBackground = false;
        //发射消息锁屏密码
        LockEvent lockEvent = new LockEvent(true);
        EventBus.getDefault().post(lockEvent);
    }

    /**
     * Mirror of onForeground: the flag becomes true and LockEvent(false) is posted.
     */
    @Override
    public void onBackground(Activity activity) {
        //运行到后台
        AppConstant.isBackground = true;
        //发射消息锁屏密码
        LockEvent lockEvent = new LockEvent(false);
        EventBus.getDefault().post(lockEvent);
    }

    /**
     * Builds a new engine object on each call; images load through the IM module's Glide engine,
     * and null is returned for the result listener, so no global result callback is supplied.
     */
    @Override
    public PictureSelectorEngine getPictureSelectorEngine() {
        return new PictureSelectorEngine() {
            @Override
            public ImageEngine createEngine() {
                return GlideEngine.createGlideEngine();
            }

            @Override
            public OnResultCallbackListener<LocalMedia> getResultCallbackListener() {
                return null;
            }
        };
    }

    @Override
    public Context getAppContext() {
        // Returns the application itself, which lives as long as the process.
        return this;
    }

    /**
     * 初始化友盟推送
     */
    private void initPush() {
        // UMConfigure.init comes first, with the channel read by UMengChannelUtil, because the
        // PushAgent fetched next is configured on top of it.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", UMengChannelUtil.getChannel(this), 1, "YOUR_UMENG_MESSAGE_SECRET");
        PushAgent mPushAgent = PushAgent.getInstance(this);
        /*
         * 通知到达时处理附加参数
         */
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 从附加参数中读取角标数并设置
             */
            @Override
            public Notification getNotification(Context context, UMessage uMessage) {
                // Each arriving notification's payload is logged as JSON, then every extra entry
                // is logged, and a badge entry is parsed and applied to the launcher icon, e.g. an
                // extra badge of "3" sets the icon count to 3.
                LogUtils.e("umeng" + GsonUtils.toJson(uMessage));
                if (uMessage.extra != null) {
                    for (Map.Entry<String, String> entry : uMessage.extra.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (key.equals("badge")) {
                            int countNumber = Integer.parseInt(value);
                            //设置桌面图标角标
                            ShortcutBadger.applyCount(BaseApplication.this.getApplicationContext(), countNumber);
                        }
                        LogUtils.i("TAG", key + "  " + value);
                    }
                }
                // The notification itself is still built by the default handler, so reading the
                // extras only adds the badge side effect.
                return super.getNotification(context, uMessage);
            }
        };
        // Taps on push notifications are handled by PushNotificationClickHandler.
        mPushAgent.setNotificationClickHandler(new PushNotificationClickHandler());
        // 应用程序在前台不显示通知
        mPushAgent.setNotificationOnForeground(false);
        mPushAgent.setMessageHandler(messageHandler);
        // On success a non-empty device token is saved through UserInfoUtil and an empty one is
        // ignored; a failure is only logged with its two strings.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                LogUtils.i("BaseApplication", "注册成功：deviceToken：-------->" + deviceToken);
                if (!TextUtils.isEmpty(deviceToken)) {
                    UserInfoUtil.setDeviceToken(deviceToken);
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtils.e("BaseApplication", "注册失败：-------->  s:" + s + ",s1:" + s1);
            }
        });
        // Vendor channels are registered only after the main push agent is configured and
        // registered.
        registerVendorPush();
    }

    /**
     * 注册第三方厂商推送
     */
    private void registerVendorPush() {
        //小米通道注册
        MiPushRegistar.register(this, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
        //OPPO通道注册
        OppoRegister.register(this, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
        // Turns off SDK logging after all push registrations have been made.
        UMConfigure.setLogEnabled(false);

    }

}
