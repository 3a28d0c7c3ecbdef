/*
 * Turns lock-screen and data-destroy password actions into server calls. Each method MD5-hashes
 * its inputs and sends them through ApiUtils with the activity. When the result comes back, it
 * updates the locally stored password flags in UserInfoUtil and then calls the matching success or
 * fail callback on the view. Responses arrive later, so every callback first checks that a view is
 * still attached. The two change operations and the check leave the stored flags as they are.
 */
package com.dorratia.im.ui.main.presenter;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.utils.MD5Util;
import com.dorratia.im.ui.main.contract.LockContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class LockPresenter extends BaseMvpPresent<LockContract.View> implements LockContract.Present {
    /**
     * Passed as the first argument to every ApiUtils request.
     */
    private RxAppCompatActivity activity;

    public LockPresenter(RxAppCompatActivity activity, LockContract.View view) {
        super(view);
        this.activity = activity;
    }

    @Override
    public void setLockPsw(String psw) {
        // Reassigning the parameter means only the MD5 string, not the typed text, reaches
        // ApiUtils; every method here hashes the same way, so later close or change values match
        // what was set.
        psw = MD5Util.encryptMD5ToString(psw);
        ApiUtils.setLockPsw(activity, psw, new DefaultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> data) {
                // The flag is set only after the server reports success, so a failed request
                // leaves it unchanged.
                UserInfoUtil.setApplyLockPwd(true);
                // The view may be gone by the time the response arrives; the callback is then
                // skipped, but the flag above is still updated.
                if (mvpView != null) {
                    mvpView.setLockPswSuccess();
                }
            }
            @Override
            public void onFail(BaseResponse<Object> data) {
                // Keeps the base observer's own failure handling before telling the view.
                super.onFail(data);
                if (mvpView != null) {
                    mvpView.setLockPswFail();
                }
            }
        });
    }

    @Override
    public void closeLockPsw(String psw) {
        psw = MD5Util.encryptMD5ToString(psw);
        ApiUtils.closeLockPsw(activity, psw, new DefaultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> data) {
                // Closing the lock password clears both flags, so the destroy password is treated
                // as off too, even though closeDestroyPsw was never called.
                UserInfoUtil.setApplyLockPwd(false);
                UserInfoUtil.setApplyDestroyPwd(false);
                if (mvpView != null) {
                    mvpView.closeLockPswSuccess();
                }
            }
            @Override
            public void onFail(BaseResponse<Object> data) {
                super.onFail(data);
                if (mvpView != null) {
                    mvpView.closeLockPswFail();
                }
            }
        });
    }

    @Override
    public void changeLockPsw(String oldPsw, String newPsw) {
        // Both values are hashed the same way, so the old one is in the form setLockPsw sent.
        oldPsw = MD5Util.encryptMD5ToString(oldPsw);
        newPsw = MD5Util.encryptMD5ToString(newPsw);
        ApiUtils.changeLockPsw(activity, oldPsw, newPsw, new DefaultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> data) {
                // A successful change sets no flag; the lock password stays enabled.
                if (mvpView != null) {
                    mvpView.changeLockPswSuccess();
                }
            }
            @Override
            public void onFail(BaseResponse<Object> data) {
                super.onFail(data);
                if (mvpView != null) {
                    mvpView.changeLockPswFail();
                }
            }
        });
    }

    @Override
    public void checkLockDestroyPsw(String psw) {
        psw = MD5Util.encryptMD5ToString(psw);
        // Unlike the others, this request yields a String payload, which success forwards
        // unchanged to the view.
        ApiUtils.checkLockDestroyPsw(activity, psw, new DefaultObserver<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String>  data) {
                if (mvpView != null) {
                    mvpView.checkLockDestroyPswSuccess(data.getData());
                }
            }
            @Override
            public void onFail(BaseResponse<String> data) {
                super.onFail(data);
                if (mvpView != null) {
                    mvpView.checkLockDestroyPswFail();
                }
            }
        });
    }

    @Override
    public void setDestroyPsw(String psw) {
        psw = MD5Util.encryptMD5ToString(psw);
        ApiUtils.setDestroyPsw(activity, psw, new DefaultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> data) {
                // Only the destroy flag is set; the lock flag is untouched.
                UserInfoUtil.setApplyDestroyPwd(true);
                if (mvpView != null) {
                    mvpView.setDestroyPswSuccess();
                }
            }
            @Override
            public void onFail(BaseResponse<Object> data) {
                super.onFail(data);
                if (mvpView != null) {
                    mvpView.setDestroyPswFail();
                }
            }
        });
    }

    @Override
    public void closeDestroyPsw(String psw) {
        psw = MD5Util.encryptMD5ToString(psw);
        ApiUtils.closeDestroyPsw(activity, psw, new DefaultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> data) {
                // Clears only the destroy flag, whereas closeLockPsw clears both.
                UserInfoUtil.setApplyDestroyPwd(false);
                if (mvpView != null) {
                    mvpView.closeDestroyPswSuccess();
                }
            }
            @Override
            public void onFail(BaseResponse<Object> data) {
                super.onFail(data);
                if (mvpView != null) {
                    mvpView.closeDestroyPswFail();
                }
            }
        });
    }

    @Override
    public void changeDestroyPsw(String oldPsw, String newPsw) {
        // Hashed as in changeLockPsw; old and new are sent to ApiUtils as separate arguments in
        // that order.
        oldPsw = MD5Util.encryptMD5ToString(oldPsw);
        newPsw = MD5Util.encryptMD5ToString(newPsw);
        ApiUtils.changeDestroyPsw(activity, oldPsw, newPsw, new DefaultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> data) {
                if (mvpView != null) {
                    mvpView.changeDestroyPswSuccess();
                }
            }
            @Override
            public void onFail(BaseResponse<Object> data) {
                super.onFail(data);
                if (mvpView != null) {
                    mvpView.changeDestroyPswFail();
                }
            }
        });
    }
}
