/*
 * Shows one group's member list with a search box. initView reads the group id from the launching
 * intent and passes the recycler view and that id to the presenter before asking it to load the
 * members. Each text change in the search box is forwarded to the presenter's searchMember, after
 * a delay of 300 set on the box. The keyboard's search key only hides the soft keyboard.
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
import com.dorratia.im.ui.message.contract.GroupMemberContract;
import com.dorratia.im.ui.message.presenter.GroupMemberPresent;

public class GroupMemberActivity extends BaseUIActivity<GroupMemberPresent> implements
        TextView.OnEditorActionListener, SearchEditText.OnTextChangedListener,
        GroupMemberContract.IView {

    @BindView(R.id.et_search)
    SearchEditText etSearch;
    private String                         groupId;
    @BindView(R.id.rvMember)
    RecyclerView   rvMember;

    @Override
    public GroupMemberPresent ProvidePresent() {
        return new GroupMemberPresent(this, this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_group_member;
    }

    @Override
    public void initView() {
        // Null when the launching intent has no "groupId" extra; the value is passed to the
        // presenter unchanged either way.
        groupId = getIntent().getStringExtra("groupId");
        // The recycler view and group id are given to the presenter before getMemberList, so the
        // first load has both available.
        getPresent().initRv(rvMember);
        getPresent().setGid(groupId);
        getPresent().getMemberList();
        etSearch.setOnEditorActionListener(this);
        etSearch.setOnTextChangedListener(this);
        etSearch.setDelayTime(300);
    }

    @Override
    public CharSequence getBarTitle() {
        return getResources().getString(R.string.group_member);
    }

    @Override
    public int backGroundColor() {
        return ContextCompat.getColor(this, R.color.color_f2f2f2);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Returning true consumes only the search action; any other action returns false and keeps
        // the default editor handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            KeyboardUtils.hideSoftInput(etSearch);
            return true;
        }
        return false;
    }

    @Override
    public void onTextChanged(String s) {
        // Filtering follows the typed text itself, so pressing the search key adds no extra query.
        getPresent().searchMember(s);
    }
}
