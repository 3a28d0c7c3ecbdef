/*
 * Shows a group's invite link and lets the user copy, share or replace it. The group arrives as
 * the group_info parcelable extra, and initView reads its invitelink, so that extra must be
 * present before initView runs. Replacing asks for confirmation, shows a loading dialog, and asks
 * the presenter for a new link for the group id. The presenter answers through
 * modifyInviteLinkSuccess or modifyInviteLinkFail, and both dismiss that loading dialog. Sharing
 * passes the same group object to the chat selection route.
 */
package com.dorratia.im.ui.contacts.activity;

import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ToastUtils;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.utils.ClipboardUtils;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.contract.InviteLinkContract;
import com.dorratia.im.ui.contacts.presenter.InviteLinkPresenter;
import com.dorratia.im.widget.dialog.AssureDialog;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.dorratia.im.widget.dialog.LoadingDialog;

public class InviteLinkActivity extends BaseUIActivity<InviteLinkPresenter> implements InviteLinkContract.View {
    @BindView(R.id.tv_link)
    TextView tvLink;
    /**
     * Created on the first replace tap and reused afterwards, so its listener is attached once.
     */
    private DeleteDialog replaceLinkDialog;
    private GroupInfoResponse groupInfo;
    private LoadingDialog loadingDialog;

    @Override
    public int getContentViewId() {
        return R.layout.activity_invite_link;
    }

    @Override
    public InviteLinkPresenter ProvidePresent() {
        return new InviteLinkPresenter(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a loading dialog that may still be showing so it does not outlive the activity.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    @Override
    public void initIntentData() {
        super.initIntentData();
        groupInfo = getIntent().getParcelableExtra("group_info");
    }

    @Override
    public void initView() {
        // A null or empty link leaves tvLink unchanged.
        if (!TextUtils.isEmpty(groupInfo.invitelink)) {
            tvLink.setText(groupInfo.invitelink);
        }
    }


    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.invite_link);
    }

    @OnClick(R.id.copy_link)
    public void copyLink() {
        ToastUtils.showShort(getString(R.string.link_copyed_to_clipboard));
        // Copies the displayed text, which after a replacement is the new link rather than
        // groupInfo.invitelink.
        if (!TextUtils.isEmpty(tvLink.getText().toString())) {
            ClipboardUtils.setClipeBoardContent(InviteLinkActivity.this, tvLink.getText().toString());
        }
    }

    @OnClick(R.id.replace_link)
    public void replaceLink() {
        if (null == replaceLinkDialog) {
            replaceLinkDialog = new DeleteDialog(this, R.layout.dialog_replace_link_tip, R.style.DeleteDialogTheme);
            replaceLinkDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onDelete() {
                    // onDelete is the dialog's confirm action; the loading dialog is created here,
                    // before the request, so the result callbacks have one to dismiss.
                    showLoadingDialog();
                    getPresent().modifyInviteLink(groupInfo.gid);
                }

                @Override
                public void onCancel() {

                }
            });
        }
        replaceLinkDialog.show();
    }

    @OnClick(R.id.share_link)
    public void shareLink() {
        ARouter.getInstance().build("/app/activity/selectChat").
                withParcelable("group_info", groupInfo).
                navigation();

    }

    @Override
    public void modifyInviteLinkSuccess(String link) {
        // loadingDialog was created in showLoadingDialog before the request was sent.
        loadingDialog.dismiss();
        AssureDialog dialog = new AssureDialog(this);
        dialog.show();
        // An empty link keeps the old one on screen; groupInfo.invitelink is not updated on either
        // path, so sharing still sends the group as it was received.
        if (!TextUtils.isEmpty(link))
            tvLink.setText(link);
    }

    @Override
    public void modifyInviteLinkFail() {
        loadingDialog.dismiss();
    }

    private void showLoadingDialog() {
        // Built lazily once and reused across replace attempts.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setLoadingText("链接撤换中...");
        }
        loadingDialog.show();

    }
}
