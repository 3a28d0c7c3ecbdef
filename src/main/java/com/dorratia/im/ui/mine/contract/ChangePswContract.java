/*
 * Declares a password change: the presenter takes the old and new passwords, and the view learns
 * of success or of failure with a message.
 */
package com.dorratia.im.ui.mine.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;

/**
 * 修改密码
 */
public class ChangePswContract {

    public interface Present extends BaseMvpContract.IPresent {

        void changePsw(String oldPsw, String newPsw);

    }

    public interface View extends BaseMvpContract.IVIew {

        void changePswSuccess();

        void changePswFail(String msg);
    }
}
