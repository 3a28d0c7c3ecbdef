/*
 * Pairs a presenter call that sends a room id and a words string with a view callback that reports
 * a success flag and a message.
 */
package com.dorratia.im.ui.message.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;

public class EditGroupSensitiveContract {
    public interface View extends BaseMvpContract.IVIew {
        void setUpdateSensitiveResult(boolean isSuc, String msg);
    }

    public interface Present extends BaseMvpContract.IPresent {
        void updateSensitiveWords(String roomId, String words);
    }
}
