/*
 * Holds the relative request paths of the HTTP layer as String constants. Fields of an interface
 * are implicitly public, static and final, so callers read them as ApiName.x without an instance.
 * Because they are compile-time constants, they are inlined into the code that uses them, and
 * changing a value means recompiling those callers. Every path starts with "core/" and none starts
 * with a slash. Field names sometimes differ from the wording of their paths, so search by the
 * path string when matching a route.
 */
package com.talvetra.net.http;

public interface ApiName {

    String getVersion = "core/heart/getVersion";
    String userLogin = "core/user/userLogin";
    String phoneRelation = "core/user/phoneRelation";
    String userMessages = "core/user_messages/next";
    String userGroupMessages = "core/group_messages/next";
    String messageList = "core/message/list";
    String reportLastMsg = "core/message/reportLastMsg";
    String modifyPassword = "core/user/modifyPassword";
    String updatePassword = "core/user/updatePassword";
    String encryption = "core/encryption";
    /**
     * The encryption family has a bare base path plus two variants, by page and by query time. The
     * same pattern appears later in the friend and group fetches.
     */
    String getEncryptionByPage = "core/encryption/getEncryptionByPage";
    String getEncryptionByQueryTime = "core/encryption/getEncryptionByQueryTime";
    String reportSensitive = "core/sensitive/report";
    String logout = "core/user/logout";
    /**
     * register and registerV2 are separate constants with distinct paths, so both routes stay
     * reachable and each caller picks one by name.
     */
    String register = "core/user/register";
    String registerV2 = "core/user/v2/register";


    String myQrCode = "core/user/myQrCode";
    String modifyUserInfo = "core/user/modifyUserInfo";
    String modifySafeCodeShow = "core/user/modifySafeCodeShow";
    String modifyOnlineShow = "core/user/modifyOnlineShow";
    String modifyFriendApplyMethod = "core/user/modifyFriendApplyMethod";
    String userMessageFlag = "core/user/messageFlag";
    /**
     * The group info path ends in info2, not info, which the field name does not show.
     */
    String groupInfo = "core/group/info2";
    /**
     * createGroup is the bare core/group prefix that the other group paths extend.
     */
    String createGroup = "core/group";
    String searchFriend = "core/user/searchFriend";
    String phoneInvite = "core/share/phoneInvite";
    /**
     * friendRequest is the bare prefix, and the list, pass and info paths below append to it.
     */
    String friendRequest = "core/friend_request";
    String sessionList = "core/message/session-list";
    String setTopchat = "core/message/set-topchat";
    String cancelTopchat = "core/message/cancel-topchat";
    String userInfo = "core/user/info";
    String updateFriendInfo = "core/friend/update";
    String groupSendAnnounce = "core/group/update-group-notify";
    String metionUserList = "core/group/simple-users";
    String friendInGroup = "core/group/friendInGroup";
    String groupManageList = "core/group/manager-list";
    String friendRequestList = "core/friend_request/list";
    String friendRequestPass = "core/friend_request/pass";
    String modifyInviteLink = "core/group/modifyInviteLink";
    String friendRequestInfo = "core/friend_request/info";
    /**
     * Both delete paths carry a new- prefix that their field names leave out.
     */
    String deleteMsgRecord = "core/message/new-delete-msgrecord";
    String deleteSession = "core/message/new-delete-session";
    String messageReadBack = "core/user/messageReadBack";
    String groupSaveFlag = "core/group/saveFlag";
    String groupMessageFlag = "core/group/messageFlag";
    String delFriend = "core/friend/del-friend";
    /**
     * The field names say clear, set and list, while the paths say clear-top-msg, set-top-msg and
     * top-msg.
     */
    String groupClearTop = "core/group_messages/clear-top-msg";
    String groupSetTop = "core/group_messages/set-top-msg";
    String groupTopList = "core/group_messages/top-msg";
    String addGroupMember = "core/group_member/add";
    String joinGroup = "core/group_member/join";
    String updateGroupInfo = "core/group/update";
    String quitGroup = "core/group_member/quit";
    String moreDeviceFlag = "core/user/moreDeviceFlag";
    String loginNameUpdate = "core/user/loginNameUpdate";
    String saveCloud = "core/cloud/save";
    String getCloudNext = "core/cloud/next";
    String getAllCloud = "core/cloud/all";
    String delMember = "core/group_member/del";
    String protectionMode = "core/group/protectionMode";
    String sessionLogin = "core/user/sessionLogin";
    String groupQrCode = "core/group/groupQrCode";
    String deleteCloud = "core/cloud/del";
    String clearCloud = "core/cloud/clear";
    /**
     * The friend and group fetches come in three forms each: all with access lists, by page, and
     * by query time.
     */
    String getGroupsAndAcl = "core/user/getGroupsAndAcl";
    String getFriendsAndAcl = "core/user/getFriendsAndAcl";
    String getGroupsByPage = "core/user/getGroupsByPage";
    String getGroupsByQueryTime = "core/user/getGroupsByQueryTime";
    String getFriendByPage = "core/user/getFriendByPage";
    String getFriendByQueryTime = "core/user/getFriendByQueryTime";
    String report = "core/report";

    String bindPhone = "core/user/bindPhone";
    String bindEmail = "core/user/bindEmail";
    String getCheckCode = "core/user/getCheckCode";
    String checkCode = "core/user/checkCode";

    /**
     * Names and paths diverge in this block. Forbid maps to shut-up, and disable talk maps to
     * shutup-group, which has no hyphen in its path.
     */
    String groupDisableTalk = "core/group/shutup-group";
    String groupForbid = "core/group_member/shut-up";
    String groupForbidList = "core/group_member/shut-up-list";
    String groupCheckAuth = "core/group_member/check-auth";
    String groupUnForbid = "core/group_member/cancel-shut-up";
    String setManager = "core/group_member/set-manager";
    String sensitiveWord = "core/group/sensitiveWord";
    String updateSensitiveWord = "core/group/updateSensitiveWord";


    /**
     * The field names use Psw while the paths spell pwd. checkLockDestroyPsw is a single path
     * named for both the lock and destroy passwords.
     */
    String setDestroyPsw = "core/user/set/destroy-pwd";
    String closeDestroyPsw = "core/user/close/destroy-pwd";
    String changeDestroyPsw = "core/user/update/destroy-pwd";
    String setLockPsw = "core/user/set/lock-pwd";
    String closeLockPsw = "core/user/close/lock-pwd";
    String checkLockDestroyPsw = "core/user/check/lock-destroy-pwd";
    String changeLockPsw = "core/user/update/lock-pwd";

    /**
     * getRtcToken is the only path under core/rtc.
     */
    String getRtcToken = "core/rtc/token";
    String groupUserList = "core/group/users";

    String noticeInfo = "core/notice/info";
    String noticeModify = "core/notice/modify";

    // 黑名单
    String blackedFriend = "core/friend/blacked-friend";
    /**
     * Both blacklist paths sit under core/friend, beside delFriend and updateFriendInfo, not under
     * the friend_request prefix.
     */
    String blackedList = "core/friend/blacked-list";



    // 阅后即焚
    String snapSingle = "core/cfg-snapchat/snapchat/single";
    /**
     * The single and group paths sit under cfg-snapchat/snapchat, while snapConfig drops the
     * second segment and ends in all.
     */
    String snapGroup = "core/cfg-snapchat/snapchat/group";
    String snapConfig = "core/cfg-snapchat/all";


}
