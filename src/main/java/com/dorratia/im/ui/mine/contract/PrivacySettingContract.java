/*
 * Declares privacy setting changes. Each presenter call receives the SwitchButton that was
 * toggled, while the view only hears a bare success or failure.
 */
package com.dorratia.im.ui.mine.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * 隐私
 */
public class PrivacySettingContract {

    public interface Present extends BaseMvpContract.IPresent {

        void messageReadBack(SwitchButton switchButton);

        /**
         * Unlike the other two calls, this one also takes an int type alongside the switch.
         */
        void modifyFriendApplyMethod(SwitchButton switchButton, int type);

        void modifyOnlineShow(SwitchButton switchButton);


    }

    public interface View extends BaseMvpContract.IVIew {

        void settingSuccess();

        void settingFail();

    }
}
