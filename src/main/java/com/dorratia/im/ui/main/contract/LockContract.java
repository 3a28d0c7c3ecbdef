/*
 * Pairs each lock-screen and data-destroy password request on Present with a success and a fail
 * callback on View, so a caller issues one request and waits for exactly one of its two outcomes.
 */
package com.dorratia.im.ui.main.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;

public class LockContract {
    public interface View extends BaseMvpContract.IVIew {
        //设置锁屏密码
        void setLockPswSuccess();
        void setLockPswFail();
        //关闭锁屏密码
        void closeLockPswSuccess();
        void closeLockPswFail();
        //修改锁屏密码
        void changeLockPswSuccess();
        void changeLockPswFail();
        //校验销毁密码
        void checkLockDestroyPswSuccess(String  psw);
        void checkLockDestroyPswFail();

        //设置销毁数据密码
        void setDestroyPswSuccess();
        void setDestroyPswFail();
        //关闭销毁数据密码
        void closeDestroyPswSuccess();
        void closeDestroyPswFail();
        //修改销毁数据密码
        void changeDestroyPswSuccess();
        void changeDestroyPswFail();
    }
    public interface Present extends BaseMvpContract.IPresent {
        void setLockPsw(String psw);
        void closeLockPsw(String psw);
        void changeLockPsw(String oldPsw,String newPsw);
        void checkLockDestroyPsw(String psw);

        void setDestroyPsw(String psw);
        void closeDestroyPsw(String psw);
        void changeDestroyPsw(String oldPsw,String newPsw);
    }
}
