/*
 * Declares the Retrofit contract the app uses to reach its messaging server, together with the
 * server addresses it talks to. The endpoints cover accounts and login, friends and blacklists,
 * groups and their members, sessions and message history, cloud-stored messages, snapchat-style
 * settings, lock and destroy passwords, encryption records, phone invites and notices. Every
 * endpoint method takes one string-to-string map of parameters and returns an RxJava 2 Observable
 * of BaseResponse, typed with the payload it expects. The constants give the HTTP API host and
 * port, the H5 page hosts, the report hosts and the MQTT port and URL.
 */
package com.talvetra.net.http;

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

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface ApiService {

    /**
     * As an interface field it is implicitly public static final, and since it is a compile-time
     * constant, the compiler copies its text into each class that reads it. Classes that use it
     * must be recompiled after it changes. The URL has no path, so its path is the root. A
     * relative endpoint such as "core/user/register" therefore resolves to HOST followed by
     * "/core/user/register". HOST is written as its own literal rather than as a reference to
     * HOST_RELEASE or HOST_DEBUG, although its text equals HOST_RELEASE. Pointing it at another
     * server means editing this literal itself.
     */
    String HOST = "http://203.0.113.10:9527";
    /**
     * Holds, with its leading colon, the same port that appears inside HOST, HOST_DEBUG and
     * HOST_RELEASE. It can therefore be appended to a bare host name to form an address. Appending
     * it to one of those full URLs would give the port twice. Changing the server port means
     * editing this value and all three URLs together, because nothing here derives one from
     * another.
     */
    String HOST_PORT = ":9527";
    /**
     * Holds, with its leading colon, the same port that appears in MQTT_HOST_URL_DEBUG. The two
     * values are independent literals, so a port change must be made in both.
     */
    String MQTT_PORT = ":1883";

    /**
     * Uses the same port as HOST but a different address. No constant in this interface refers to
     * it, so it takes effect only where code chooses it explicitly.
     */
    String HOST_DEBUG = "http://203.0.113.20:9527";
    /**
     * Matches HOST character for character. Because the two are separate literals, editing one
     * does not change the other.
     */
    String HOST_RELEASE = "http://203.0.113.10:9527";
    /**
     * Ends with a slash, so a relative page path appended or resolved against it lands under the
     * root. Unlike the API hosts it names no port, so plain http uses the default port 80.
     */
    String H5_DEBUG = "http://test.h5.app.example/";
    /**
     * Like H5_DEBUG it ends with a slash and relies on the default http port. Its value reaches
     * callers through H5_HOST.
     */
    String H5_RELEASE = "http://h5.web.example/";
    /**
     * H5_HOST refers to H5_RELEASE by name, so it always holds the same text. Because the result
     * is still a constant expression, its value is copied into the classes that use it at compile
     * time. Switching it to H5_DEBUG therefore requires recompiling those classes.
     */
    String H5_HOST = H5_RELEASE;
    /**
     * Ends with a slash and names no port, so it uses the default http port. It is the value that
     * REPORT_HOST currently refers to.
     */
    String REPORT_HOST_RELEASE = "http://report1.app.example/";
    /**
     * Unlike REPORT_HOST_RELEASE, it carries an explicit port in the URL itself and also ends with
     * a slash. Paths resolved against it keep that port.
     */
    String REPORT_HOST_DEBUG = "http://203.0.113.30:11111/";
    /**
     * REPORT_HOST refers to REPORT_HOST_RELEASE by name, so the two always agree. As with H5_HOST,
     * the value is copied into the classes that use it at compile time, and changing it requires
     * recompiling those classes.
     */
    String REPORT_HOST = REPORT_HOST_RELEASE;

    String MQTT_HOST_URL_DEBUG = "tcp://203.0.113.20:1883";

    //注册
    @POST("core/user/register")
    @FormUrlEncoded
    Observable<BaseResponse<String>> register(@FieldMap Map<String,String> params);

    //注册v2
    @POST("core/user/v2/register")
    @FormUrlEncoded
    Observable<BaseResponse<RegisterResponse>> registerV2(@FieldMap Map<String,String> params);

    //修改登录名
    @POST("core/user/loginNameUpdate")
    @FormUrlEncoded
    Observable<BaseResponse<Boolean>> loginNameUpdate(@FieldMap Map<String,String> params);

    //移除朋友
    @POST("core/friend/del-friend")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> delFriend(@FieldMap Map<String,String> params);

    //获取验证码
    @GET("core/user/getCheckCode")
    Observable<BaseResponse<String>> getCheckCode(@QueryMap Map<String,String> params);

    //验证码校验
    @GET("core/user/checkCode")
    Observable<BaseResponse<String>> checkCode(@QueryMap Map<String,String> params);

    //修改密码
    @POST("core/user/modifyPassword")
    @FormUrlEncoded
    Observable<BaseResponse<String>> modifyPassword(@FieldMap Map<String,String> params);

    //修改用户信息
    @POST("core/user/modifyUserInfo")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> modifyUserInfo(@FieldMap Map<String,String> params);

    //查询用户信息
    @GET("core/user/searchFriend")
    Observable<BaseResponse<SearchUserResponse>> searchFriend(@QueryMap Map<String,String> params);

    //修改安全码显示
    @GET("core/user/modifySafeCodeShow")
    Observable<BaseResponse<Boolean>> modifySafeCodeShow(@QueryMap Map<String,String> params);

    //修改好友申请方式
    @GET("core/user/modifyFriendApplyMethod")
    Observable<BaseResponse<Boolean>> modifyFriendApplyMethod(@QueryMap Map<String,String> params);

    //修改在线状态显示
    @GET("core/user/modifyOnlineShow")
    Observable<BaseResponse<Boolean>> modifyOnlineShow(@QueryMap Map<String,String> params);

    //更新密码
    @POST("core/user/updatePassword")
    @FormUrlEncoded
    Observable<BaseResponse> updatePassword(@FieldMap Map<String,String> params);

    //获取用户信息
    @GET("core/user/info")
    Observable<BaseResponse<UserInfoResponse>> userInfo(@QueryMap Map<String,String> params);

    //登录接口
    @POST("core/user/userLogin")
    @FormUrlEncoded
    Observable<BaseResponse<UserInfoResponse>> userLogin(@FieldMap Map<String,String> params);

    //退出登录
    @GET("core/user/logout")
    Observable<BaseResponse<Boolean>> logout(@QueryMap Map<String,String> params);

    //编辑好友用户信息
    @POST("core/friend/update")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> updateFriendInfo(@FieldMap Map<String,String> params);

    //多设备标识
    @GET("core/user/moreDeviceFlag")
    Observable<BaseResponse<Boolean>> moreDeviceFlag(@QueryMap Map<String,String> params);

    //我的二维码
    @GET("core/user/myQrCode")
    Observable<BaseResponse<String>> myQrCode(@QueryMap Map<String,String> params);

    //会话登录
    @GET("core/user/sessionLogin")
    Observable<BaseResponse<UserInfoResponse>> sessionLogin(@QueryMap Map<String,String> params);

    //修改邮箱绑定
    @GET("core/user/bindEmail")
    Observable<BaseResponse<String>> bindEmail(@QueryMap Map<String,String> params);

    //修改电话绑定
    @GET("core/user/bindPhone")
    Observable<BaseResponse<String>> bindPhone(@QueryMap Map<String,String> params);

    //举报
    @POST("core/report")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> report(@FieldMap Map<String,String> params);


    //拉黑朋友
    @POST("core/friend/blacked-friend")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> blackedFriend(@FieldMap Map<String,String> params);

    //清空云消息
    @POST("core/cloud/clear")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> clearCloud(@FieldMap Map<String,String> params);

    //好友所在群组
    @GET("core/group/friendInGroup")
    Observable<BaseResponse<List<String>>> friendInGroup(@QueryMap Map<String,String> params);

    //消息列表
    @GET("core/message/list")
    Observable<BaseResponse<List<SessionListResponse>>> messageList(@QueryMap Map<String,String> params);

    //获取版本号
    @GET("core/heart/getVersion")
    Observable<BaseResponse<GetVersionResponse>> getVersion(@QueryMap Map<String,String> params);

    //会话列表
    @GET("core/message/session-list")
    Observable<BaseResponse<SessionResponse>> sessionList(@QueryMap Map<String,String> params);

    //删除会话
    @GET("core/message/new-delete-session")
    Observable<BaseResponse<Boolean>> deleteSession(@QueryMap Map<String,String> params);

    //发起朋友请求
    @POST("core/friend_request")
    @FormUrlEncoded
    Observable<BaseResponse> friendRequest(@FieldMap Map<String,String> params);

    //朋友请求详情
    @GET("core/friend_request/info")
    Observable<BaseResponse<FriendRequestListResponse>> friendRequestInfo(@QueryMap Map<String,String> params);

    //朋友请求列表
    @GET("core/friend_request/list")
    Observable<BaseResponse<List<FriendRequestListResponse>>> friendRequestList(@QueryMap Map<String,String> params);

    //通过朋友请求
    @POST("core/friend_request/pass")
    @FormUrlEncoded
    Observable<BaseResponse<FriendPassResponse>> friendRequestPass(@FieldMap Map<String,String> params);

    //拉黑列表
    @GET("core/friend/blacked-list")
    Observable<BaseResponse<List<BlackedListResponse>>> blackedList(@QueryMap Map<String,String> params);

    //编辑群组信息
    @POST("core/group/update")
    @FormUrlEncoded
    Observable<BaseResponse<String>> updateGroupInfo(@FieldMap Map<String,String> params);

    //获取单聊消息
    @GET("core/user_messages/next")
    Observable<BaseResponse<List<MessageResponse>>> userMessages(@QueryMap Map<String,String> params);

    //获取群聊消息
    @GET("core/group_messages/next")
    Observable<BaseResponse<List<MessageResponse>>> userGroupMessages(@QueryMap Map<String,String> params);


    //移除群成员
    @POST("core/group_member/del")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> delMember(@FieldMap Map<String,String> params);

    //增加群组成员
    @POST("core/group_member/add")
    @FormUrlEncoded
    Observable<BaseResponse<String>> addGroupMember(@FieldMap Map<String,String> params);

    //是否保存群组
    @GET("core/group/saveFlag")
    Observable<BaseResponse<Boolean>> groupSaveFlag(@QueryMap Map<String,String> params);

    //群消息标识
    @GET("core/group/messageFlag")
    Observable<BaseResponse<Boolean>> groupMessageFlag(@QueryMap Map<String,String> params);

    //获取二维码
    @GET("core/group/groupQrCode")
    Observable<BaseResponse<GroupQrcodeResponse>> groupQrCode(@QueryMap Map<String,String> params);

    //修改邀请链接
    @GET("core/group/modifyInviteLink")
    Observable<BaseResponse<String>> modifyInviteLink(@QueryMap Map<String,String> params);

    //群保护模式
    @GET("core/group/protectionMode")
    Observable<BaseResponse<Boolean>> protectionMode(@QueryMap Map<String,String> params);

    //设置消息已读
    @GET("core/user/messageReadBack")
    Observable<BaseResponse<Boolean>> messageReadBack(@QueryMap Map<String,String> params);

    //用户消息标识
    @GET("core/user/messageFlag")
    Observable<BaseResponse<Boolean>> userMessageFlag(@QueryMap Map<String,String> params);

    //创建群组
    @POST("core/group")
    @FormUrlEncoded
    Observable<BaseResponse<GroupListResponse>> createGroup(@FieldMap Map<String,String> params);


    //检查群成员权限
    @GET("core/group_member/check-auth")
    Observable<BaseResponse> groupCheckAuth(@QueryMap Map<String,String> params);

    //获取群组信息
    @GET("core/group/info2")
    Observable<BaseResponse<GroupInfoResponse>> groupInfo(@QueryMap Map<String,String> params);

    //获取群管理员信息
    @GET("core/group/manager-list")
    Observable<BaseResponse<List<GroupManagerResponse>>> groupManageList(@QueryMap Map<String,String> params);

    //获取敏感词
    @GET("core/group/sensitiveWord")
    Observable<BaseResponse<GroupSensitiveWordsResponse>> sensitiveWord(@QueryMap Map<String,String> params);

    //获取用户列表
    @GET("core/group/simple-users")
    Observable<BaseResponse<List<GroupMemberResponse>>> metionUserList(@QueryMap Map<String,String> params);

    //获取禁言成员列表
    @GET("core/group_member/shut-up-list")
    Observable<BaseResponse<List<GroupMemberResponse>>> groupForbidList(@QueryMap Map<String,String> params);

    //获取群组用户列表
    @GET("core/group/users")
    Observable<BaseResponse<List<GroupMemberResponse>>> groupUserList(@QueryMap Map<String,String> params);

    //设置管理员
    @POST("core/group_member/set-manager")
    @FormUrlEncoded
    Observable<BaseResponse<String>> setManager(@FieldMap Map<String,String> params);

    //加入群组
    @POST("core/group_member/join")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> joinGroup(@FieldMap Map<String,String> params);

    //退出群组
    @POST("core/group_member/quit")
    @FormUrlEncoded
    Observable<BaseResponse<String>> quitGroup(@FieldMap Map<String,String> params);

    //清除置顶消息
    @POST("core/group_messages/clear-top-msg")
    @FormUrlEncoded
    Observable<BaseResponse> groupClearTop(@FieldMap Map<String,String> params);

    //禁言某人
    @POST("core/group_member/shut-up")
    @FormUrlEncoded
    Observable<BaseResponse> groupForbid(@FieldMap Map<String,String> params);

    //取消禁言
    @POST("core/group_member/cancel-shut-up")
    @FormUrlEncoded
    Observable<BaseResponse> groupUnForbid(@FieldMap Map<String,String> params);

    //设置置顶消息
    @POST("core/group_messages/set-top-msg")
    @FormUrlEncoded
    Observable<BaseResponse> groupSetTop(@FieldMap Map<String,String> params);

    //查找置顶消息
    @GET("core/group_messages/top-msg")
    Observable<BaseResponse<List<MessageResponse>>> groupTopList(@QueryMap Map<String,String> params);

    //禁言群聊
    @POST("core/group/shutup-group")
    @FormUrlEncoded
    Observable<BaseResponse> modifyGroupTalk(@FieldMap Map<String,String> params);

    //发布群公告
    @POST("core/group/update-group-notify")
    @FormUrlEncoded
    Observable<BaseResponse> groupSendAnnounce(@FieldMap Map<String,String> params);

    //更新敏感词
    @POST("core/group/updateSensitiveWord")
    @FormUrlEncoded
    Observable<BaseResponse> updateSensitiveWord(@FieldMap Map<String,String> params);

    //电话匹配
    @POST("core/user/phoneRelation")
    @FormUrlEncoded
    Observable<BaseResponse<List<PhoneRelationResponse>>> phoneRelation(@FieldMap Map<String,String> params);

    //获取好友及访问控制
    @GET("core/user/getFriendsAndAcl")
    Observable<BaseResponse<List<FriendUserInfoResponse>>> getFriendsAndAcl(@QueryMap Map<String,String> params);

    //获取群组及访问控制
    @GET("core/user/getGroupsAndAcl")
    Observable<BaseResponse<List<GroupListResponse>>> getGroupsAndAcl(@QueryMap Map<String,String> params);

    //阅后即焚单聊配置
    @POST("core/cfg-snapchat/snapchat/single")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> snapSingle(@FieldMap Map<String,String> params);

    //阅后即焚群聊配置
    @POST("core/cfg-snapchat/snapchat/group")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> snapGroup(@FieldMap Map<String,String> params);

    //查询阅后即焚配置
    @GET("core/cfg-snapchat/all")
    Observable<BaseResponse<List<SnapConfigResponse>>> snapConfig(@QueryMap Map<String,String> params);

    //删除消息记录
    @GET("core/message/new-delete-msgrecord")
    Observable<BaseResponse<Boolean>> deleteMsgRecord(@QueryMap Map<String,String> params);

    //设置锁屏密码
    @POST("core/user/set/lock-pwd")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> setLockPsw(@FieldMap Map<String,String> params);

    //关闭锁屏密码
    @POST("core/user/close/lock-pwd")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> closeLockPsw(@FieldMap Map<String,String> params);

    //设置销毁密码
    @POST("core/user/set/destroy-pwd")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> setDestroyPsw(@FieldMap Map<String,String> params);

    //关闭销毁密码
    @POST("core/user/close/destroy-pwd")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> closeDestroyPsw(@FieldMap Map<String,String> params);
    //修改锁屏密码
    @POST("core/user/update/lock-pwd")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> changeLockPsw(@FieldMap Map<String,String> params);

    //修改销毁密码
    @POST("core/user/update/destroy-pwd")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> changeDestroyPsw(@FieldMap Map<String,String> params);
    //校验锁屏/销毁密码
    @POST("core/user/check/lock-destroy-pwd")
    @FormUrlEncoded
    Observable<BaseResponse<String>> checkLockDestroyPsw(@FieldMap Map<String,String> params);
    //获取加密信息
    @GET("core/encryption")
    Observable<BaseResponse<List<EncryptionResponse>>> getEncryption(@QueryMap Map<String,String> params);

    //分页获取加密信息
    @GET("core/encryption/getEncryptionByPage")
    Observable<BaseResponse<PageResponse<EncryptionResponse>>> getEncryptionByPage(@QueryMap Map<String,String> params);

    //根据query时间获取加密信息
    @GET("core/encryption/getEncryptionByQueryTime")
    Observable<BaseResponse<PageResponse<EncryptionResponse>>> getEncryptionByQueryTime(@QueryMap Map<String,String> params);


    //根据query时间获取朋友信息
    @GET("core/user/getFriendByQueryTime")
    Observable<BaseResponse<PageResponse<FriendUserInfoResponse>>> getFriendByQueryTime(@QueryMap Map<String,String> params);

    //根据分段获取朋友信息
    @GET("core/user/getFriendByPage")
    Observable<BaseResponse<PageResponse<FriendUserInfoResponse>>> getFriendByPage(@QueryMap Map<String,String> params);

    //根据query时间获取群组信息
    @GET("core/user/getGroupsByQueryTime")
    Observable<BaseResponse<PageResponse<GroupListResponse>>> getGroupsByQueryTime(@QueryMap Map<String,String> params);

    //根据分段获取群组信息
    @GET("core/user/getGroupsByPage")
    Observable<BaseResponse<PageResponse<GroupListResponse>>> getGroupsByPage(@QueryMap Map<String,String> params);

    //获取RTC token
    @GET("core/rtc/token")
    Observable<BaseResponse<String>> getRtcToken(@QueryMap Map<String,String> params);

    //获取拉取云消息
    @GET("core/cloud/all")
    Observable<BaseResponse<List<MessageResponse>>> getAllCloud(@QueryMap Map<String,String> params);

    //获取拉取云消息
    @GET("core/cloud/next")
    Observable<BaseResponse<List<MessageResponse>>> getCloudNext(@QueryMap Map<String,String> params);

    //删除云消息
    @POST("core/cloud/del")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> deleteCloud(@FieldMap Map<String,String> params);

    //保存云消息
    @POST("core/cloud/save")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> saveCloud(@FieldMap Map<String,String> params);

    //取消聊天置顶
    @GET("core/message/cancel-topchat")
    Observable<BaseResponse<Object>> cancelTopchat(@QueryMap Map<String,String> params);

    //设置首页聊天记录置顶
    @GET("core/message/set-topchat")
    Observable<BaseResponse<Object>> setTopchat(@QueryMap Map<String,String> params);

    //手机邀请
    @GET("core/share/phoneInvite")
    Observable<BaseResponse<PhoneInviteResponse>> phoneInvite(@QueryMap Map<String,String> params);

    //查询通知消息
    @GET("core/notice/info")
    Observable<BaseResponse<Usermessagenotice>> noticeInfo(@QueryMap Map<String,String> params);

    //更新通知消息
    @POST("core/notice/modify")
    @FormUrlEncoded
    Observable<BaseResponse<Usermessagenotice>> noticeModify(@FieldMap Map<String,String> params);

    //上报消息
    @POST("core/message/reportLastMsg")
    @FormUrlEncoded
    Observable<BaseResponse<ReportMsgResponse>> reportLastMsg(@FieldMap Map<String,String> params);

    //上报敏感词汇
    @POST("core/sensitive/report")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> reportSensitive(@FieldMap Map<String,String> params);
}
