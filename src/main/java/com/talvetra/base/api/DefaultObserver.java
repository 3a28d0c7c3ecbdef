/*
 * Base RxJava observer for network calls whose responses carry a numeric status code, and it
 * drives the screen's loading dialog, offline layout and error toasts. onStart checks connectivity
 * first: when offline it updates the view, reports a failure and disposes before any request
 * starts. When online, onNext sends code 1 responses to the abstract onSuccess and every other
 * code to onFail. onError and onComplete both run the onCompleteRequest hook and dismiss the
 * loading dialog. onError then maps the throwable to an ExceptionReason for onException.
 */
package com.talvetra.base.api;

import com.bbsdk.net.R;
import com.blankj.utilcode.util.NetworkUtils;
import com.talvetra.base.event.OffLineEvent;
import com.talvetra.base.mvp.activity.IRecyclerView;
import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.google.gson.JsonParseException;
import com.hjq.toast.ToastUtils;

import io.reactivex.observers.ResourceObserver;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import retrofit2.HttpException;

public abstract class DefaultObserver<T extends BaseResponse> extends ResourceObserver<T> {
    /**
     * Screen callbacks target; it is null with the no-argument constructor, so every use is
     * null-checked.
     */
    private BaseMvpContract.IVIew view;
    /**
     * Caller-set labels for telling observers apart; nothing in this class reads them.
     */
    private int tag;
    private String tagStr;
    private boolean loadingEnabled;
    /**
     * When true, the first offline start shows the full net-error layout instead of a toast;
     * onStart then clears it, so later offline starts of the same observer fall back to the toast
     * path.
     */
    private boolean netErrorPending;
    private boolean initialized = false;

    /**
     * loadingEnabled controls both showing the dialog in onStart and dismissing it in onError and
     * onComplete, so the two always stay paired.
     */
    public DefaultObserver(BaseMvpContract.IVIew view, boolean netErrorPending, boolean loadingEnabled) {
        this.view = view;
        this.loadingEnabled = loadingEnabled;
        this.netErrorPending = netErrorPending;
    }

    public DefaultObserver() {
        this(null, false, false);
    }

    public DefaultObserver(BaseMvpContract.IVIew view, boolean netErrorPending) {
        this(view, netErrorPending, false);
    }

    public String getTagStr() {
        return tagStr;
    }

