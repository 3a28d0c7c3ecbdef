/*
 * Runs the numeric password screen in one of seven modes, chosen by the "lock_screen_psw_type"
 * intent extra: setting, changing or turning off the lock password or the destroy password, and
 * unlocking the app. initIntentData reads the mode, and initView calls setupInputForType, which
 * gives the LockScreenPanel an input listener for that mode. Each listener steps through oldPsw,
 * newPsw and confirmPsw until the entries agree, then shows the loading dialog and calls one
 * LockPresenter method. The LockContract.View callbacks further down take the results and either
 * finish the screen or reset the entry. In unlock mode failures are stored in SPUtils; from the
 * fifth failure keypad input is refused, and a countdown driven by the main-thread handler runs
 * until the stored retry time passes.
 */
package com.dorratia.im.ui.main.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.custom.widget.LockScreenPanel;
import com.talvetra.lib_im.db.IMDBHelper;
import com.talvetra.lib_im.dbhelper.AccountHelper;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.dorratia.im.R;
import com.dorratia.im.helper.ExitLoginHelper;
import com.dorratia.im.ui.main.contract.LockContract;
import com.dorratia.im.ui.main.presenter.LockPresenter;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.hjq.toast.ToastUtils;

public class LockActivity extends BaseUIActivity<LockPresenter> implements LockContract.View {


    @BindView(R.id.lock_screen_panel)
    LockScreenPanel lockScreenPanel;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    // 输入的旧密码
    private String oldPsw = null;
    // 输入的新密码
    private String newPsw = null;
    // 确认新密码
    private String confirmPsw = null;
    /**
     * Built on first use by showLoading and reused for every request. The result callbacks dismiss
     * it without a null check, so they rely on showLoading having run first; onDestroy cancels it
     * and drops it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Holds one of the ILockScreenType values. Any other value, including the default 0, matches
     * no case in setupInputForType, so no input listener is set.
     */
    private int pswType;
    /**
     * In-memory copy of the persisted "lock_screen_psw_error_count". unlockScreenInput loads it,
     * checkLockDestroyPswFail raises it and isRetryLocked reads it. The local variable of the same
     * name in initView hides this field.
     */
    private int errorCount = 0;

    /**
     * Main-looper handler whose only message, what 4096, redraws the countdown.
     * updateRetryCountdown reposts it every second. It is removed when the count is under five,
     * when the lockout has expired, when the lock password matches, or when the activity is
     * destroyed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4096) {

                updateRetryCountdown();
            }
        }
    };


    @Override
    public int getContentViewId() {
        return R.layout.activity_lock;
    }

    @Override
    public CharSequence getBarTitle() {
        return null;
    }

    @Override
    public LockPresenter ProvidePresent() {
        return new LockPresenter(this, this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before init so that later getIntent calls, such as the one in
        // initIntentData, see the new intent instead of the one that first started the activity.
        setIntent(intent);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ToastUtils.getToast().setGravity(Gravity.BOTTOM, 0, SizeUtils.dp2px(24));

        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }

        if (handler != null) {
            // Removes every queued countdown message so that none is handled after the activity is
            // gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void initIntentData() {
        Intent intent = getIntent();
        pswType = intent.getIntExtra("lock_screen_psw_type", 0);
    }

    @Override
    public void initView() {
        setTitleBarEnable(false);

        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();

        setupInputForType();

        // 只有输入锁屏密码时，才显示错误的次数
        int errorCount = SPUtils.getInstance().getInt("lock_screen_psw_error_count", 0);
        showErrorCount(errorCount);
    }

    private void setupInputForType() {
        switch (pswType) {
            case ILockScreenType.SET_LOCK_SCREEN_PSW:
                // 设置锁屏密码
                setLockPswInput();
                break;
            case ILockScreenType.CHANGE_LOCK_SCREEN_PSW:
                // 修改锁屏密码
                changeLockPswInput();
                break;
            case ILockScreenType.CLOSE_LOCK_SCREEN_PSW:
                // 关闭锁屏密码
                closeLockPswInput();
                break;
            case ILockScreenType.UNLOCK_SCREEN:
                // 解锁屏幕
                unlockScreenInput();
                break;
            case ILockScreenType.SET_DESTROY_PSW:
                // 设置销毁密码
                setDestroyPswInput();
                break;
            case ILockScreenType.CLOSE_DESTROY_PSW:
                // 关闭销毁密码
                closeDestroyPswInput();
                break;
            case ILockScreenType.CHANGE_DESTROY_PSW:
                // 修改销毁密码
                changeDestroyPswInput();
                break;
        }
    }

    /**
     * 设置锁屏密码的输入面板
     */
    private void setLockPswInput() {

        tvTitle.setText(getString(R.string.lock_screen_psw_title1));
        lockScreenPanel.resetResult();

        lockScreenPanel.setInputListener(psw -> onSetLockPswInput(psw));

    }

