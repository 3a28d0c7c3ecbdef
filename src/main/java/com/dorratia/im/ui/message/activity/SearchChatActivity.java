/*
 * Shows a ChatFragment built from the launching intent's extras and rebuilds it whenever a new
 * intent arrives. Back presses, successful activity results and GroupInfoResponse events received
 * on the main thread are passed on to whichever fragment is current. If an intent carries no
 * extras, the activity finishes instead of showing a chat.
 */
package com.dorratia.im.ui.message.activity;

import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.GsonUtils;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.fragment.ChatFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchChatActivity extends BaseUIActivity {

    private ChatFragment chatFragment;

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.e("TAG", "onNewIntent");
        // Storing the new intent keeps later getIntent() calls in step with the fragment that is
        // about to be rebuilt from it.
        setIntent(intent);
        showChatFragment(intent);
    }

    @Override
    public void initIntentData() {
        showChatFragment(getIntent());
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .init();
        setTitleBarEnable(false);
    }

    private void showChatFragment(Intent intent) {

        // With no extras there is nothing to configure the chat with, so the activity closes
        // rather than showing an empty screen.
        Bundle bundle = intent.getExtras();
        if(bundle == null) {
            finish();
            return;
        }

        // Each call creates a fresh fragment, and replace() swaps out the previous one in the same
        // container. commitAllowingStateLoss keeps the commit from throwing if it runs after the
        // state was saved.
        chatFragment = new ChatFragment();
        chatFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.empty_view, chatFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance at the back press; a true return means it handled the
        // press and the activity stays open.
        if (chatFragment != null && chatFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results reach the fragment; cancelled or failed results stop here.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (chatFragment != null) {
            chatFragment.onActivityResults(requestCode, resultCode, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisTalk(GroupInfoResponse event) {
        LogUtils.e("zjz " + GsonUtils.toJson(event));
        if (chatFragment != null) {
            chatFragment.onDisTalk(event);
        }
    }

    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_chat;
    }

    @Override
    public BaseMvpPresent ProvidePresent() {
        return null;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public CharSequence getBarTitle() {
        return null;
    }
}
