/*
 * Settings screen for the destroy password. It shows one of two lazily inflated layouts, depending
 * on whether UserInfoUtil reports the password as set. On each resume it picks the layout,
 * inflates that stub on first use and wires its controls. Each action (set, change, turn off)
 * opens the lock screen route with the matching lock_screen_psw_type. The screen has no presenter.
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
import com.kyleduo.switchbutton.SwitchButton;

public class DestroyPswSettingActivity extends BaseUIActivity implements View.OnClickListener {

    @BindView(R.id.stub_open_status)
    ViewStub stubOpenStatus;
    @BindView(R.id.stub_close_status)
    ViewStub stubCloseStatus;

    private TextView openDestroyPswView;
    private View changeDestroyPswView;
    private SwitchButton switchDestroyPsw;

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.destroy_psw);
    }

    @Override
    public void initView() {
        // The tags record whether each stub has been inflated, because ViewStub.inflate can run
        // only once before the stub leaves its parent.
        stubOpenStatus.setTag(false);
        stubCloseStatus.setTag(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecking on every resume lets the screen reflect a change made on the lock screen once
        // the user returns.
        showDestroyPswStatus();
    }

    private void showDestroyPswStatus() {
        if(!UserInfoUtil.getApplyDestroyPwd()){
            showCloseStatus();
            // Once a stub is inflated, ViewStub.setVisibility is passed on to the inflated layout,
            // so this hides the other state's views.
            stubOpenStatus.setVisibility(View.GONE);
            stubCloseStatus.setVisibility(View.VISIBLE);
        }else{
            showOpenStatus();
            stubOpenStatus.setVisibility(View.VISIBLE);
            stubCloseStatus.setVisibility(View.GONE);
        }
    }

    private void showOpenStatus() {
        // After the first inflate this step is skipped, and later calls only look the views up
        // again and rewire them.
        if(!(boolean)stubOpenStatus.getTag()){
            stubOpenStatus.inflate();
            stubOpenStatus.setTag(true);
        }
        changeDestroyPswView = findViewById(R.id.change_destroy_psw);
        switchDestroyPsw = findViewById(R.id.switch_destroy_psw);
        changeDestroyPswView.setOnClickListener(this);
        // setCheckedNoEvent shows the switch as on without firing the listener that is set next.
        switchDestroyPsw.setCheckedNoEvent(true);
        switchDestroyPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any toggle opens the lock screen to turn the password off. If the password is
                // still set afterwards, the next resume sets the switch back to on.
                ARouter.getInstance().build("/app/activity/lock").withInt("lock_screen_psw_type",LockActivity.ILockScreenType.CLOSE_DESTROY_PSW).navigation();
            }
        });
    }

    private void showCloseStatus() {
        if(!(boolean)stubCloseStatus.getTag()){
            stubCloseStatus.inflate();
            stubCloseStatus.setTag(true);
        }
        openDestroyPswView = findViewById(R.id.tv_open_destroy_psw);
        openDestroyPswView.setOnClickListener(this);
    }

    @Override
    public int backGroundColor() {
        return getResources().getColor(R.color.color_f2f2f2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_open_destroy_psw:
                    ARouter.getInstance().build("/app/activity/lock").withInt("lock_screen_psw_type",LockActivity.ILockScreenType.SET_DESTROY_PSW).navigation();
                break;
            case R.id.change_destroy_psw:
                    ARouter.getInstance().build("/app/activity/lock").withInt("lock_screen_psw_type",LockActivity.ILockScreenType.CHANGE_DESTROY_PSW).navigation();
                break;
        }
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
    }

    @Override
    public BaseMvpPresent ProvidePresent() {
        // This screen has no presenter, so the base class gets null.
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_destroy_psw_setting;
    }
}
