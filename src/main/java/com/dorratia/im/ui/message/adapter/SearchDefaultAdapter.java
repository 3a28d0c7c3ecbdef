/*
 * Renders message search results as rows with sender name and avatar, a relative time, and a
 * content view that is chosen by message type and inflated into a shared frame on every bind.
 * convert resolves the sender, clears the frame, then hands off to one bind method per type. The
 * text, file, voice and card binds only fill views. The image and video binds look for a decrypted
 * preview file in the session's local folder; when it is absent, they ask the shared decryptor to
 * produce it and reload the image from its callback.
 */
package com.dorratia.im.ui.message.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.alioss.OssUtils;
import com.talvetra.base.bean.UIMessage;
import com.talvetra.base.encrypt.AESFileEncrypt;
import com.talvetra.base.encrypt.IFileEncrypt;
import com.talvetra.base.utils.FileExtensionUtils;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.model.CardMessageContent;
import com.talvetra.lib_im.model.FileMessageContent;
import com.talvetra.lib_im.model.ImageMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.QuoteMessageContent;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.lib_im.model.VideoMessageContent;
import com.talvetra.lib_im.model.VoiceMessageContent;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.R;

import java.util.List;

public class SearchDefaultAdapter extends BaseQuickAdapter<UIMessage, BaseViewHolder>{

    /**
     * One decryptor obtained from AESFileEncrypt.getInstance serves every image and video bind of
     * this adapter.
     */
    private IFileEncrypt fileEncrypt = AESFileEncrypt.getInstance();

    public SearchDefaultAdapter(List<UIMessage> data) {
        super(R.layout.item_search_default, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UIMessage item) {
        FrameLayout frameLayout = helper.getView(R.id.view_stub);
        RoundImageView header = helper.getView(R.id.header);
        // The sender is resolved in order: user info found by sender id, then the logged-in user's
        // own nickname and portrait when the sender is this user, then the nickname and portrait
        // carried inside the message content.
        UserInfoResponse userInfo = UserInfoHelper.getInstance().getUserInfoByUserId(mContext,item.message.senderId);
        helper.setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(item.message.receivedTimestamp));
        if (userInfo != null){
            helper.setText(R.id.tv_nickname, userInfo.getDisplayName());
            ImageLoaderUtil.loadIMHeader(userInfo.userId, userInfo.getDisplayName(), ObjectKeyUtils.getThumbnailByOriginal(userInfo.portrait), header);
        }else if (UserInfoUtil.getUserId().equals(item.message.senderId)) {
            helper.setText(R.id.tv_nickname, UserInfoUtil.getNickName());
            ImageLoaderUtil.loadIMHeader(item.message.senderId, UserInfoUtil.getNickName(), ObjectKeyUtils.getThumbnailByOriginal(UserInfoUtil.getPortrait()), header);
        }else {
            helper.setText(R.id.tv_nickname, item.message.content.fromNickName);
            ImageLoaderUtil.loadIMHeader(item.message.senderId, item.message.content.fromNickName, ObjectKeyUtils.getThumbnailByOriginal(item.message.content.fromPortrait), header);
        }
        // The frame belongs to a reused holder, so the previous row's content view is removed
        // before a new one is added. A message type without a case below leaves the frame empty.
        if (frameLayout.getChildCount() > 0){
            frameLayout.removeAllViews();
        }
        View itemView;
        // Types 1001 and 1015 share the text layout, so 1015 falls through to the 1001 branch.
        // Each case adds the inflated view to the frame before binding it.
        switch (item.message.msgType){
            case 1001:
            case 1015:
                itemView = inflateItem(R.layout.item_search_default_text);
                frameLayout.addView(itemView);
                bindTextMessage(itemView, item.message);
                break;
            case 1002:
                itemView = inflateItem(R.layout.item_search_default_image);
                frameLayout.addView(itemView);
                bindImageMessage(itemView, item.message);
                break;
            case 1010:
                itemView = inflateItem(R.layout.item_search_default_video);
                frameLayout.addView(itemView);
                bindVideoMessage(itemView, item.message);
                break;
            case 1007:
                itemView = inflateItem(R.layout.item_search_default_file);
                frameLayout.addView(itemView);
                bindFileMessage(itemView, item.message);
                break;
            case 1004:
                itemView = inflateItem(R.layout.item_search_default_voice);
                frameLayout.addView(itemView);
                bindVoiceMessage(itemView, item.message);
                break;
            case 1005:
                itemView = inflateItem(R.layout.item_search_default_card);
                frameLayout.addView(itemView);
                bindCardMessage(itemView, item.message);
                break;
        }
    }

