/*
 * Hosts one ChatFragment built from the intent extras and puts a new one in place each time a new
 * intent arrives. It forwards back presses and successful activity results to whichever fragment
 * is current. The activity uses no presenter, hides the title bar, and sets a white status bar
 * with dark icons.
 */
package com.dorratia.im.ui.message.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.net.http.utils.LogUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.fragment.ChatFragment;

public class ChatActivity extends BaseUIActivity {
    private ChatFragment chatFragment;
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.e("TAG","onNewIntent");
        // Stores the new intent so that later getIntent calls return these extras, not the ones
        // the activity was started with.
        setIntent(intent);
        showChatFragment(intent);
    }

    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    public void initIntentData() {
        Intent intent = getIntent();
        showChatFragment(intent);
    }

    @Override
    public CharSequence getBarTitle() {
        return null;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .init();
        //TitleBar 强制不可见
        setTitleBarEnable(false);
    }

    private void showChatFragment(Intent intent) {
        Bundle extras = intent.getExtras();
        // Without extras there is nothing to show, so the activity closes; when this happens from
        // onNewIntent, an already open chat closes too.
        if (extras == null) {
            finish();
            return;
        }
        // A new fragment is created on every call, and replace removes any earlier one in
        // empty_view; the field always refers to the newest one for back and result forwarding.
        chatFragment = new ChatFragment();
        chatFragment.setArguments(extras);
        // commitAllowingStateLoss lets the swap run even after state has been saved, for example
        // when a new intent arrives while the activity is stopped; such a change can be lost if
        // the state is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.empty_view, chatFragment).commitAllowingStateLoss();
    }


    @Override
    public void onBackPressed() {
        // When the fragment returns true it has handled the press itself, so the activity stays
        // open.
        if (chatFragment != null && chatFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results stop here and never reach the fragment.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (chatFragment != null) {
            chatFragment.onActivityResults(requestCode, resultCode, data);
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_chat;
    }

    @Override
    public BaseMvpPresent ProvidePresent() {
        return null;
    }


}
