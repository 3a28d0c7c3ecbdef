/*
 * Static wrappers for the app's HTTP calls. Each builds a map of string fields and passes it, with
 * an endpoint path, through SignUtil.commonParam. The result goes to the matching method on the
 * service returned by RetrofitManager.getInstance(1), and the caller's DefaultObserver is
 * subscribed to it. Most calls compose RxHelper.observableIO2Main and leave all response handling
 * to the observer. Registration, group creation and friend requests first generate key material
 * and send encrypted private seeds beside public keys. The sync calls near the end write each
 * response into local helpers and save a per-user query time in SPUtils, so the paged and
 * incremental variants share one stored key per data kind.
 */
package com.talvetra.base.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.blankj.utilcode.util.SPUtils;
import com.talvetra.base.helper.ClearRecordsHelper;
import com.talvetra.base.utils.EncryptionUtil;
import com.talvetra.base.utils.SignUtil;
import com.talvetra.lib_im.bean.SignalOneTimePreKey;
import com.talvetra.lib_im.crypto.HTCryptoUtil;
import com.talvetra.lib_im.crypto.IdentityKeyUtil;
import com.talvetra.lib_im.crypto.PreKeyUtil;
import com.talvetra.lib_im.dbhelper.ContactsHelper;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.dbhelper.SignalOneTimePreKeyHelper;
import com.talvetra.lib_im.manager.MqttTopicManager;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.livedata.GetFriendSucessLiveData;
import com.talvetra.net.http.manager.RetrofitManager;
import com.talvetra.net.http.response.BlackedListResponse;
import com.talvetra.net.http.response.EncryptionResponse;
import com.talvetra.net.http.response.FriendPassResponse;
import com.talvetra.net.http.response.FriendRequestListResponse;
import com.talvetra.net.http.response.FriendUserInfoResponse;
import com.talvetra.net.http.response.GetVersionResponse;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.GroupListResponse;
import com.talvetra.net.http.response.GroupManagerResponse;
import com.talvetra.net.http.response.GroupMemberResponse;
import com.talvetra.net.http.response.GroupQrcodeResponse;
import com.talvetra.net.http.response.GroupSensitiveWordsResponse;
import com.talvetra.net.http.response.MessageResponse;
import com.talvetra.net.http.response.PageResponse;
import com.talvetra.net.http.response.PhoneInviteResponse;
import com.talvetra.net.http.response.PhoneRelationResponse;
import com.talvetra.net.http.response.RegisterResponse;
import com.talvetra.net.http.response.ReportMsgResponse;
import com.talvetra.net.http.response.SearchUserResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.SessionResponse;
import com.talvetra.net.http.response.SnapConfigResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.response.Usermessagenotice;
import com.talvetra.net.http.utils.MD5Util;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;

/**
 * @Description: 通用接口专用
 */
public class ApiUtils {

