/*
 * Defines the MVP pair for setting a new password from a username and a check token, reporting
 * either success or a failure message.
 */
package com.dorratia.im.ui.login.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;

public class SetNewPswContract {

    public interface View extends BaseMvpContract.IVIew {
        void modifyPswSuccess();
        void modifyPswFail(String msg);
    }

    public interface Present extends BaseMvpContract.IPresent {
        void modifyPassword(String username, String newPassword, String checkToken);

    }
}
