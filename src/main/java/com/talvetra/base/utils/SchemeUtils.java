/*
 * Turns a JSON app-scheme string into a SchemeBean and opens the matching in-app screen through an
 * ARouter path. The bean's schemeName picks the case. Empty input, a null bean, an empty name or
 * an unknown name does nothing. Most routes mark the launch with key_from_scheme=true, but the
 * share-file routes do not. Group-card and invite links go through isLinkExpired first, which
 * shows a toast and stops navigation for a stale link.
 */
package com.talvetra.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.talvetra.base.R;
import com.talvetra.base.bean.SchemeBean;
import com.talvetra.lib_im.bean.Contacts;
import com.talvetra.lib_im.constants.IMConstant;
import com.talvetra.lib_im.dbhelper.ContactsHelper;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.utils.LogUtils;

public class SchemeUtils {
    public static final String SCHEME = "scheme";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These constants are the schemeName values matched by the switch in start.
     */
    public static final String USER_INFO_DETAIL = "userInfoDetail";
    public static final String GROUP_CARD = "groupCard";
    public static final String INVITE_TO_GROUP = "inviteToGroup";
    public static final String CHAT = "chat";
    public static final String NEW_FRIEND = "newFriend";
    public static final String ANDROID_SHARE_FILE = "androidShareFile";

    /**
     * 进行内部跳转，不支持网页跳转，只支持AppScheme跳转
     *
     * @param appScheme
     * @param from_way
     */
    public static void start(String appScheme, int from_way) {
        // Null or empty input returns before any logging or parsing.
        if (TextUtils.isEmpty(appScheme)) {
            return;
        }
        LogUtils.i("zjz", "appScheme=" + appScheme);
        SchemeBean bean = GsonUtils.fromJson(appScheme, SchemeBean.class);
        // The bean must be non-null and carry a non-empty schemeName before any route is chosen.
        if (bean != null && !TextUtils.isEmpty(bean.getSchemeName())) {
            switch (bean.getSchemeName()) {
                case USER_INFO_DETAIL:
                    boolean isFrend = false;
                    // The local contact lookup happens only when from_way is 99. Any other value
                    // goes straight to the user-info page.
                    if (from_way == 99) {
                        Contacts contacts = ContactsHelper.getInstance().getContactByUserId(Utils.getApp(), bean.getUserid());
                        // If a stored contact exists and it is not the current user, a single chat
                        // (sessionType 2) opens directly. isFrend then skips the profile page.
                        // Otherwise the profile page opens.
                        if (contacts != null && !bean.getUserid().equals(UserInfoUtil.getUserId())) {
                            SessionListResponse sessionListResponse = new SessionListResponse();
                            sessionListResponse.sessionName = contacts.userInfo.getDisplayName();
                            sessionListResponse.sessionType = 2;
                            sessionListResponse.topic = IMUtils.getSingleMsgTopic(bean.getUserid());
                            sessionListResponse.sessionKey = IMUtils.getSessionId(bean.getUserid());
                            sessionListResponse.receiveId = bean.getUserid();
                            ARouter.getInstance()
                                    .build("/app/activity/chat")
                                    .withParcelable("parcelableData", sessionListResponse)
                                    .withBoolean("key_from_scheme", true)
                                    .navigation();
                            isFrend = true;
                        }
                    }
                    if (!isFrend) {
                        // The profile page receives from_way unchanged as friend_from_way.
                        ARouter.getInstance()
                                .build("/app/activity/userInfo")
                                .withString("userId", bean.getUserid())
                                .withInt("friend_from_way", from_way)
                                .withBoolean("key_from_scheme", true)
                                .navigation();
                    }
                    break;

                case GROUP_CARD:
                    // An expired link returns from start, and isLinkExpired has already shown the
                    // toast.
                    if (isLinkExpired(bean.validate)) {
                        return;
                    }
                    ARouter.getInstance()
                            .build("/app/activity/groupCard")
                            .withString("groupId", bean.getGroupid())
                            .withString("fromUserId", bean.getUserid())
                            .withBoolean("key_from_scheme", true)
                            .navigation();
                    break;
                // Like GROUP_CARD, but the route goes to the invite page. Both read groupid and
                // userid from the bean.
                case INVITE_TO_GROUP:
                    if (isLinkExpired(bean.validate)) {
                        return;
                    }
                    ARouter.getInstance()
                            .build("/app/activity/inviteToGroup")
                            .withString("groupId", bean.getGroupid())
                            .withString("fromUserId", bean.getUserid())
                            .withBoolean("key_from_scheme", true)
                            .navigation();
                    break;
                case CHAT:
                    // The chat session is built entirely from bean fields. With sessionType 2,
                    // topic, sessionKey and receiveId come from userid. Any other value makes them
                    // come from groupid.
                    SessionListResponse response = new SessionListResponse();
                    response.sessionName = bean.sessionName;
                    response.sessionType = bean.sessionType;
                    // sessionType 2 is a single chat, anything else a group chat
                    response.topic = bean.sessionType == 2 ?
                            IMUtils.getSingleMsgTopic(bean.userid) : IMUtils.getGroupMsgTopic(bean.groupid);
                    response.sessionKey = bean.sessionType == 2 ?
                            IMUtils.getSessionId(bean.userid) : IMUtils.getGroupMsgSessionId(bean.groupid);
                    response.receiveId = bean.sessionType == 2 ?
                            bean.userid : bean.groupid;
                    ARouter.getInstance()
                            .build("/app/activity/chat")
                            .withParcelable("parcelableData", response)
                            .withBoolean("key_from_scheme", true)
                            .navigation();
                    break;
                case NEW_FRIEND:
                    // The new-friend page always receives a count of 1.
                    ARouter.getInstance().build("/app/activity/newFriend")
                            .withInt("newFriendNum", 1)
                            .withBoolean("key_from_scheme", true)
                            .navigation();
                    break;
                case ANDROID_SHARE_FILE:
                    // A single shareExt takes precedence over shareExtList. If both are null, or
                    // the list is empty, nothing opens.
                    if (bean.shareExt != null) {
                        ARouter.getInstance().build("/app/activity/selectChat").
                                withParcelable("parcelableData", bean.shareExt).navigation();
                    } else {
                        if (bean.shareExtList != null && bean.shareExtList.size() != 0) {
                            ARouter.getInstance().build("/app/activity/selectChat").
                                    withParcelableArrayList("listParcelableData", bean.shareExtList).navigation();
                        }
                    }
                    break;
            }
        }
    }


    /**
     * 判断链接是否过期
     *
     * @param time
     * @return true:过期 false:未过期
     */
    private static boolean isLinkExpired(long time) {
        // A time of 0 means the link never expires.
        if (time == 0) {
            return false;
        }
        // Because && binds tighter than ||, the link is expired if the server time is known
        // (non-zero) and later than time, or if the device clock is later than time. For example,
        // with time=1000, server=1100 and device=900, the link counts as expired.
        if (IMConstant.KEEP_ALIVE_SERVICETIME != 0 && IMConstant.KEEP_ALIVE_SERVICETIME > time ||
                System.currentTimeMillis() > time) {
            ToastUtils.showShort(Utils.getApp().getString(R.string.group_link_expired));
            return true;
        }
        return false;
    }

}
