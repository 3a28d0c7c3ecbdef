/*
 * Declares phone binding between presenter and view. A check code is sent to a phone with an area
 * value, then the phone is bound using the phone, the code and the area.
 */
package com.dorratia.im.ui.mine.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;

/**
 * 手机绑定
 */
public class BindEncryptPhoneContract {

    public interface Present extends BaseMvpContract.IPresent {

        void sendCheckCode(String phone, String area);

        void bindPhone(String phone, String code, String area);
    }

    public interface View extends BaseMvpContract.IVIew {

        /**
         * 验证码获取成功
         */
        void sendCheckCodeSuccess();

        /**
         * 验证码获取失败
         */
        void sendCheckCodeFail();

        /**
         * 绑定手机成功
         */
        void bindPhoneSuccess(String phone);

        /**
         * 绑定手机失败（信息）
         */
        void bindPhoneFail(String msg);
    }
}
