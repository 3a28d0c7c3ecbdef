/*
 * Shows the members of a group so the user can pick one to @-mention, and returns that member to
 * the caller. initData reads the "groupId" extra and asks the presenter for the member list, which
 * comes back through setGroupMemberList to fill the adapter or show the empty layout. A custom
 * title bar and a search row take turns on screen, and text typed into the SearchEditText feeds
 * the adapter's filter. Tapping any member except the current user returns that member's "userId"
 * and "nickName" with RESULT_OK.
 */
package com.dorratia.im.ui.message.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.custom.widget.SearchEditText;
import com.talvetra.custom.widget.TitleBarLayout;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.GroupMemberResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.adapter.SelectMentionPersonAdapter;
import com.dorratia.im.ui.message.contract.SelectMentionPersonContract;
import com.dorratia.im.ui.message.presenter.SelectMentionPersonPresenter;

import java.util.List;

/**
 * 艾特当前会话中的群成员
 */
public class SelectMentionPersonActivity extends BaseUIActivity<SelectMentionPersonPresenter> implements TextWatcher, SearchEditText.OnTextChangedListener, SelectMentionPersonContract.View {
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.mtitleBar)
    TitleBarLayout titleBarLayout;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.et_search)
    SearchEditText etSearch;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.ll_search)
    LinearLayout llSearch;
    private SelectMentionPersonAdapter adapter;

    @Override
    public SelectMentionPersonPresenter ProvidePresent() {
        return new SelectMentionPersonPresenter(this, this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_select_mention_person;
    }

    @Override
    public int backGroundColor() {
        return ContextCompat.getColor(this, R.color.color_background);
    }

    @Override
    public void initTitleBar() {
        // The title container's height becomes 50dp plus the status bar height, e.g. 150 px at
        // density 3 plus a 72 px bar gives 222 px. The cast needs rlTitle's parent to be a
        // LinearLayout.
        ViewGroup.LayoutParams layoutParams1 = rlTitle.getLayoutParams();
        ((LinearLayout.LayoutParams) layoutParams1).height = SizeUtils.dp2px(50) + TitleBarLayout.getStatusBarHeight();
        titleBarLayout.setImmersive(false);
        // An empty title is replaced by "" so that setTitle always gets a value.
        titleBarLayout.setTitle(TextUtils.isEmpty(getBarTitle()) ? "" : getBarTitle());
        titleBarLayout.setTitleSize(18);
        titleBarLayout.setLeftImageResource(getBackImgRes());
        titleBarLayout.setTitleColor(ContextCompat.getColor(this, titleColor()));
        titleBarLayout.setBackgroundColor(backGroundColor());
        titleBarLayout.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left icon acts as the normal back action.
                onBackImageClick();
            }
        });
        // The search icon swaps the title bar for the search row. cancelSearch, back and
        // exitSearch swap them back.
        titleBarLayout.addAction(new TitleBarLayout.ImageAction(R.drawable.icon_search) {
            @Override
            public void performAction(View view) {
                titleBarLayout.setVisibility(View.GONE);
                llSearch.setVisibility(View.VISIBLE);
            }
        });
    }

    @OnClick(R.id.tv_cancel)
    public void cancelSearch() {
        exitSearch();
    }

    /**
     * Shared by the cancel button and by back while the search row is open.
     */
    private void exitSearch() {
        // The search text is cleared and the adapter's filter is reset to show every member.
        etSearch.setText("");
        adapter.getFilter().filter("");
        llSearch.setVisibility(View.GONE);
        titleBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void initView() {
        // The base title bar is turned off because this layout has its own TitleBarLayout, which
        // initTitleBar sets up.
        setTitleBarEnable(false);
        // Filtering is driven by SearchEditText's onTextChanged(String); the TextWatcher methods
        // below do nothing.
        etSearch.setOnTextChangedListener(this);

        initMemberList();
    }

    private void initMemberList() {
        // The adapter is created here, before any search text or member data can reach it.
        adapter = new SelectMentionPersonAdapter(this);
        recyclerview.setAdapter(adapter);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
                // Picking yourself shows a toast ("can't @ yourself") and keeps the screen open.
                if (adapter.getItem(position).userid.equals(UserInfoUtil.getUserId())) {
                    ToastUtils.showShort("不能@自己");
                    return;
                }
                Intent intent = new Intent();
                // The caller reads the chosen member from the "userId" and "nickName" extras.
                intent.putExtra("userId", adapter.getItem(position).userid);
                intent.putExtra("nickName", adapter.getItem(position).nickname);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // If the extra is missing, groupId is null and is still passed to the presenter.
        String groupId = getIntent().getStringExtra("groupId");
        getPresent().getGroupMemberList(groupId);
    }

    @Override
    public void onBackPressed() {
        // While the search row is open, back only closes the search and restores the full list; a
        // second back leaves the screen.
        if (llSearch.getVisibility() == View.VISIBLE) {
            exitSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.title_select_mention_person);
    }

    @Override
    public void onTextChanged(String s) {
        // Every text change filters again; an empty string shows every member again, which is what
        // exitSearch relies on.
        adapter.getFilter().filter(s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public void setGroupMemberList(List<GroupMemberResponse> groupMemberList) {
        // A null or empty list shows the empty layout. Otherwise the content layout is shown and
        // the list replaces the adapter's data.
        if (groupMemberList != null && groupMemberList.size() > 0) {
            showContentLayout();
            adapter.setNewData(groupMemberList);
        } else {
            showEmptyLayout();
        }
    }
}
