/*
 * Stores the signed-in user's profile, session identifiers, privacy flags and key strings as
 * key-value pairs through SPUtils, and reads them back as strings, booleans or objects. Most
 * values live in the talvetra_im_user_info file. The device token, the picture domain and the
 * per-version download flags sit in other SPUtils files, so clearUserInfo leaves them in place.
 * setUserInfo is the bulk entry point: it copies a UserInfoResponse into storage field by field
 * and skips empty strings, and the single getters then read those keys one at a time.
 * getUserInfo() rebuilds a partial UserInfoResponse from six of those getters.
 */
package com.talvetra.lib_im.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.response.Usermessagenotice;

/**
 * 获取用户信息的辅助类
 */
public class UserInfoUtil {
    /**
     * Every key here is stored in talvetra_im_user_info, except DEVICE_TOKEN, which is stored in
     * talvetra_im_device_info.
     */
    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";
    public static final String LOGIN_NAME = "loginName";
    public static final String TOKEN = "token";
    public static final String PORTRAIT = "portrait";
    public static final String NICK_NAME = "nickName";
    public static final String SEX = "sex";
    public static final String BIRTH = "birth";
    public static final String IDENTITY_KEY_STRING = "identityKeyString";
    public static final String SIGNED_PRE_KEY_STRING = "signedPreKeyString";
    public static final String ADDRESS = "address";
    public static final String DEVICE_TOKEN = "deviceToken";
    public static final String USERMESSAGENOTICE = "usermessagenotice";
    public static final String SENSITIVE_FLAG = "sensitive_flag";
    public static final String LOGIN_RANDOM_CODE = "loginRandomCode";
    public static final String USER_SAFE_CODE = "userSafeCode";
    public static final String USER_SAFE_CODE_SHOW = "userSafeCodeShow";
    public static final String CLIENT_ID = "clientId";
    public static final String SESSION_ID = "sessionId";

    /**
     * Raw read from talvetra_im_user_info for any key, so keys kept in other files, such as
     * DEVICE_TOKEN or PICTURE_DOMAIN, are not found here. Passing USER_NAME reads the value stored
     * under "userName", which is a different key from the one getUserName reads.
     */
    public static String getUserInfo(String key) {
        return SPUtils.getInstance("talvetra_im_user_info").getString(key);
    }

    /**
     * Holds the composite that setUserInfo builds: userId + "_" + device id, e.g. "42_abc" for
     * user "42" on device "abc".
     */
    public static String getClientId() {
        return SPUtils.getInstance("talvetra_im_user_info").getString(CLIENT_ID);
    }

    /**
     * The parameter is stored as is under CLIENT_ID; setUserInfo passes the full composite string
     * here, not the bare user id.
     */
    public static void setClientId(String userId) {
        SPUtils.getInstance("talvetra_im_user_info").put(CLIENT_ID, userId);
    }

    public static String getUserId() {
        return SPUtils.getInstance("talvetra_im_user_info").getString(USER_ID);
    }

    /**
     * Unlike the other string getters, this one names an explicit "" default, which is returned
     * when setUserInfo never received a non-empty sessionId.
     */
    public static String getSessionId() {
        return SPUtils.getInstance("talvetra_im_user_info").getString(SESSION_ID, "");
    }

    public static void setUserId(String userId) {
        SPUtils.getInstance("talvetra_im_user_info").put(USER_ID, userId);
    }

    /**
     * Reads USER_ACCOUNT, not USER_NAME. setUserInfo writes the same userName to both keys, while
     * setUserAccount on its own updates only this one.
     */
    public static String getUserName() {
        return SPUtils.getInstance("talvetra_im_user_info").getString(USER_ACCOUNT);
    }

    /**
     * Declared below its first use, which Java allows for a static constant. getUserName and
     * setUserAccount both use this key.
     */
    public static final String USER_ACCOUNT = "user_account";

    public static void setUserAccount(String userName) {
        SPUtils.getInstance("talvetra_im_user_info").put(USER_ACCOUNT, userName);
    }

