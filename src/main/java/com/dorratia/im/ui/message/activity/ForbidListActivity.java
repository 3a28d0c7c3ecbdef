/*
 * Shows a group's list of muted members with a search box, and hands loading, list setup and
 * filtering to ForbidListPresent. The gid set in initIntentData is used by the list request in
 * initView, so that request depends on initIntentData running first. Text changes in the search
 * box become member searches on the presenter.
 */
package com.dorratia.im.ui.message.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.custom.widget.SearchEditText;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.contract.ForbidListContract;
import com.dorratia.im.ui.message.presenter.ForbidListPresent;

/**
 * 群禁言列表
 */
public class ForbidListActivity extends BaseUIActivity<ForbidListPresent> implements TextView.OnEditorActionListener, SearchEditText.OnTextChangedListener, ForbidListContract.IView  {
    private String groupId;

    @BindView(R.id.et_search)
    SearchEditText etSearch;
    @BindView(R.id.rvMember)
    RecyclerView rvMember;



    @Override
    public ForbidListPresent ProvidePresent() {
        return new ForbidListPresent(this,this);
    }

    @Override
    public void initIntentData() {
        // Null if the intent has no "groupId" extra; the value is passed to the presenter without
        // a check.
        groupId = getIntent().getStringExtra("groupId");
        getPresent().setGid(groupId);
    }

    @Override
    public void initView() {
        getPresent().initRv(rvMember);
        getPresent().getList();

        etSearch.setOnEditorActionListener(this);
        etSearch.setOnTextChangedListener(this);
        etSearch.setDelayTime(300);
    }

    @Override
    public CharSequence getBarTitle() {
        return getResources().getString(R.string.forbid_list);
    }
    @Override
    public int backGroundColor() {
        return ContextCompat.getColor(this, R.color.color_f2f2f2);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_group_member;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search key only hides the keyboard, because filtering already happens as the text
        // changes. Returning true consumes that action, and any other action returns false so that
        // default handling applies.
        if (actionId == EditorInfo.IME_ACTION_SEARCH){
            KeyboardUtils.hideSoftInput(etSearch);
            return true;
        }
        return false;
    }

    @Override
    public void onTextChanged(String text) {
        // Each text change that etSearch reports is passed straight to the presenter, so the list
        // filters as the user types.
        getPresent().searchMember(text);
    }
}