    /**
     * 上报
     *
     * @param context
     * @param observable
     */
    public static void reportLaunch(Context context, final DefaultObserver<BaseResponse<Object>> observable) {
        // The only field is event set to launch. The map that SignUtil.commonParam returns for
        // this map and the path is the one actually handed to the service. This takes a plain
        // Context rather than an RxAppCompatActivity, so it can be started outside an activity.
        Map<String, String> param = new HashMap<>();
        param.put("event", "launch");
        RetrofitManager.getInstance(1)
                .getApiService()
                .report(SignUtil.commonParam(param, "core/report"))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * 查询版本
     * @param observable
     */
    public static void getVersion(RxAppCompatActivity activity, final DefaultObserver<BaseResponse<GetVersionResponse>> observable) {
        // An empty map still goes through SignUtil.commonParam, so the request carries only what
        // that helper builds for the path. Every parameterless call below follows the same
        // pattern.
        HashMap<String, String> param = new HashMap<>();

        RetrofitManager.getInstance(1)
                .getApiService()
                .getVersion(SignUtil.commonParam(param, "core/heart/getVersion"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 注册
     * @param nickName
     * @param password
     * @param address
     * @param observable
     */
    public static void register(RxAppCompatActivity activity, String nickName, String password, String address, String sex
            , final DefaultObserver<BaseResponse<String>> observable) {
        // The account password never enters the map as typed. It is replaced by its MD5 string
        // before anything else is built, and userLogin and updatePassword hash it the same way so
        // the forms match.
        Map<String, String> param = new HashMap<>();
        param.put("nickName", nickName);
        param.put("password", MD5Util.encryptMD5ToString(password));

        // A fresh pin is made on every call. It is sent in the pin field, it is mixed into both
        // key pairs, and it encrypts both private seeds, so all four key fields depend on this one
        // value.
        String pin = HTCryptoUtil.generateMD5Pin();

        // There are two independent seeds, one for the identity key pair and one for the signed
        // pre key. They live only in local variables here, and only their encrypted forms leave
        // the method in the request.
        String identityKeySeed = HTCryptoUtil.generateKeyString();
        String preKeySeed = HTCryptoUtil.generateKeyString();

        // The identity key pair must exist before the signed pre key record, because
        // generateSignedPreKeyRecord takes it as its third argument. Swapping these two lines
        // would not compile.
        IdentityKeyPair identityKey = IdentityKeyUtil.generateIdentityKeyPair(pin, identityKeySeed);
        SignedPreKeyRecord signedPreKeyRecord = PreKeyUtil.generateSignedPreKeyRecord(pin, preKeySeed, identityKey);

        // address and sex are optional. A null or empty value is left out of the map entirely
        // rather than sent as a blank field, and registerV2 applies the same rule.
        if (!TextUtils.isEmpty(address)) {
            param.put("address", address);
        }
        if (!TextUtils.isEmpty(sex)) {
            param.put("sex", sex);
        }

        param.put("pin", pin);
        // Each key is sent in two halves in different forms. The private side is the seed
        // encrypted with the pin; the public side is the serialized public key, Base64-encoded.
        // Both the identity key and the pre key follow this layout.
        param.put("identityKey.privateKey", HTCryptoUtil.encryptKeyString(pin, identityKeySeed));
        param.put("identityKey.publicKey", HTCryptoUtil.Base64Encode(identityKey.getPublicKey().serialize()));
        param.put("preKey.privateKey", HTCryptoUtil.encryptKeyString(pin, preKeySeed));
        param.put("preKey.publicKey", HTCryptoUtil.Base64Encode(signedPreKeyRecord.getKeyPair().getPublicKey().serialize()));

        RetrofitManager.getInstance(1)
                .getApiService()
                .register(SignUtil.commonParam(param, "core/user/register"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * Uses the same key generation and field layout as register, and adds a loginName. It also
     * returns a RegisterResponse instead of a String and posts to a different path. Any change to
     * the key fields must be made in both methods to keep them in step.
     */
    public static void registerV2(RxAppCompatActivity activity, String loginName, String nickName, String password,
                                String address, String sex
            , final DefaultObserver<BaseResponse<RegisterResponse>> observable) {
        Map<String, String> param = new HashMap<>();
        // loginName must not be null, because toLowerCase is called on it. Lowercasing uses the
        // default locale and makes, for example, Alice and ALICE send the same value. userLogin
        // lowercases userName the same way, so a later login can match this name.
        param.put("loginName", loginName.toLowerCase());
        param.put("nickName", nickName);
        param.put("password", MD5Util.encryptMD5ToString(password));

        // As in register, each call produces a new pin and therefore a completely new set of keys.
        // Calling registerV2 twice never reuses earlier material.
        String pin = HTCryptoUtil.generateMD5Pin();

        //私钥
        String identityKeySeed = HTCryptoUtil.generateKeyString();
        String preKeySeed = HTCryptoUtil.generateKeyString();
        //公钥
        IdentityKeyPair identityKey = IdentityKeyUtil.generateIdentityKeyPair(pin, identityKeySeed);
        //公钥
        SignedPreKeyRecord signedPreKeyRecord = PreKeyUtil.generateSignedPreKeyRecord(pin, preKeySeed, identityKey);

        // Optional profile fields are dropped when null or empty, exactly as in register.
        if (!TextUtils.isEmpty(address)) {
            param.put("address", address);
        }
        if (!TextUtils.isEmpty(sex)) {
            param.put("sex", sex);
        }

        // The pin itself goes into the request in plain form, next to the private seeds it
        // encrypts.
        param.put("pin", pin);
        //保存私钥和公钥
        param.put("identityKey.privateKey", HTCryptoUtil.encryptKeyString(pin, identityKeySeed));
        param.put("identityKey.publicKey", HTCryptoUtil.Base64Encode(identityKey.getPublicKey().serialize()));
        // The private pre key seed is encrypted with the same pin as the identity seed. The public
        // pre key comes from the signed record's key pair, not from the identity key.
        param.put("preKey.privateKey", HTCryptoUtil.encryptKeyString(pin, preKeySeed));
        param.put("preKey.publicKey", HTCryptoUtil.Base64Encode(signedPreKeyRecord.getKeyPair().getPublicKey().serialize()));

        RetrofitManager.getInstance(1)
                .getApiService()
                .registerV2(SignUtil.commonParam(param, "core/user/v2/register"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * Unlike registerV2 and userLogin, loginName is sent exactly as given. Any case normalization
     * is up to the caller.
     */
    public static void loginNameUpdate(Context context, String loginName, DefaultObserver<BaseResponse<Boolean>> observable) {
        Map<String, String> param = new HashMap<>();
        param.put("loginName", loginName);

        RetrofitManager.getInstance(1)
                .getApiService()
                .loginNameUpdate(SignUtil.commonParam(param, "core/user/loginNameUpdate"))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * 登录
     * @param userName
     * @param password
     * @param observable
     */
    public static void userLogin(RxAppCompatActivity activity, String userName, String password, final DefaultObserver<BaseResponse<UserInfoResponse>> observable) {
        // userName must be non-null and is lowercased to match what registerV2 sends. The password
        // is MD5-hashed the same way it was at registration.
        Map<String, String> param = new HashMap<>();
        param.put("userName", userName.toLowerCase());
        param.put("password", MD5Util.encryptMD5ToString(password));
        // deviceToken is added only when UserInfoUtil holds a non-empty value; otherwise the field
        // is absent. The getter is read twice, once for the test and once for the value.
        if (!TextUtils.isEmpty(UserInfoUtil.getDeviceToken())){
            param.put("deviceToken", UserInfoUtil.getDeviceToken());
        }
        // The random code is created only once per install. If UserInfoUtil has none (null or
        // empty), a new key string is generated and persisted before the request is built. Every
        // later login resends that same stored value.
        String loginRandomCode = UserInfoUtil.getLoginRandomCode();
        if (TextUtils.isEmpty(loginRandomCode)) {
            loginRandomCode = HTCryptoUtil.generateKeyString();
            UserInfoUtil.setLoginRandomCode(loginRandomCode);
        }
        param.put("randomCode", loginRandomCode);

        RetrofitManager.getInstance(1)
                .getApiService()
                .userLogin(SignUtil.commonParam(param, "core/user/userLogin"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * sessionLogin
     * @param extra
     * @param observable
     */
    public static void sessionLogin(RxAppCompatActivity activity, String extra, final DefaultObserver<BaseResponse<UserInfoResponse>> observable) {
        // At most one field is sent: the device token, under the same non-empty rule as userLogin.
        // With no stored token, the map stays empty.
        Map<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(UserInfoUtil.getDeviceToken())){
            param.put("deviceToken", UserInfoUtil.getDeviceToken());
        }
        RetrofitManager.getInstance(1)
                .getApiService()
                .sessionLogin(SignUtil.commonParam(param, "core/user/sessionLogin"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 获取session列表
     * @param observable
     */
    public static void messageList(RxAppCompatActivity activity, final DefaultObserver<BaseResponse<List<SessionListResponse>>> observable) {
        // No fields are sent. The observer receives the list of sessions as parsed from the
        // response.
        HashMap<String, String> param = new HashMap<>();

        RetrofitManager.getInstance(1)
                .getApiService()
                .messageList(SignUtil.commonParam(param, "core/message/list"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 查询用户
     * @param keywords
     * @param observable
     */
    public static void searchFriend(RxAppCompatActivity activity, String keywords, final DefaultObserver<BaseResponse<SearchUserResponse>> observable) {
        // keywords is forwarded unchanged. No trimming or null check happens here.
        Map<String, String> param = new HashMap<>();
        param.put("keywords", keywords);

        RetrofitManager.getInstance(1)
                .getApiService()
                .searchFriend(SignUtil.commonParam(param, "core/user/searchFriend"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 申请好友
     * @param reason
     * @param toUserId
     * @param observable
     */
    public static void friendRequest(RxAppCompatActivity activity, String applyMethod, String reason, String toUserId, final DefaultObserver<BaseResponse> observable) {
        // reason is optional and is dropped when null or empty. toUserId and applyMethod are
        // always put, even if null, since HashMap accepts null values.
        Map<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(reason)) {
            param.put("reason", reason);
        }
        param.put("toUserId", toUserId);
        param.put("applyMethod", applyMethod);

        //生成密钥
        String preKeySeed = HTCryptoUtil.generateKeyString();
        //公钥
        SignalOneTimePreKey preKey = PreKeyUtil.generateOneTimePreKey(toUserId, preKeySeed);
        //保存
        SignalOneTimePreKeyHelper.getInstance().insertPreKey(activity.getContentResolver(), preKey);
        //私钥
        param.put("pkParam.privateKey", HTCryptoUtil.encryptKeyString(UserInfoUtil.getUserPin(), preKeySeed));
        // The one-time pre key was created for toUserId and inserted locally through
        // SignalOneTimePreKeyHelper before the request is even subscribed. That stored row
        // therefore remains if the request later fails. Its private seed is encrypted with the
        // user's saved pin from UserInfoUtil, not a fresh pin as in register. The seed and the
        // Base64 public key go under the pkParam prefix.
        param.put("pkParam.publicKey", HTCryptoUtil.Base64Encode(preKey.getPublicKey()));

        RetrofitManager.getInstance(1)
                .getApiService()
                .friendRequest(SignUtil.commonParam(param, "core/friend_request"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 好友申请列表
     * @param observable
     */
    public static void friendRequestList(RxAppCompatActivity activity, final DefaultObserver<BaseResponse<List<FriendRequestListResponse>>> observable) {
        // Sends no fields. The observer receives the list of pending friend requests.
        HashMap<String, String> param = new HashMap<>();

        RetrofitManager.getInstance(1)
                .getApiService()
                .friendRequestList(SignUtil.commonParam(param, "core/friend_request/list"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 好友申请详情
     * @param activity
     * @param requestId
     * @param observable
     */
    public static void friendRequestInfo(RxAppCompatActivity activity, String requestId, final DefaultObserver<BaseResponse<FriendRequestListResponse>> observable) {
        // Only requestId is sent. The detail for that single request comes back as a
        // FriendRequestListResponse.
        Map<String, String> param = new HashMap<>();
        param.put("requestId", requestId);

        RetrofitManager.getInstance(1)
                .getApiService()
                .friendRequestInfo(SignUtil.commonParam(param, "core/friend_request/info"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 好友申请通过
     * @param requestId
     * @param observable
     */
    public static void friendRequestPass(RxAppCompatActivity activity, String requestId, String toUserId, final DefaultObserver<BaseResponse<FriendPassResponse>> observable) {
        // toUserId is not put into the map. It only keys the one-time pre key that is generated
        // and stored locally below, just as in friendRequest.
        Map<String, String> param = new HashMap<>();
        param.put("requestId", requestId);

        //生成密钥
        String preKeySeed = HTCryptoUtil.generateKeyString();
        //公钥
        SignalOneTimePreKey preKey = PreKeyUtil.generateOneTimePreKey(toUserId, preKeySeed);
        //保存
        SignalOneTimePreKeyHelper.getInstance().insertPreKey(activity.getContentResolver(), preKey);
        //私钥
        param.put("privateKey", HTCryptoUtil.encryptKeyString(UserInfoUtil.getUserPin(), preKeySeed));
        // Same key handling as friendRequest: a new local pre key and a seed encrypted with the
        // saved user pin. The fields here are named privateKey and publicKey, without the pkParam
        // prefix.
        param.put("publicKey", HTCryptoUtil.Base64Encode(preKey.getPublicKey()));

        RetrofitManager.getInstance(1)
                .getApiService()
                .friendRequestPass(SignUtil.commonParam(param, "core/friend_request/pass"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * Delegates to encryption. The returned keys are therefore written through EncryptionUtil
     * before the observer sees the response.
     */
    public static void getEncryption(RxAppCompatActivity activity, final DefaultObserver<BaseResponse> observable) {
        encryption (activity, observable);
    }

    /**
     * 删除列表中各会话的记录
     * @param deleteList
     */
    private static void clearSessions(RxAppCompatActivity activity, List<String> deleteList) {
        // A null or empty list does nothing. Each id is cleared through
        // ClearRecordsHelper.delSingleSession with the flag true. getFriendAclByTime calls this
        // after already calling delSingleSession with false for the same ids.
        if (deleteList == null || deleteList.size() == 0) {
            return;
        }
        for (int i = 0; i < deleteList.size(); i++) {
            ClearRecordsHelper.getInstance().delSingleSession(activity, deleteList.get(i), true);
        }
    }

    /**
     *
     * @param checkId
     * @param checkType
     * @param codeType
     * @param observable
     */
    public static void getCheckCode(RxAppCompatActivity activity, String checkId,
                                    int checkType,  int codeType, String nationCode, final DefaultObserver<BaseResponse<String>> observable) {
        // The int arguments are sent as decimal strings; checkType 2, for example, becomes "2".
        // nationCode is optional and omitted when null or empty. codeType is sent here but has no
        // counterpart in checkCode.
        Map<String,String> param = new HashMap<>();
        param.put("checkId", checkId);
        param.put("checkType", checkType+"");
        param.put("codeType", codeType+"");
        if (!TextUtils.isEmpty(nationCode)) {
            param.put("nationCode", nationCode);
        }

        RetrofitManager.getInstance(1)
                .getApiService()
                .getCheckCode(SignUtil.commonParam(param, "core/user/getCheckCode"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * Counterpart to getCheckCode. It sends the same checkId, checkType and optional nationCode,
     * plus the code to verify in place of codeType. checkType is converted to a decimal string the
     * same way.
     */
    public static void checkCode(RxAppCompatActivity activity, String checkId,
                                    String  checkCode, int checkType, String nationCode, final DefaultObserver<BaseResponse<String>> observable) {
        Map<String,String> param = new HashMap<>();
        param.put("checkId", checkId);
        param.put("checkType", checkType+"");
        param.put("checkCode", checkCode);
        if (!TextUtils.isEmpty(nationCode)) {
            param.put("nationCode", nationCode);
        }

        RetrofitManager.getInstance(1)
                .getApiService()
                .checkCode(SignUtil.commonParam(param, "core/user/checkCode"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * Both values are forwarded as given, with no emptiness check. A null email or code is placed
     * in the map as null.
     */
    public static void bindEmail(RxAppCompatActivity activity, String email,
                                 String  emailCode, final DefaultObserver<BaseResponse<String>> observable) {
        Map<String,String> param = new HashMap<>();
        param.put("email", email);
        param.put("emailCode", emailCode);

        RetrofitManager.getInstance(1)
                .getApiService()
                .bindEmail(SignUtil.commonParam(param, "core/user/bindEmail"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * Unlike getCheckCode and checkCode, nationCode is put unconditionally here. A null or empty
     * value is still placed in the map.
     */
    public static void bindPhone(RxAppCompatActivity activity, String phoneNo,
                                 String phoneCode, String nationCode, final DefaultObserver<BaseResponse<String>> observable) {
        Map<String,String> param = new HashMap<>();
        param.put("phoneNo", phoneNo);
        param.put("phoneCode", phoneCode);
        param.put("nationCode", nationCode);

        RetrofitManager.getInstance(1)
                .getApiService()
                .bindPhone(SignUtil.commonParam(param, "core/user/bindPhone"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * Only the new password is MD5-hashed. checkId and token are passed through unchanged.
     */
    public static void modifyPassword(RxAppCompatActivity activity, String checkId,
                                      String password, String token, final DefaultObserver<BaseResponse<String>> observable) {
        Map<String,String> param = new HashMap<>();
        param.put("checkId", checkId);
        param.put("password", MD5Util.encryptMD5ToString(password));
        param.put("token", token);

        RetrofitManager.getInstance(1)
                .getApiService()
                .modifyPassword(SignUtil.commonParam(param, "core/user/modifyPassword"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     *
     * @param memberList
     * @param name
     * @param type
     * @param observable
     */
    public static void createGroup(RxAppCompatActivity activity, String[] memberList, String name, int type, final DefaultObserver<BaseResponse<GroupListResponse>> observable) {
        // memberList is flattened by Arrays.toString followed by a regex that strips brackets and
        // every whitespace run. For example, {"u1","u2"} gives "[u1, u2]" and then "u1,u2". An
        // empty array yields an empty string, a null array yields "null", and any whitespace
        // inside an id is removed too.
        Map<String,String> param = new HashMap<>();
        param.put("memberList", Arrays.toString(memberList).replaceAll("\\[|\\]|\\s+", ""));
        param.put("name", name);
        // type is sent as its decimal string, so 1 becomes "1".
        param.put("type", String.valueOf(type));
        //私钥
        String identityKeySeed = HTCryptoUtil.generateKeyString();
        String preKeySeed = HTCryptoUtil.generateKeyString();
        // Group keys are derived with a fixed pin, the MD5 string of the constant GROUP, rather
        // than a per-user pin. Every group's key pairs therefore share that pin, and only the
        // random seeds differ between groups.
        IdentityKeyPair identityKey = IdentityKeyUtil.generateIdentityKeyPair(MD5Util.encryptMD5ToString("GROUP"), identityKeySeed);
        SignedPreKeyRecord signedPreKeyRecord = PreKeyUtil.generateSignedPreKeyRecord(MD5Util.encryptMD5ToString("GROUP"), preKeySeed, identityKey);

        // Private seeds are encrypted with encryptGroupKeyString, which takes no pin argument,
        // unlike the user-key path in register. The public halves are Base64-encoded exactly as
        // for user keys.
        param.put("identityKey.privateKey", HTCryptoUtil.encryptGroupKeyString(identityKeySeed));
        param.put("identityKey.publicKey", HTCryptoUtil.Base64Encode(identityKey.getPublicKey().serialize()));
        param.put("preKey.privateKey", HTCryptoUtil.encryptGroupKeyString(preKeySeed));
        param.put("preKey.publicKey", HTCryptoUtil.Base64Encode(signedPreKeyRecord.getKeyPair().getPublicKey().serialize()));


        RetrofitManager.getInstance(1)
                .getApiService()
                .createGroup(SignUtil.commonParam(param, "core/group"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     *
     * @param gid
     * @param observable
     */
    public static void groupUserList(RxAppCompatActivity activity, String gid,String page, final DefaultObserver<BaseResponse<List<GroupMemberResponse>>> observable) {
        // page is a caller-supplied string and is forwarded unchanged, so the caller formats the
        // number. Both fields are always sent.
        Map<String,String> param = new HashMap<>();
        param.put("gid", gid);
        param.put("page", page);

        RetrofitManager.getInstance(1)
                .getApiService()
                .groupUserList(SignUtil.commonParam(param, "core/group/users"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * Sends the same gid field as groupUserList but without paging, to the simple-users path. The
     * result type is the same member list.
     */
    public static void metionUserList(RxAppCompatActivity activity, String gid,  final DefaultObserver<BaseResponse<List<GroupMemberResponse>>> observable) {
        Map<String,String> param = new HashMap<>();
        param.put("gid", gid);

        RetrofitManager.getInstance(1)
                .getApiService()
                .metionUserList(SignUtil.commonParam(param, "core/group/simple-users"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * Only gid is sent, to the info2 path. The observer receives a single GroupInfoResponse.
     */
    public static void groupInfo(RxAppCompatActivity activity, String gid,  final DefaultObserver<BaseResponse<GroupInfoResponse>> observable) {
        Map<String,String> param = new HashMap<>();
        param.put("gid", gid);

        RetrofitManager.getInstance(1)
                .getApiService()
                .groupInfo(SignUtil.commonParam(param, "core/group/info2"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     *
     * @param queryUserId
     * @param observable
     */
    public static void getUserInfo(RxAppCompatActivity activity, String queryUserId, final DefaultObserver<BaseResponse<UserInfoResponse>> observable) {
        // The user id to look up goes under queryUserId. The result reuses the UserInfoResponse
        // type that login returns.
        Map<String,String> param = new HashMap<>();
        param.put("queryUserId", queryUserId);

        RetrofitManager.getInstance(1)
                .getApiService()
                .userInfo(SignUtil.commonParam(param, "core/user/info"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);

    }

    /**
     *
     * @param gid
     * @param observable
     */
    public static void quitGroup(RxAppCompatActivity activity, String gid,  final DefaultObserver<BaseResponse<String>> observable) {
        // Only gid is sent. No local group rows are removed here; getGroupsByQueryTime deletes
        // groups locally when their ids come back in a deleteList.
        Map<String,String> param = new HashMap<>();
        param.put("gid", gid);

        RetrofitManager.getInstance(1)
                .getApiService()
                .quitGroup(SignUtil.commonParam(param, "core/group_member/quit"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 新增群成员
     * @param gid
     * @param members
     * @param observable
     */
    public static void addGroupMember(RxAppCompatActivity activity, String gid, String[] members,  final DefaultObserver<BaseResponse<String>> observable) {
        // members is flattened like memberList in createGroup, so {"a","b"} is sent as "a,b" and
        // an empty array as an empty string.
        Map<String,String> param = new HashMap<>();
        param.put("gid", gid);
        param.put("members", Arrays.toString(members).replaceAll("\\[|\\]|\\s+", ""));

        RetrofitManager.getInstance(1)
                .getApiService()
                .addGroupMember(SignUtil.commonParam(param, "core/group_member/add"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 变更群名称、公告或头像
     * @param gid
     * @param groupNotice
     * @param name
     * @param observable
     */
    public static void updateGroupInfo(RxAppCompatActivity activity, String gid, String groupNotice, String name, String portrait,  final DefaultObserver<BaseResponse<String>> observable) {
        // Notice, name and portrait are each sent only when non-empty, so one call can change any
        // subset of them. An empty string cannot be sent from here to blank a field. The notice
        // goes under the key group_notice.
        Map<String,String> param = new HashMap<>();
        param.put("gid", gid);
        if (!TextUtils.isEmpty(groupNotice)) {
            param.put("group_notice", groupNotice);
        }
        if (!TextUtils.isEmpty(name)) {
            param.put("name", name);
        }
        if (!TextUtils.isEmpty(portrait)) {
            param.put("portrait", portrait);
        }

        RetrofitManager.getInstance(1)
                .getApiService()
                .updateGroupInfo(SignUtil.commonParam(param, "core/group/update"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 设置群管理员
     * @param gid
     * @param manager
     * @param members
     * @param observable
     */
    public static void  setManager(RxAppCompatActivity activity, String gid, boolean manager, String members, final DefaultObserver<BaseResponse<String>> observable) {
        // manager is sent as "true" or "false" through string concatenation. members is already a
        // single string here, unlike the array-taking member methods, so the caller joins the ids
        // itself.
        Map<String,String> param = new HashMap<>();
        param.put("gid", gid);
        param.put("manager", manager+"");
        param.put("members", members);

        RetrofitManager.getInstance(1)
                .getApiService()
                .setManager(SignUtil.commonParam(param, "core/group_member/set-manager"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 踢出群成员
     * @param gid
     * @param members
     * @param observable
     */
    public static void  delMember(RxAppCompatActivity activity, String gid,  String[] members,  final DefaultObserver<BaseResponse<Object>> observable) {
        // members is flattened with the same bracket-and-whitespace stripping as createGroup and
        // addGroupMember.
        Map<String,String> param = new HashMap<>();
        param.put("gid", gid);
        param.put("members", Arrays.toString(members).replaceAll("\\[|\\]|\\s+", ""));

        RetrofitManager.getInstance(1)
                .getApiService()
                .delMember(SignUtil.commonParam(param, "core/group_member/del"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * All four values are forwarded exactly as given. limit is a string, so callers format the
     * count themselves, and msgId is the anchor for which messages come back.
     */
    public static void  userMessages(RxAppCompatActivity activity, String from, String msgId, String to, String limit,  final DefaultObserver<BaseResponse<List<MessageResponse>>> observable) {
        Map<String,String> param = new HashMap<>();
        param.put("from", from);
        param.put("msgId", msgId);
        param.put("to", to);
        param.put("limit", limit);

        RetrofitManager.getInstance(1)
                .getApiService()
                .userMessages(SignUtil.commonParam(param, "core/user_messages/next"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * Same field set as userMessages; only the endpoint path differs.
     */
    public static void  userGroupMessages(RxAppCompatActivity activity, String from, String msgId, String to, String limit,  final DefaultObserver<BaseResponse<List<MessageResponse>>> observable) {
        Map<String,String> param = new HashMap<>();
        param.put("from", from);
        param.put("msgId", msgId);
        param.put("to", to);
        param.put("limit", limit);

        RetrofitManager.getInstance(1)
                .getApiService()
                .userGroupMessages(SignUtil.commonParam(param, "core/group_messages/next"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);

    }

    /**
     * 删除好友
     * @param friendUid
     * @param observable
     */
    public static void  delFriend(RxAppCompatActivity activity, String friendUid,final DefaultObserver<BaseResponse<Object>> observable) {
        // Sends friendUid only. No local contact or session data changes here; getFriendAclByTime
        // is where deleteList ids are removed locally.
        Map<String,String> param = new HashMap<>();
        param.put("friendUid", friendUid);

        RetrofitManager.getInstance(1)
                .getApiService()
                .delFriend(SignUtil.commonParam(param, "core/friend/del-friend"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 关联通讯录
     * @param phones
     * @param observable
     */
    public static void  phoneRelation(RxAppCompatActivity activity, String phones, final DefaultObserver<BaseResponse<List<PhoneRelationResponse>>> observable) {
        // phones is one string assembled by the caller. No splitting or formatting happens here.
        Map<String,String> param = new HashMap<>();
        param.put("phones", phones);

        RetrofitManager.getInstance(1)
                .getApiService()
                .phoneRelation(SignUtil.commonParam(param, "core/user/phoneRelation"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 黑名单
     * @param friendUid
     * @param status
     * @param observable
     */
    public static void  blackedFriend(RxAppCompatActivity activity, String friendUid, int status,final DefaultObserver<BaseResponse<Object>> observable) {
        // status is sent as its decimal string; 1, for example, becomes "1".
        Map<String,String> param = new HashMap<>();
        param.put("friendUid", friendUid);
        param.put("status", status+"");

        RetrofitManager.getInstance(1)
                .getApiService()
                .blackedFriend(SignUtil.commonParam(param, "core/friend/blacked-friend"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 获取处于黑名单中的好友
     * @param observable
     */
    public static void  blackedList(RxAppCompatActivity activity, final DefaultObserver<BaseResponse<List<BlackedListResponse>>> observable) {
        // No fields are sent. The observer receives the blacked list.
        HashMap<String, String> param = new HashMap<>();

        RetrofitManager.getInstance(1)
                .getApiService()
                .blackedList(SignUtil.commonParam(param, "core/friend/blacked-list"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 修改个人信息
     * @param response
     * @param observable
     */
    public static void modifyUserInfo(RxAppCompatActivity activity, UserInfoResponse response, final DefaultObserver<BaseResponse<Object>> observable) {
        // All five fields are copied from response on every call, null values included, so the
        // caller passes a fully populated object. response itself must be non-null, because its
        // fields are read directly.
        Map<String,String> param = new HashMap<>();
        param.put("address", response.address);
        param.put("nickName", response.nickName);
        param.put("portrait", response.portrait);
        param.put("signature", response.signature);
        param.put("sex", response.sex);

        RetrofitManager.getInstance(1)
                .getApiService()
                .modifyUserInfo(SignUtil.commonParam(param, "core/user/modifyUserInfo"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 获取群加入链接
     *
     * @param groupId
     * @param observable
     */
    public static void modifyInviteLink(RxAppCompatActivity activity, String groupId, final DefaultObserver<BaseResponse<String>> observable) {
        // Only groupId is sent. The observer receives the link as a String.
        Map<String, String> param = new HashMap<>();
        param.put("groupId", groupId);

        RetrofitManager.getInstance(1)
                .getApiService()
                .modifyInviteLink(SignUtil.commonParam(param, "core/group/modifyInviteLink"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 参数名      |       类型     |  说明
     * groupId    |       String   |  群id
     * @param observable
     */
    public static void friendInGroup(RxAppCompatActivity activity, String groupId, final DefaultObserver<BaseResponse<List<String>>> observable) {
        // Only groupId is sent. The result is a list of strings.
        Map<String, String> param = new HashMap<>();
        param.put("groupId", groupId);

        RetrofitManager.getInstance(1)
                .getApiService()
                .friendInGroup(SignUtil.commonParam(param, "core/group/friendInGroup"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 获取我的二维码
     * @param observable
     */
    public static void myQrCode(RxAppCompatActivity activity, final DefaultObserver<BaseResponse<String>> observable) {
        // No fields are sent. The observer receives the QR code as a String.
        HashMap<String, String> param = new HashMap<>();


        RetrofitManager.getInstance(1)
                .getApiService()
                .myQrCode(SignUtil.commonParam(param, "core/user/myQrCode"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     *参数名   |  类型  |  说明
     * groupId |  String |  群id
     * @param observable
     */
    public static void groupQrCode(RxAppCompatActivity activity, String groupId, final DefaultObserver<BaseResponse<GroupQrcodeResponse>> observable) {
        // Only groupId is sent. The result arrives as a GroupQrcodeResponse rather than a plain
        // String, unlike myQrCode.
        Map<String, String> param = new HashMap<>();
        param.put("groupId", groupId);

        RetrofitManager.getInstance(1)
                .getApiService()
                .groupQrCode(SignUtil.commonParam(param, "core/group/groupQrCode"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 退出登录
     * @param observable
     */
    public static void logout(RxAppCompatActivity activity, final DefaultObserver<BaseResponse<Boolean>> observable) {
        // Only the request is sent. This method clears no local data itself.
        HashMap<String, String> param = new HashMap<>();


        RetrofitManager.getInstance(1)
                .getApiService()
                .logout(SignUtil.commonParam(param, "core/user/logout"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 请求邀请码
     * @param observable
     */
    public static void phoneInvite(RxAppCompatActivity activity, String phone, final DefaultObserver<BaseResponse<PhoneInviteResponse>> observable) {
        // phone is sent as given. The observer receives a PhoneInviteResponse.
        Map<String, String> param = new HashMap<>();
        param.put("phone", phone);

        RetrofitManager.getInstance(1)
                .getApiService()
                .phoneInvite(SignUtil.commonParam(param, "core/share/phoneInvite"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 多设备开关
     * @param observable
     */
    public static void moreDeviceFlag(RxAppCompatActivity activity, final DefaultObserver<BaseResponse<Boolean>> observable) {
        // No field is sent, so the request carries no target value. The Boolean in the response is
        // how the observer learns the resulting state.
        HashMap<String, String> param = new HashMap<>();


        RetrofitManager.getInstance(1)
                .getApiService()
                .moreDeviceFlag(SignUtil.commonParam(param, "core/user/moreDeviceFlag"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 群消息开关
     * @param observable
     */
    public static void groupMessageFlag(RxAppCompatActivity activity, String groupId,final DefaultObserver<BaseResponse<Boolean>> observable) {
        // Only the group id is sent, with no desired value. The returned Boolean carries the
        // outcome.
        Map<String, String> param = new HashMap<>();
        param.put("groupId", groupId);

        RetrofitManager.getInstance(1)
                .getApiService()
                .groupMessageFlag(SignUtil.commonParam(param, "core/group/messageFlag"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 好友消息开关
     * @param observable
     */
    public static void userMessageFlag(RxAppCompatActivity activity, String friendUserId,final DefaultObserver<BaseResponse<Boolean>> observable) {
        // Same shape as groupMessageFlag, but keyed by friendUserId and posted to a user path.
        Map<String, String> param = new HashMap<>();
        param.put("friendUserId", friendUserId);

        RetrofitManager.getInstance(1)
                .getApiService()
                .userMessageFlag(SignUtil.commonParam(param, "core/user/messageFlag"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 群保存开关
     * @param observable
     */
    public static void groupSaveFlag(RxAppCompatActivity activity, String groupId,final DefaultObserver<BaseResponse<Boolean>> observable) {
        // Only groupId is sent and a Boolean comes back, as with the other flag calls.
        Map<String, String> param = new HashMap<>();
        param.put("groupId", groupId);

        RetrofitManager.getInstance(1)
                .getApiService()
                .groupSaveFlag(SignUtil.commonParam(param, "core/group/saveFlag"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 加入群
     * @param observable
     */
    public static void joinGroup(RxAppCompatActivity activity, String fromUserId,String gid,final DefaultObserver<BaseResponse<Object>> observable) {
        // Both fromUserId and gid are always put, with no emptiness check.
        Map<String, String> param = new HashMap<>();
        param.put("fromUserId", fromUserId);
        param.put("gid", gid);

        RetrofitManager.getInstance(1)
                .getApiService()
                .joinGroup(SignUtil.commonParam(param, "core/group_member/join"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 获取消息通知配置
     *
     * @param observable
     */
    public static void noticeInfo(RxAppCompatActivity activity, final DefaultObserver<BaseResponse<Usermessagenotice>> observable) {
        // No fields are sent. The observer receives the notice settings as a Usermessagenotice.
        HashMap<String, String> param = new HashMap<>();


        RetrofitManager.getInstance(1)
                .getApiService()
                .noticeInfo(SignUtil.commonParam(param, "core/notice/info"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 修改消息设置
     *
     * @param observable
     */
    public static void noticeModify(RxAppCompatActivity activity, String noticeType, boolean openFlag, final DefaultObserver<BaseResponse<Usermessagenotice>> observable) {
        // openFlag becomes "true" or "false" through string concatenation. The response reuses the
        // Usermessagenotice type that noticeInfo returns.
        Map<String, String> param = new HashMap<>();
        param.put("noticeType", noticeType);
        param.put("openFlag", openFlag + "");

        RetrofitManager.getInstance(1)
                .getApiService()
                .noticeModify(SignUtil.commonParam(param, "core/notice/modify"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 是否开启已读
     * @param observable
     */
    public static void messageReadBack(RxAppCompatActivity activity, final DefaultObserver<BaseResponse<Boolean>> observable) {
        // No fields are sent. The result is a Boolean.
        HashMap<String, String> param = new HashMap<>();


        RetrofitManager.getInstance(1)
                .getApiService()
                .messageReadBack(SignUtil.commonParam(param, "core/user/messageReadBack"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * Sends the same receiveId and sessionType pair as deleteMsgRecord; only the path differs.
     * sessionType is a String here, but an int in setTopchat and cancelTopchat.
     */
    public static void deleteSession(RxAppCompatActivity activity, String receiveId, String sessionType, final DefaultObserver<BaseResponse<Boolean>> observable) {
        Map<String, String> param = new HashMap<>();
        param.put("receiveId", receiveId);
        param.put("sessionType", sessionType);

        RetrofitManager.getInstance(1)
                .getApiService()
                .deleteSession(SignUtil.commonParam(param, "core/message/new-delete-session"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * Same two fields as deleteSession, sent to the msgrecord path. Neither method touches local
     * records.
     */
    public static void deleteMsgRecord(RxAppCompatActivity activity, String receiveId, String sessionType, final DefaultObserver<BaseResponse<Boolean>> observable) {
        Map<String, String> param = new HashMap<>();
        param.put("receiveId", receiveId);
        param.put("sessionType", sessionType);

        RetrofitManager.getInstance(1)
                .getApiService()
                .deleteMsgRecord(SignUtil.commonParam(param, "core/message/new-delete-msgrecord"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * channelName and userId are both sent as given. userId comes from the caller rather than from
     * UserInfoUtil, unlike snapSingle and snapGroup.
     */
    public static void getRtcToken(RxAppCompatActivity activity, String channelName, String userId, final DefaultObserver<BaseResponse<String>> observable) {
        Map<String, String> param = new HashMap<>();
        param.put("channelName", channelName);
        param.put("userId", userId);

        RetrofitManager.getInstance(1)
                .getApiService()
                .getRtcToken(SignUtil.commonParam(param, "core/rtc/token"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * status is the caller's string, sent unchanged. The observer is typed with a raw
     * BaseResponse.
     */
    public static void modifyGroupTalk(RxAppCompatActivity activity, String gid, String status, final DefaultObserver<BaseResponse> observable) {
        Map<String, String> param = new HashMap<>();
        param.put("gid", gid);
        param.put("status", status);

        RetrofitManager.getInstance(1)
                .getApiService()
                .modifyGroupTalk(SignUtil.commonParam(param, "core/group/shutup-group"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 修改密码
     *
     * @param oldPassword
     * @param password
     * @param observable
     */
    public static void updatePassword(RxAppCompatActivity activity, String oldPassword, String password, final DefaultObserver<BaseResponse> observable) {
        // Both old and new passwords are MD5-hashed, matching the form used at registration and
        // login, so the server compares like with like.
        Map<String, String> param = new HashMap<>();
        param.put("oldPassword", MD5Util.encryptMD5ToString(oldPassword));
        param.put("password", MD5Util.encryptMD5ToString(password));

        // The map from SignUtil.commonParam is held in a local before the call. This behaves the
        // same as the inline form used elsewhere.
        Map<String, String> params = SignUtil.commonParam(param, "core/user/updatePassword");
        RetrofitManager.getInstance(1)
                .getApiService()
                .updatePassword(params)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 修改是否能在线搜索
     *
     * @param observable
     */
    public static void modifyOnlineShow(RxAppCompatActivity activity, final DefaultObserver<BaseResponse<Boolean>> observable) {
        // No fields are sent, so the request carries no target value. The Boolean response reports
        // the outcome.
        Map<String, String> param = new HashMap<>();
        Map<String, String> params = SignUtil.commonParam(param, "core/user/modifyOnlineShow");

        RetrofitManager.getInstance(1)
                .getApiService()
                .modifyOnlineShow(params)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 修改好友申请配置
     *
     * @param applyMethod
     * @param observable
     */
    public static void modifyFriendApplyMethod(RxAppCompatActivity activity, int applyMethod, final DefaultObserver<BaseResponse<Boolean>> observable) {
        // applyMethod arrives here as an int and is sent as its decimal string. friendRequest, by
        // contrast, takes applyMethod as a String.
        Map<String, String> param = new HashMap<>();
        param.put("applyMethod", applyMethod + "");
        Map<String, String> params = SignUtil.commonParam(param, "core/user/modifyFriendApplyMethod");

        RetrofitManager.getInstance(1)
                .getApiService()
                .modifyFriendApplyMethod(params)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 截屏通知配置
     *
     * @param observable
     */
    public static void snapConfig(RxAppCompatActivity activity, final DefaultObserver<BaseResponse<List<SnapConfigResponse>>> observable) {
        // No fields are sent. The observer receives a list of SnapConfigResponse entries.
        HashMap<String, String> param = new HashMap<>();

        RetrofitManager.getInstance(1)
                .getApiService()
                .snapConfig(SignUtil.commonParam(param, "core/cfg-snapchat/all"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 截屏单聊
     * @param fuid
     * @param snapchatId
     * @param observable
     */
    public static void snapSingle(RxAppCompatActivity activity, String fuid, int snapchatId, final DefaultObserver<BaseResponse<Object>> observable) {
        // uid is filled from UserInfoUtil.getUserId rather than passed in, so the current stored
        // user id is always sent. snapchatId is sent as a decimal string; 5, for example, becomes
        // "5".
        Map<String, String> param = new HashMap<>();
        param.put("fuid", fuid);
        param.put("snapchatId", snapchatId+"");
        param.put("uid", UserInfoUtil.getUserId());
        Map<String, String> params = SignUtil.commonParam(param, "core/cfg-snapchat/snapchat/single");

        RetrofitManager.getInstance(1)
                .getApiService()
                .snapSingle(params)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 截屏群聊
     * @param gid
     * @param snapchatId
     * @param observable
     */
    public static void snapGroup(RxAppCompatActivity activity, String gid, int snapchatId, final DefaultObserver<BaseResponse<Object>> observable) {
        // Same as snapSingle, but keyed by gid instead of fuid and posted to the group path. uid
        // again comes from UserInfoUtil.
        Map<String, String> param = new HashMap<>();
        param.put("gid", gid);
        param.put("snapchatId", snapchatId+"");
        param.put("uid", UserInfoUtil.getUserId());
        Map<String, String> params = SignUtil.commonParam(param, "core/cfg-snapchat/snapchat/group");

        RetrofitManager.getInstance(1)
                .getApiService()
                .snapGroup(params)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 锁屏密码
     * @param pwd
     * @param observable
     */
    public static void setLockPsw(RxAppCompatActivity activity, String pwd, final DefaultObserver<BaseResponse<Object>> observable) {
        // pwd is forwarded as passed, with no MD5 step unlike the account-password calls. The
        // caller decides its format, and every lock and destroy call below follows the same rule.
        Map<String, String> param = new HashMap<>();
        param.put("pwd", pwd);
        Map<String, String> params = SignUtil.commonParam(param, "core/user/set/lock-pwd");

        RetrofitManager.getInstance(1)
                .getApiService()
                .setLockPsw(params)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 关闭锁屏
     * @param pwd
     * @param observable
     */
    public static void closeLockPsw(RxAppCompatActivity activity, String pwd, final DefaultObserver<BaseResponse<Object>> observable) {
        // Sends the same single pwd field as setLockPsw, to the close path.
        Map<String, String> param = new HashMap<>();
        param.put("pwd", pwd);
        Map<String, String> params = SignUtil.commonParam(param, "core/user/close/lock-pwd");

        RetrofitManager.getInstance(1)
                .getApiService()
                .closeLockPsw(params)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 修改锁屏密码
     * @param oldPwd
     * @param pwd
     * @param observable
     */
    public static void changeLockPsw(RxAppCompatActivity activity, String oldPwd, String pwd, final DefaultObserver<BaseResponse<Object>> observable) {
        // oldPwd and pwd are both sent unchanged, unlike updatePassword, which hashes both.
        Map<String, String> param = new HashMap<>();
        param.put("oldPwd", oldPwd);
        param.put("pwd", pwd);
        Map<String, String> params = SignUtil.commonParam(param, "core/user/update/lock-pwd");

        RetrofitManager.getInstance(1)
                .getApiService()
                .changeLockPsw(params)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 验证密码
     * @param pwd
     * @param observable
     */
    public static void checkLockDestroyPsw(RxAppCompatActivity activity, String pwd, final DefaultObserver<BaseResponse<String>> observable) {
        // Returns a String result, whereas the set, close and change calls return Object.
        Map<String, String> param = new HashMap<>();
        param.put("pwd", pwd);
        Map<String, String> params = SignUtil.commonParam(param, "core/user/check/lock-destroy-pwd");

        RetrofitManager.getInstance(1)
                .getApiService()
                .checkLockDestroyPsw(params)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 设置自毁密码
     * @param pwd
     * @param observable
     */
    public static void setDestroyPsw(RxAppCompatActivity activity, String pwd, final DefaultObserver<BaseResponse<Object>> observable) {
        // Single pwd field sent as given, to the destroy path.
        Map<String, String> param = new HashMap<>();
        param.put("pwd", pwd);
        Map<String, String> params = SignUtil.commonParam(param, "core/user/set/destroy-pwd");

        RetrofitManager.getInstance(1)
                .getApiService()
                .setDestroyPsw(params)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 关闭自毁密码
     * @param pwd
     * @param observable
     */
    public static void closeDestroyPsw(RxAppCompatActivity activity, String pwd, final DefaultObserver<BaseResponse<Object>> observable) {
        // Same shape as closeLockPsw, for the destroy password.
        Map<String, String> param = new HashMap<>();
        param.put("pwd", pwd);
        Map<String, String> params = SignUtil.commonParam(param, "core/user/close/destroy-pwd");

        RetrofitManager.getInstance(1)
                .getApiService()
                .closeDestroyPsw(params)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 修改自毁密码
     * @param oldPwd
     * @param pwd
     * @param observable
     */
    public static void changeDestroyPsw(RxAppCompatActivity activity, String oldPwd, String pwd, final DefaultObserver<BaseResponse<Object>> observable) {
        // Same shape as changeLockPsw, for the destroy password.
        Map<String, String> param = new HashMap<>();
        param.put("oldPwd", oldPwd);
        param.put("pwd", pwd);
        Map<String, String> params = SignUtil.commonParam(param, "core/user/update/destroy-pwd");

        RetrofitManager.getInstance(1)
                .getApiService()
                .changeDestroyPsw(params)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 修改好有信息
     * @param fuid
     * @param alias
     * @param observable
     */
    public static void updateFriendInfo(RxAppCompatActivity activity, String fuid, String alias, final DefaultObserver<BaseResponse<Object>> observable) {
        // alias is put even when null or empty, so whatever the caller supplies is sent.
        Map<String, String> param = new HashMap<>();
        param.put("fuid", fuid);
        param.put("alias", alias);
        Map<String, String> params = SignUtil.commonParam(param, "core/friend/update");

        RetrofitManager.getInstance(1)
                .getApiService()
                .updateFriendInfo(params)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 置顶会话
     * @param receiveId
     * @param sessionType
     * @param observable
     */
    public static void setTopchat(RxAppCompatActivity activity, String receiveId, int sessionType, final DefaultObserver<BaseResponse<Object>> observable) {
        // sessionType is an int here and is sent as its decimal string, so 2 becomes "2".
        Map<String, String> param = new HashMap<>();
        param.put("receiveId", receiveId);
        param.put("sessionType", sessionType+"");
        Map<String, String> params = SignUtil.commonParam(param, "core/message/set-topchat");

        RetrofitManager.getInstance(1)
                .getApiService()
                .setTopchat(params)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 取消置顶
     * @param receiveId
     * @param sessionType
     * @param observable
     */
    public static void cancelTopchat(RxAppCompatActivity activity, String receiveId, int sessionType, final DefaultObserver<BaseResponse<Object>> observable) {
        // Same fields as setTopchat, sent to the cancel path.
        Map<String, String> param = new HashMap<>();
        param.put("receiveId", receiveId);
        param.put("sessionType", sessionType+"");
        Map<String, String> params = SignUtil.commonParam(param, "core/message/cancel-topchat");

        RetrofitManager.getInstance(1)
                .getApiService()
                .cancelTopchat(params)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 修改安全码是否开启
     *
     * @param observable
     */
    public static void modifySafeCodeShow(RxAppCompatActivity activity, final DefaultObserver<BaseResponse<Boolean>> observable) {
        // No fields are sent. The Boolean result reports the outcome.
        Map<String, String> param = new HashMap<>();
        Map<String, String> params = SignUtil.commonParam(param, "core/user/modifySafeCodeShow");

        RetrofitManager.getInstance(1)
                .getApiService()
                .modifySafeCodeShow(params)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 查询所有云端消息
     *
     * @param observable
     */
    public static void getAllCloud(RxAppCompatActivity activity, final DefaultObserver<BaseResponse<List<MessageResponse>>> observable) {
        // An ArrayMap is used instead of a HashMap. Both are passed to SignUtil.commonParam as a
        // Map.
        Map<String, String> param = new ArrayMap<>();
        Map<String, String> params = SignUtil.commonParam(param, "core/cloud/all");

        RetrofitManager.getInstance(1)
                .getApiService()
                .getAllCloud(params)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 查询某一条消息之后的N条消息
     *
     * @param msgId
     * @param observable
     */
    public static void getCloudNext(RxAppCompatActivity activity, String msgId, final DefaultObserver<BaseResponse<List<MessageResponse>>> observable) {
        // msgId is the anchor message, and the results that come back are those after it.
        Map<String, String> param = new ArrayMap<>();
        param.put("msgId", msgId);
        Map<String, String> params = SignUtil.commonParam(param, "core/cloud/next");

        RetrofitManager.getInstance(1)
                .getApiService()
                .getCloudNext(params)
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 上报敏感词
     *
     * @param sensitiveWord
     * @param observable
     */
    public static void reportSensitive(Context context, String sensitiveWord, String toId, String triggerType, final DefaultObserver<BaseResponse<Object>> observable) {
        // All three fields are always put, null included. This takes a plain Context, so it can
        // run outside an activity.
        Map<String, String> param = new ArrayMap<>();
        param.put("sensitiveWord", sensitiveWord);
        param.put("toId", toId);
        param.put("triggerType", triggerType);
        Map<String, String> params = SignUtil.commonParam(param, "core/sensitive/report");

        RetrofitManager.getInstance(1)
                .getApiService()
                .reportSensitive(params)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * 查询用户密钥
     * @param context
     */
    public static void encryption(Context context, final DefaultObserver<BaseResponse> observable) {
        // doOnNext saves response.getData() through EncryptionUtil before the item moves
        // downstream, so the observer only receives the response after the keys are written. If
        // saving throws, the observer gets onError instead of the response.
        HashMap<String, String> param = new HashMap<>();

        RetrofitManager.getInstance(1)
                .getApiService()
                .getEncryption(SignUtil.commonParam(param, "core/encryption"))
                .doOnNext(new Consumer<BaseResponse<List<EncryptionResponse>>>() {
                    @Override
                    public void accept(BaseResponse<List<EncryptionResponse>> response) throws Exception {
                        // getData() is passed as it is, null included, and the whole list is saved
                        // in one call.
                        EncryptionUtil.saveEncryption(context, response.getData());
                    }
                })
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * 用户好友信息的同步
     *
     * @param observable
     */
    public static void getFriendAclByPage(RxAppCompatActivity activity, int page, final DefaultObserver<BaseResponse<PageResponse<FriendUserInfoResponse>>> observable) {
        // pageNo is the page argument as a decimal string, so page 3 becomes "3".
        Map<String, String> param = new HashMap<>();
        param.put("pageNo", String.valueOf(page));

        // Threads are set explicitly instead of through RxHelper. The request is subscribed on the
        // io scheduler, the side effect runs after observeOn a new thread, and the observer is
        // finally called on the main thread.
        RetrofitManager.getInstance(1)
                .getApiService()
                .getFriendByPage(SignUtil.commonParam(param, "core/user/getFriendByPage"))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .doAfterNext(new Consumer<BaseResponse<PageResponse<FriendUserInfoResponse>>>() {
                    // This runs in doAfterNext, so the item is first handed to the downstream
                    // main-thread observeOn. The observer's onNext can therefore run before or
                    // during these contact and topic writes.
                    @Override
                    public void accept(BaseResponse<PageResponse<FriendUserInfoResponse>> response) throws Exception {
                        // A response with null data is skipped entirely, and no query time is
                        // saved. response itself is not tested for null here, unlike
                        // getFriendAclByTime.
                        if (response.getData() == null) {
                            return;
                        }
                        // Contacts are stored first, then MQTT topics are added for the same list.
                        // Only after both is the LiveData posted with the current time, so
                        // listeners reload once both are done.
                        ContactsHelper.getInstance().addContactsList(activity, response.getData().list);
                        MqttTopicManager.getInstance().addFriendTopic(response.getData().list);
                        GetFriendSucessLiveData.getInstance().postValue(System.currentTimeMillis());
                        //queryTime
                        if (response.getData().page == 0) {
                            // queryTime is saved only when the response's page field is 0. It goes
                            // into the SPUtils file named by the current user id, under
                            // friend_query_time, the same key getFriendAclByTime overwrites.
                            // Responses with any other page leave it alone.
                            SPUtils.getInstance(UserInfoUtil.getUserId()).put("friend_query_time", response.getData().queryTime);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observable);
    }

    /**
     * 好友信息的同步
     *
     * @param queryTime
     * @param observable
     */
    public static void getFriendAclByTime(RxAppCompatActivity activity, long queryTime, final DefaultObserver<BaseResponse<PageResponse<FriendUserInfoResponse>>> observable) {
        Map<String, String> param = new HashMap<>();
        // queryTime is the long turned into a decimal string.
        param.put("queryTime", String.valueOf(queryTime));

        RetrofitManager.getInstance(1)
                .getApiService()
                .getFriendByQueryTime(SignUtil.commonParam(param, "core/user/getFriendByQueryTime"))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .doOnNext(new Consumer<BaseResponse<PageResponse<FriendUserInfoResponse>>>() {
                    @Override
                    public void accept(BaseResponse<PageResponse<FriendUserInfoResponse>> response) throws Exception {
                        // Here doOnNext is used, so all writes finish before the observer sees the
                        // response. Nothing is applied when response or data is null or pageFlag
                        // is true, and in those cases friend_query_time also stays as it was.
                        if (response != null && response.getData() != null && !response.getData().pageFlag) {
                            // Added or changed friends are stored, subscribed as topics and
                            // announced only when the list is non-empty.
                            if (response.getData().list != null && response.getData().list.size() > 0) {
                                ContactsHelper.getInstance().addContactsList(activity, response.getData().list);
                                MqttTopicManager.getInstance().addFriendTopic(response.getData().list);
                                GetFriendSucessLiveData.getInstance().postValue(System.currentTimeMillis());
                            }
                            if (response.getData().deleteList != null && response.getData().deleteList.size() > 0) {
                                for (String friendUid : response.getData().deleteList) {
                                    // For each removed id, the contact row is deleted and its
                                    // session cleared with the flag false. After the loop,
                                    // clearSessions clears the same ids again with the flag true,
                                    // so each removed friend passes through delSingleSession twice
                                    // with different flags.
                                    ContactsHelper.getInstance().deleteContacts(activity.getContentResolver(), friendUid);
                                    ClearRecordsHelper.getInstance().delSingleSession(activity, friendUid, false);
                                }
                                clearSessions(activity, response.getData().deleteList);
                                // A second LiveData post follows the deletions, so a response with
                                // both additions and removals posts twice.
                                GetFriendSucessLiveData.getInstance().postValue(System.currentTimeMillis());
                            }
                            // The new queryTime is saved whenever pageFlag is false, even when
                            // both lists were empty. The next incremental call can start from this
                            // response's time.
                            SPUtils.getInstance(UserInfoUtil.getUserId()).put("friend_query_time", response.getData().queryTime);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * 用户群信息的同步
     *
     * @param observable
     */
    public static void getGroupsByPage(Context context, int page, final DefaultObserver<BaseResponse<PageResponse<GroupListResponse>>> observable) {
        Map<String, String> param = new HashMap<>();
        // pageNo is sent as a decimal string, as in getFriendAclByPage.
        param.put("pageNo", String.valueOf(page));

        RetrofitManager.getInstance(1)
                .getApiService()
                .getGroupsByPage(SignUtil.commonParam(param, "core/user/getGroupsByPage"))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .doAfterNext(new Consumer<BaseResponse<PageResponse<GroupListResponse>>>() {
                    @Override
                    public void accept(BaseResponse<PageResponse<GroupListResponse>> response) throws Exception {
                        // As in the friend sync, this is doAfterNext, so the observer may run
                        // before these writes finish. Topics are added before the group rows are
                        // written, the reverse of the friend order. Null data skips both writes
                        // and the saved time.
                        if (response.getData() != null) {
                            MqttTopicManager.getInstance().addGroupTopic(response.getData().list);
                            GroupHelper.getInstance().addGroupContactsList(context.getContentResolver(), response.getData().list);

                            //queryTime
                            if (response.getData().page == 0) {
                                // Only a response whose page field is 0 saves its queryTime, under
                                // group_query_time in the per-user SPUtils file.
                                // getGroupsByQueryTime overwrites that same key.
                                SPUtils.getInstance(UserInfoUtil.getUserId()).put("group_query_time", response.getData().queryTime);
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * 群组信息的同步
     *
     * @param queryTime
     * @param observable
     */
    public static void getGroupsByQueryTime(Context context, long queryTime, final DefaultObserver<BaseResponse<PageResponse<GroupListResponse>>> observable) {
        Map<String, String> param = new HashMap<>();
        // queryTime is sent as a decimal string.
        param.put("queryTime", String.valueOf(queryTime));

        RetrofitManager.getInstance(1)
                .getApiService()
                .getGroupsByQueryTime(SignUtil.commonParam(param, "core/user/getGroupsByQueryTime"))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .doOnNext(new Consumer<BaseResponse<PageResponse<GroupListResponse>>>() {
                    @Override
                    public void accept(BaseResponse<PageResponse<GroupListResponse>> response) throws Exception {
                        // Nothing is applied, and group_query_time is kept, when response or data
                        // is null or pageFlag is true. Since this is doOnNext, writes finish
                        // before the observer runs.
                        if (response != null && response.getData() != null && !response.getData().pageFlag) {
                            if (response.getData().list != null && response.getData().list.size() > 0) {
                                MqttTopicManager.getInstance().addGroupTopic(response.getData().list);
                                // Non-empty lists are subscribed as topics first and then stored
                                // as group rows.
                                GroupHelper.getInstance().addGroupContactsList(context.getContentResolver(), response.getData().list);
                            }
                            if (response.getData().deleteList != null && response.getData().deleteList.size() > 0) {
                                for (String groupId : response.getData().deleteList) {
                                    // Deleted group ids only remove group rows. Unlike friend
                                    // deletions, no session records are cleared and no LiveData is
                                    // posted.
                                    GroupHelper.getInstance().deleteGroup(context.getContentResolver(), groupId);
                                }
                            }
                            // Saved whenever pageFlag is false, even if both lists were empty.
                            SPUtils.getInstance(UserInfoUtil.getUserId()).put("group_query_time", response.getData().queryTime);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * 用户密钥信息的同步
     *
     * @param observable
     */
    public static void getEncryptionByPage(Context context, int page, final DefaultObserver<BaseResponse<PageResponse<EncryptionResponse>>> observable) {
        Map<String, String> param = new HashMap<>();
        // pageNo is the page as a decimal string.
        param.put("pageNo", String.valueOf(page));

        RetrofitManager.getInstance(1)
                .getApiService()
                .getEncryptionByPage(SignUtil.commonParam(param, "core/encryption/getEncryptionByPage"))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .doAfterNext(new Consumer<BaseResponse<PageResponse<EncryptionResponse>>>() {
                    @Override
                    public void accept(BaseResponse<PageResponse<EncryptionResponse>> response) throws Exception {
                        // This is doAfterNext, so the observer may run before the keys are stored.
                        // Null data skips both the save and the time.
                        if (response.getData() != null) {
                            EncryptionUtil.saveEncryption(context, response.getData().list);

                            //queryTime
                            if (response.getData().page == 0) {
                                // Only a response whose page field is 0 records
                                // encryption_query_time in the per-user SPUtils file.
                                SPUtils.getInstance(UserInfoUtil.getUserId()).put("encryption_query_time", response.getData().queryTime);
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * 密钥信息的增量同步
     *
     * @param queryTime
     * @param observable
     */
    public static void getEncryptionByQueryTime(Context context, long queryTime, final DefaultObserver<BaseResponse<PageResponse<EncryptionResponse>>> observable) {
        Map<String, String> param = new HashMap<>();
        // queryTime is sent as a decimal string.
        param.put("queryTime", String.valueOf(queryTime));

        // After the doOnNext save, delay holds each result for two seconds before it continues to
        // the main thread. With this overload of delay, errors are passed on without the pause.
        RetrofitManager.getInstance(1)
                .getApiService()
                .getEncryptionByQueryTime(SignUtil.commonParam(param, "core/encryption/getEncryptionByQueryTime"))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .doOnNext(new Consumer<BaseResponse<PageResponse<EncryptionResponse>>>() {
                    @Override
                    public void accept(BaseResponse<PageResponse<EncryptionResponse>> response) throws Exception {
                        // This check is stricter than the friend and group variants: the list must
                        // also be non-empty. An empty update leaves encryption_query_time
                        // unchanged, so a later call resends the same queryTime.
                        if (response != null && response.getData() != null && !response.getData().pageFlag && response.getData().list != null && response.getData().list.size() > 0) {
                            EncryptionUtil.saveEncryption(context, response.getData().list);
                            SPUtils.getInstance(UserInfoUtil.getUserId()).put("encryption_query_time", response.getData().queryTime);
                        }
                    }
                })
                .delay(2L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * 上报最后一条消息
     *
     * @param msgId
     * @param receiveId
     * @param sessionType
     * @param observable
     */
    public static void reportLastMsg(Context context, String msgId, String receiveId, String sessionType, final DefaultObserver<BaseResponse<ReportMsgResponse>> observable) {
        // All three fields are always put. Threads are set explicitly: subscribed on io and
        // observed on the main thread, with no RxHelper step.
        Map<String, String> param = new ArrayMap<>();
        param.put("msgId", msgId);
        param.put("receiveId", receiveId);
        param.put("sessionType", sessionType);

        RetrofitManager.getInstance(1)
                .getApiService()
                .reportLastMsg(SignUtil.commonParam(param, "core/message/reportLastMsg"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observable);
    }

    /**
     * 获取session列表
     * @param observable
     */
    public static void sessionList(RxAppCompatActivity activity, String syn, final DefaultObserver<BaseResponse<SessionResponse>> observable) {
        // syn is optional and is left out when null or empty, so the map may be sent with no
        // fields.
        Map<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(syn)) {
            param.put("syn", syn);

        }

        RetrofitManager.getInstance(1)
                .getApiService()
                .sessionList(SignUtil.commonParam(param, "core/message/session-list"))
                .compose(RxHelper.observableIO2Main(activity))
                .subscribe(observable);
    }

    /**
     * 获取已经设置的管理员列表
     *
     * @param context
     */
    public static void  groupManageList(Context context, String gid, final DefaultObserver<BaseResponse<List<GroupManagerResponse>>> observable) {
        // Only gid is sent. The observer receives the list of managers.
        Map<String, String> param = new HashMap<>();
        param.put("gid", gid);

        RetrofitManager.getInstance(1)
                .getApiService()
                .groupManageList(SignUtil.commonParam(param, "core/group/manager-list"))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * 禁言
     *
     * @param context
     */
    public static void  groupForbid(Context context, String gid, String mid, final DefaultObserver<BaseResponse> observable) {
        // gid and mid are the same pair that groupUnForbid and groupCheckAuth send; only the path
        // differs.
        Map<String, String> param = new HashMap<>();
        param.put("gid", gid);
        param.put("mid", mid);

        RetrofitManager.getInstance(1)
                .getApiService()
                .groupForbid(SignUtil.commonParam(param, "core/group_member/shut-up"))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * 取消禁言
     *
     * @param context
     */
    public static void  groupUnForbid(Context context, String gid, String mid, final DefaultObserver<BaseResponse> observable) {
        // Same two fields as groupForbid, sent to the cancel path.
        Map<String, String> param = new HashMap<>();
        param.put("gid", gid);
        param.put("mid", mid);

        RetrofitManager.getInstance(1)
                .getApiService()
                .groupUnForbid(SignUtil.commonParam(param, "core/group_member/cancel-shut-up"))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * 被禁言用户列表
     *
     * @param context
     * @param gid
     */
    public static void groupForbidList(Context context, String gid, final DefaultObserver<BaseResponse<List<GroupMemberResponse>>> observable) {
        // Only gid is sent. The result reuses GroupMemberResponse, the type from groupUserList.
        Map<String, String> param = new HashMap<>();
        param.put("gid", gid);

        RetrofitManager.getInstance(1)
                .getApiService()
                .groupForbidList(SignUtil.commonParam(param, "core/group_member/shut-up-list"))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * 群发公告
     *
     * @param context
     * @param gid
     * @param groupNotice
     */
    public static void  groupSendAnnounce(Context context, String gid, String groupNotice, final DefaultObserver<BaseResponse> observable) {
        // Sends group_notice, the same key updateGroupInfo uses, but always, even when null or
        // empty, and to a different path.
        Map<String, String> param = new HashMap<>();
        param.put("gid", gid);
        param.put("group_notice", groupNotice);

        RetrofitManager.getInstance(1)
                .getApiService()
                .groupSendAnnounce(SignUtil.commonParam(param, "core/group/update-group-notify"))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * 检查权限
     *
     * @param context
     * @param gid
     * @param mid
     */
    public static void  groupCheckAuth(Context context, String gid, String mid, final DefaultObserver<BaseResponse> observable) {
        // Sends gid and mid unchanged. The raw BaseResponse observer reads the result.
        Map<String, String> param = new HashMap<>();
        param.put("gid", gid);
        param.put("mid", mid);

        RetrofitManager.getInstance(1)
                .getApiService()
                .groupCheckAuth(SignUtil.commonParam(param, "core/group_member/check-auth"))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * 置顶或取消置顶消息
     *
     * @param context
     * @param gid
     * @param msgId
     * @param top
     * @param observable
     */
    public static void groupSetTop(Context context, String gid, String msgId, boolean top, final DefaultObserver<BaseResponse> observable) {
        // top is mapped to the literal strings true or false, the same result String.valueOf(top)
        // would give.
        Map<String, String> param = new HashMap<>();
        param.put("gid", gid);
        param.put("msgId", msgId);
        param.put("top", top ? "true" : "false");

        RetrofitManager.getInstance(1)
                .getApiService()
                .groupSetTop(SignUtil.commonParam(param, "core/group_messages/set-top-msg"))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * 群置顶消息列表
     *
     * @param context
     * @param gid
     * @param observable
     */
    public static void groupTopList(Context context, String gid, final DefaultObserver<BaseResponse<List<MessageResponse>>> observable) {
        // Only gid is sent. Top messages come back as MessageResponse items, the type used for
        // message history.
        Map<String, String> param = new HashMap<>();
        param.put("gid", gid);

        RetrofitManager.getInstance(1)
                .getApiService()
                .groupTopList(SignUtil.commonParam(param, "core/group_messages/top-msg"))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * 群清空置顶消息
     *
     * @param context
     * @param gid
     * @param observable
     */
    public static void groupClearTop(Context context, String gid, final DefaultObserver<BaseResponse> observable) {
        // Only gid is sent, and no local message data is changed here.
        Map<String, String> param = new HashMap<>();
        param.put("gid", gid);

        RetrofitManager.getInstance(1)
                .getApiService()
                .groupClearTop(SignUtil.commonParam(param, "core/group_messages/clear-top-msg"))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * 修改群敏感词
     *
     * @param context
     * @param groupId
     * @param sensitiveWord
     */
    public static void updateSensitiveWord(Context context, String groupId, String sensitiveWord, final DefaultObserver<BaseResponse> observable) {
        // Both fields are always put. sensitiveWord is one string built by the caller.
        Map<String, String> param = new HashMap<>();
        param.put("groupId", groupId);
        param.put("sensitiveWord", sensitiveWord);

        RetrofitManager.getInstance(1)
                .getApiService()
                .updateSensitiveWord(SignUtil.commonParam(param, "core/group/updateSensitiveWord"))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * 获取群敏感词
     *
     * @param context
     * @param groupId
     */
    public static void sensitiveWord(Context context, String groupId, final DefaultObserver<BaseResponse<GroupSensitiveWordsResponse>> observable) {
        // Only groupId is sent. The result arrives as a GroupSensitiveWordsResponse.
        Map<String, String> param = new HashMap<>();
        param.put("groupId", groupId);

        RetrofitManager.getInstance(1)
                .getApiService()
                .sensitiveWord(SignUtil.commonParam(param, "core/group/sensitiveWord"))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }

    /**
     * 保护模式
     *
     * @param context
     * @param groupId
     */
    public static void protectionMode(Context context, String groupId, final DefaultObserver<BaseResponse<Boolean>> observable) {
        // Only groupId is sent, with no desired value. The returned Boolean reports the mode.
        Map<String, String> param = new HashMap<>();
        param.put("groupId", groupId);

        RetrofitManager.getInstance(1)
                .getApiService()
                .protectionMode(SignUtil.commonParam(param, "core/group/protectionMode"))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observable);
    }
}
