/*
 * Shows a group's sensitive-word list and opens the word-filter and forbidden-list screens. The
 * group id and word list come from intent extras. A GroupSensitiveEvent for the same group updates
 * both the stored list and its label, so the filter screen always gets the latest list. The screen
 * has no presenter.
 */
package com.dorratia.im.ui.message.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talvetra.base.event.GroupSensitiveEvent;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.dorratia.im.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群管理
 */
public class GroupManageActivity extends BaseUIActivity {
    @BindView(R.id.tvWorldList)
    TextView tvWorldList;
    private String groupId;
    private String sensitiveWords;

    @Override
    public void initView() {
        setDivideLine(true);
        groupId = getIntent().getStringExtra("groupId");
        sensitiveWords = getIntent().getStringExtra("sensitiveWords");
        // Null or empty lists both show the placeholder text instead of a blank label.
        if (TextUtils.isEmpty(sensitiveWords)) {
            tvWorldList.setText("未设置关键词");
        } else {
            tvWorldList.setText(sensitiveWords);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void groupSensitiveWords(GroupSensitiveEvent event) {
        // Ignores events for other groups, and all events when no groupId extra was given; equals
        // is called on groupId, so an event with a null id never matches.
        if (groupId != null && groupId.equals(event.groupId)) {
            sensitiveWords = event.sensitiveWords;
            if (TextUtils.isEmpty(sensitiveWords)) {
                tvWorldList.setText("未设置关键词");
            } else {
                tvWorldList.setText(sensitiveWords);
            }
        }
    }

    @Override
    public CharSequence getBarTitle() {
        return getResources().getString(R.string.group_manage);
    }

    @Override
    public int backGroundColor() {
        return ContextCompat.getColor(this, R.color.color_f2f2f2);
    }

    @OnClick({R.id.llGroupFlitter, R.id.tvForbidList})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.llGroupFlitter:
                // Passes the current sensitiveWords, which may have been updated by an event, so
                // the filter screen opens with the latest list.
                ARouter.getInstance().build("/app/activity/groupWordFilter").withString("groupId", groupId).withString("sensitiveWords", sensitiveWords).navigation();
                break;
            case R.id.tvForbidList:
                ARouter.getInstance().build("/app/activity/groupForbidList").withString("groupId", groupId).navigation();
                break;
        }
    }

    @Override
    public BaseMvpPresent ProvidePresent() {
        // No presenter; the screen only reads extras and listens for events.
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_group_manage;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }
}