    /**
     * Prefers the login name and falls back to the account. With loginName "" and account "alice"
     * it returns "alice"; with loginName "bob" it returns "bob". The initial "" is always replaced
     * by one of the two branches.
     */
    public static String getDisplayDorraTia() {
        String displayName = "";
        if (TextUtils.isEmpty(getLoginName())) {
            displayName = getUserName();
        } else {
            displayName = getLoginName();
        }
        return displayName;
    }

    public static String getLoginName() {
        return SPUtils.getInstance("talvetra_im_user_info").getString(LOGIN_NAME);
    }

    public static void setLoginName(String loginName) {
        SPUtils.getInstance("talvetra_im_user_info").put(LOGIN_NAME, loginName);
    }

    /**
     * Only setUserInfo writes the token, through saveUserInfo and only when it is non-empty, so a
     * later response with an empty token keeps the earlier value.
     */
    public static String getToken() {
        return SPUtils.getInstance("talvetra_im_user_info").getString(TOKEN);
    }

    public static String getNickName() {
        return SPUtils.getInstance("talvetra_im_user_info").getString(NICK_NAME);
    }

    public static void setNickname(String nickname) {
        SPUtils.getInstance("talvetra_im_user_info").put(NICK_NAME, nickname);
    }

    public static String getPortrait() {
        return SPUtils.getInstance("talvetra_im_user_info").getString(PORTRAIT);
    }

    public static String getSex() {
        return SPUtils.getInstance("talvetra_im_user_info").getString(SEX);
    }

    public static void setSex(String sex) {
        SPUtils.getInstance("talvetra_im_user_info").put(SEX, sex);
    }

    /**
     * The device token uses talvetra_im_device_info, so clearUserInfo leaves it in place.
     */
    public static String getDeviceToken() {
        return SPUtils.getInstance("talvetra_im_device_info").getString(DEVICE_TOKEN);
    }

    public static void setDeviceToken(String deviceToken) {
        SPUtils.getInstance("talvetra_im_device_info").put(DEVICE_TOKEN, deviceToken);
    }

    public static String getAddress() {
        return SPUtils.getInstance("talvetra_im_user_info").getString(ADDRESS);
    }

    /**
     * The object is stored as its Gson JSON string under USERMESSAGENOTICE, and
     * getUsermessagenotice parses it back.
     */
    public static void setUsermessagenotice(Usermessagenotice keyVal) {
        String value = GsonUtils.toJson(keyVal);
        SPUtils.getInstance("talvetra_im_user_info").put(USERMESSAGENOTICE, value);
    }

    /**
     * When the stored string is empty or absent, this returns a newly constructed
     * Usermessagenotice; otherwise it parses the JSON with Gson.
     */
    public static Usermessagenotice getUsermessagenotice() {
        String value = SPUtils.getInstance("talvetra_im_user_info").getString(USERMESSAGENOTICE);
        Usermessagenotice usermessagenotice = new Usermessagenotice();
        if (!TextUtils.isEmpty(value)) {
            usermessagenotice = GsonUtils.fromJson(value, Usermessagenotice.class);
        }
        return usermessagenotice;
    }

    /**
     * This flag and the flags below it that setUserInfo maps are rewritten on every setUserInfo
     * call from the response's integers. String fields, by contrast, are skipped when empty.
     */
    public static final String MESSAGEREADBACK = "messageReadBack";
    public static void setMessagereadback(boolean value) {
        SPUtils.getInstance("talvetra_im_user_info").put(MESSAGEREADBACK, value);
    }
    public static boolean getMessagereadback() {
        return SPUtils.getInstance("talvetra_im_user_info").getBoolean(MESSAGEREADBACK);
    }

    public static final String ONLINESHOW = "onlineshow";
    public static void setOnlineshow(boolean value) {
        SPUtils.getInstance("talvetra_im_user_info").put(ONLINESHOW, value);
    }
    public static boolean getOnlineshow() {
        return SPUtils.getInstance("talvetra_im_user_info").getBoolean(ONLINESHOW);
    }

