/*
 * Declares logout and two setting toggles. The presenter calls take no arguments, and the view
 * receives the resulting boolean flag on success.
 */
package com.dorratia.im.ui.mine.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;

/**
 * 设置（设置/退出）
 */
public class SettingContract {

    public interface Present extends BaseMvpContract.IPresent {

        /**
         * No view callback is declared for logout.
         */
        void logout();


        void moreDeviceFlag();

        void modifySafeCodeShow();

    }

    public interface View extends BaseMvpContract.IVIew {

        void moreDeviceFlagSuccess(boolean flag);

        void moreDeviceFlagFail();


        void modifySafeCodeSuccess(boolean flag);

        void modifySafeCodeFail();

    }
}
