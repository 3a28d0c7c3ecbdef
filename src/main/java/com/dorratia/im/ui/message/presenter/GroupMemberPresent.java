/*
 * Presenter for a group's member list screen: it loads every member of one group page by page over
 * the network, shows them in a RecyclerView, filters them by display name, and mutes, unmutes or
 * removes members through buttons on each row. Calls must go setGid, then initRv, then
 * getMemberList, since loading returns early without a group id and the callbacks write to the
 * adapter. Three lists share the state: members holds all loaded rows, filtedMembers the current
 * search result, and the adapter whichever of the two is shown, so each mute or removal is applied
 * to all three by userid.
 */
package com.dorratia.im.ui.message.presenter;

import android.content.ContentValues;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.livedata.UpdateGroupMembersLiveData;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupMemberResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.adapter.GroupMemberAdapter;
import com.dorratia.im.ui.message.contract.GroupMemberContract;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.hjq.toast.ToastUtils;
import com.luck.picture.lib.tools.DoubleUtils;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberPresent extends BaseMvpPresent<GroupMemberContract.IView> implements BaseQuickAdapter.OnItemChildClickListener, GroupMemberContract.IPresent {

    private RxAppCompatActivity activity;
    private GroupMemberAdapter adapter;
    private List<GroupMemberResponse> members;
    /**
     * Rebuilt on each non-empty search and cleared when the key is empty; it holds the same row
     * objects as members, so a row edited through one list shows the edit in the other.
     */
    private List<GroupMemberResponse> filtedMembers;

    public GroupMemberPresent(RxAppCompatActivity activity, GroupMemberContract.IView view) {
        super(view);
        this.activity = activity;
        this.members = new ArrayList<>();
        this.filtedMembers = new ArrayList<>();
    }

    private String gid;

    public void setGid(String gid) {
        this.gid = gid;
    }

    @Override
    public void getMemberList() {
        // Without a group id nothing is requested and the loading layout is never shown.
        if (TextUtils.isEmpty(gid)) {
            return;
        }
        mvpView.showLoadingLayout();
        loadMemberPage();
    }

    /**
     * Next page to request; it starts at 1 and is advanced after each page that returns data.
     */
    private int pageIndex = 1;

    /**
     * Requests the page at pageIndex and, while full pages come back, calls itself for the next
     * one, appending each page to members; the adapter is filled once, when paging stops. For 45
     * members the pages hold 20, 20 and 5 rows: the first two recurse, and the third, being
     * shorter than 20, shows all 45.
     */
    private void loadMemberPage() {
        ApiUtils.groupUserList(activity, gid, String.valueOf(pageIndex), new DefaultObserver<BaseResponse<List<GroupMemberResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<List<GroupMemberResponse>> baseResponse) {
                if (baseResponse.getData() != null) {
                    members.addAll(baseResponse.getData());
                    pageIndex++;
                    // A page with fewer than 20 rows, an empty one included, ends the paging.
                    if (baseResponse.getData().size() == 0 || baseResponse.getData().size() < 20) {
                        mvpView.showContentLayout();
                        adapter.replaceData(members);
                    } else {
                        loadMemberPage();
                    }
                } else {
                    mvpView.showContentLayout();
                    adapter.replaceData(members);
                }
            }

            @Override
            public void onFail(BaseResponse<List<GroupMemberResponse>> baseResponse) {
                // On failure the rows from pages loaded before the failing one are still shown.
                super.onFail(baseResponse);
                mvpView.showContentLayout();
                adapter.replaceData(members);
            }
        });
    }

    @Override
    public void forbidUser(String userId, int pos) {
        // Local mute state changes only after the server confirms; nothing changes on failure.
        ApiUtils.groupForbid(activity, gid, userId, new DefaultObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                setMemberShutUp(userId, pos, true);
            }
        });
    }

    @Override
    public void unForbidUser(String userId, int pos) {
        ApiUtils.groupUnForbid(activity, gid, userId, new DefaultObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                setMemberShutUp(userId, pos, false);
            }
        });
    }

    /**
     * Marks the member as muted (shutUp 2) or unmuted (shutUp 1): the row at pos is updated and
     * redrawn, then the first row with the same userid in members and in filtedMembers is updated
     * too, so the state holds when switching between the full list and a search result.
     */
    private void setMemberShutUp(String userId, int pos, boolean isShutUp) {
        GroupMemberResponse response = adapter.getItem(pos);
        response.shutUp = isShutUp ? 2 : 1;
        adapter.notifyItemChanged(pos);
        for (int i = 0; i < members.size(); i++) {
            if (TextUtils.equals(members.get(i).userid, userId)) {
                members.get(i).shutUp = isShutUp ? 2 : 1;
                break;
            }
        }
        for (int i = 0; i < filtedMembers.size(); i++) {
            if (TextUtils.equals(filtedMembers.get(i).userid, userId)) {
                filtedMembers.get(i).shutUp = isShutUp ? 2 : 1;
                break;
            }
        }
    }

    @Override
    public void searchMember(String key) {
        // An empty key restores the full list and drops the old search result.
        if (TextUtils.isEmpty(key)) {
            adapter.replaceData(members);
            filtedMembers.clear();
        } else {
            filtedMembers.clear();
            for (GroupMemberResponse response : members) {
                // Matching is a case-sensitive substring test on the display name, and rows
                // without a display name never match; for key "an", "Dana" matches while "ANNA"
                // does not.
                if (!TextUtils.isEmpty(response.getDisplayName()) && response.getDisplayName().contains(key)) {
                    filtedMembers.add(response);
                }
            }
            adapter.replaceData(filtedMembers);
        }
    }

    @Override
    public void delMember(String[] userIds, int position) {
        // Only on success is the member removed locally, and only the first id in userIds; the
        // call from the delete dialog passes a single id.
        ApiUtils.delMember(activity, gid, userIds, new DefaultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> response) {
                ToastUtils.show("删除成员成功");
                removeMember(userIds[0], position);
            }
        });
    }

    private void removeMember(String userId, int position) {
        // The shown rows and the lists are matched by userid, since the position tapped may point
        // into a list that has changed since.
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (TextUtils.equals(((GroupMemberResponse) adapter.getItem(i)).userid, userId)) {
                adapter.remove(i);
                break;
            }
        }
        for (int i = 0; i < members.size(); i++) {
            if (TextUtils.equals(members.get(i).userid, userId)) {
                members.remove(i);
                break;
            }
        }
        for (int i = 0; i < filtedMembers.size(); i++) {
            if (TextUtils.equals(filtedMembers.get(i).userid, userId)) {
                filtedMembers.remove(i);
                break;
            }
        }
        // The count is taken after the removals, so the stored memberCount equals the loaded
        // members that remain; observers of UpdateGroupMembersLiveData then receive the gid of the
        // changed group.
        ContentValues contentValues = new ContentValues();
        contentValues.put("memberCount", members.size());
        GroupHelper.getInstance().updateGroupByGid(activity.getContentResolver(), contentValues, gid);
        UpdateGroupMembersLiveData.getInstance().setValue(gid);
    }

    @Override
    public void initRv(RecyclerView mRvMembers) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        mRvMembers.setLayoutManager(linearLayoutManager);
        // The adapter is created here, so initRv must run before any load, mute, search or removal
        // touches it.
        adapter = new GroupMemberAdapter(1);
        mRvMembers.setAdapter(adapter);
        adapter.setOnItemChildClickListener(this);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Rapid repeat taps are dropped, so one press does not send two requests.
        if (DoubleUtils.isFastDoubleClick()) {
            return;
        }
        if (view.getId() == R.id.tvForbid) {
            // The forbid button toggles: a row with shutUp 2 is unmuted, any other value is muted.
            if (this.adapter.getItem(position).shutUp == 2) {
                unForbidUser(this.adapter.getItem(position).userid, position);
            } else {
                forbidUser(this.adapter.getItem(position).userid, position);
            }
        } else if (view.getId() == R.id.tvDelete) {
            showRemoveDialog(position);
        }
    }

    private DeleteDialog deleteDialog;

    /**
     * Builds a confirmation dialog naming the member at position; the userid is read again when
     * delete is pressed, from the adapter's list as it is at that moment.
     */
    private void showRemoveDialog(final int position) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_remove_from_group, null);
        deleteDialog = new DeleteDialog(activity, view, R.style.DeleteDialogTheme);
        deleteDialog.setActionListener(new DeleteDialog.IOnActionListener() {
            @Override
            public void onDelete() {
                String[] userIds = new String[]{adapter.getData().get(position).userid};
                delMember(userIds, position);
            }

            @Override
            public void onCancel() {

            }
        });
        GroupMemberResponse response = adapter.getData().get(position);
        String content = String.format(activity.getString(R.string.tip_remove_from_group), response.nickname);
        deleteDialog.setContent(content);
        deleteDialog.show();
    }

    @Override
    public void onDestroy() {
        // The dialog is cancelled and released so it is not left showing after the presenter is
        // destroyed.
        if (deleteDialog != null) {
            deleteDialog.cancel();
            deleteDialog = null;
        }
        super.onDestroy();
    }
}