    /**
     * Four parallel flags, allow_way_id, allow_way_group, allow_way_qrcode and allow_way_card.
     * setUserInfo fills them from applyByIdFlag, applyByGroupFlag, applyByQrFlag and
     * applyByCardFlag respectively.
     */
    public static final String ALLOW_WAY_ID = "allow_way_id";
    public static void setAllowWayId(boolean value) {
        SPUtils.getInstance("talvetra_im_user_info").put(ALLOW_WAY_ID, value);
    }
    public static boolean getAllowWayId() {
        return SPUtils.getInstance("talvetra_im_user_info").getBoolean(ALLOW_WAY_ID);
    }

    public static final String ALLOW_WAY_GROUP = "allow_way_group";
    public static void setAllowWayGroup(boolean value) {
        SPUtils.getInstance("talvetra_im_user_info").put(ALLOW_WAY_GROUP, value);
    }
    public static boolean getAllowWayGroup() {
        return SPUtils.getInstance("talvetra_im_user_info").getBoolean(ALLOW_WAY_GROUP);
    }

    public static final String ALLOW_WAY_QRCODE = "allow_way_qrcode";
    public static void setAllowWayQrcode(boolean value) {
        SPUtils.getInstance("talvetra_im_user_info").put(ALLOW_WAY_QRCODE, value);
    }
    public static boolean getAllowWayQrcode() {
        return SPUtils.getInstance("talvetra_im_user_info").getBoolean(ALLOW_WAY_QRCODE);
    }

    public static final String ALLOW_WAY_CARD = "allow_way_card";
    public static void setAllowWayCard(boolean value) {
        SPUtils.getInstance("talvetra_im_user_info").put(ALLOW_WAY_CARD, value);
    }
    public static boolean getAllowWayCard() {
        return SPUtils.getInstance("talvetra_im_user_info").getBoolean(ALLOW_WAY_CARD);
    }

    /**
     * No setter exists here. PIN is written only by setUserInfo via saveUserInfo, when the
     * response's pin is non-empty.
     */
    public static final String PIN = "pin";
    public static String getUserPin() {
        return SPUtils.getInstance("talvetra_im_user_info").getString(PIN);
    }


    /**
     * The key strings are stored and returned verbatim as text. setUserInfo never writes them, so
     * they change only through these setters, and clearUserInfo removes them along with the rest
     * of the user file.
     */
    public static void setIdentityKeyString(String identityKeyString) {
        SPUtils.getInstance("talvetra_im_user_info").put(IDENTITY_KEY_STRING, identityKeyString);
    }
    public static String getIdentityKeyString() {
        return SPUtils.getInstance("talvetra_im_user_info").getString(IDENTITY_KEY_STRING);
    }

    public static void setSignedPreKeyString(String signedPreKeyString) {
        SPUtils.getInstance("talvetra_im_user_info").put(SIGNED_PRE_KEY_STRING, signedPreKeyString);
    }
    public static String getSignedPreKeyString() {
        return SPUtils.getInstance("talvetra_im_user_info").getString(SIGNED_PRE_KEY_STRING);
    }

    /**
     * setUserInfo writes neither this flag nor APPLY_LOCK_PWD, so they change only through their
     * own setters and are wiped when the user file is cleared.
     */
    public static final String APPLY_DESTROY_PWD = "apply_destroy_pwd";
    public static void setApplyDestroyPwd(boolean isApplyDestroyPassword) {
        SPUtils.getInstance("talvetra_im_user_info").put(APPLY_DESTROY_PWD, isApplyDestroyPassword);
    }
    public static boolean getApplyDestroyPwd() {
        return SPUtils.getInstance("talvetra_im_user_info").getBoolean(APPLY_DESTROY_PWD);
    }

