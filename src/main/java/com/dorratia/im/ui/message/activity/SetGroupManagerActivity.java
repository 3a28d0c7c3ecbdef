package com.dorratia.im.ui.message.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.custom.widget.SearchEditText;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.contract.SetGroupManagerContract;
import com.dorratia.im.ui.message.presenter.SetGroupManagerPresenter;
import com.dorratia.im.widget.dialog.LoadingDialog;

/**
 * Appoints or revokes group managers (route "/app/activity/setGroupManager ", extra "groupId").
 * Every member is listed with a checkbox; a tap toggles manager rights through the presenter,
 * and the search box filters the list by display name. Shares the member list layout.
 */
public class SetGroupManagerActivity extends BaseUIActivity<SetGroupManagerPresenter> implements
        TextView.OnEditorActionListener, SearchEditText.OnTextChangedListener, SetGroupManagerContract.View {

    private SearchEditText etSearch;
    private RecyclerView rvMember;
    private LoadingDialog loadingDialog;

    @Override
    public SetGroupManagerPresenter ProvidePresent() {
        return new SetGroupManagerPresenter(this, this);
    }

    @Override
    public int getContentViewId() {
        // Needs et_search and rvMember, as in GroupMemberActivity and ForbidListActivity.
        return R.layout.activity_group_member;
    }

    @Override
    public void initIntentData() {
        // Set before initView, whose getMemberList needs the group.
        getPresent().setGroupId(getIntent().getStringExtra("groupId"));
    }

    @Override
    public void initView() {
        etSearch = findViewById(R.id.et_search);
        rvMember = findViewById(R.id.rvMember);
        getPresent().initRv(rvMember);
        getPresent().getMemberList();
        etSearch.setOnEditorActionListener(this);
        etSearch.setOnTextChangedListener(this);
        etSearch.setDelayTime(300);
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.app_set_group_manager_title);
    }

    @Override
    public int backGroundColor() {
        return ContextCompat.getColor(this, R.color.color_f2f2f2);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Filtering follows every text change, so the search key only closes the keyboard.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            KeyboardUtils.hideSoftInput(etSearch);
            return true;
        }
        return false;
    }

    @Override
    public void onTextChanged(String text) {
        getPresent().searchMember(text);
    }

    @Override
    public void showLoadingDialog(boolean isShow) {
        if (isShow) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
        } else if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }
}