    public void setTagStr(String tagStr) {
        this.tagStr = tagStr;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    @Override
    public void onStart() {
        // Offline path: the view gets feedback, onFail(null) tells subclasses the call failed, and
        // dispose cancels the subscription so the request never runs.
        if (!NetworkUtils.isConnected()) {
            if (view != null && netErrorPending) {
                view.showNetErrorLayout();
                netErrorPending = false;
            } else {
                // List screens must stop their spinner. Page 0 is a pull-to-refresh, so the
                // refresh is finished; any other page is a load-more, which is marked failed.
                if (view instanceof IRecyclerView) {
                    if (((IRecyclerView) view).getPageNo() == 0) {
                        ((IRecyclerView) view).finishRefresh();
                    } else {
                        ((IRecyclerView) view).onLoadMoreFail();
                    }
                }
                ToastUtils.show("网络异常 ，请检查网络");
            }
            // The base onFail returns at once on null, so this only matters for subclasses that
            // override it.
            onFail(null);
            dispose();
        } else {
            // The dialog is only shown when the device is online. onComplete and onError dismiss
            // it.
            if (view != null && loadingEnabled) {
                view.showLoadingDialog("");
            }
        }
        // This runs on both paths, including after dispose on the offline path.
        super.onStart();
    }

    @Override
    public void onNext(T response) {
        // Only code 1 counts as success. For example, code 13 goes to onFail, which shows the
        // decoded message and posts an OffLineEvent.
        if (response.getCode() == StatusCode.SUCCESS.getCode()) {
            onSuccess(response);
        } else {
            onFail(response);
        }
    }

    @Override
    public void onError(Throwable e) {
        // The hook and the dialog dismissal run before the failure is classified. This means a
        // subclass's onCompleteRequest cleanup happens whether the stream ends normally or with an
        // error.
        LogUtils.e("imdata", "Retrofit --e11==" + e.getMessage());
        onCompleteRequest();
        if (view != null && loadingEnabled) {
            view.dismissLoadingDialog();
        }
        // The error carries no response body, so onFail gets null. The specific cause is reported
        // through onException below.
        onFail(null);
        // The order of the checks matters. An HTTP error status is matched first. A socket
        // timeout, being an InterruptedIOException, becomes CONNECT_TIMEOUT. Gson and org.json
        // errors both map to PARSE_ERROR.
        if (e instanceof HttpException) {
            onException(ExceptionReason.BAD_NETWORK);
        } else if (e instanceof ConnectException
                || e instanceof UnknownHostException) {
            onException(ExceptionReason.CONNECT_ERROR);
        } else if (e instanceof InterruptedIOException) {
            onException(ExceptionReason.CONNECT_TIMEOUT);
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            onException(ExceptionReason.PARSE_ERROR);
        } else {
            onException(ExceptionReason.UNKNOWN_ERROR);
        }
    }

    @Override
    public void onComplete() {
        // The stream ended without error; onNext has already delivered the response, so only
        // cleanup remains.
        onCompleteRequest();
        if (view != null && loadingEnabled) {
            view.dismissLoadingDialog();
        }
    }

    public void onCompleteRequest() {
    }

    /**
     * Default failure handling for a server reply with a non-success code. Subclasses can override
     * it and call super to keep the toast and the logout event.
     */
    public void onFail(T response) {
        if (response == null) return;
        try {
            // The server message is URL-decoded before display, so for example "a+b" is shown as
            // "a b".
            String msg = URLDecoder.decode(response.getMsg(), "UTF-8");
            // The toast is skipped for codes 99, 53, 21 and 16. Per StatusCode, 99, 21 and 16 are
            // FAILED, USERNAME_NOT_EXIST and NEED_ACCOUNT_LOGIN, which are left to callers to
            // present.
            if (response.getCode() != 99 && response.getCode() != 53 && response.getCode() != 21 && response.getCode() != 16) {
                com.blankj.utilcode.util.ToastUtils.showShort(msg);
            }
            // Code 13 broadcasts an OffLineEvent on the default EventBus for subscribers to handle
            // the expired session. It sits inside the try, so it is not posted if decoding throws.
            if (response.getCode() == DefaultObserver.StatusCode.LOGIN_EXPIRED.getCode()) {
                EventBus.getDefault().post(new OffLineEvent());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        switch (response.getCode()) {
        }
    }

    /**
     * 请求成功
     *
     * @param response 服务器返回的数据
     */
    abstract public void onSuccess(T response);

    /**
     * 请求异常
     *
     * @param reason
     */
    public void onException(ExceptionReason reason) {
        // Only a timeout and a bad HTTP response produce a toast here; connect, parse and unknown
        // errors stay silent unless a subclass overrides this.
        switch (reason) {
            case CONNECT_ERROR:
                break;

            case CONNECT_TIMEOUT:
                ToastUtils.show(R.string.connect_timeout);
                break;

            case BAD_NETWORK:
                ToastUtils.show(R.string.bad_network);
                break;

            case PARSE_ERROR:
                break;

            case UNKNOWN_ERROR:
            default:
                break;
        }
    }

    /**
     * 请求网络失败原因
     */
    public enum ExceptionReason {
        /**
         * 解析数据失败
         */
        PARSE_ERROR,
        /**
         * 网络问题
         */
        BAD_NETWORK,
        /**
         * 连接错误
         */
        CONNECT_ERROR,
        /**
         * 连接超时
         */
        CONNECT_TIMEOUT,
        /**
         * 未知错误
         */
        UNKNOWN_ERROR,
    }

    /**
     * Maps server response codes to their default messages. The numbers are not contiguous: they
     * are grouped by area, with 1-32 and 98-99 general, 1001-1021 for users, 2001-2008 for friends
     * and 3001-3013 for groups.
     */
    public enum StatusCode {
        /**
         * 成功
         */
        SUCCESS(1, "成功"),
        /**
         * 参数错误
         */
        FAIL(2, "参数错误"),
        /**
         * 用户被冻结
         */
        USER_BLOCK(3, "用户被冻结"),
        /**
         * 用户不存在
         */
        USER_NOT_EXIST(4, "用户不存在"),
        /**
         * 用户已经存在
         */
        USER_EXIST(5, "用户已经存在"),
        /**
         * IP被限制访问
         */
        IP_LIMIT(6, "IP被限制访问"),
        /**
         * 访问的服务不存在
         */
        SERVICE_NOT_EXIT(7, "访问的服务不存在"),
        /**
         * 服务器系统错误
         */
        SERVICE_ERROR(8, "服务器系统错误"),
        /**
         * 网络异常
         */
        NET_ANOMALY(9, "网络异常"),
        /**
         * 手机验证码错误
         */
        PHONE_VERIFY_CODE_ERROR(10, "手机验证码错误"),
        /**
         * 手机号已被绑定
         */
        PHONE_HAS_BOUND(11, "手机号已被绑定"),
        /**
         * 账号已绑定手机
         */
        ACCOUNT_HAS_BIND_PHONE(12, "账号已绑定手机"),
        /**
         * 登录已过期
         */
        LOGIN_EXPIRED(13, "登录已过期"),
        /**
         * 账号验证授权失败
         */
        ACCOUNT_VERIFY_FAILED(14, "账号验证授权失败"),
        /**
         * 版本号过低
         */
        VERSION_TOO_LOW(15, "版本号过低"),
        /**
         * 需要使用账号登录
         */
        NEED_ACCOUNT_LOGIN(16, "需要使用账号登录"),
        /**
         * 用户不存在
         */
        USERNAME_NOT_EXIST(21, "用户不存在"),
        /**
         * 密码错误
         */
        PASSWORD_ERROR(22, "密码错误"),
        /**
         * 账号已注销
         */
        ACCOUNT_CANCELLATION(23, "账号已注销"),
        /**
         * 账号已冻结
         */
        ACCOUNT_FREEZING(24, "账号已冻结"),
        /**
         * 邮箱验证码错误
         */
        EMAIL_CODE_ERROR(25, "邮箱验证码错误"),
        /**
         * 已经绑定邮箱
         */
        ACCOUNT_HAS_BIND_EMAIL(26, "已经绑定邮箱"),
        /**
         * 邮箱已被其他账号绑定
         */
        EMAIL_HAS_BOUND(27, "邮箱已被其他账号绑定"),
        /**
         * 邮箱验证码错误
         */
        EMAIL_VERIFY_CODE_ERROR(28, "邮箱验证码错误"),
        /**
         * 密码修改失败
         */
        PASSWORD_UPDATE_FAILED(29, "密码修改失败"),
        /**
         * 新密码与原密码相同
         */
        PASSWORD_UPDATE_SAME(30, "新密码与原密码相同"),
        /**
         * 签名错误
         */
        SIGNED_ERROR(31, "签名错误"),
        /**
         * 设备被锁定
         */
        DEVICE_LOCKED(32, "设备被锁定"),
        /**
         * 搜索服务异常
         */
        SEARCH_SERVICE_EXCEPTION(98, "搜索服务异常"),
        /**
         * 失败
         */
        FAILED(99, "失败"),
        /**
         * 获取用户列表失败
         */
        USER_LIST_FAILED(1001, "获取用户列表失败"),
        /**
         * 获取群组列表失败
         */
        GROUP_LIST_FAILED(1002, "获取群组列表失败"),
        /**
         * 长链接域名错误
         */
        MQTT_IP_ERROR(1003, "长链接域名错误"),
        /**
         * 链接不存在或已失效
         */
        LINK_NOT_EXIST_OR_INVALID(1004, "链接不存在或已失效"),
        /**
         * 设备已被限制其他账号登录
         */
        DEVICE_LOGIN_LIMIT(1005, "设备已被限制其他账号登录"),
        /**
         * 您已经填写过邀请码
         */
        ALREADY_INPUT_INVITE_CODE(1006, "您已经填写过邀请码"),
        /**
         * 您填写的邀请码不正确
         */
        INVITE_CODE_ERROR(1007, "您填写的邀请码不正确"),
        /**
         * 您在关注您自己
         */
        FOLLOW_YOURSELF(1008, "您在关注您自己"),

        /**
         * 分享模板不存在或已下架
         */
        SHARE_MODEL_NOT_EXIST(1009, "分享模板不存在或已下架"),
        /**
         * 添加好友失败
         */
        ADD_FRIEND_FAILED(1010, "添加好友失败"),

        /**
         * 未绑定手机
         */
        PHONE_NOT_BIND(1011, "未绑定手机"),
        /**
         * 自定义用户名已修改
         */
        USER_NAME_UPDATE(1012, "自定义用户名已修改"),
        /**
         * 用户名长度错误
         */
        USER_NAME_LENGTH_ERROR(1013, "用户名长度错误"),
        /**
         * 用户名仅可字母或数字
         */
        USER_NAME_TYPE_ERROR(1014, "用户名仅可字母或数字"),
        /**
         * 用户名已被使用
         */
        USER_NAME_BEEN_USED(1015, "用户名已被使用"),
        /**
         * 用户名不能为空
         */
        USER_NAME_NOT_EMPTY(1016, "用户名不能为空"),
        /**
         * 昵称不能包含空格
         */
        USER_NAME_NO_SPACE(1017, "昵称不能包含空格"),
        /**
         * 昵称不能包含敏感词
         */
        USER_NAME_NO_SENSITIVE_WORDS(1018, "昵称不能包含敏感词"),
        /**
         * 昵称长度超过40个字符
         */
        USER_NAME_LENGTH_TOO_LARGE(1019, "昵称长度超过40个字符"),
        /**
         * 消息不存在
         */
        MESSAGE_NOT_EXIST(1020, "消息不存在"),
        /**
         * 密码不能为空
         */
        PASSWORD_NOT_EMPTY(1021, "密码不能为空"),
        /**
         * 好友关系解除
         */
        FRIEND_RELATIONSHIP_CANCEL(2001, "好友关系解除"),

        /**
         * 好友申请已过期
         */
        FRIEND_REQUEST_EXPIRED(2002, "好友申请已过期"),
        /**
         * 对方限制账号添加好友
         */
        USER_LIMIT_ADD_WAY_ACCOUNT(2003, "对方限制账号添加好友"),
        /**
         * 对方限制群聊添加好友
         */
        USER_LIMIT_ADD_WAY_GROUP(2004, "对方限制群聊添加好友"),
        /**
         * 对方限制二维码添加好友
         */
        USER_LIMIT_ADD_WAY_QRCODE(2005, "对方限制二维码添加好友"),
        /**
         * 对方限制名片添加好友
         */
        USER_LIMIT_ADD_WAY_CARD(2006, "对方限制名片添加好友"),
        /**
         * 对方已申请，请通过
         */
        USER_FRIEND_REQUESTED(2007, "对方已申请，请通过"),
        /**
         * 已存在好友
         */
        FRIEND_EXISTED(2008, "已存在好友"),
        /**
         * 群组已解散或不存在
         */
        GROUP_NOT_EXIST(3001, "群组已解散或不存在"),
        /**
         * 非群主/管理员，无法操作
         */
        GROUP_PERMISSIONS_DENY(3002, "非群主/管理员，无法操作"),
        /**
         * 未加入群组
         */
        GROUP_NOT_JOINED(3003, "未加入群组"),
        /**
         * 不能撤回群主/管理员消息
         */
        GROUP_NO_AUTH(3009, "不能撤回群主/管理员消息"),

        /**
         * 置顶已达上限
         */
        GROUP_TOP_LIMIT(3012, "置顶已达上限"),
        /**
         * 置顶消息已存在
         */
        GROUP_TOP_EXIST(3013, "置顶消息已存在");


        /**
         * Enum constants are single shared instances, so these fields are global state for the
         * whole process.
         */
        private String msg;
        private int code;

        StatusCode(int code, String msg) {
            this.msg = msg;
            this.code = code;
        }

        /**
         * Linear search over all constants that returns the message of the first match, or null
         * for an unlisted code such as 53.
         */
        public static String getName(int code) {
            for (StatusCode signTypeEnum : values()) {
                if (signTypeEnum.getCode() == code) {
                    return signTypeEnum.msg;
                }
            }
            return null;
        }

        public int getCode() {
            return code;
        }

        /**
         * Changing a constant's code affects every reader process-wide. For example, changing
         * SUCCESS would change which responses onNext treats as successful.
         */
        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