    public static final String APPLY_LOCK_PWD = "apply_lock_pwd";
    /***
     * 设置是否开启应用密码锁
     */
    public static void setApplyLockPwd(boolean isApplyApplockPassword) {
        SPUtils.getInstance("talvetra_im_user_info").put(APPLY_LOCK_PWD, isApplyApplockPassword);
    }
    public static boolean getApplyLockPwd() {
        return SPUtils.getInstance("talvetra_im_user_info").getBoolean(APPLY_LOCK_PWD);
    }

    /**
     * The picture domain goes to the default SPUtils file rather than talvetra_im_user_info, so
     * clearUserInfo does not remove it. Null or empty input returns early and keeps the previous
     * domain.
     */
    public static final String PICTURE_DOMAIN = "picture_domain";
    public static void setPictureDomain(String pictureDomain) {
        if (TextUtils.isEmpty(pictureDomain)) {
            return;
        }
        SPUtils.getInstance().put(PICTURE_DOMAIN, pictureDomain);
    }
    public static String getPictureDomain() {
        return SPUtils.getInstance().getString(PICTURE_DOMAIN);
    }

    /**
     * 参数被忽略，始终保存为 false
     */
    public static void setSensitiveFlag(boolean sensitiveFlag) {
        SPUtils.getInstance("talvetra_im_user_info").put(SENSITIVE_FLAG, false);
    }

    /**
     * Reads with an explicit false default, the same value that setSensitiveFlag stores.
     */
    public static boolean getSensitiveFlag() {
        return SPUtils.getInstance("talvetra_im_user_info").getBoolean(SENSITIVE_FLAG, false);
    }

    /**
     * 用户登录随机码
     */
    public static void setLoginRandomCode(String loginRandomCode) {
        SPUtils.getInstance("talvetra_im_user_info").put(LOGIN_RANDOM_CODE, loginRandomCode);
    }
    /**
     * A plain string in the user file. setUserInfo does not write it, so only setLoginRandomCode
     * changes it.
     */
    public static String getLoginRandomCode() {
        return SPUtils.getInstance("talvetra_im_user_info").getString(LOGIN_RANDOM_CODE);
    }

    /**
     * 用户安全码
     */
    public static void setUserSafeCode(String userSafeCode) {
        SPUtils.getInstance("talvetra_im_user_info").put(USER_SAFE_CODE, userSafeCode);
    }
    /**
     * Only setUserSafeCode writes the safe code itself. Its show flag, USER_SAFE_CODE_SHOW, is
     * also written by setUserInfo from safeCodeFlag.
     */
    public static String getUserSafeCode() {
        return SPUtils.getInstance("talvetra_im_user_info").getString(USER_SAFE_CODE);
    }

    /**
     * 设置用户安全码显示状态（true/false）
     */
    public static void setUserSafeCodeShow(boolean userSafeCodeShow) {
        SPUtils.getInstance("talvetra_im_user_info").put(USER_SAFE_CODE_SHOW, userSafeCodeShow);
    }

    public static boolean getUserSafeCodeShow() {
        return SPUtils.getInstance("talvetra_im_user_info").getBoolean(USER_SAFE_CODE_SHOW);
    }

