/*
 * Declares two-step email binding. The presenter sends a check code to an email, then binds using
 * that email and code, and the view hears the outcome of each step.
 */
package com.dorratia.im.ui.mine.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;

/**
 * 验证邮箱
 */
public class BindEncryptEmailContract {

    public interface Present extends BaseMvpContract.IPresent {

        void sendCheckCode(String email);

        void bindEmail(String email, String code);
    }

    public interface View extends BaseMvpContract.IVIew {

        void sendCheckCodeSuccess();

        void sendCheckCodeFail();

        void bindEmailSuccess();

        /**
         * Only a bind failure carries a message; a failed code send does not.
         */
        void bindEmailFail(String msg);
    }
}
