package com.dorratia.im.ui.message.contract;

import android.net.Uri;

import com.talvetra.base.bean.UIMessage;
import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.SnapChatStatus;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.GroupManagerResponse;
import com.talvetra.net.http.response.ReportMsgResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.ui.message.adapter.ChatMsgAdapter;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Chat screen contract. View methods are called by the presenter to update the screen; Present
 * methods are requests coming from the screen.
 */
public class ChatContract {
    public interface View extends BaseMvpContract.IVIew {

        /**
         * 显示话题框
         * @param aitMsg
         */
        void showQuotePanel(Message aitMsg);

        /**
         * 是否显示话题框
         * @param show
         * @param referenceMsg
         */
        void hideQuotePanel(boolean show, String referenceMsg);

        /**
         * 隐藏或者显示多选框
         *
         * @param isShow
         */
        void resetMultiView(boolean isShow);

        /**
         * 获取按下的x
         *
         * @return
         */
        int getDownEventRawX();

        /**
         * 获取按下的y
         *
         * @return
         */
        int getDownEventRawY();

        /**
         * 删除群成员消息的回调
         *
         * @param isSuc 是否删除成功
         */
        void delMemberResult(boolean isSuc);

        /**
         * Current snap-chat settings held by the screen. The send methods in Present take a
         * matching status, select type and duration as arguments.
         */
        int getSnapChat();
        long getSnapChatTime();
        SnapChatStatus getSnapChatStatus();
        /**
         * 查看图片/视频信息
         *
         * @param config 配置信息
         */
        void pictureAndVideoViewer(TransferConfig config);

        /**
         * 为了刷新UI已发送消息列表
         *
         * @param message 消息对象
         * @return 修改后的UI消息实体
         */
        UIMessage updateMsgList(Message message);

        /**
         * 设置消息数据
         * @param list
         * @param isNextPage
         */
        void setMessageList(List<Message> list, boolean isNextPage);

        /**
         * 设置本地消息数据
         * @param list
         * @param isNextPage
         */
        void setLocalMessageList(List<Message> list, boolean isNextPage);

        /**
         * 设置滑动是否可以刷新
         * @param enable
         */
        void setEnableRefresh(boolean enable);

        /**
         * 视频通话
         */
        void videoCall();

        /**
         * 语音通话
         */
        void voiceCall();

        /**
         * 获取群信息成功时调用
         * @param response
         */
        void onGroupInfoSuccess(GroupInfoResponse response);

        /**
         * 获取是否有新置顶消息
         * @param msg
         */
        void newTopMsg(Message msg);

        /**
         * The group's sensitive words reach the view as one string.
         */
        void setGroupSensitiveWords(String words);

        /**
         *  获取好友信息
         * @param responses
         */
        void getFriendUserInfoSuccess(UserInfoResponse responses);

        /**
         *  修改群聊天状态的结果
         */
        void groupTalkStatusResult(boolean isSuc , int status);

        /**
         * 是否是搜索状态
         * @return
         */
        boolean isSearchMode();

        /**
         * Receives the message produced once media handling has finished.
         */
        void onDealMediaComplete(Message imageMsg);

        /**
         * 频道管理员点击用户头像
         * @param position
         */
        void clickAvatar(int position);

        /**
         * Whether long-pressing an avatar is enabled for a manager.
         */
        boolean isManagerLongClickAvatar();

        /**
         * Whether long-pressing an avatar is enabled for an ordinary member.
         */
        boolean isMemberLongClickAvatar();

        /**
         * 长按头像 点击@
         *
         * @param userName 用户名称
         * @param userId   用户id
         */
        void headLongClickAit(String userName, String userId);

        /**
         * 单聊 直接长按头像
         * @param userId
         */
        void singleHeadLongClick(String userId);

        /**
         * 是否允许@
         * @return
         */
        boolean canAitShow();

        /**
         * 上传文件超过大小,显示弹窗提示用户
         */
        void showFileTooLargeDialog();

        /**
         * 判断当前用户是否是管理员
         * @return
         */
        boolean currentUserIsManager();

        /**
         * Shown while media is compressed; pair every show with dismissCompressLoading.
         */
        void showCompressLoading();

        void dismissCompressLoading();

        /**
         * 上报消息返回
         *
         * @param baseResponse
         */
        void reportMsgResult(ReportMsgResponse baseResponse);
    }

    /**
     * Requests from the chat screen. Send methods carry the session and the snap-chat values, so
     * each message uses the settings in force when it is sent.
     */
    public interface Present extends BaseMvpContract.IPresent {

        void initRecyclerView(androidx.recyclerview.widget.RecyclerView recyclerView);

