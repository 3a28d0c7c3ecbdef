/*
 * Four-tab bottom bar for message, contract, find and mine, with count badges for messages and new
 * friends. A click maps the tab's view id to index 0 to 3 and goes through setSelect. setSelect
 * first notifies the listener, then marks only that tab's label and icon as selected. Code can
 * also call setSelect to switch tabs. Badge counts are set separately through setRedNum and
 * setNewFriendRedNum.
 */
package com.dorratia.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratia.im.R;

public class MainBottomTabBar extends FrameLayout implements View.OnClickListener {

    /**
     * Index last applied by setSelect; it stays 0 until setSelect runs with a listener set.
     */
    private int selectedIndex;

    private RelativeLayout messageTab, contractTab, findTab, mineTab;
    private TextView messageLabel, contractLabel, findLabel, mineLabel;
    private ImageView messageIcon, findIcon, contractIcon, mineIcon;
    private TextView redNumView, newFriendRedNumView;
    private OnSelectChangedListener selectListener;

    public void setSelectListener(OnSelectChangedListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Gets the chosen index and the active flag; this bar does not read the returned boolean.
     */
    public interface OnSelectChangedListener {
        boolean onSelectChanged(int index, boolean active);
    }


    public MainBottomTabBar(Context context) {
        super(context);
    }

    public MainBottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The child views are looked up in the inflated layout, so initViews must run after
        // inflate.
        inflate(context, R.layout.layout_main_bottom_tab_bar, this);
        initViews();
    }

    private void initViews() {
        // 底部tab
        messageTab = findViewById(R.id.rl_message);
        contractTab = findViewById(R.id.rl_contract);
        findTab = findViewById(R.id.rl_find);
        mineTab = findViewById(R.id.rl_mine);
        // 底部tab文字
        messageLabel = findViewById(R.id.tv_message);
        contractLabel = findViewById(R.id.tv_contract);
        findLabel = findViewById(R.id.tv_find);
        mineLabel = findViewById(R.id.tv_mine);
        // 底部tab图标
        messageIcon = findViewById(R.id.iv_message);
        contractIcon = findViewById(R.id.iv_contracts);
        findIcon = findViewById(R.id.iv_find);
        mineIcon = findViewById(R.id.iv_mine);
        // 底部tab消息红点数
        redNumView = findViewById(R.id.tv_red_num);
        // 底部电话本新朋友数
        newFriendRedNumView = findViewById(R.id.tv_new_friend_red_num);

        // Only the four tab roots listen for clicks; their labels and icons get their selected
        // state from setSelect.
        messageTab.setOnClickListener(this);
        contractTab.setOnClickListener(this);
        findTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks always pass active = true.
        if (v.getId() == R.id.rl_message) {
            setSelect(0, true);
        } else if (v.getId() == R.id.rl_contract) {
            setSelect(1, true);
        } else if (v.getId() == R.id.rl_find) {
            setSelect(2, true);
        } else if (v.getId() == R.id.rl_mine) {
            setSelect(3, true);
        }
    }

    public void setSelect(int index, boolean active) {
        // Without a listener the call does nothing, not even the visual change. An index outside 0
        // to 3 leaves every tab unselected.
        if (selectListener != null) {
            selectListener.onSelectChanged(index, active);
            messageLabel.setSelected(index == 0);
            messageIcon.setSelected(index == 0);

            contractLabel.setSelected(index == 1);
            contractIcon.setSelected(index == 1);

            findLabel.setSelected(index == 2);
            findIcon.setSelected(index == 2);

            mineLabel.setSelected(index == 3);
            mineIcon.setSelected(index == 3);

            selectedIndex = index;
        }
    }

    public void setRedNum(int num) {
        // A count from 1 to 99 shows as a number at text size 10. A count above 99, e.g. 150,
        // shows the "···" text at size 6. Zero or a negative count hides the badge.
        if (num > 0) {
            redNumView.setVisibility(VISIBLE);
            redNumView.setText(num > 99 ? "···" : String.valueOf(num));
            redNumView.setTextSize(num > 99 ? 6 : 10);
        } else {
            redNumView.setVisibility(GONE);
        }
    }

    public void setNewFriendRedNum(int num) {
        // Same rules as setRedNum, applied to the new-friend badge.
        if (num > 0) {
            newFriendRedNumView.setVisibility(VISIBLE);
            newFriendRedNumView.setText(num > 99 ? "···" : String.valueOf(num));
            newFriendRedNumView.setTextSize(num > 99 ? 6 : 10);
        } else {
            newFriendRedNumView.setVisibility(GONE);
        }
    }
}
