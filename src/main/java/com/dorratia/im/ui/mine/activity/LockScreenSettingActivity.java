/*
 * Settings screen for the lock-screen password. It shows one of two lazily inflated panels, chosen
 * by UserInfoUtil.getApplyLockPwd(). When the flag is on, the panel has a change entry and a
 * switch held checked. When it is off, the panel has an enable entry. onResume re-reads the flag
 * every time, so the panels update after returning from the lock screen. Every action routes to
 * "/app/activity/lock" with a lock_screen_psw_type that picks set, change or close mode. Turning
 * the switch off changes nothing directly; it first asks for confirmation in a dialog.
 */
package com.dorratia.im.ui.mine.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.LockActivity;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * Desc 锁屏密码设置
 */
public class LockScreenSettingActivity extends BaseUIActivity implements View.OnClickListener {

    /**
     * Looked up again from the inflated open panel each time that panel is shown.
     */
    private SwitchButton switchLockScreenPsw;
    private View changeLockScreenPswView;

    /**
     * Assigned by the generated binding; each stub's tag records whether it has been inflated yet.
     */
    @BindView(R.id.stub_close_status)
    ViewStub stubCloseStatus;
    @BindView(R.id.stub_open_status)
    ViewStub stubOpenStatus;

    private TextView tvOpenLockPsw;
    /**
     * Created on first use and reused afterwards; cancelled and released in onDestroy.
     */
    private DeleteDialog deleteDialog;

    @Override
    public void onDestroy(){
        // Closes a still-open confirmation dialog before the activity goes away, and drops the
        // reference to it.
        if (deleteDialog != null){
            deleteDialog.cancel();
            deleteDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Refreshing here means the panels reflect any change made on the lock screen as soon as
        // this screen returns to the foreground.
        showLockPswStatus();
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.lock_psw);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
    }

    @Override
    public int backGroundColor() {
        return getResources().getColor(R.color.color_f2f2f2);
    }

    @Override
    public void initView() {
        // Both stubs start as not inflated. A ViewStub can be inflated only once, because it
        // leaves the view hierarchy when it is inflated.
        stubOpenStatus.setTag(false);
        stubCloseStatus.setTag(false);
    }

    private void showLockPswStatus() {
        // Example: with the flag false, the close panel is inflated if needed and shown, and the
        // open panel is hidden.
        if (!UserInfoUtil.getApplyLockPwd()) {
            showCloseStatus();
            // After inflation, ViewStub.setVisibility is forwarded to the inflated layout, so
            // these calls toggle the panels themselves.
            stubOpenStatus.setVisibility(View.GONE);
            stubCloseStatus.setVisibility(View.VISIBLE);
        } else {
            showOpenStatus();
            stubOpenStatus.setVisibility(View.VISIBLE);
            stubCloseStatus.setVisibility(View.GONE);
        }
    }

    private void showOpenStatus() {
        if (!(boolean)stubOpenStatus.getTag()) {
            stubOpenStatus.inflate();
            stubOpenStatus.setTag(true);
        }
        // These lookups only succeed after the stub above has been inflated, because the views
        // live in that layout.
        changeLockScreenPswView = findViewById(R.id.change_lock_screen_psw);
        switchLockScreenPsw = findViewById(R.id.switch_lock_screen_psw);

        changeLockScreenPswView.setOnClickListener(this);
        // Sets the switch to checked without notifying a listener, and the listener is attached
        // only afterwards, so this programmatic state never opens the dialog.
        switchLockScreenPsw.setCheckedNoEvent(true);
        switchLockScreenPsw.setOnCheckedChangeListener(((buttonView, isChecked) -> onLockSwitchChanged(buttonView, isChecked)));
    }

    private void onLockSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Snaps the switch back to on at once; the password is only turned off through the lock
        // screen, and onResume then shows the real state.
        switchLockScreenPsw.setCheckedNoEvent(true);
        showCloseLockPswDialog();
    }

    /**
     * Shows the dialog asking to close the lock screen password.
     */
    private void showCloseLockPswDialog() {
        if (deleteDialog == null) {
            // Built only once, so repeated switch taps reuse the same dialog and listener.
            deleteDialog = new DeleteDialog(this, R.layout.dialog_close_lock_psw, R.style.DeleteDialogTheme);
            deleteDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onCancel() {
                    deleteDialog.dismiss();
                }

                @Override
                public void onDelete() {
                    // Confirming opens the lock screen in close mode, which has to verify the
                    // password before it is turned off.
                    ARouter.getInstance().build("/app/activity/lock").withInt("lock_screen_psw_type", LockActivity.ILockScreenType.CLOSE_LOCK_SCREEN_PSW).navigation();
                }
            });
        }

        deleteDialog.show();
    }

    private void showCloseStatus() {
        if (!(boolean)stubCloseStatus.getTag()) {
            stubCloseStatus.inflate();
            stubCloseStatus.setTag(true);
        }
        tvOpenLockPsw = findViewById(R.id.tv_open_lock_psw);
        tvOpenLockPsw.setOnClickListener(this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_lock_screen_setting;
    }

    @Override
    public BaseMvpPresent ProvidePresent() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; both ids come from the inflated panels, and any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.tv_open_lock_psw:
                ARouter.getInstance().build("/app/activity/lock").withInt("lock_screen_psw_type", LockActivity.ILockScreenType.SET_LOCK_SCREEN_PSW).navigation();
                break;
            case R.id.change_lock_screen_psw:
                ARouter.getInstance().build("/app/activity/lock").withInt("lock_screen_psw_type", LockActivity.ILockScreenType.CHANGE_LOCK_SCREEN_PSW).navigation();
                break;
            default:
        }
    }
}
