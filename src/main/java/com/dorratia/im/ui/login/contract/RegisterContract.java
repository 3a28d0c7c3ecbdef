/*
 * Defines the MVP pair for registration: one register call takes a type with username, password,
 * email and phone, and the view gets back a code, a response and a message.
 */
package com.dorratia.im.ui.login.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.net.http.response.RegisterResponse;

public class RegisterContract {

    public interface View extends BaseMvpContract.IVIew {
        void setRegisterResult(int code, RegisterResponse response, String msg);
    }

    public interface Present extends BaseMvpContract.IPresent {

        void register(String registerType, String username, String password, String email, String phone);
    }
}
