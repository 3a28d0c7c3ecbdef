/*
 * Declares the contact-search pairing: Present takes a query string, and the View receives a list
 * of SelectChatBean results.
 */
package com.dorratia.im.ui.contacts.contract;

import com.talvetra.base.bean.SelectChatBean;
import com.talvetra.base.mvp.contract.BaseMvpContract;

import java.util.List;

public class SearchContactsContract {

    public interface View extends BaseMvpContract.IVIew{
        void getContactsSessionSuccess(List<SelectChatBean> datas);
    }

    public interface Present extends BaseMvpContract.IPresent {
        void getContactsSession(String query);
    }
}
