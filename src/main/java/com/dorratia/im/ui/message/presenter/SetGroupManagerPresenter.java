/*
 * Lets a user grant or revoke the manager role for members of a group shown in a RecyclerView.
 * getMemberList requests pages of members, collecting them in members until a short page arrives,
 * and then fills the adapter. searchMember switches the adapter between members and a
 * name-filtered subset kept in filteredMembers. Tapping a row asks the server for the opposite of
 * that member's current role, and on success the checkbox, the adapter item and the matching entry
 * in members are updated. setGroupId and initRv must both have run before loading, since the
 * request needs the id and the display needs the adapter.
 */
package com.dorratia.im.ui.message.presenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupMemberResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.contract.SetGroupManagerContract;
import com.luck.picture.lib.tools.DoubleUtils;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class SetGroupManagerPresenter extends BaseMvpPresent<SetGroupManagerContract.View> implements SetGroupManagerContract.Present {
    private RxAppCompatActivity activity;

    /**
     * Next page to request. It starts at 1 and goes up by one after each response that carries a
     * list.
     */
    private int page = 1;
    private List<GroupMemberResponse> members;
    /**
     * Holds the result of the last non-empty search. While it is empty, the adapter is taken to
     * show members in their own order, which setManagerSuccess relies on.
     */
    private List<GroupMemberResponse> filteredMembers;
    private String groupId;

    public SetGroupManagerPresenter(RxAppCompatActivity activity, SetGroupManagerContract.View mvpView) {
        super(mvpView);
        this.activity = activity;
        members = new ArrayList<>();
        filteredMembers = new ArrayList<>();
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    private GroupMemberAdapter2 adapter;

    @Override
    public void initRv(RecyclerView recyclerView) {
        adapter = new GroupMemberAdapter2();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Rapid repeat taps are dropped so that one click does not send two role requests for the
        // same member.
        if (DoubleUtils.isFastDoubleClick()) {
            return;
        }
        toggleManager(position);
    }

    /**
     * 设置和取消管理员
     */
    private void toggleManager(final int position) {
        mvpView.showLoadingDialog(true);
        String userId = ((GroupMemberResponse) adapter.getData().get(position)).userid;
        // type 0 普通成员  1 管理员  2 群主  可以设置和取消管理员
        if (((GroupMemberResponse) adapter.getItem(position)).type == 0) {
            setManager(groupId, true, userId, false, position);
        } else {
            // Any other type, manager or owner, is sent as a revoke request; owner rows are drawn
            // disabled by the adapter.
            setManager(groupId, false, userId, false, position);
        }
    }

    @Override
    public void setManager(final String groupId, final boolean isManager, final String userId, boolean isCancel, final int position) {
        // isManager is the role to apply: true grants manager, false removes it. The server's
        // answer decides which of the two follow-up methods runs.
        ApiUtils.setManager(activity, groupId, isManager, userId, new DefaultObserver<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> t) {
                setManagerSuccess(isManager, position, userId);
            }

            @Override
            public void onFail(BaseResponse<String> t) {
                // Only the loading dialog is closed here; the adapter item and members keep their
                // old type.
                super.onFail(t);
                setManagerFail(t.getMsg(), position);
            }
        });
    }

    public void setManagerSuccess(boolean isManager, int position, String userId) {
        mvpView.showLoadingDialog(false);
        // getViewByPosition gives null when the row has no bound view, such as a row scrolled off
        // screen. In that case only the data changes, and the next bind draws the checkbox from
        // type.
        CheckBox checkBox = (CheckBox) adapter.getViewByPosition(position, R.id.checkbox);
        if (isManager) {
            if (checkBox != null) {
                checkBox.setChecked(true);
            }
            ((GroupMemberResponse) adapter.getData().get(position)).type = 1;
            // With no filter active, adapter positions line up with members, so the same index is
            // used. With a filter, the position refers to filteredMembers, so the entry is looked
            // up in members by userid.
            if (filteredMembers.size() == 0) {
                members.get(position).type = 1;
            } else {
                for (int i = 0; i < members.size(); i++) {
                    if (TextUtils.equals(userId, members.get(i).userid)) {
                        members.get(i).type = 1;
                        break;
                    }
                }
            }
        } else {
            if (checkBox != null) {
                checkBox.setChecked(false);
            }
            ((GroupMemberResponse) adapter.getData().get(position)).type = 0;
            if (filteredMembers.size() == 0) {
                members.get(position).type = 0;
            } else {
                for (int i = 0; i < members.size(); i++) {
                    if (TextUtils.equals(userId, members.get(i).userid)) {
                        members.get(i).type = 0;
                        break;
                    }
                }
            }
        }
    }

    public void setManagerFail(String msg, int position) {
        mvpView.showLoadingDialog(false);
    }

    public void getMemberList() {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        mvpView.showLoadingLayout();
        loadMembers();
    }


    private void loadMembers() {
        ApiUtils.groupUserList(activity, groupId, String.valueOf(page), new DefaultObserver<BaseResponse<List<GroupMemberResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<List<GroupMemberResponse>> t) {
                if (t.getData() != null) {
                    members.addAll(t.getData());
                    page++;
                    // A page with fewer than 20 entries is taken as the last one. For example, 45
                    // members arrive as 20, 20 and 5 over three requests, and the list is then
                    // shown once with all 45.
                    if (t.getData().size() == 0 || t.getData().size() < 20) {
                        showMembers(members);
                    } else {
                        // The next page is requested from inside this callback, so pages load one
                        // after another and never in parallel.
                        loadMembers();
                    }
                } else {
                    showMembers(members);
                }
            }

            @Override
            public void onFail(BaseResponse<List<GroupMemberResponse>> t) {
                super.onFail(t);
                // A failed request still shows whatever earlier pages collected.
                showMembers(members);
            }
        });
    }

    private void showMembers(List<GroupMemberResponse> members) {
        mvpView.showContentLayout();
        adapter.replaceData(members);
    }

    public void searchMember(String key) {
        // 按昵称搜索成员
        if (TextUtils.isEmpty(key)) {
            // An empty key restores the full list and clears filteredMembers, which
            // setManagerSuccess reads as no filter being active.
            adapter.replaceData(members);
            filteredMembers.clear();
        } else {
            filteredMembers.clear();
            for (GroupMemberResponse member : members) {
                if (!TextUtils.isEmpty(member.getDisplayName())) {
                    // Matching is a case-sensitive substring test on the display name; members
                    // without a display name never match.
                    if (member.getDisplayName().contains(key)) {
                        filteredMembers.add(member);
                    }
                }
            }
            adapter.replaceData(filteredMembers);
        }
    }

    /**
     * Every bind sets the badge, the enabled state and the checkbox from the item's type alone, so
     * a role change shows up whenever the row is bound again.
     */
    class GroupMemberAdapter2 extends BaseQuickAdapter<GroupMemberResponse, BaseViewHolder> {

        public GroupMemberAdapter2() {
            super(R.layout.item_group_member);
        }

        @Override
        protected void convert(BaseViewHolder helper, GroupMemberResponse item) {
            bindItem(helper, item);
        }

        protected void bindItem(BaseViewHolder helper, final GroupMemberResponse item) {
            ImageLoaderUtil.loadIMHeader(item.userid, item.getDisplayName(), item.portrait, (RoundImageView) helper.getView(R.id.iv_avatar));

            helper.setText(R.id.tv_nickname, item.getDisplayName());
            helper.setText(R.id.tv_lastonlie, "当前在线");

            CheckBox checkBox = helper.getView(R.id.checkbox);
            if (item.type == 2) {
                // 群主 显示角色标识，不可设置和取消
                helper.setVisible(R.id.tv_role_badge, true);
                checkBox.setButtonDrawable(R.drawable.icon_check_unable);
                helper.itemView.setEnabled(false);
                checkBox.setEnabled(false);
            } else {
                helper.setVisible(R.id.tv_role_badge, false);
                checkBox.setButtonDrawable(R.drawable.selector_checkbox);
                helper.itemView.setEnabled(true);
                checkBox.setEnabled(true);
            }

            // type 0 普通成员  1 管理员 2 群主
            if (item.type != 0) {
                // 当前是管理员或群主
                checkBox.setChecked(true);
            } else {
                // 当前是普通成员
                checkBox.setChecked(false);
            }
        }
    }
}
