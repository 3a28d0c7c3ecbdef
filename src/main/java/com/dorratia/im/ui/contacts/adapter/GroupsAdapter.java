/*
 * Binds each group response to one group_item row, showing its name and a thumbnail avatar loaded
 * by group id.
 */
package com.dorratia.im.ui.contacts.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.dorratia.im.R;

import java.util.List;

public class GroupsAdapter extends BaseQuickAdapter<GroupInfoResponse, BaseViewHolder> {

    private Context context;
    private boolean showMemberCount;

    public GroupsAdapter(Context context, List<GroupInfoResponse> data, boolean showMemberCount) {
        super(R.layout.group_item, data);
        this.context = context;
        this.showMemberCount = showMemberCount;
    }

    @Override
    protected void convert(BaseViewHolder holder, GroupInfoResponse item) {
        // With member counts on, a group named Team with 12 members reads "Team(12)".
        if (showMemberCount)
            holder.setText(R.id.group_name, item.name + "(" + item.membercount + ")");
        else
            holder.setText(R.id.group_name, item.name);
        // The avatar is loaded from the thumbnail key derived from the portrait, keyed by the
        // group id.
        ImageLoaderUtil.loadGroupHeader(item.gid, ObjectKeyUtils.getThumbnailByOriginal(item.portrait), (ImageView) holder.getView(R.id.avatar));
    }


}
