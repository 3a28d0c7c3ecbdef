/*
 * Stores and reads contact rows through the UserInfoProvider content URI, turning server response
 * objects into ContentValues and cursor rows back into UserInfoResponse objects. The writers build
 * their values first. Before writing, they read the row's current safety code and verified flag
 * back through getUserSafeCode and getUserVerifySafeCode, so those two columns keep their stored
 * values. Reads and updates go to a per-user URI made by appending the userId to USER_INFO_URI.
 * setUserInfoDataByCursor copies whichever columns a cursor holds. The class keeps no state apart
 * from its single shared instance.
 */
package com.talvetra.lib_im.dbhelper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.talvetra.lib_im.provider.UserInfoProvider;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.FriendUserInfoResponse;
import com.talvetra.net.http.response.IdentityCheck;
import com.talvetra.net.http.response.KeyPairResponse;
import com.talvetra.net.http.response.UserInfoResponse;

/**
 * 联系人数据操作
 *
 */
public class UserInfoHelper {
    /**
     * Marked volatile so that a thread seeing a non-null value in the unlocked check of
     * getInstance also sees the fully built object.
     */
    private static volatile UserInfoHelper instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static UserInfoHelper getInstance() {
        if (instance == null) {
            synchronized (UserInfoHelper.class) {
                if (instance == null) {
                    instance = new UserInfoHelper();
                }
            }
        }
        return instance;
    }

    private UserInfoHelper() {
    }

    /**
     * Inserts a new row built from a friend response; the stored safety code and verified flag are
     * read back first inside the builder.
     */
    public void addUserInfoByFriendUserInfoResponse(Context context, FriendUserInfoResponse response) {
        ContentValues values = buildValuesFromFriendUserInfo(context, response);
        context.getContentResolver().insert(UserInfoProvider.USER_INFO_URI, values);
    }

    /**
     * Maps a FriendUserInfoResponse to columns. Any nested key left null or empty leaves its key
     * column out of the values. relationState is always written as 0 here.
     */
    private ContentValues buildValuesFromFriendUserInfo(Context context, FriendUserInfoResponse response) {
        ContentValues values = new ContentValues();
        values.put("userid", response.friendUserInfo.userId);
        values.put("nickname", response.friendUserInfo.nickName);
        values.put("loginName", response.friendUserInfo.loginName);
        values.put("portrait", response.friendUserInfo.portrait);
        values.put("sex", response.friendUserInfo.sex);
        // An empty remarkName falls back to the nickname so the remark column is never left blank
        // by this step.
        if (TextUtils.isEmpty(response.friendUserInfo.remarkName)) {
            values.put("remarkname", response.friendUserInfo.nickName);
        } else {
            values.put("remarkname", response.friendUserInfo.remarkName);
        }
        values.put("state", response.state);
        values.put("blacked", response.blacked);
        values.put("relationState", 0);
        values.put("username", response.friendUserInfo.userName);
        values.put("accountType", response.accountType);
        values.put("messageFlag", response.messageFlag);
        // Key columns are added only when the public-key object exists and each field is
        // non-empty; missing keys are simply not put into the values.
        if (response.friendUserInfo.userPublicKeyVo != null) {
            if (!TextUtils.isEmpty(response.friendUserInfo.userPublicKeyVo.idKey)) {
                values.put("identityKey", response.friendUserInfo.userPublicKeyVo.idKey);
            }
            if (!TextUtils.isEmpty(response.friendUserInfo.userPublicKeyVo.preKey)) {
                values.put("signPreKey", response.friendUserInfo.userPublicKeyVo.preKey);
            }
            if (!TextUtils.isEmpty(response.friendUserInfo.userPublicKeyVo.sessionKey)) {
                values.put("oneTimePreKey", response.friendUserInfo.userPublicKeyVo.sessionKey);
            }
        }
        values.put("snapChatTime", response.friendUserInfo.snapchatSecond);
        // This runs after the remark was chosen above, so a non-empty alias wins. Example:
        // remarkName "", nickName "Ann", alias "A." first puts "Ann", then overwrites it with
        // "A.".
        if (!TextUtils.isEmpty(response.alias)) {
            values.put("remarkname", response.alias);
        }
        values.put("top", response.top ? 1 : 0);
        // getUserSafeCode returns null when no row or value exists; it is stored as "" instead.
        String safetyCode = getUserSafeCode(context, response.friendUserInfo.userId);
        values.put("safetyCode", safetyCode == null ? "" : safetyCode);
        values.put("verifySafetyCode", getUserVerifySafeCode(context, response.friendUserInfo.userId) ? 1 : 0);
        values.put("beginMsgId", response.beginMsgId);
        return values;
    }