    /**
     * A null message, or content of another class, returns early and leaves the inflated layout's
     * own defaults on screen.
     */
    private void bindFileMessage(View itemView, Message message) {
        if (message == null) {
            return;
        }
        if (!(message.content instanceof FileMessageContent)) {
            return;
        }
        FileMessageContent fileMessageContent = (FileMessageContent)message.content;
        ImageView iv_icon = itemView.findViewById(R.id.iv_icon);
        TextView tv_file_name = itemView.findViewById(R.id.tv_file_name);
        TextView tv_file_size = itemView.findViewById(R.id.tv_file_size);

        tv_file_name.setText(fileMessageContent.fileName);
        // Size is in bytes and shown with one decimal, so 1536 becomes 1.5KB.
        tv_file_size.setText(ConvertUtils.byte2FitMemorySize(fileMessageContent.size, 1));
        // The icon is picked from the object key, and a resId of 0 keeps the layout's default
        // icon.
        int resId = FileExtensionUtils.getFileTypeIconResId(fileMessageContent.objectKey);
        if (iv_icon != null && resId != 0) {
            iv_icon.setImageResource(resId);
        }
    }

    /**
     * Inflating with a null parent ignores the layout_ attributes on the layout's root, and the
     * FrameLayout's addView then gives it default layout params.
     */
    private View inflateItem(int layoutId){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        return layoutInflater.inflate(layoutId, null);
    }

    private void bindCardMessage(View itemView, Message message) {
        if (message == null) {
            return;
        }
        if (!(message.content instanceof CardMessageContent)) {
            return;
        }
        CardMessageContent cardMessageContent = (CardMessageContent)message.content;
        RoundImageView iv_header = itemView.findViewById(R.id.iv_header);
        TextView tv_card_name = itemView.findViewById(R.id.tv_card_name);
        TextView tv_card_sub = itemView.findViewById(R.id.tv_card_sub);
        // A cardType of 1 is a user card showing the nickname and "ID: " plus the account. A
        // cardType of 2 is a group card showing the group name and the member count followed by
        // the "members" suffix. Any other type leaves the fields as inflated.
        if (cardMessageContent.cardType == 1) {
            ImageLoaderUtil.loadIMHeader(cardMessageContent.userid, cardMessageContent.nickName, ObjectKeyUtils.getThumbnailByOriginal(cardMessageContent.portrait), iv_header);
            tv_card_name.setText(cardMessageContent.nickName);
            tv_card_sub.setText("ID: " + cardMessageContent.userAccount);
        } else if (cardMessageContent.cardType == 2) {
            ImageLoaderUtil.loadGroupHeader(cardMessageContent.groupid, ObjectKeyUtils.getThumbnailByOriginal(cardMessageContent.portrait), iv_header);
            tv_card_name.setText(cardMessageContent.groupName);
            tv_card_sub.setText(cardMessageContent.groupMemberCount + "位成员");
        }
    }

    /**
     * The duration view is looked up before the null check, and a null message leaves it as
     * inflated.
     */
    private void bindVoiceMessage(View itemView, Message message) {
        TextView tv_duration = itemView.findViewById(R.id.tv_duration);
        if (message != null) {
            if (!(message.content instanceof VoiceMessageContent)) {
                return;
            }
            VoiceMessageContent voiceMessageContent = (VoiceMessageContent) message.content;
            // Duration is in milliseconds and truncated to whole seconds, so 4500 gives 4 and
            // shows as 4 followed by two single quotes.
            tv_duration.setText((int) (voiceMessageContent.duration / 1000L) + "''");
        }
    }

