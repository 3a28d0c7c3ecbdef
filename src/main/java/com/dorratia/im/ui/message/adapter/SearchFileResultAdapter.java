/*
 * Renders file search results. Each Message gets a sender name and avatar and a relative received
 * time, and file messages also get the file's name, size and type icon.
 */
package com.dorratia.im.ui.message.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.BaseContainerRecyclerAdapter;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.utils.FileExtensionUtils;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.model.FileMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.R;

/**
 * 聊天相关-文件搜索结果
 */

public class SearchFileResultAdapter extends BaseContainerRecyclerAdapter<Message, BaseViewHolder> {

    public SearchFileResultAdapter(Context context) {
        super(context, R.layout.item_search_file);
    }

    @Override
    protected void convert(BaseViewHolder helper, Message item) {
        // Sender info comes from the local user-info lookup. When it is missing, the nickname and
        // portrait stored in the message content are used, and if the content is null as well, the
        // name and avatar are not set.
        UserInfoResponse userInfo = UserInfoHelper.getInstance().getUserInfoByUserId(mContext, item.senderId);
        RoundImageView header = helper.getView(R.id.avatar);
        FileMessageContent content;
        helper.setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(item.receivedTimestamp));
        if (userInfo != null) {
            helper.setText(R.id.tv_nickname, userInfo.getDisplayName());
            ImageLoaderUtil.loadIMHeader(userInfo.userId, userInfo.getDisplayName(), ObjectKeyUtils.getThumbnailByOriginal(userInfo.portrait), header);
        } else {
            if (item.content != null) {
                helper.setText(R.id.tv_nickname, item.content.fromNickName);
                ImageLoaderUtil.loadIMHeader(item.senderId, item.content.fromNickName, ObjectKeyUtils.getThumbnailByOriginal(item.content.fromPortrait), header);
            }
        }
        // Only type 1007 fills the file fields, and the cast relies on 1007 messages carrying
        // FileMessageContent. Other types leave those fields unset.
        if (item.msgType == 1007) {
            content = (FileMessageContent) item.content;
            if(content!=null){
                helper.setText(R.id.tv_file_name, content.fileName);
                // The byte count is shown with one decimal, so 2097152 bytes becomes 2.0MB.
                helper.setText(R.id.tv_file_size, ConvertUtils.byte2FitMemorySize(content.size, 1));
                ImageView iv_file_type = helper.getView(R.id.iv_file_type);
                // The icon is chosen from the object key. A resId of 0 clears the current icon.
                int resId = FileExtensionUtils.getFileTypeIconResId(content.objectKey);
                // The null check covers a layout that has no iv_file_type view.
                if (iv_file_type != null) {
                    iv_file_type.setImageResource(resId);
                }
            }
        }
    }
}
