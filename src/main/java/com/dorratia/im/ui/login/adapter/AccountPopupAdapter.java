/*
 * Binds each saved AccountBean to one row that shows its userAccount text.
 */
package com.dorratia.im.ui.login.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.lib_im.bean.AccountBean;
import com.dorratia.im.R;

import java.util.List;

public class AccountPopupAdapter extends BaseQuickAdapter<AccountBean, BaseViewHolder> {

    public AccountPopupAdapter(List<AccountBean> datas) {
        super(R.layout.item_login_account, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, AccountBean item) {
        helper.setText(R.id.tv_account, item.userAccount);
        // Registers the delete icon as a child click, so taps on it reach the adapter's
        // item-child-click listener instead of the row click.
        helper.addOnClickListener(R.id.iv_delete_account);
    }
}
