/*
 * Binds one group-member row per GroupMemberResponse: nickname, relative last-online time, avatar
 * thumbnail, role badge, and mute and delete buttons whose taps go to the adapter's child-click
 * listener. The viewer's memberRole is fixed at construction and picks the controls. Any value but
 * 1 relabels delete as remove and hides mute. A value of 1 shows the muted tag, and hides the
 * right-hand controls on the owner's row and on the viewer's own row.
 */
package com.dorratia.im.ui.message.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.custom.utils.TimeAgoUtils;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.GroupMemberResponse;
import com.dorratia.im.R;

public class GroupMemberAdapter extends BaseQuickAdapter<GroupMemberResponse,BaseViewHolder> {

    private int memberRole;//群成员身份

    public GroupMemberAdapter(int memberRole) {
        super(R.layout.item_group_members);
        this.memberRole = memberRole;
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupMemberResponse item) {
        // ivRole is given two images in a row and the second one wins. Type 2 shows the owner
        // icon, any other type shows the admin icon, and type 0 hides the badge. A shutUp of 2
        // means muted, so the button offers to cancel it.
        helper.setText(R.id.tvNickName, item.getDisplayName())
                .setText(R.id.tvCreateTime, TextUtils.isEmpty(item.lastAliveTime) ? "" : TimeAgoUtils.getFriendlyTimeSpanByNow2(Long.parseLong(item.lastAliveTime)) + " 在线")
                .setImageResource(R.id.ivRole, R.drawable.icon_group_admin)
                .setText(R.id.tvForbid, item.shutUp == 2 ? R.string.cancel_forbid : R.string.text_forbid)
                .setImageResource(R.id.ivRole, item.type == 2 ? R.drawable.icon_group_own : R.drawable.icon_group_admin)
                .setGone(R.id.ivRole, item.type != 0);

        ImageLoaderUtil.loadIMHeader(item.userid, item.getDisplayName(), ObjectKeyUtils.getThumbnailByOriginal(item.portrait), helper.<RoundImageView>getView(R.id.avatar));

        helper.addOnClickListener(R.id.tvForbid, R.id.tvDelete);
        if (memberRole != 1){
            helper.setText(R.id.tvDelete, R.string.remove);
            helper.setGone(R.id.tvForbid, false);
        }else {
            helper.setVisible(R.id.ivTag,item.shutUp == 2);
            helper.setGone(R.id.right, item.type == 2 || TextUtils.equals(UserInfoUtil.getUserId(), item.userid) ? false : true);
        }
    }
}
