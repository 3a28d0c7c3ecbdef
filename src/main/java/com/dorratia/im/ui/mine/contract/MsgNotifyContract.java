/*
 * Declares loading and toggling of message notification settings. The presenter fetches a
 * Usermessagenotice and turns one named field on or off.
 */
package com.dorratia.im.ui.mine.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.net.http.response.Usermessagenotice;

/**
 * 通知相关修改
 */
public class MsgNotifyContract {

    public interface Present extends BaseMvpContract.IPresent {

        void getNoticeInfo();


        void noticeModify(final String field, final boolean isOpen);

    }

    public interface View extends BaseMvpContract.IVIew {


        void getNoticeInfoSuccess(Usermessagenotice usermessagenotice);


        void getNoticeInfoFail();

        /**
         * Both outcomes echo the field and the requested isOpen so the view can match the reply to
         * its toggle; success also carries the settings.
         */
        void noticeModifyFail(final String field, final boolean isOpen);

        void noticeModifySuccess(final String field, final boolean isOpen, final Usermessagenotice usermessagenotice);

    }
}
