/*
 * Shows a non-cancelable dialog where the user enters a new login name, checks it locally and
 * sends it to the server through ApiUtils.loginNameUpdate. Only a reply whose data is true leads
 * on: the name is stored in UserInfoUtil and in AccountHelper for the current user id, and the
 * listener then hears true. No code here dismisses the dialog.
 */
package com.talvetra.base.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvetra.base.R;
import com.talvetra.base.R2;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.lib_im.dbhelper.AccountHelper;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.hjq.toast.ToastUtils;

public class AccountSetupDialog extends BaseDialog {
    @BindView(R2.id.et_account)
    EditText etAccount;
    @BindView(R2.id.tv_ok)
    TextView tvOk;

    private AccountSetupListener listener;

    public AccountSetupDialog(Context context, AccountSetupListener listener) {
        super(context, R.style.dialog_with_alpha_anim);
        this.listener = listener;
        // Sets the layout and binds etAccount and tvOk; BaseDialog's constructor has already
        // requested no title, which Android requires before any content is set.
        initDialog();
        setGravity(Gravity.CENTER);
        // Neither outside touches nor the back key close this dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initDialog() {
        setContentView(R.layout.layout_account_setup_dialog);
        ButterKnife.bind(this);
    }


    @OnClick(R2.id.tv_ok)
    public void onViewClicked(View view) {
        int i = view.getId();
        if (i == R.id.tv_ok) {
            submitLoginName();

        }
    }

    private void submitLoginName() {
        String loginName = etAccount.getText().toString().trim();
        // Length is counted after trim, so "  abc12 " is 5 characters and rejected while "abc123"
        // passes; short input sends no request.
        if(loginName.length() < 6){
            ToastUtils.show(mContext.getString(R.string.toast_account_setup_length));
            return;
        }
        ApiUtils.loginNameUpdate(mContext , loginName , new DefaultObserver<BaseResponse<Boolean>>() {
            @Override
            public void onSuccess(BaseResponse<Boolean> response) {
                // A false result shows nothing and leaves the dialog open, so the listener is only
                // ever called with true.
                if(response.getData()){
                    ToastUtils.show(AccountSetupDialog.this.mContext.getString(R.string.toast_account_setup_success));
                    UserInfoUtil.setLoginName(loginName);
                    AccountHelper.getInstance().updateLoginName(AccountSetupDialog.this.mContext , UserInfoUtil.getUserId() , loginName);
                    if(listener != null){
                        listener.accountSetupResult(true);
                    }
                }
            }

            @Override
            public void onFail(BaseResponse<Boolean> response) {
                // Failure handling is left entirely to DefaultObserver.
                super.onFail(response);
            }
        });
    }

    public interface AccountSetupListener{
        void accountSetupResult(boolean success);
    }

}
