/*
 * Shows the user's groups in a vertical list and opens a group chat when a row is tapped. initView
 * builds the list and asks the presenter for group data. onUpdateGroupContacts then replaces the
 * adapter's rows, switches between the empty and content layouts, and in select mode puts the
 * group count in the host's title. Rows are separated by a one-dp line that is indented on the
 * left.
 */
package com.dorratia.im.ui.contacts.fragment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talvetra.base.mvp.fragment.BaseLazyFragment;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.activity.GroupContactsActivity;
import com.dorratia.im.ui.contacts.adapter.GroupsAdapter;
import com.dorratia.im.ui.contacts.contract.GroupContactsContract;
import com.dorratia.im.ui.contacts.presenter.GroupContactsPresenter;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupContactsFragment extends BaseLazyFragment<GroupContactsPresenter> implements GroupContactsContract.View {

    @BindView(R.id.rv_groups)
    public RecyclerView mRvGroups;
    private GroupsAdapter groupsAdapter;
    /**
     * Read from the intent in initIntentData; it must be set before initRecyclerView passes it to
     * the adapter, and it also decides whether onUpdateGroupContacts sets the title.
     */
    private boolean isSelectGroup;

    @Override
    public void initIntentData() {
        super.initIntentData();
        // A missing extra gives false.
        isSelectGroup = getActivity().getIntent().getBooleanExtra("select_group", false);
    }

    @Override
    protected GroupContactsPresenter createPresenter() {
        // The cast requires the host activity to be an RxAppCompatActivity; any other host throws
        // ClassCastException.
        return new GroupContactsPresenter((RxAppCompatActivity) getActivity(),this);
    }

    @Override
    public int getContentLayoutID() {
        return R.layout.fragment_group_contacts;
    }

    @Override
    public void initView() {
        initRecyclerView();
        // The adapter has to exist before this request, because onUpdateGroupContacts writes into
        // groupsAdapter.
        getPresent().getGroupInfoData();
    }

    @Override
    public void lazyInit() {

    }

    private void initRecyclerView() {
        // Starts empty; the click handler reads rows from this list by adapter position, so it
        // must stay index-aligned with what the adapter shows.
        List<GroupInfoResponse> data = new ArrayList<>();
        groupsAdapter = new GroupsAdapter(getActivity(), data, isSelectGroup);
        mRvGroups.setAdapter(groupsAdapter);
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mRvGroups.setLayoutManager(manager);
        groupsAdapter.setOnItemClickListener((adapter, view, position) -> handleGroupItemClick(data, adapter, view, position));
        // Each row gets a dp_1 gap below it in getItemOffsets; onDraw paints that gap white for
        // the first dp_65 pixels and in the divider colour from there to the row's right edge,
        // which gives an indented line.
        mRvGroups.addItemDecoration(new RecyclerView.ItemDecoration() {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int childCount = parent.getChildCount();
                // Stops one short of the last visible child, so with 4 children on screen, lines
                // are drawn under the first 3 only and the gap under the last stays unpainted.
                for (int i = 0; i < childCount - 1; i++) {
                    View child = parent.getChildAt(i);
                    int top = child.getBottom();
                    int bottom = top + (int)getResources().getDimension(R.dimen.dp_1);
                    paint.setColor(getResources().getColor(R.color.white));
                    c.drawRect(0, top, (int)getResources().getDimension(R.dimen.dp_65), bottom, paint);

                    paint.setColor(getResources().getColor(R.color.color_divide));
                    c.drawRect((int)getResources().getDimension(R.dimen.dp_65), top, child.getRight(), bottom, paint);
                }
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Reserves room for the line under every row, including the last one.
                outRect.set(0,0,0,(int)getResources().getDimension(R.dimen.dp_1));
            }
        });
    }

    /**
     * Builds the chat session from the tapped group: the session key and topic come from IMUtils
     * using the gid, the name and portrait are copied, and sessionType is set to 3 before routing
     * to the chat activity with the session as a parcelable extra.
     */
    private static void handleGroupItemClick(List<GroupInfoResponse> data, BaseQuickAdapter adapter, View view, int position) {
        GroupInfoResponse infoResponses = data.get(position);
        SessionListResponse sessionInfo = new SessionListResponse();
        sessionInfo.sessionKey = IMUtils.getGroupMsgSessionId(infoResponses.gid);
        sessionInfo.topic = IMUtils.getGroupMsgTopic(infoResponses.gid);
        sessionInfo.sessionName = infoResponses.name;
        sessionInfo.portrait = infoResponses.portrait;
        sessionInfo.receiveId = infoResponses.gid;
        sessionInfo.sessionType = 3;
        ARouter.getInstance().build("/app/activity/chat").withParcelable("parcelableData", sessionInfo).navigation();
    }

    @Override
    public void onUpdateGroupContacts(List<GroupInfoResponse> groupInfoResponses) {
        // data is the adapter's own list, so after the clear and addAll below, data.size() gives
        // the new count.
        List<GroupInfoResponse> data = groupsAdapter.getData();

        int oldCount = data.size();
        // Removal is announced with the old count before the insert; for example, 3 old rows and 5
        // new ones notify removal of 3 items at position 0, then insertion of 5 at position 0.
        data.clear();
        groupsAdapter.notifyItemRangeRemoved(0, oldCount);

        groupsAdapter.getData().addAll(groupInfoResponses);
        groupsAdapter.notifyItemRangeInserted(0, data.size());
        // An empty result shows the empty layout in place of the list.
        if(groupsAdapter.getData().size() == 0) {
            showEmptyLayout();
        }else {
            showContentLayout();
        }

        if(isSelectGroup) {
            // The count comes from the incoming list and is formatted as a string into the
            // joined_groups resource; the title is set only when the host is a
            // GroupContactsActivity.
            String title = String.format(getString(R.string.joined_groups),String.valueOf(groupInfoResponses.size())) ;
            if(getActivity() instanceof GroupContactsActivity) {
                ((GroupContactsActivity)getActivity()).setTitle(title);
            }
        }
    }
}