    /**
     * 设置锁屏密码的输入
     */
    private void onSetLockPswInput(String psw) {
        // 第一次输入
        if (TextUtils.isEmpty(newPsw)) {
            // An empty newPsw marks the first step, so setting it here sends the next entry to the
            // confirmation step. setLockPswFail sets it to null again, which restarts the flow.
            newPsw = psw;

            tvTitle.setText(getString(R.string.lock_screen_psw_title3));
            lockScreenPanel.resetResult();
            return;
        }

        // 第二次输入
        confirmPsw = psw;
        // 两次输入的不一致
        if (!newPsw.equals(confirmPsw)) {
            // On a mismatch newPsw is kept, so the next entry is again compared with the same
            // first password instead of starting over.
            ToastUtils.show(getString(R.string.lock_screen_psw_tip4));
            lockScreenPanel.showErrorStatus();
            lockScreenPanel.resetResult();
            return;
        }

        // 两次输入一致
        showLoading(getString(R.string.please_wait));
        getPresent().setLockPsw(newPsw);
    }

    /**
     * 修改锁屏密码的输入面板
     */
    private void changeLockPswInput() {
        tvTitle.setText(getString(R.string.lock_screen_psw_title2));
        lockScreenPanel.setInputListener(psw -> onChangeLockPswInput(psw));
    }

    /**
     * 修改锁屏密码的输入
     */
    private void onChangeLockPswInput(String psw) {
        // 第一次输入-输入的是原密码
        if (TextUtils.isEmpty(oldPsw)) {
            // Three steps: old password, new password, confirmation. Which step runs depends only
            // on which of oldPsw and newPsw is still empty. Example: entries 1111, 2222, 3333
            // leave oldPsw 1111 and newPsw 2222 and fail the match, so a fourth entry of 2222 is
            // taken as the confirmation and sent.
            oldPsw = psw;
            tvTitle.setText(getString(R.string.lock_screen_psw_title1));
            lockScreenPanel.resetResult();
            return;
        }

        // 第二次输入-输入的是新密码
        if (TextUtils.isEmpty(newPsw)) {
            newPsw = psw;
            tvTitle.setText(getString(R.string.lock_screen_psw_title3));
            lockScreenPanel.resetResult();
            return;
        }

        // 第三次输入-输入的是确认新密码
        confirmPsw = psw;
        // 两次新密码不一致
        if (!newPsw.equals(confirmPsw)) {
            ToastUtils.show(getString(R.string.lock_screen_psw_tip4));
            lockScreenPanel.showErrorStatus();
            lockScreenPanel.resetResult();
            return;
        }

        // 密码正确
        showLoading(getString(R.string.please_wait));
        // The activity never compares oldPsw itself; the old password goes to the presenter along
        // with newPsw. changeLockPswFail clears all three fields, which restarts the flow.
        getPresent().changeLockPsw(oldPsw, newPsw);
    }

    /**
     * 输入解锁屏幕密码的面板
     */
    private void unlockScreenInput() {

        // 初始化标题
        tvTitle.setText(getString(R.string.lock_screen_psw_title2));
        // In unlock mode the cancel text is hidden, and onBackPressed also ignores back.
        lockScreenPanel.setCancelTvVisible(false);
        lockScreenPanel.resetResult();

        // 获取错误次数
        errorCount = SPUtils.getInstance().getInt("lock_screen_psw_error_count", 0);

        // 输入锁屏密码监听
        lockScreenPanel.setInputListener(psw -> onUnlockScreenInput(psw));

        // 键盘点击监听
        // 1.判断是否锁定解锁屏幕
        lockScreenPanel.setNumberClickListener(psw -> isRetryLocked(psw));
    }

    /**
     * 验证输入的解锁屏幕密码
     */
    private void onUnlockScreenInput(String psw) {
        showLoading(getString(R.string.please_wait));
        // The same entry is checked against both the lock password and the destroy password.
        // checkLockDestroyPswSuccess is told which one matched, so typing the destroy password
        // here deletes the account.
        getPresent().checkLockDestroyPsw(psw);
    }

