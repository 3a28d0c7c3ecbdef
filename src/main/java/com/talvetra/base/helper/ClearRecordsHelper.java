/*
 * Deletes chat history and conversations, either locally, on the server, or both, for group chats
 * and one-to-one chats. Each delete-session method runs the same steps in order: it drops the
 * per-conversation message table, deletes the conversation row through the content resolver,
 * deletes the chat's files, and then calls ApiUtils.deleteSession. The chat type sent is "3" for
 * groups and "2" for single chats. The id-based overloads call the server only when needApi is
 * true, while the session-based overloads always call it. All callers share one lazily created
 * instance, and server results are not read.
 */
package com.talvetra.base.helper;

import android.content.Context;
import android.text.TextUtils;

import com.talvetra.base.UserFileManager;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.lib_im.dbhelper.ConversationsHelper;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

/**
 * 清空历史记录的工具类
 */
public class ClearRecordsHelper {
    /**
     * Volatile so that a thread that sees a non-null value in the unsynchronized first check also
     * sees a fully constructed object.
     */
    private static volatile ClearRecordsHelper instance = null;

    private ClearRecordsHelper() {
    }

    /**
     * Uses double-checked locking: the lock is taken only while instance is still null, and the
     * second check stops two racing threads from each creating an instance.
     */
    public static ClearRecordsHelper getInstance() {
        if (instance == null) {
            synchronized (ClearRecordsHelper.class) {
                if (instance == null) {
                    instance = new ClearRecordsHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 清空群聊记录（本地）
     *
     * @param context
     * @param receiveId
     */
    public void clearGroupChatRecords(Context context, String receiveId) {
        // 删除消息表
        MessageHelper.getInstance().dropMessageTable(context, receiveId);
    }

    /**
     * 删除群聊会话
     *
     * @param context
     * @param groupId
     * @param needApi 是否需要调用接口
     */
    public void delGroupSession(final RxAppCompatActivity context, String groupId, boolean needApi) {
        // An empty or null group id skips only the table drop; the conversation and file deletions
        // below still run with the same id.
        if (!TextUtils.isEmpty(groupId)) {
            // 删除对应记录表
            MessageHelper.getInstance().dropMessageTable(context, groupId);
        }
        // 删除会话表
        ConversationsHelper.getInstance().deleteOneConversation(context.getContentResolver(),
            IMUtils.getGroupMsgSessionId(groupId));
        // Files are keyed by the raw group id, but the conversation row is keyed by the session id
        // that IMUtils derives from it.
        UserFileManager.getInstance().deleteChatFiles(context, groupId);
        // 调用接口
        if (needApi) {
            // "3" marks a group session for the server; the single-chat methods send "2" for the
            // same call.
            ApiUtils.deleteSession(context, groupId, "3",
                new DefaultObserver<BaseResponse<Boolean>>() {
                    // The response body is ignored; the call is made only for its server-side
                    // effect.
                    @Override
                    public void onSuccess(BaseResponse<Boolean> resp) {}
                });
        }
    }

    /**
     * 删除群聊会话
     *
     * @param context
     * @param session
     */
    public void delGroupSession(final RxAppCompatActivity context, final SessionListResponse session) {
        // Both keys come from the session object: receiveId names the message table and the server
        // session, and sessionKey is used as-is for the conversation row.
        if (!TextUtils.isEmpty(session.receiveId)) {
            // 删除对应记录表
            MessageHelper.getInstance().dropMessageTable(context, session.receiveId);
        }
        // 删除会话表
        ConversationsHelper.getInstance().deleteOneConversation(context.getContentResolver(),
            session.sessionKey);
        // The file id is recovered from sessionKey through getIdFromTopic rather than taken from
        // receiveId, so the two ids can differ.
        UserFileManager.getInstance().deleteChatFiles(context, IMUtils.getIdFromTopic(session.sessionKey));
        // 调用接口
        ApiUtils.deleteSession(context, session.receiveId, "3",
            new DefaultObserver<BaseResponse<Boolean>>() {
                @Override
                public void onSuccess(BaseResponse<Boolean> resp) {}
            });
    }

    /**
     * 清空单聊记录（本地）
     *
     * @param context
     * @param imAccountId
     */
    public void clearSingleChatRecords(Context context, String imAccountId) {
        // 清空聊天消息
        MessageHelper.getInstance().dropMessageTable(context, imAccountId);
    }

    /**
     * 删除单聊会话
     *
     * @param context
     * @param imAccountId
     * @param needApi 是否需要调用接口
     */
    public void delSingleSession(final RxAppCompatActivity context, String imAccountId, boolean needApi) {
        // Same order as the group version, with the single-chat session id derived through
        // IMUtils.getSessionId instead of getGroupMsgSessionId.
        if (!TextUtils.isEmpty(imAccountId)) {
            // 删除对应记录表
            MessageHelper.getInstance().dropMessageTable(context, imAccountId);
        }
        // 删除会话表
        ConversationsHelper.getInstance().deleteOneConversation(context.getContentResolver(),
            IMUtils.getSessionId(imAccountId));
        UserFileManager.getInstance().deleteChatFiles(context, imAccountId);
        // 调用接口
        if (needApi) {
            // "2" marks a single-chat session; clearFriendRecords sends the same value as
            // deletChatType.
            ApiUtils.deleteSession(context, imAccountId, "2",
                new DefaultObserver<BaseResponse<Boolean>>() {
                    @Override
                    public void onSuccess(BaseResponse<Boolean> resp) {}
                });
        }
    }

    /**
     * 删除单聊会话
     *
     * @param context
     * @param session
     */
    public void delSingleSession(final RxAppCompatActivity context, final SessionListResponse session) {
        // The table drop is guarded by receiveId, but the server call below still passes receiveId
        // even when it is empty.
        if (!TextUtils.isEmpty(session.receiveId)) {
            // 删除对应记录表
            MessageHelper.getInstance().dropMessageTable(context, session.receiveId);
        }
        // 删除会话表
        ConversationsHelper.getInstance().deleteOneConversation(context.getContentResolver(),
            session.sessionKey);
        // As with groups, the file id comes from the topic in sessionKey.
        UserFileManager.getInstance().deleteChatFiles(context, IMUtils.getIdFromTopic(session.sessionKey));
        // 调用接口
        ApiUtils.deleteSession(context, session.receiveId, "2",
            new DefaultObserver<BaseResponse<Boolean>>() {
                @Override
                public void onSuccess(BaseResponse<Boolean> resp) {}
            });

    }

    /**
     * 删除聊天历史记录（调用接口）
     *
     * @param context
     * @param imAccountId
     */
    public void clearFriendRecords(final RxAppCompatActivity context, String imAccountId) {
        // 调用接口
        final String deletChatType = "2";
        // Asks the server to delete message records only; no local table, conversation row or file
        // is touched here.
        ApiUtils.deleteMsgRecord(context, imAccountId, deletChatType,
            new DefaultObserver<BaseResponse<Boolean>>() {
                @Override
                public void onSuccess(BaseResponse<Boolean> resp) {}
            });
    }
}
