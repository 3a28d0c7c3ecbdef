/*
 * Abstract base activity that runs each screen's setup and teardown: onCreate optionally registers
 * with EventBus, injects ARouter parameters, sets the subclass layout, binds views, obtains the
 * presenter and calls init, and onDestroy undoes these steps. It also works around the API 26
 * orientation error for translucent or floating windows, at creation and on later orientation
 * requests. Each touch-down is copied so popups can read its raw position, and positive soft
 * keyboard heights are saved to shared preferences.
 */
package com.talvetra.base.mvp.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.talvetra.base.KeyboardListener;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.ActivityManagerUtil;
import com.talvetra.custom.widget.SmartPopupWindow;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity<P extends BaseMvpPresent> extends RxAppCompatActivity implements SmartPopupWindow.IDownEvent {

    /**
     * 解決安卓8.0系统  Only fullscreen opaque activities can request orientation 的错误
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On API 26 only, a translucent or floating activity has its fixed orientation cleared
        // before super.onCreate, where the platform would otherwise reject it.
        if (Build.VERSION.SDK_INT == 26) {
            if (isActivityTranslucentOrFloating()) {
                unlockScreenOrientation();
            }
        }
        super.onCreate(savedInstanceState);
        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }
        ARouter.getInstance().inject(this);
        // A layoutResID of 0 skips the layout, view binding, presenter and init, leaving unbinder
        // and mPresent null; onDestroy checks both for that case.
        if (layoutResID() != 0) {
            setContentView(layoutResID());
            unbinder = ButterKnife.bind(this);
            mPresent = getPresent();
            init();
         }
        ActivityManagerUtil.getAppManager().addActivity(this);
        //应用开启次数
        PushAgent.getInstance(this).onAppStart();


        initKeyboardListener();
        afterCreate();
    }


    private boolean unlockScreenOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            // -1 is the unspecified orientation, so the activity no longer claims a fixed one.
            o.screenOrientation = -1;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 the request is dropped, not applied, for translucent or floating windows.
        if (Build.VERSION.SDK_INT == 26) {
            if (isActivityTranslucentOrFloating()) {
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * 避免在Android 8.0的手机上出现 java.lang.IllegalStateException:
     * Only fullscreen activities can request orientation
     * 出现这个异常的的情况基本就是，在一个透明的Activity中调用了setRequestOrientation（）.
     */
    private boolean isActivityTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            // Reads the hidden Window attribute set and calls the hidden static
            // ActivityInfo.isTranslucentOrFloating on it; any reflection failure is printed and
            // the result stays false.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isTranslucentOrFloating;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    private void afterCreate() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden before super.onDestroy, while the window still exists.
        KeyboardUtils.hideSoftInput(this);
        super.onDestroy();
        // Must mirror the registration in onCreate, so useEventBus has to return the same value
        // for the whole lifecycle.
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (mPresent != null) {
            mPresent.onDestroy();
        }
        ActivityManagerUtil.getAppManager().finishActivity(this);
        mPresent = null;
    }

    /**
     * Subclasses return true to be registered with EventBus in onCreate and unregistered in
     * onDestroy.
     */
    protected boolean useEventBus() {
        return false;
    }

    private Unbinder unbinder;

    protected P mPresent;

    /**
     * 提供绑定的 layout
     */
    public abstract int layoutResID();

    /**
     * 提供 present 的实例
     */
    public abstract P ProvidePresent();

    /**
     * 初始化方法
     */
    public abstract void init();

    /**
     * ProvidePresent is called only while mPresent is null, so the presenter is created once per
     * activity.
     */
    public P getPresent() {
        if (mPresent == null) {
            mPresent = ProvidePresent();
        }
        return mPresent;
    }


    public MotionEvent downEvent;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A copy is kept because the dispatched event can be recycled after dispatch;
            // downEvent holds the most recent press.
            downEvent = MotionEvent.obtain(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public int getDownEventRawX() {
        // downEvent is null until the first press reaches this activity.
        return (int) downEvent.getRawX();
    }

    @Override
    public int getDownEventRawY() {
        return (int) downEvent.getRawY();
    }

    /**
     * 初始化键盘高度监听
     */
    private void initKeyboardListener( ) {
        KeyboardListener.setListener(this, new KeyboardListener.IKeyBoardListener() {
            @Override
            public void keyBoardShow(int height) {
                // Only positive heights are stored, so a zero report leaves the last saved height
                // in place.
                if(height > 0){
                    SPStaticUtils.put("keyboard_height", height);
                }

            }

            @Override
            public void keyBoardHide(int height) {

            }
        });

    }

}