    /**
     * Merges a server response into storage, and a null response is ignored. Each string field is
     * saved only when non-empty, so a partial response updates some keys and leaves the rest as
     * they were. For example, a response with only nickName set changes NICK_NAME and no other
     * string key. The boolean flags at the end are written on every call.
     */
    public static void setUserInfo(UserInfoResponse userInfo) {
        if (userInfo == null) {
            return;
        }
        // Saving the user id also derives the client id from it and the device id, so the two
        // change together whenever a non-empty userId arrives.
        if (!TextUtils.isEmpty(userInfo.userId)) {
            saveUserInfo(USER_ID, userInfo.userId);
            setClientId(userInfo.userId + "_" + AndroidUtils.getDeviceId(Utils.getApp()));
        }
        if (!TextUtils.isEmpty(userInfo.sessionId)) {
            saveUserInfo(SESSION_ID, userInfo.sessionId);
        }
        // The name is saved under USER_NAME and again under USER_ACCOUNT, which is the key that
        // getUserName and getDisplayDorraTia read.
        if (!TextUtils.isEmpty(userInfo.userName)) {
            saveUserInfo(USER_NAME, userInfo.userName);
            setUserAccount(userInfo.userName);
        }
        if (!TextUtils.isEmpty(userInfo.loginName)) {
            saveUserInfo(LOGIN_NAME, userInfo.loginName);
        }
        if (!TextUtils.isEmpty(userInfo.birth)) {
            saveUserInfo(BIRTH, userInfo.birth);
        }
        if (!TextUtils.isEmpty(userInfo.portrait)) {
            saveUserInfo(PORTRAIT, userInfo.portrait);
        }
        if (!TextUtils.isEmpty(userInfo.sex)) {
            saveUserInfo(SEX, userInfo.sex);
        }
        if (!TextUtils.isEmpty(userInfo.token)) {
            saveUserInfo(TOKEN, userInfo.token);
        }
        if (!TextUtils.isEmpty(userInfo.nickName)) {
            saveUserInfo(NICK_NAME, userInfo.nickName);
        }
        if (!TextUtils.isEmpty(userInfo.address)) {
            saveUserInfo(ADDRESS, userInfo.address);
        }
        // The notice is replaced only when present; a null leaves the stored JSON untouched.
        if (userInfo.usermessagenotice != null) {
            setUsermessagenotice(userInfo.usermessagenotice);
        }
        if (!TextUtils.isEmpty(userInfo.pin)) {
            saveUserInfo(PIN, userInfo.pin);
        }
        // Any value other than 1 stores false, so a response that does not carry 1 for these flags
        // turns them all off. There is no emptiness guard like the one the strings have.
        setMessagereadback(userInfo.messageReadBack == 1);
        setOnlineshow(userInfo.onlineShowFlag == 1);
        setAllowWayId(userInfo.applyByIdFlag == 1);
        setAllowWayGroup(userInfo.applyByGroupFlag == 1);
        setAllowWayQrcode(userInfo.applyByQrFlag == 1);
        setAllowWayCard(userInfo.applyByCardFlag == 1);

        setUserSafeCodeShow(userInfo.safeCodeFlag == 1); // 安全码显示的状态
    }


    /**
     * Fills only userId, userName (read from USER_ACCOUNT), portrait, nickName, sex and address.
     * Token, sessionId, loginName and the flags stay at whatever a new UserInfoResponse holds.
     */
    public static UserInfoResponse getUserInfo() {
        UserInfoResponse userInfo = new UserInfoResponse();
        userInfo.userId = getUserId();
        userInfo.userName = getUserName();
        userInfo.portrait = getPortrait();
        userInfo.nickName = getNickName();
        userInfo.sex = getSex();
        userInfo.address = getAddress();
        return userInfo;
    }

    /**
     * 保存用户信息
     */
    public static void saveUserInfo(String key, String value) {
        // Generic string write to the user file, which setUserInfo uses for most fields. It never
        // touches the device, download or default files.
        SPUtils.getInstance("talvetra_im_user_info").put(key, value);
    }

    /**
     * 清除用户信息
     */
    public static void clearUserInfo() {
        // Only the talvetra_im_user_info file is wiped, including the client id and session id.
        // The device token and the per-version download flags live in other files and survive.
        SPUtils.getInstance("talvetra_im_user_info").clear();
    }

    /**
     * The flag is keyed by the current app version name, so after an upgrade the new name has no
     * entry and this returns false until it is set.
     */
    public static boolean getDownLoadApkByVersionCode(){
        return  SPUtils.getInstance("talvetra_im_download").getBoolean(AppUtils.getAppVersionName(),false);
    }

    /**
     * Writes under the running version's name. Entries for earlier versions remain in
     * talvetra_im_download, which clearUserInfo does not wipe.
     */
    public static void setDownLoadApkByVersionCode(boolean data){
        SPUtils.getInstance("talvetra_im_download").put(AppUtils.getAppVersionName(),data);
    }


}
