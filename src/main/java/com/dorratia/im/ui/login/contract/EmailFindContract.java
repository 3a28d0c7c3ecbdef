/*
 * Defines the MVP pair for password recovery by email: the presenter sends and verifies a check
 * code, and the view gets success or failure, with a token when verification succeeds.
 */
package com.dorratia.im.ui.login.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;

public class EmailFindContract {

    public interface View extends BaseMvpContract.IVIew {
        void checkCodeSuccess(String token);
        void checkCodeFail(String message);
        void sendCheckCodeSuccess();
        void sendCheckCodeFail();
    }

    public interface Present extends BaseMvpContract.IPresent {
        void checkCode(String userId, String code);
        void sendCheckCode(String email);
    }
}