    /**
     * Works like bindImageMessage, but always uses the preview key and the video placeholder.
     */
    private void bindVideoMessage(View itemView, Message message) {
        RoundImageView iv_image = itemView.findViewById(R.id.iv_image);
        if (message != null) {
            if (!(message.content instanceof VideoMessageContent)) {
                return;
            }
            VideoMessageContent videoMessageContent = (VideoMessageContent) message.content;
            String objectKey = videoMessageContent.previewKey;
            String decryptPreviewPath = UserFileManager.getInstance().getChatFilePathByTopic(mContext,message.sessionId,objectKey);
            // 判断文件是否存在
            if ((TextUtils.isEmpty(decryptPreviewPath) || !FileUtils.isFileExists(decryptPreviewPath))
                    && !TextUtils.isEmpty(decryptPreviewPath)) {
                // The condition above reduces to a non-empty path with no file at it. Only then is
                // the decryptor handed the object's URL and the target path, and an empty path
                // skips decryption entirely.
                String videoURL = OssUtils.getObjectURL(objectKey);
                fileEncrypt.decrypt(mContext, message, videoURL, decryptPreviewPath, new IFileEncrypt.IDecryptCallback() {
                    @Override
                    public void decryptSuccess(String localPath) {
                        ImageLoaderUtil.loadNoCache(localPath, iv_image, R.drawable.drawable_video_placeholder_default);
                    }

                    @Override
                    public void decryptFailure(String errMsg) {
                        ImageLoaderUtil.loadLocalResource(R.drawable.drawable_video_placeholder_default, iv_image);
                    }
                });
            }
            // This runs whether or not decryption was started. An existing file is shown straight
            // away, while for a missing file the callback above loads the decrypted result or the
            // placeholder later.
            ImageLoaderUtil.loadNoCache(decryptPreviewPath, iv_image, R.drawable.drawable_video_placeholder_default);
        }
    }

    /**
     * Finds the preview the same way as the video bind, except that a GIF original replaces the
     * preview key.
     */
    private void bindImageMessage(View itemView, Message message) {
        RoundImageView iv_image = itemView.findViewById(R.id.iv_image);
        if (message != null) {
            if (!(message.content instanceof ImageMessageContent)) {
                return;
            }
            ImageMessageContent imageMessageContent = (ImageMessageContent) message.content;
            String objectKey = imageMessageContent.previewKey;
            // For example, objectKey "x/a.gif" is used as is, while "x/a.png" or an empty
            // objectKey keeps previewKey.
            if (!TextUtils.isEmpty(imageMessageContent.objectKey) && imageMessageContent.objectKey.endsWith(".gif")) {
                objectKey = imageMessageContent.objectKey;
            }
            String decryptPreviewPath = UserFileManager.getInstance().getChatFilePathByTopic(mContext,message.sessionId,objectKey);
            // 判断文件是否存在
            if ((TextUtils.isEmpty(decryptPreviewPath) || !FileUtils.isFileExists(decryptPreviewPath))
                    && !TextUtils.isEmpty(decryptPreviewPath)) {
                // Both the URL and the local path come from the chosen key, so a GIF is fetched
                // and stored under its original key.
                String imageURL = OssUtils.getObjectURL(objectKey);
                fileEncrypt.decrypt(mContext, message, imageURL, decryptPreviewPath, new IFileEncrypt.IDecryptCallback() {
                    @Override
                    public void decryptSuccess(String localPath) {
                        ImageLoaderUtil.loadNoCache(localPath, iv_image, R.drawable.drawable_image_placeholder_default);
                    }

                    @Override
                    public void decryptFailure(String errMsg) {
                        ImageLoaderUtil.loadLocalResource(R.drawable.drawable_image_placeholder_default, iv_image);
                    }
                });
            }
            // Same order as the video bind: load whatever is at the path now, and let the decrypt
            // callback reload the view once it finishes.
            ImageLoaderUtil.loadNoCache(decryptPreviewPath, iv_image, R.drawable.drawable_image_placeholder_default);
        }
    }

    /**
     * Text comes from TextMessageContent for 1001 and from QuoteMessageContent for 1015. A
     * mismatched content class, or any other type, shows an empty string.
     */
    private void bindTextMessage(View itemView, Message message) {
        if (itemView == null) {
            return;
        }
        String text = "";
        if(message.msgType == 1001){
            if (message.content instanceof TextMessageContent) {
                text = ((TextMessageContent) message.content).text;
            }
        }else if(message.msgType == 1015){
            if (message.content instanceof QuoteMessageContent) {
                text = ((QuoteMessageContent) message.content).text;
            }
        }
        TextView tv_text = itemView.findViewById(R.id.tv_text);
        tv_text.setText(text);
    }
}
