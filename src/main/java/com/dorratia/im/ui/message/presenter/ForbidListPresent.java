/*
 * Loads the members that ApiUtils.groupForbidList returns for one group into a RecyclerView,
 * filters them by display name, and calls ApiUtils.groupUnForbid when a row's child view is
 * tapped. setGid and initRv must run before getList, because getList returns early on an empty gid
 * and the callbacks and the search write into the adapter. allMembers holds the last server result
 * and filteredMembers the current search hits. The adapter shows one or the other, and a
 * successful unforbid removes the user from the adapter and from both lists.
 */
package com.dorratia.im.ui.message.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupMemberResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.adapter.GroupMemberAdapter;
import com.dorratia.im.ui.message.contract.ForbidListContract;
import com.luck.picture.lib.tools.DoubleUtils;

import java.util.ArrayList;
import java.util.List;

public class ForbidListPresent extends BaseMvpPresent<ForbidListContract.IView>
        implements BaseQuickAdapter.OnItemChildClickListener, ForbidListContract.IPresent {

    private GroupMemberAdapter adapter;
    private Context context;
    /**
     * Starts empty, so getList does nothing until setGid supplies a group id.
     */
    private String gid = "";
    private List<GroupMemberResponse> allMembers;
    private List<GroupMemberResponse> filteredMembers;

    public ForbidListPresent(ForbidListContract.IView mvpView, Context context) {
        super(mvpView);
        this.context = context;
        filteredMembers = new ArrayList<>();
        allMembers = new ArrayList<>();
    }

    public void setGid(String s) {
        this.gid = s;
    }

    @Override
    public void initRv(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new GroupMemberAdapter(2);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(this);
        // Shown whenever the adapter has no rows, including after the last member is removed.
        adapter.setEmptyView(R.layout.item_no_forbid, recyclerView);
    }

    @Override
    public void getList() {
        if (TextUtils.isEmpty(gid)) {
            return;
        }
        mvpView.showLoadingLayout();
        ApiUtils.groupForbidList(context, gid, new DefaultObserver<BaseResponse<List<GroupMemberResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<List<GroupMemberResponse>> response) {
                mvpView.showContentLayout();
                // The field now refers to the list from the response, so later searches and
                // removals work on that same list object.
                allMembers = response.getData();
                adapter.replaceData(allMembers);
            }

            @Override
            public void onFail(BaseResponse<List<GroupMemberResponse>> response) {
                // Only restores the content layout; rows already loaded stay as they were.
                mvpView.showContentLayout();
            }
        });
    }

    @Override
    public void unForbid(String toString, int adapterPosition) {
        // Only success is handled here, so a failed request leaves the row and both lists
        // untouched.
        ApiUtils.groupUnForbid(context, gid, toString , new DefaultObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                removeMember(toString, adapterPosition);
            }
        });
    }

    /**
     * position indexes the rows shown at tap time, which may have changed since. The shown rows and
     * the two backing lists are therefore matched by userid instead, and only the first match is
     * removed from each.
     */
    private void removeMember(String uid, int position) {
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (TextUtils.equals(((GroupMemberResponse) adapter.getItem(i)).userid, uid)) {
                adapter.remove(i);
                break;
            }
        }
        // Removing the user from allMembers keeps them from reappearing when the search is cleared
        // and searchMember shows allMembers again.
        for (int i = 0; i < allMembers.size(); i++) {
            if (TextUtils.equals(allMembers.get(i).userid, uid)) {
                allMembers.remove(i);
                break;
            }
        }
        for (int i = 0; i < filteredMembers.size(); i++) {
            if (TextUtils.equals(filteredMembers.get(i).userid, uid)) {
                filteredMembers.remove(i);
                break;
            }
        }
    }

    @Override
    public void searchMember(String key) {
        // An empty key shows the full list again and drops the old hits.
        if (TextUtils.isEmpty(key)) {
            adapter.replaceData(allMembers);
            filteredMembers.clear();
        } else {
            filteredMembers.clear();
            // Matching is a case-sensitive substring test on the display name, and members with an
            // empty name never match; for key "an", "Joan" is kept but "Anna" is not.
            for (int i = 0; i < allMembers.size(); i++) {
                GroupMemberResponse member = allMembers.get(i);
                if (TextUtils.isEmpty(member.getDisplayName())) {
                    continue;
                }
                if (member.getDisplayName().contains(key)) {
                    filteredMembers.add(member);
                }
            }
            adapter.replaceData(filteredMembers);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Taps that isFastDoubleClick reports as too quick after a previous one are ignored, so
        // one row does not fire repeated unforbid requests.
        if (!DoubleUtils.isFastDoubleClick()) {
            // The row comes from the adapter field at the tapped position, and its userid is the
            // key for both the server call and the local removal.
            GroupMemberResponse member = (GroupMemberResponse) this.adapter.getItem(position);
            unForbid(member.userid, position);
        }
    }
}
