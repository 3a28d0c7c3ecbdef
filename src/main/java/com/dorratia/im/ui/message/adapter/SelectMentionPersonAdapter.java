/*
 * Lists group members for picking someone to @-mention and binds each member's avatar and display
 * name into item_select_mention_person rows. A text query can narrow the list. setNewData removes
 * entries whose userid equals UserInfoUtil.getUserId(), appends the rest to originalMemberList,
 * then hands the list to the base adapter. The Filter from getFilter searches originalMemberList
 * in both of its branches, not the list on screen, so filtering finds nothing until setNewData has
 * run.
 */
package com.dorratia.im.ui.message.adapter;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.BaseContainerRecyclerAdapter;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.GroupMemberResponse;
import com.dorratia.im.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊里的@提及人列表
 */
public class SelectMentionPersonAdapter  extends BaseContainerRecyclerAdapter<GroupMemberResponse, BaseViewHolder> implements Filterable {
    /**
     * Holds the members passed to setNewData, minus the current user's entries; every filter pass
     * reads from this list.
     */
    private List<GroupMemberResponse> originalMemberList = new ArrayList<>();
    public SelectMentionPersonAdapter(Context context) {
        super(context, R.layout.item_select_mention_person);
    }

    @Override
    public void setNewData(List<GroupMemberResponse> data) {
        // Removal happens in place on the caller's list, so the caller's list no longer holds the
        // current user's entry afterwards.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).userid.equals(UserInfoUtil.getUserId())) {
                data.remove(i);
            }
        }
        originalMemberList.addAll(data);
        super.setNewData(data);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupMemberResponse item) {
        RoundImageView imageView = helper.getView(R.id.avatar);
        ImageLoaderUtil.loadIMHeader(item.userid, item.getDisplayName(), item.portrait, imageView);
        helper.setText(R.id.tv_name, item.getDisplayName());
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is a case-sensitive substring test on getDisplayName(). For example,
                // the query "an" keeps "Dana" because "Dana".contains("an") is true, but drops
                // "ANNA".
                String charString = charSequence.toString();
                List<GroupMemberResponse> resultList;
                if (charString.isEmpty()) {
                    // An empty query returns originalMemberList itself rather than a copy, so
                    // after publishing, mData and originalMemberList are the same object.
                    resultList = originalMemberList;
                } else {
                    List<GroupMemberResponse> filteredList = new ArrayList<>();
                    for (GroupMemberResponse info : originalMemberList) {
                        if (info.getDisplayName().contains(charString)) {
                            filteredList.add(info);
                        }
                    }

                    resultList = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because both branches produce ArrayList instances.
                // notifyDataSetChanged then redraws every row from the new list.
                mData  = (ArrayList<GroupMemberResponse>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
