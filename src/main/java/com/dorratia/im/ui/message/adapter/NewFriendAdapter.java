/*
 * Renders friend-request rows with an avatar and nickname from the request's embedded user info,
 * plus a status button whose text, background and text colour follow the request status. Taps on
 * the status button go to the adapter's child-click listener for every status, including expired
 * ones, so the click handler has to check the status itself.
 */
package com.dorratia.im.ui.message.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.BaseContainerRecyclerAdapter;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.net.http.response.FriendRequestListResponse;
import com.dorratia.im.R;

public class NewFriendAdapter extends BaseContainerRecyclerAdapter<FriendRequestListResponse, BaseViewHolder> {

    public NewFriendAdapter(Context context) {
        super(context,R.layout.item_new_friend);
    }


    @Override
    protected void convert(BaseViewHolder helper, FriendRequestListResponse item) {
        helper.addOnClickListener(R.id.tv_status);
        TextView tvStatus = helper.getView(R.id.tv_status);
        // Avatar and nickname are set only when the request carries user info.
        if (item.userInfoResponse!=null){
            ImageLoaderUtil.loadIMHeader(item.userInfoResponse.userId,item.userInfoResponse.nickName,item.userInfoResponse.portrait,helper.<RoundImageView>getView(R.id.img_head));
            helper.setText(R.id.tv_nickname,item.userInfoResponse.nickName);
        }
        // Status 0 is pending and shows an accent "accept" button, and 1 shows a grey "added". Any
        // other value, such as 2 or -1, falls to a grey "expired".
        switch (item.status){
            case 0:
                tvStatus.setText("接受");
                tvStatus.setBackgroundResource(R.drawable.shape_50_main_tone);
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
            case 1:
                tvStatus.setText("已添加");
                tvStatus.setBackgroundResource(R.drawable.shape_50_eee);
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.color_text3));
                break;
            default:
                tvStatus.setText("已过期");
                tvStatus.setBackgroundResource(R.drawable.shape_50_eee);
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.color_text3));
                break;
        }
    }
}