        void clickedAvatar(int position);

        /**
         * Returns the UI entry for a message whose upload state changed, so the sent list can be
         * refreshed.
         */
        UIMessage updateUploadMsg(Message message);

        void scanImage(Message gifMsg);

        /**
         * The View counterpart is groupTalkStatusResult, which reports success together with a
         * status.
         */
        void modifyGroupTalkStatus(String groupId , int status);

        /**
         * Sends a picked file, identified by its Uri, into the given session with the snap-chat
         * values applied.
         */
        void dealSelectedFile(Uri uri, SessionListResponse sessionListResponse,SnapChatStatus snapChatStatus, int snapChatSelectType,long snapChatSecond);

        /**
         * Sends a recorded voice clip. voiceLen and fileSize are passed as separate values,
         * together with both the voice url and its object key.
         */
        void sendVoiceMessage(SessionListResponse currentSession, String voiceUrl, String objectKey,  long voiceLen,long fileSize, SnapChatStatus snapChatStatus, int snapChatSelectType,long snapChatSecond);

        /**
         * 从adapter获取没压缩视频地址
         * @param adapter
         *
         * @return
         */
        LinkedHashMap<String, Message> getMediaMsgMapFromAdapter(ChatMsgAdapter adapter);

        /**
         * 上传并发送
         * @param result
         */
        void uploadAndSendMsg(List<LocalMedia> result, SessionListResponse sessionListResponse,SnapChatStatus snapChatStatus, int snapChatSelectType,long snapChatSecond);

        /**
         * 处理媒体数据
         * @param result
         */
        void dealMedia(List<LocalMedia> result, SessionListResponse sessionListResponse,SnapChatStatus snapChatStatus, int snapChatSelectType,long snapChatSecond);

        /**
         * 重发信息
         * @param simpleMsg
         */
        void resendMessage(Message simpleMsg, SessionListResponse currentSession);

        /**
         * 查看图片或视频
         * @param data
         * @param title
         * @param svrMsgId
         */
        void videoAndImageViewer(LinkedHashMap<String, Message> data , String title, String svrMsgId);

        /**
         * 获取群信息
         * @param roomId
         */
        void groupInfo(String roomId);

        /**
         * 删除群成员唯一接口
         * @param roomId
         * @param userIds
         */
        void delMember(String roomId,  String[] userIds);

        /**
         * 通过key获取已发消息列表中的实体
         * @param svrMsgId
         */
        UIMessage getUIMessageByMsgId(String svrMsgId);

        /**
         * 获取消息列表
         * @param createTime 该消息发送时间
         * @param direct PREPEND:上一页    APPEND:下一页
         * @param pageSize 页面大小
         * @param isAutoSync
         */
        void getMessageList(Message createTime,String direct, String svrMsgId,int pageSize,boolean isAutoSync, int originLength);

        /**
         * 获取群消息列表
         * @param createTime 该消息发送时间
         * @param direct PREPEND:上一页    APPEND:下一页
         * @param pageSize 页面大小
         * @param isAutoSync
         */
        void getGroupMessageList(Message createTime,String direct, String svrMsgId,int pageSize,boolean isAutoSync, int originLength);

        /**
         * 获取本地消息列表
         * @param createTime 该消息发送时间
         * @param flag 是否刷新
         *        @param change 是否切换了查询图/视频 还是文本
         * @param direct PREPEND:上一页    APPEND:下一页
         */
        void getLocalMessageList(int originLength, Message createTime, String direct, boolean flag, boolean change);

        /**
         * 根据时间段获取本地图片或视频消息列表
         * @param originLength 偏移量
         * @param createTime 谁的消息
         * @param svrMsgId 聊天界面的svrMsgId
         */
        void getAllLocalMessageListByTime(int originLength, Message createTime, String svrMsgId);

        /**
         * 获取管理员列表
         * @return
         */
        List<GroupManagerResponse> getManagerList();

        /**
         * 点击文件信息
         * @param originFileMsg
         */
        void fileMsgClick(Message originFileMsg);

        void saveCloud(Message message);

        void getCloudNext(String sendTime, List<Message> objects);

        void getAllCloud();

        /**
         * The result is delivered through View.getFriendUserInfoSuccess.
         */
        void getFriendUserInfo(String objectKey);

        void loadingDialogStatus(boolean b);

        /**
         * The outcome reaches the view through reportMsgResult.
         */
        void reportLastMsg(String id, String content, String textMessage);

        /**
         * Works on the local media file belonging to the given message.
         */
        void deleteLocalMediaFile(Message message);
    }
}
