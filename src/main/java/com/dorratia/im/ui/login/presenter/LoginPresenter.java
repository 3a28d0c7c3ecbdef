/*
 * Signs a user in, either by phone and password or by session id, then syncs that user's friend,
 * group and encryption data before connecting to MQTT. A successful sign-in stores the system
 * topics, the user's fields and flags, the encryption list and a local account record, and only
 * then hands the user data to the view; a failed one hands it null. requestACLAndConnectMQTT
 * starts three separate sync chains, each choosing a full paged load or an incremental load from a
 * query time saved per user. Only the encryption chain ends by calling ConnectMQTT, whose success
 * is reported to the view. Saved local accounts are read on an IO thread and delivered on the main
 * thread.
 */
package com.dorratia.im.ui.login.presenter;

import com.blankj.utilcode.util.SPUtils;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.EncryptionUtil;
import com.talvetra.lib_im.dbhelper.AccountHelper;
import com.talvetra.lib_im.listener.OnMqttConnectListener;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.manager.MqttTopicManager;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.manager.ApiConstants;
import com.talvetra.net.http.response.EncryptionResponse;
import com.talvetra.net.http.response.FriendUserInfoResponse;
import com.talvetra.net.http.response.GroupListResponse;
import com.talvetra.net.http.response.PageResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.ui.login.contract.LoginContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class LoginPresenter extends BaseMvpPresent<LoginContract.View> implements LoginContract.Present {

    /**
     * Host activity, passed to every ApiUtils call and to the account and encryption stores as
     * their context.
     */
    private RxAppCompatActivity activity;

    public LoginPresenter(RxAppCompatActivity activity, LoginContract.View view){
        super(view);
        this.activity = activity;
    }

    @Override
    public void login(String phone, String password) {
        // On success the order is: system topics, account and login names, full user info, the two
        // password flags, the encryption list, the local account record, and only then the view,
        // so the view sees fully stored state.
        ApiUtils.userLogin(activity,phone,password, new DefaultObserver<BaseResponse<UserInfoResponse>>() {
            @Override
            public void onSuccess(BaseResponse<UserInfoResponse> response) {
                UserInfoResponse userInfoResponse = response.getData();
                MqttTopicManager.getInstance().addSystemTopic(response.getData().sysAclList);
                UserInfoUtil.setUserAccount(userInfoResponse.userName);
                UserInfoUtil.setLoginName(userInfoResponse.loginName);
                UserInfoUtil.setUserInfo(userInfoResponse);
                // A flag is true only for the value 1; 0, 2 or any other value gives false.
                UserInfoUtil.setApplyDestroyPwd(userInfoResponse.applyDestroyPwd == 1);
                UserInfoUtil.setApplyLockPwd(userInfoResponse.applyLockPwd == 1);
                EncryptionUtil.saveEncryption(activity,response.getData().encryptionList);
                AccountHelper.getInstance().addAccount(activity,userInfoResponse);
                // The view may already be detached when the response arrives, so each view
                // callback in this class is guarded by a null check.
                if(mvpView != null){
                    mvpView.setLoginResult(response.getData());
                }
            }

            @Override
            public void onFail(BaseResponse<UserInfoResponse> response) {
                // Base failure handling runs first; null then tells the view that login failed.
                super.onFail(response);
                if(mvpView != null){
                    mvpView.setLoginResult(null);
                }
            }
        });
    }

    @Override
    public void sessionLogin(String sessionId) {
        // Stores the same data as login except the user account and login name, which are not set
        // on this path.
        ApiUtils.sessionLogin(activity, sessionId, new DefaultObserver<BaseResponse<UserInfoResponse>>() {
            @Override
            public void onSuccess(BaseResponse<UserInfoResponse> response) {
                UserInfoResponse userInfoResponse = response.getData();
                MqttTopicManager.getInstance().addSystemTopic(userInfoResponse.sysAclList);
                UserInfoUtil.setUserInfo(userInfoResponse);
                UserInfoUtil.setApplyDestroyPwd(userInfoResponse.applyDestroyPwd == 1);
                UserInfoUtil.setApplyLockPwd(userInfoResponse.applyLockPwd == 1);
                EncryptionUtil.saveEncryption(activity,response.getData().encryptionList);
                AccountHelper.getInstance().addAccount(activity,userInfoResponse);
                if(mvpView != null){
                    mvpView.setLoginResult(userInfoResponse);
                }
            }

            @Override
            public void onFail(BaseResponse<UserInfoResponse> response) {
                super.onFail(response);
                if(mvpView != null){
                    mvpView.setLoginResult(null);
                }
            }
        });
    }

    /**
     * The three chains below run independently and none waits for another, so the MQTT connection,
     * started only at the end of the encryption chain, may happen before the friend or group loads
     * have finished.
     */
    @Override
    public void requestACLAndConnectMQTT(UserInfoResponse userInfoResponse) {
        //获取好友
        if (SPUtils.getInstance(UserInfoUtil.getUserId()).getLong("friend_query_time") == -1L) {
            // The per-user preference file returns -1 for a key it lacks, so -1 means no stored
            // query time and a full load from page 0 is needed.
            loadFriendsByPage(0);
        } else {
            // A stored time asks the server only for changes since that time.
            loadFriendsByQueryTime(SPUtils.getInstance(UserInfoUtil.getUserId()).getLong("friend_query_time"));
        }
        //获取群组
        if (SPUtils.getInstance(UserInfoUtil.getUserId()).getLong("group_query_time") == -1L) {
            loadGroupsByPage(0);
        } else {
            loadGroupsByQueryTime(SPUtils.getInstance(UserInfoUtil.getUserId()).getLong("group_query_time"));
        }

        //获取加密信息
        if(SPUtils.getInstance(UserInfoUtil.getUserId()).getLong("encryption_query_time") == -1L){
            loadEncryptionByPage(0);
        }else {
            loadEncryptionByQueryTime(SPUtils.getInstance(UserInfoUtil.getUserId()).getLong("encryption_query_time"));
        }
    }

    /** IMManager holds the connect listener weakly; the presenter keeps it while it lives. */
    private OnMqttConnectListener mqttConnectListener;

    /**
     * Each call stores a new listener in the field, replacing the previous one. Only
     * onConnectSuccess is overridden, so this listener only ever reports true.
     */
    @Override
    public void ConnectMQTT() {
        //连接MQTT服务器
        IMManager.getInstance().connect(ApiConstants.MQTT_HOST,UserInfoUtil.getClientId()
                ,UserInfoUtil.getUserName(),UserInfoUtil.getToken(),mqttConnectListener = new OnMqttConnectListener(){
                    @Override
                    public void onConnectSuccess() {
                        if(mvpView != null){
                            mvpView.connectMQTTResult(true);
                        }
                    }
                });
    }

    @Override
    public void getLocalLoginAccountList() {
        // addDisposable ties the subscription to the presenter; the account query runs on the IO
        // scheduler and its result reaches the view on the main thread.
        addDisposable(AccountHelper.getInstance().getObservableAccountList(activity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleLocalAccountList,LoginPresenter::onLocalAccountError));
    }

    /**
     * A null list is ignored and the view receives nothing.
     */
    private void handleLocalAccountList(List list) throws Exception {
        if(list != null){
            if(mvpView != null){
                mvpView.setLocalLoginAccountList(list);
            }
        }
    }

    /**
     * Error consumer for the local account query; it takes no action, so the view receives no
     * result on error.
     */
    private static void onLocalAccountError(Throwable throwable) throws Exception {

    }
    /**
     * Pages are requested one after another: page 0 with endFlag false requests page 1, and so on
     * until a page reports endFlag true. The page contents are not read here.
     */
    private void loadFriendsByPage(int pageId) {
        ApiUtils.getFriendAclByPage(activity, pageId, new DefaultObserver<BaseResponse<PageResponse<FriendUserInfoResponse>>>() {

            @Override
            public void onSuccess(BaseResponse<PageResponse<FriendUserInfoResponse>> response) {
                if (!response.getData().endFlag) {
                    loadFriendsByPage(response.getData().page + 1);
                }
            }
        });
    }

    /**
     * pageFlag true means the incremental answer is not enough and a full paged load restarts from
     * page 0; otherwise the chain ends.
     */
    private void loadFriendsByQueryTime(long queryTime) {
        ApiUtils.getFriendAclByTime(activity, queryTime, new DefaultObserver<BaseResponse<PageResponse<FriendUserInfoResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<PageResponse<FriendUserInfoResponse>> response) {
                if (response != null && response.getData().pageFlag) {
                    loadFriendsByPage(0);
                }
            }
        });
    }

    /**
     * Same page-by-page chain as friends, stopping at the first page with endFlag true.
     */
    private void loadGroupsByPage(int pageId) {
        ApiUtils.getGroupsByPage(activity, pageId, new DefaultObserver<BaseResponse<PageResponse<GroupListResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<PageResponse<GroupListResponse>> response) {
                if (!response.getData().endFlag) {
                    loadGroupsByPage(response.getData().page + 1);
                }
            }
        });
    }

    /**
     * Falls back to a full group load from page 0 when pageFlag is true.
     */
    private void loadGroupsByQueryTime(long queryTime) {
        ApiUtils.getGroupsByQueryTime(activity, queryTime, new DefaultObserver<BaseResponse<PageResponse<GroupListResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<PageResponse<GroupListResponse>> response) {
                if (response != null && response.getData().pageFlag) {
                    loadGroupsByPage(0);
                }
            }
        });
    }

    /**
     * Unlike the friend and group chains, this one ends by connecting to MQTT once the last page,
     * with endFlag true, has arrived.
     */
    private void loadEncryptionByPage(int pageId) {
        ApiUtils.getEncryptionByPage(activity, pageId, new DefaultObserver<BaseResponse<PageResponse<EncryptionResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<PageResponse<EncryptionResponse>> response) {
                if (!response.getData().endFlag) {
                    loadEncryptionByPage(response.getData().page + 1);
                }else {
                    //连接MQTT服务器
                    ConnectMQTT();
                }
            }

            // Base failure handling runs first; a failed page ends the chain, ConnectMQTT is never
            // reached, and the view is told the connection failed.
            @Override
            public void onFail(BaseResponse<PageResponse<EncryptionResponse>> response) {
                super.onFail(response);
                if(mvpView != null){
                    mvpView.connectMQTTResult(false);
                }
            }
        });
    }

    /**
     * Either restarts the full paged load, which connects when its last page arrives, or connects
     * right away; both paths lead to one ConnectMQTT call.
     */
    private void loadEncryptionByQueryTime(long queryTime) {
        ApiUtils.getEncryptionByQueryTime(activity, queryTime, new DefaultObserver<BaseResponse<PageResponse<EncryptionResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<PageResponse<EncryptionResponse>> response) {
                if (response != null && response.getData().pageFlag) {
                    loadEncryptionByPage(0);
                }else {
                    //连接MQTT服务器
                    ConnectMQTT();
                }
            }

            // A failure here ends the sync, no MQTT connection is made, and the view is told so.
            @Override
            public void onFail(BaseResponse<PageResponse<EncryptionResponse>> response) {
                super.onFail(response);
                if(mvpView != null){
                    mvpView.connectMQTTResult(false);
                }
            }
        });
    }
}