    /**
     * 更新联系人信息
     *
     * @param context
     * @param userId
     * @param params
     * @return
     */
    public boolean updateUserInfoByUserId(Context context, String userId, ContentValues params) {
        // Returns true only when exactly one row was changed, so zero matches or several both
        // yield false.
        Uri uri = Uri.parse(UserInfoProvider.USER_INFO_URI + "/" + userId);
        int count = context.getContentResolver().update(uri, params, null, null);
        return count == 1;
    }//end updateUserInfoByUserId(...)

    /**
     * 根据用户ID获取联系人信息
     *
     * @param context
     * @param userId
     * @return
     */
    public UserInfoResponse getUserInfoByUserId(Context context, String userId) {
        // An empty or null id returns null at once, without querying the provider.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        Uri uri = Uri.parse(UserInfoProvider.USER_INFO_URI + "/" + userId);
        UserInfoResponse resp = null;

        // try-with-resources closes the cursor even if mapping throws; a null cursor is allowed
        // because the close is skipped for null resources.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {

            // Only the first row is read; a null result means no matching contact.
            if (cursor != null && cursor.moveToFirst()) {
                resp = new UserInfoResponse();
                setUserInfoDataByCursor(resp, cursor);
            }
        }
        return resp;
    }

    /**
     * 插入联系人到数据库
     *
     * @param userInfoResponse
     */
    public void insertContact(Context context, UserInfoResponse userInfoResponse) {
        // A null response is ignored, with nothing written.
        if (userInfoResponse == null) return;

        ContentValues values = new ContentValues();
        // true makes the userid column part of the values, which the insert needs to identify the
        // new row.
        fillContactValues(context, values, userInfoResponse, true);
        context.getContentResolver().insert(UserInfoProvider.USER_INFO_URI, values);
    }

    /**
     * 更新联系人到数据库
     *
     * @param userInfoResponse
     */
    public void updateContact(Context context, UserInfoResponse userInfoResponse) {
        if (userInfoResponse == null) return;

        ContentValues values = new ContentValues();
        // false leaves userid out; the row is picked by the id in the URI instead.
        fillContactValues(context, values, userInfoResponse, false);
        Uri uri = Uri.parse(UserInfoProvider.USER_INFO_URI + "/" + userInfoResponse.userId); // 参数1:userId
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * 更新联系人信息
     *
     * @param resolver
     * @param userId
     * @param values
     */
    public void updateUser(ContentResolver resolver, String userId, ContentValues values) {
        // Null values return early; userId is used as given, even if empty.
        if (values == null) return;
        resolver.update(Uri.parse(UserInfoProvider.USER_INFO_URI + "/" + userId), values, null, null);
    }

    /**
     * 更新指定用户的安全码
     *
     * @param context
     * @param userId
     * @param userSafeCode
     */
    public void updateUserSafetyCode(Context context, String userId, String userSafeCode) {
        // Writes only the safetyCode column and leaves every other column unchanged; the result
        // count is ignored.
        ContentValues values = new ContentValues();
        values.put("safetyCode", userSafeCode);
        Uri uri = Uri.parse(UserInfoProvider.USER_INFO_URI + "/" + userId); // 参数1:userId
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * 获取指定用户的安全码
     *
     * @param context
     * @param userId
     * @return 返回值为null时，表示此用户不存在
     */
    public String getUserSafeCode(Context context, String userId) {
        // Returns null for an empty id, for a null cursor, for no matching row, or when the column
        // is absent; a stored SQL NULL also comes back as null.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        Uri uri = Uri.parse(UserInfoProvider.USER_INFO_URI + "/" + userId);
        String userSafeCode = null;

        String[] projection = {"safetyCode"};
        // Projects just the safetyCode column to keep the query narrow.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {

            if (cursor != null && cursor.moveToFirst()) {
                // hasColumn has already confirmed the column, so getColumnIndexOrThrow does not
                // throw here.
                if (hasColumn(cursor, "safetyCode")) {
                    userSafeCode = cursor.getString(cursor.getColumnIndexOrThrow("safetyCode"));
                }
            }
        }
        return userSafeCode;
    }

    /**
     * 设置用户安全码的验证状态
     *
     * @param context
     * @param userId
     * @param flag
     */
    public void updateUserVerifySafetyCode(Context context, String userId, int flag) {
        // The flag is stored as given; the readers treat only the value 1 as verified.
        ContentValues values = new ContentValues();
        values.put("verifySafetyCode", flag);
        Uri uri = Uri.parse(UserInfoProvider.USER_INFO_URI + "/" + userId);
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * 返回用户安全码是否已经验证
     *
     * @param context
     * @param userId
     * @return 已验证时返回true，否则返回false
     */
    public boolean getUserVerifySafeCode(Context context, String userId) {
        // false covers an empty id, a missing row and any stored value other than 1.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        Uri uri = Uri.parse(UserInfoProvider.USER_INFO_URI + "/" + userId);
        boolean isVerifySafeCode = false;

        String[] projection = {"verifySafetyCode"};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Short-circuit evaluation means getInt runs only after the column is known to
                // exist.
                if (hasColumn(cursor, "verifySafetyCode")
                        && 1 == cursor.getInt(cursor.getColumnIndexOrThrow("verifySafetyCode"))) {
                    isVerifySafeCode = true;
                }
            }
        }
        return isVerifySafeCode;
    }

    /**
     * 校验安全码：0 本地无安全码，1 匹配，2 不匹配
     */
    public int verifySafeCode(Context context, String userId, String safeCode) {
        // Compares the stored code with the one passed in. Example: stored "" or no row gives 0;
        // stored "abc" and safeCode "abc" gives 1; stored "abc" and safeCode null or "abd" gives
        // 2.
        String userSafeCode = getUserSafeCode(context, userId);

        // TextUtils.isEmpty treats both null and "" as no local code, so both return 0.
        if (TextUtils.isEmpty(userSafeCode)) {
            return 0;
        } else return userSafeCode.equals(safeCode)
                ? 1
                : 2;
    }

    /**
     * Shared by insertContact and updateContact; isInsert controls only whether userid is
     * included, and all other columns are written the same way for both.
     */
    private void fillContactValues(Context context, ContentValues values, UserInfoResponse userInfoResponse, boolean isInsert) {
        if (isInsert) {
            values.put("userid", userInfoResponse.userId);
        }
        values.put("portrait", userInfoResponse.portrait);
        values.put("nickname", userInfoResponse.nickName);
        values.put("loginName", userInfoResponse.loginName);
        values.put("sex", userInfoResponse.sex);
        values.put("birth", userInfoResponse.birth);
        values.put("address", userInfoResponse.address);
        values.put("email", userInfoResponse.email);
        values.put("mobile", userInfoResponse.mobile);
        // Same fallback as the friend path: an empty remark name is replaced by the nickname.
        if (TextUtils.isEmpty(userInfoResponse.remarkname)) {
            values.put("remarkname", userInfoResponse.nickName);
        } else {
            values.put("remarkname", userInfoResponse.remarkname);
        }
        values.put("relationState", userInfoResponse.relationStatus);
        values.put("state", userInfoResponse.state);
        values.put("blacked", userInfoResponse.blacked);
        values.put("accountType", userInfoResponse.accountType);
        values.put("messageFlag", userInfoResponse.messageFlag);
        // Each key column is written only when its KeyPairResponse exists, and only its publicKey
        // is stored.
        if (userInfoResponse.identityKey != null) {
            values.put("identityKey", userInfoResponse.identityKey.publicKey);
        }
        if (userInfoResponse.preKey != null) {
            values.put("signPreKey", userInfoResponse.preKey.publicKey);
        }
        if (userInfoResponse.friendPk != null) {
            values.put("oneTimePreKey", userInfoResponse.friendPk.publicKey);
        }
        values.put("snapChatTime", userInfoResponse.snapchatSecond);
        values.put("top", userInfoResponse.top);
        // The caller's own security code goes to UserInfoUtil, not to this row;
        // setUserInfoDataByCursor later reads it back into identityCheck.queryUserSecurity.
        if (userInfoResponse.identityCheck != null) {
            UserInfoUtil.setUserSafeCode(userInfoResponse.identityCheck.queryUserSecurity);
        }
        // Reads the current row so an update keeps the stored safety code and verified flag rather
        // than overwriting them from the response.
        String safetyCode = getUserSafeCode(context, userInfoResponse.userId);
        values.put("safetyCode", safetyCode == null ? "" : safetyCode);
        values.put("verifySafetyCode", getUserVerifySafeCode(context, userInfoResponse.userId) ? 1 : 0);
        values.put("beginMsgId", userInfoResponse.beginMsgId);
    }

    /**
     * Copies only the columns present in the cursor, so a narrow projection leaves the other
     * fields of the target as they were. The cursor must already be on a row.
     */
    public void setUserInfoDataByCursor(UserInfoResponse userInfoResponse, Cursor cursor) {
        if (hasColumn(cursor, "userid")) {

            userInfoResponse.userId = cursor.getString(cursor.getColumnIndex("userid"));
        }

        if (hasColumn(cursor, "nickname")) {
            userInfoResponse.nickName = cursor.getString(cursor.getColumnIndex("nickname"));
        }
        if (hasColumn(cursor, "loginName")) {
            userInfoResponse.loginName = cursor.getString(cursor.getColumnIndex("loginName"));
        }
        if (hasColumn(cursor, "remarkname")) {
            userInfoResponse.remarkname = cursor.getString(cursor.getColumnIndex("remarkname"));
        }
        if (hasColumn(cursor, "portrait")) {
            userInfoResponse.portrait = cursor.getString(cursor.getColumnIndex("portrait"));
        }
        if (hasColumn(cursor, "signature")) {
            userInfoResponse.signature = cursor.getString(cursor.getColumnIndex("signature"));
        }
        if (hasColumn(cursor, "sex")) {
            userInfoResponse.sex = cursor.getString(cursor.getColumnIndex("sex"));
        }
        if (hasColumn(cursor, "birth")) {
            userInfoResponse.birth = cursor.getString(cursor.getColumnIndex("birth"));
        }
        if (hasColumn(cursor, "address")) {
            userInfoResponse.address = cursor.getString(cursor.getColumnIndex("address"));
        }
        if (hasColumn(cursor, "username")) {
            userInfoResponse.userName = cursor.getString(cursor.getColumnIndex("username"));
        }
        if (hasColumn(cursor, "email")) {
            userInfoResponse.email = cursor.getString(cursor.getColumnIndex("email"));
        }
        if (hasColumn(cursor, "mobile")) {
            userInfoResponse.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
        }
        if (hasColumn(cursor, "relationState")) {
            userInfoResponse.relationStatus = cursor.getInt(cursor.getColumnIndex("relationState"));
        }
        if (hasColumn(cursor, "state")) {
            userInfoResponse.state = cursor.getInt(cursor.getColumnIndex("state"));
        }
        if (hasColumn(cursor, "blacked")) {
            userInfoResponse.blacked = cursor.getInt(cursor.getColumnIndex("blacked"));
        }
        if (hasColumn(cursor, "accountType")) {
            userInfoResponse.accountType = cursor.getInt(cursor.getColumnIndex("accountType"));
        }

        if (hasColumn(cursor, "messageFlag")) {
            userInfoResponse.messageFlag = cursor.getInt(cursor.getColumnIndex("messageFlag"));
        }
        // Each stored key is wrapped in a new KeyPairResponse that carries only publicKey.
        if (hasColumn(cursor, "identityKey")) {
            KeyPairResponse identityKey = new KeyPairResponse();
            identityKey.publicKey = cursor.getString(cursor.getColumnIndexOrThrow("identityKey"));
            userInfoResponse.identityKey = identityKey;
        }
        if (hasColumn(cursor, "oneTimePreKey")) {
            KeyPairResponse friendPk = new KeyPairResponse();
            friendPk.publicKey = cursor.getString(cursor.getColumnIndexOrThrow("oneTimePreKey"));
            userInfoResponse.friendPk = friendPk;
        }
        if (hasColumn(cursor, "signPreKey")) {
            KeyPairResponse preKey = new KeyPairResponse();
            preKey.publicKey = cursor.getString(cursor.getColumnIndexOrThrow("signPreKey"));
            userInfoResponse.preKey = preKey;
        }
        if (hasColumn(cursor, "snapChatTime")) {
            userInfoResponse.snapchatSecond = cursor.getLong(cursor.getColumnIndexOrThrow("snapChatTime"));
        }
        if (hasColumn(cursor, "top")) {
            // Only a stored 1 maps to true; 0 or any other value gives false.
            userInfoResponse.top = cursor.getInt(cursor.getColumnIndexOrThrow("top")) == 1;
        }
        // identityCheck is always created, even if the cursor has no safety columns:
        // queryUserSecurity comes from UserInfoUtil and queriedUserSecurity from this row.
        IdentityCheck identityCheck = new IdentityCheck();
        userInfoResponse.identityCheck = identityCheck;
        identityCheck.queryUserSecurity = UserInfoUtil.getUserSafeCode();
        if (hasColumn(cursor, "safetyCode")) {
            identityCheck.queriedUserSecurity = cursor.getString(cursor.getColumnIndexOrThrow("safetyCode"));
        }
        if (hasColumn(cursor, "verifySafetyCode")) {
            // Only a stored 1 counts as verified, matching getUserVerifySafeCode.
            userInfoResponse.verifySafeCode = cursor.getInt(cursor.getColumnIndexOrThrow("verifySafetyCode")) == 1;
        }
        if (hasColumn(cursor, "beginMsgId")) {
            userInfoResponse.beginMsgId = cursor.getString(cursor.getColumnIndexOrThrow("beginMsgId"));
        }
    }

    /**
     * getColumnIndex returns -1 for an unknown column. A null cursor or empty name also gives
     * false, so callers never index a missing column.
     */
    private boolean hasColumn(Cursor cursor, String columnName) {
        return cursor != null &&
                !TextUtils.isEmpty(columnName) &&
                (cursor.getColumnIndex(columnName) != -1);
    }
}