    /**
     * 判断是否锁定解锁屏幕
     */
    private boolean isRetryLocked(String psw) {

        long nextRetryTime = SPUtils.getInstance().getLong("lock_screen_psw_error_next_retry_time");

        // Input is refused only when there are at least 5 failures and a positive stored retry
        // time that is still in the future. Example: errorCount 5, retry time 1,180,000 ms and now
        // 1,100,000 ms gives true; at 1,180,000 ms or later it gives false.
        if (nextRetryTime > 0 && errorCount >= 5) {
            long currentTime = System.currentTimeMillis();
            if (currentTime < nextRetryTime) {
                lockScreenPanel.resetResult();
                ToastUtils.show(getString(R.string.lock_screen_psw_tip10));
                // true is returned to the panel's number-click listener after the partial entry
                // has been cleared.
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭锁屏密码的输入面板
     */
    private void closeLockPswInput() {
        tvTitle.setText(getString(R.string.lock_screen_psw_title2));
        lockScreenPanel.resetResult();

        lockScreenPanel.setInputListener(psw -> onCloseLockPswInput(psw));
    }

    /**
     * 关闭锁屏密码的输入
     */
    private void onCloseLockPswInput(String psw) {
        showLoading(getString(R.string.please_wait));
        // A single entry whose match is decided by the presenter. closeLockPswFail leaves the
        // panel cleared for another try.
        getPresent().closeLockPsw(psw);
    }

    /**
     * 设置销毁密码的输入面板
     */
    private void setDestroyPswInput() {
        tvTitle.setText(getString(R.string.lock_screen_psw_title4));
        lockScreenPanel.resetResult();

        lockScreenPanel.setInputListener(psw -> onSetDestroyPswInput(psw));
    }

    /**
     * 设置销毁密码的输入
     */
    private void onSetDestroyPswInput(String psw) {
        // 第一次输入
        if (TextUtils.isEmpty(newPsw)) {
            // Same two-step set-and-confirm flow as onSetLockPswInput, using the destroy-password
            // titles.
            newPsw = psw;
            tvTitle.setText(getString(R.string.lock_screen_psw_title6));
            lockScreenPanel.resetResult();
            return;
        }

        // 第二次输入
        confirmPsw = psw;
        // 两次输入的不一致
        if (!newPsw.equals(confirmPsw)) {
            ToastUtils.show(getString(R.string.lock_screen_psw_tip4));
            lockScreenPanel.showErrorStatus();
            lockScreenPanel.resetResult();
            return;
        }

        showLoading(getString(R.string.please_wait));
        getPresent().setDestroyPsw(newPsw);
    }

    /**
     * 关闭销毁密码的输入面板
     */
    private void closeDestroyPswInput() {
        tvTitle.setText(getString(R.string.lock_screen_psw_title5));
        lockScreenPanel.setInputListener(psw -> onCloseDestroyPswInput(psw));
    }

    /**
     * 关闭销毁密码的输入
     */
    private void onCloseDestroyPswInput(String psw) {
        showLoading(getString(R.string.please_wait));
        getPresent().closeDestroyPsw(psw);
    }

    /**
     * 修改销毁密码的输入面板
     */
    private void changeDestroyPswInput() {
        tvTitle.setText(getString(R.string.lock_screen_psw_title5));
        lockScreenPanel.setInputListener(psw -> onChangeDestroyPswInput(psw));
    }

    /**
     * 修改销毁密码的输入
     */
    private void onChangeDestroyPswInput(String psw) {
        // 第一次输入-输入的是原密码
        if (TextUtils.isEmpty(oldPsw)) {
            // Same three-step flow as onChangeLockPswInput. changeDestroyPswFail clears all three
            // fields to restart it.
            oldPsw = psw;
            tvTitle.setText(getString(R.string.lock_screen_psw_title4));
            lockScreenPanel.resetResult();
            return;
        }

        // 第二次输入-输入的是新密码
        if (TextUtils.isEmpty(newPsw)) {
            newPsw = psw;
            tvTitle.setText(getString(R.string.lock_screen_psw_title6));
            lockScreenPanel.resetResult();
            return;
        }

        // 第三次输入-输入的是确认新密码
        confirmPsw = psw;
        // 两次新密码不一致
        if (!newPsw.equals(confirmPsw)) {
            ToastUtils.show(getString(R.string.lock_screen_psw_tip4));
            lockScreenPanel.showErrorStatus();
            lockScreenPanel.resetResult();
            return;
        }

        // 密码正确
        showLoading(getString(R.string.please_wait));
        getPresent().changeDestroyPsw(oldPsw, newPsw);
    }

    private void showLoading(String text) {
        // One dialog is created on first use and then reconfigured on each call.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setLoadingText(text);

        // In unlock mode all three back and cancel flags are set to false, which matches
        // onBackPressed. In other modes the dialog is cancelable and setBackFinishActivity gets
        // true.
        if (pswType == ILockScreenType.UNLOCK_SCREEN) {
            loadingDialog.setBackFinishActivity(false);
            loadingDialog.setCancelable(false);
            loadingDialog.setBackDismissDialog(false);
        } else {
            loadingDialog.setBackFinishActivity(true);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
    }

    @OnClick(R.id.lock_screen_psw_cancel)
    public void lockScreenPswCancel() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing in unlock mode, so this screen stays up until
        // checkLockDestroyPswSuccess handles a match.
        if (pswType == ILockScreenType.UNLOCK_SCREEN) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void setLockPswSuccess() {
        loadingDialog.dismiss();

        // Serves both the set mode and the change mode, so the toast is chosen by pswType. Any
        // other mode finishes without a toast.
        if (pswType == ILockScreenType.SET_LOCK_SCREEN_PSW) {
            ToastUtils.show(getString(R.string.lock_screen_psw_tip5));
        } else if (pswType == ILockScreenType.CHANGE_LOCK_SCREEN_PSW) {
            ToastUtils.show(getString(R.string.lock_screen_psw_tip7));
        }

        finish();
    }

    @Override
    public void setLockPswFail() {
        loadingDialog.dismiss();

        // Goes back to the first step of the set flow. With newPsw null, the next entry is taken
        // as a new first password.
        tvTitle.setText(getString(R.string.lock_screen_psw_title1));
        newPsw = null;
        confirmPsw = null;

        lockScreenPanel.showErrorStatus();
        lockScreenPanel.resetResult();
    }

    @Override
    public void closeLockPswSuccess() {
        loadingDialog.dismiss();
        ToastUtils.show(getString(R.string.lock_screen_psw_tip8));
        finish();
    }

    @Override
    public void closeLockPswFail() {
        loadingDialog.dismiss();
        lockScreenPanel.showErrorStatus();
        lockScreenPanel.resetResult();
    }

    @Override
    public void changeLockPswSuccess() {
        loadingDialog.dismiss();
        ToastUtils.show(getString(R.string.lock_screen_psw_tip7));
        finish();
    }

    @Override
    public void changeLockPswFail() {
        loadingDialog.dismiss();

        lockScreenPanel.showErrorStatus();
        lockScreenPanel.resetResult();

        // Clearing all three fields restarts the change flow at the old-password step, which
        // matches the title set below.
        oldPsw = null;
        newPsw = null;
        confirmPsw = null;

        tvTitle.setText(getString(R.string.lock_screen_psw_title2));
    }

    @Override
    public void checkLockDestroyPswSuccess(String type) {
        loadingDialog.dismiss();
        // 1.解锁屏幕密码正确，关闭当前界面
        // 2.销毁密码正确，退出登录
        switch (type) {
            case IPswType.LOCK:
                // A correct lock password sets the stored count to zero and stops the countdown.
                // The stored retry time is left in place, but isRetryLocked ignores it while the
                // count is under 5.
                SPUtils.getInstance().put("lock_screen_psw_error_count", 0);
                handler.removeMessages(4096);
                // 1、退出当前界面
                finish();
                break;
            case IPswType.DESTROY:
                // 2、退出登录
                destroyAccount();
                break;
        }
    }

    /**
     * Deletes the current user's account record, then the message database, then calls
     * ExitLoginHelper.exitLogin with true. The user id is read before the logout step runs.
     */
    private void destroyAccount() {
        // 数据处理
        AccountHelper.getInstance().deleteAccount(this, UserInfoUtil.getUserId());
        // 删除消息数据库
        IMDBHelper.getInstance(this).deleteDb();

        // 退出登录
        ExitLoginHelper.exitLogin(this, true);
    }

    @Override
    public void checkLockDestroyPswFail() {
        loadingDialog.dismiss();

        // 输错计数，下次允许重试时间
        errorCount++;
        // The count is persisted so that it outlasts leaving and reopening the unlock screen.
        // Every failure counts, but the lockout starts only at 5.
        SPUtils.getInstance().put("lock_screen_psw_error_count", errorCount);
        // Every failure moves the retry time to 180000 ms, or 3 minutes, from now. For example, a
        // 5th failure at wall-clock time 1,000,000 ms blocks input until 1,180,000 ms.
        long nextRetryTime = System.currentTimeMillis() + 180000L;
        SPUtils.getInstance().put("lock_screen_psw_error_next_retry_time", nextRetryTime);

        lockScreenPanel.showErrorStatus();
        lockScreenPanel.resetResult();

        // From the fifth failure on, showErrorCount shows the countdown instead of the count text.
        showErrorCount(errorCount);
    }

    /**
     * 显示输错的次数
     */
    private void showErrorCount(int errorCount) {
        // Error text is shown only in unlock mode.
        if (pswType != ILockScreenType.UNLOCK_SCREEN) {
            return;
        }

        if (errorCount <= 0) {
            return;
        }

        // Counts 1 to 4 show the count and cancel any running countdown. Counts of 5 or more start
        // updateRetryCountdown, which then keeps itself going.
        if (errorCount < 5) {
            String format = String.format(getString(R.string.lock_screen_psw_tip9), errorCount);
            lockScreenPanel.setTipText(format);
            handler.removeMessages(4096);
            return;
        }

        // 输错次数大于等于5次要进行倒计时
        updateRetryCountdown();

    }

    /**
     * 显示倒计时
     */
    private void updateRetryCountdown() {
        long nextRetryTime = SPUtils.getInstance().getLong("lock_screen_psw_error_next_retry_time");
        // 这里的时间有可能是为负数，代表锁定已经过去了
        long leftTime = nextRetryTime - System.currentTimeMillis();
        // 之前的锁定时间超时了，允许重试
        if (leftTime <= 0) {
            // 清空文案
            handler.removeMessages(4096);
            lockScreenPanel.setTipText("");
            return;
        }

        // 显示剩余锁定倒计时（按时长格式化，不受时区影响）
        String countDown = String.format("%02d:%02d", leftTime / 60000L % 60, leftTime / 1000L % 60);
        // The countdown text is the minutes and seconds left. For 125,000 ms left, 125000 / 60000
        // % 60 = 2 and 125000 / 1000 % 60 = 5, which gives 02:05.
        String format = String.format(getString(R.string.lock_screen_psw_tip16), countDown);
        lockScreenPanel.setTipText(format);

        // Reposts itself each second. The loop ends when leftTime reaches 0 or when the message is
        // removed elsewhere.
        handler.sendEmptyMessageDelayed(4096, 1000L);
    }

    @Override
    public void setDestroyPswSuccess() {
        ToastUtils.show(getString(R.string.lock_screen_psw_tip11));
        finish();
    }

    @Override
    public void setDestroyPswFail() {
        loadingDialog.dismiss();

        // Same reset as setLockPswFail, but for the destroy password.
        tvTitle.setText(getString(R.string.lock_screen_psw_title4));
        newPsw = null;
        confirmPsw = null;

        lockScreenPanel.showErrorStatus();
        lockScreenPanel.resetResult();
    }

    @Override
    public void closeDestroyPswSuccess() {
        loadingDialog.dismiss();
        ToastUtils.show(getString(R.string.lock_screen_psw_tip12));
        finish();
    }

    @Override
    public void closeDestroyPswFail() {
        loadingDialog.dismiss();
        lockScreenPanel.showErrorStatus();
        lockScreenPanel.resetResult();
    }

    @Override
    public void changeDestroyPswSuccess() {
        loadingDialog.dismiss();
        ToastUtils.show(getString(R.string.lock_screen_psw_tip13));
        finish();
    }

    @Override
    public void changeDestroyPswFail() {
        loadingDialog.dismiss();

        lockScreenPanel.showErrorStatus();
        lockScreenPanel.resetResult();

        // Clears all three fields so that the next entry is taken as the old destroy password
        // again.
        oldPsw = null;
        newPsw = null;
        confirmPsw = null;

        tvTitle.setText(getString(R.string.lock_screen_psw_title5));
    }

    /**
     * 锁屏密码的类型
     */
    public interface ILockScreenType {

        // 设置锁屏密码
        int SET_LOCK_SCREEN_PSW = 1;
        // 关闭锁屏密码
        int CLOSE_LOCK_SCREEN_PSW = 2;
        // 修改锁屏密码
        int CHANGE_LOCK_SCREEN_PSW = 3;
        // 解锁屏幕
        int UNLOCK_SCREEN = 4;
        // 设置销毁密码
        int SET_DESTROY_PSW = 5;
        // 关闭销毁密码
        int CLOSE_DESTROY_PSW = 6;
        // 修改销毁密码
        int CHANGE_DESTROY_PSW = 7;
    }

    /**
     * 密码的类型
     */
    public interface IPswType {
        // 锁屏密码
        String LOCK = "lock";
        // 销毁密码
        String DESTROY = "destroy";
    }
}
