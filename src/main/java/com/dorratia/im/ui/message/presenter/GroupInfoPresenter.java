/*
 * Presenter for a group info screen. Each contract method sends one request through ApiUtils with
 * an anonymous DefaultObserver; most success paths first write the result into the local group
 * table through GroupHelper and then call the view, and failure paths call a matching fail method.
 * The member list is paged by a counter that starts at 1 and changes only in addPage. The invite
 * link cached by groupInfo is copied from a bottom popup and replaced by modifyInviteLink after a
 * confirm dialog, whose loading dialog those callbacks close and onDestroy cancels.
 */
package com.dorratia.im.ui.message.presenter;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.encrypt.AESFileEncrypt;
import com.talvetra.base.encrypt.IFileEncrypt;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.ClipboardUtils;
import com.talvetra.base.utils.EncryptionUtil;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.GroupMemberResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.SnapConfigResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.contract.GroupInfoContract;
import com.dorratia.im.widget.BottomShowPopup;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class GroupInfoPresenter extends BaseMvpPresent<GroupInfoContract.View> implements View.OnClickListener, GroupInfoContract.Present {
    /**
     * 1-based page number sent by groupUserList. Only addPage changes it and nothing here resets
     * it, so a caller advances to the next page by calling addPage before groupUserList.
     */
    private int page;
    private RxAppCompatActivity activity;
    /**
     * Created lazily by showLoadingDialog and then reused; the invite-link callbacks dismiss it
     * and onDestroy cancels it and clears the field.
     */
    private LoadingDialog loadingDialog;

    public GroupInfoPresenter(RxAppCompatActivity activity, GroupInfoContract.View view) {
        super(view);
        page = 1;
        this.activity = activity;
    }

    @Override
    public void groupUserList(String gid) {
        // The page goes to the server as a string, so page 3 is sent as "3".
        ApiUtils.groupUserList(activity, gid, String.valueOf(page), new DefaultObserver<BaseResponse<List<GroupMemberResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<List<GroupMemberResponse>> response) {
                // The flag tells the view whether this is the first page. page is read when the
                // response arrives: after one addPage it is 2, and the flag is false.
                mvpView.onGroupUserListSuccess(response.getData(), page == 1);

            }

            @Override
            public void onFail(BaseResponse<List<GroupMemberResponse>> response) {
                super.onFail(response);
                // Failure reaches the view with an empty message, not one taken from the response.
                mvpView.onGroupUserListFail("");
            }
        });
    }

    /**
     * Null until groupInfo succeeds, then overwritten by each non-empty link from
     * modifyInviteLink; onClick copies it to the clipboard.
     */
    private String inviteLink;

    @Override
    public void groupInfo(String gid) {
        ApiUtils.groupInfo(activity, gid, new DefaultObserver<BaseResponse<GroupInfoResponse>>() {
            @Override
            public void onSuccess(BaseResponse<GroupInfoResponse> response) {
                // The encryption settings and the local group row are saved before the view is
                // called, so local storage already holds the new group data when
                // onGroupInfoSuccess runs.
                EncryptionUtil.saveGroupEncryption(activity, response.getData());
                GroupHelper.getInstance().updateGroupInfo(activity.getContentResolver(), response.getData());
                mvpView.onGroupInfoSuccess(response.getData());
                inviteLink = response.getData().invitelink;
            }

            @Override
            public void onFail(BaseResponse<GroupInfoResponse> response) {
                // Only onFail is overridden here, and the view gets no details about the failure.
                mvpView.onGroupInfoFail();
            }
        });
    }

    @Override
    public void quitGroup(String gid) {
        ApiUtils.quitGroup(activity, gid, new DefaultObserver<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                // The gid passed in is echoed back, so the view knows which group it left.
                mvpView.quitGroupSuccess(gid);
            }

            @Override
            public void onError(Throwable e) {
                // Failure is reported only from onError, with the throwable's message as the text.
                super.onError(e);
                mvpView.quitGroupFail(e.getMessage());
            }
        });
    }

    @Override
    public void delMember(String groupId, String[] gids) {
        // The array of ids goes to the server together with groupId. Success carries no data, so
        // the view must refresh on its own to see the change.
        ApiUtils.delMember(activity, groupId, gids, new DefaultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> response) {
                mvpView.delMemberSuccess();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mvpView.delMemberFail(e.getMessage());
            }
        });
    }

    @Override
    public void groupMessageFlag(String groupId) {
        ApiUtils.groupMessageFlag(activity, groupId, new DefaultObserver<BaseResponse<Boolean>>() {
            @Override
            public void onSuccess(BaseResponse<Boolean> booleanBaseResponse) {

                ContentValues values = new ContentValues();
                // The local messageFlag column stores 1 for true and 2 for false, never 0. A true
                // response stores 1.
                values.put("messageFlag", booleanBaseResponse.getData() ? 1 : 2);
                GroupHelper.getInstance().updateGroupByGid(activity.getContentResolver(), values, groupId);

                mvpView.groupMessageFlagSuccess(booleanBaseResponse.getData());
            }

            @Override
            public void onFail(BaseResponse<Boolean> booleanBaseResponse) {
                super.onFail(booleanBaseResponse);
                mvpView.groupMessageFlagFail();
            }
        });
    }

    @Override
    public void groupSaveFlag(String groupId) {
        ApiUtils.groupSaveFlag(activity, groupId, new DefaultObserver<BaseResponse<Boolean>>() {
            @Override
            public void onSuccess(BaseResponse<Boolean> booleanBaseResponse) {

                ContentValues values = new ContentValues();
                // saveFlag uses 1 and 0, unlike the 1 and 2 of messageFlag, so code that reads
                // these columns must use each column's own encoding.
                values.put("saveFlag", booleanBaseResponse.getData() ? 1 : 0);
                GroupHelper.getInstance().updateGroupByGid(activity.getContentResolver(), values, groupId);

                mvpView.groupSaveFlagSuccess(booleanBaseResponse.getData());
            }

            @Override
            public void onFail(BaseResponse<Boolean> booleanBaseResponse) {
                super.onFail(booleanBaseResponse);
                mvpView.groupSaveFlagFail();
            }
        });
    }

    @Override
    public void addDesktopShortcuts(GroupInfoResponse infoResponse) {
        // A null group reports failure at once and sends no request.
        if (infoResponse == null) {
            mvpView.addShortcutsFail();
            return;
        }

        // The session description is built on the calling thread from the group name and gid. The
        // key and topic are derived by IMUtils from the same gid.
        final SessionListResponse sessionInfo = new SessionListResponse();
        sessionInfo.sessionName = infoResponse.name;
        sessionInfo.sessionType = 3;//群聊
        sessionInfo.sessionKey = IMUtils.getGroupMsgSessionId(infoResponse.gid);
        sessionInfo.topic = IMUtils.getGroupMsgTopic(infoResponse.gid);
        sessionInfo.receiveId = infoResponse.gid;

        // The bitmap work runs on the io scheduler because loadShortcutBitmap blocks on a latch
        // and on Glide's get(). Results come back on the main thread for the view.
        // loadShortcutBitmap never calls onComplete, so only onNext and onError reach the view.
        Observable.create((ObservableOnSubscribe<Bitmap>) e -> loadShortcutBitmap(infoResponse, e)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new io.reactivex.observers.DefaultObserver<Bitmap>() {
                    @Override
                    public void onComplete() {

                    }
                    @Override
                    public void onNext(Bitmap bitmap) {
                        // Each emitted bitmap triggers its own addShortcutsSuccess call with the
                        // same session description.
                        onShortcutBitmap(bitmap);
                    }

                    private void onShortcutBitmap(Bitmap bitmap) {
                        mvpView.addShortcutsSuccess(bitmap, sessionInfo);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached when loadShortcutBitmap rethrows a throwable or when loading the
                        // logo bitmap itself fails.
                        mvpView.addShortcutsFail();
                    }
                });
    }

    /**
     * Maps the portrait key to its thumbnail and to a local avatar path. If the file is missing,
     * it decrypts the thumbnail there and waits for the decrypt to finish, then decodes the file
     * with Glide. An Exception anywhere in that block is logged and leaves the bitmap null, so the
     * app logo is emitted instead.
     */
    private void loadShortcutBitmap(GroupInfoResponse infoResponse, ObservableEmitter<Bitmap> e) throws Exception {
        Bitmap myBitmap = null;
        try {
            try {
                // Every path counts down once: the existing-file branch, decryptSuccess and
                // decryptFailure. So await below returns in each case.
                CountDownLatch latch = new CountDownLatch(1);//判断解密的线程是否结束
                String thumbImg = ObjectKeyUtils.getThumbnailByOriginal(infoResponse.portrait);
                String path = UserFileManager.getInstance().getAvatarFilePath(activity, FileUtils.getFileName(thumbImg));
                if (!FileUtils.isFileExists(path)) { //文件不存在
                    // The decrypt result arrives through callbacks and not as a return value,
                    // which is why the latch is needed before reading the file at path.
                    AESFileEncrypt.getInstance().decrypt(activity, thumbImg, path,
                            new IFileEncrypt.IDecryptCallback() {
                                @Override
                                public void decryptSuccess(String path) {
                                    latch.countDown();
                                }

                                @Override
                                public void decryptFailure(String desPath) {
                                    LogUtils.e("GroupInfoPresenter", "decryptFailure: " + desPath);
                                    latch.countDown();
                                }
                            });
                } else {
                    latch.countDown();
                }
                try {
                    // Blocks this io thread until the decrypt reports. If the wait is interrupted,
                    // the error is logged and loading continues with whatever is at path.
                    latch.await();
                } catch (InterruptedException x) {
                    x.printStackTrace();
                    LogUtils.e("GroupInfoPresenter", "getPortraitObservable: " + x);
                }
                // submit().get() blocks until decoding ends. If decryption failed and no file
                // exists, Glide fails here, the catch below logs it, and myBitmap stays null.
                myBitmap = Glide.with(activity)
                        .asBitmap()
                        .load(path)
                        .submit()
                        .get();
            } catch (Exception e1) {
                LogUtils.e("GroupInfoPresenter", "addDesktopShortcuts: " + e1);
            }
        } catch (Throwable t) {
            // This outer catch only receives throwables that are not Exceptions. For these, the
            // logo is emitted first and the throwable is then rethrown, so onError follows onNext.
            e.onNext(Glide.with(activity)
                    .asBitmap()
                    .load(R.mipmap.icon_logo)
                    .submit()
                    .get());
            throw t;
        }
        // A null bitmap from a failed decrypt or a failed decode is replaced by the app logo, so
        // the normal path always emits one bitmap.
        if (null == myBitmap) {
            myBitmap = Glide.with(activity)
                    .asBitmap()
                    .load(R.mipmap.icon_logo)
                    .submit()
                    .get();
        }
        e.onNext(myBitmap);
    }

    @Override
    public void disableTalk(String groupId, int disableTalk) {
        // disableTalk is sent as a string. On success, the local state column becomes 2 when it is
        // 1 and 0 for any other value, so 1 gives 2 and 0 gives 0.
        ApiUtils.modifyGroupTalk(activity, groupId, String.valueOf(disableTalk), new DefaultObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                ContentValues values = new ContentValues();
                values.put("state", disableTalk == 1 ? 2 : 0);
                GroupHelper.getInstance().updateGroupByGid(activity.getContentResolver(), values, groupId);
                // Only success reaches this call, so its first argument is fixed at true; failures
                // go to groupDisableTalkFail.
                mvpView.groupDisableTalkSuccess(true, disableTalk);
            }

            @Override
            public void onFail(BaseResponse baseResponse) {
                super.onFail(baseResponse);
                mvpView.groupDisableTalkFail();
            }
        });
    }

    @Override
    public void protectionMode(String groupId) {
        // The Boolean result reaches the view as 1 for true and 0 for false. Failure reports false
        // with 0. Both paths check the view for null first.
        ApiUtils.protectionMode(activity, groupId, new DefaultObserver<BaseResponse<Boolean>>() {
            @Override
            public void onSuccess(BaseResponse<Boolean> booleanBaseResponse) {
                if (mvpView != null) {
                    mvpView.groupProtectModeResult(true, booleanBaseResponse.getData() ? 1 : 0);
                }
            }

            @Override
            public void onFail(BaseResponse<Boolean> booleanBaseResponse) {
                super.onFail(booleanBaseResponse);
                if (mvpView != null) {
                    mvpView.groupProtectModeResult(false, 0);
                }
            }
        });
    }

    @Override
    public void getSnapConfig() {
        ApiUtils.snapConfig(activity, new DefaultObserver<BaseResponse<List<SnapConfigResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<List<SnapConfigResponse>> listBaseResponse) {
                // The server list is changed in place. A "close" entry with id 0 is put at index
                // 0, so the view's first option always turns the timer off. This needs getData()
                // to be a list that allows add; a missing list is taken as empty.
                List<SnapConfigResponse> responses = listBaseResponse.getData();
                if (responses == null) {
                    responses = new ArrayList<>();
                }
                SnapConfigResponse response = new SnapConfigResponse();
                response.id = 0;
                response.name = activity.getResources().getString(R.string.close);
                responses.add(0, response);
                if (mvpView != null) {
                    mvpView.getSnapConfigSuccess(responses);
                }
            }

            @Override
            public void onFail(BaseResponse<List<SnapConfigResponse>> listBaseResponse) {
                super.onFail(listBaseResponse);
                if (mvpView != null) {

                }
            }
        });
    }

    @Override
    public void setSnapChat(String groupId, SnapConfigResponse response) {
        // The chosen entry's id goes to the server, and the "close" entry from getSnapConfig sends
        // 0. Success echoes the same entry object so the view can show it as selected.
        ApiUtils.snapGroup(activity, groupId, response.id, new DefaultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> objectBaseResponse) {
                if (mvpView != null) {
                    mvpView.setSnapChatSuccess(response);
                }
            }

            @Override
            public void onFail(BaseResponse<Object> objectBaseResponse) {
                super.onFail(objectBaseResponse);
                if (mvpView != null) {
                    mvpView.setSnapChatFail();
                }
            }
        });
    }

    @Override
    public void setTopChat(String groupId, int chatType) {
        // chatType only goes to the server. On success the local top column is set to 1 for the
        // group, whatever the chatType.
        ApiUtils.setTopchat(activity, groupId, chatType, new DefaultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> objectBaseResponse) {
                ContentValues values = new ContentValues();
                values.put("top", 1);
                GroupHelper.getInstance().updateGroupByGid(activity.getContentResolver(), values, groupId);
                if (mvpView != null) {
                    mvpView.setTopChatResult(true);
                }
            }

            @Override
            public void onFail(BaseResponse<Object> objectBaseResponse) {
                super.onFail(objectBaseResponse);
                if (mvpView != null) {
                    mvpView.setTopChatResult(false);
                }
            }
        });
    }

    @Override
    public void cancelTopChat(String groupId, int chatType) {
        ApiUtils.cancelTopchat(activity, groupId, chatType, new DefaultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> objectBaseResponse) {
                ContentValues values = new ContentValues();
                // Cancelling writes top back to 0, undoing the 1 that setTopChat writes.
                values.put("top", 0);
                GroupHelper.getInstance().updateGroupByGid(activity.getContentResolver(), values, groupId);
                if (mvpView != null) {
                    mvpView.cancelTopChatResult(true);
                }
            }

            @Override
            public void onFail(BaseResponse<Object> objectBaseResponse) {
                super.onFail(objectBaseResponse);
                if (mvpView != null) {
                    mvpView.cancelTopChatResult(false);
                }
            }
        });
    }

    @Override
    public void addPage() {
        // No upper bound is checked here; the caller decides when no more pages exist.
        page += 1;
    }

    /**
     * Opens the invite-link popup at the bottom of the screen. Its four buttons are wired through
     * bindLinkDialogViews to this presenter's onClick.
     */
    public void showLinkDialog(final int canCreateLink, final View view) {
        BottomShowPopup.newBuilder()
                .setView(R.layout.dialog_group_link)

                .setAnimationStyle(R.style.bottom_popup)
                .setOutsideTouchable(true)
                .setFocusable(true).setBackgroundDrawable(new BitmapDrawable())
                .setSize(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT)
                .setViewOnClickListener((popupWindow, contentView, layoutResId) -> bindLinkDialogViews(popupWindow, contentView, layoutResId))
                .setBackgroundDarkEnable(true)
                .setBackgroundAlpha(0.7f)
                .setBackgroundDrawable(new ColorDrawable(999999))
                .build(activity).showAsBottom(view);
        // The replace option is looked up through the static content view of BottomShowPopup after
        // showAsBottom, and is shown only when canCreateLink is nonzero. For example, 0 hides it.
        BottomShowPopup.mContentView.findViewById(R.id.tv_replace_link).setVisibility(canCreateLink != 0 ? View.VISIBLE : View.GONE);
    }

    private void bindLinkDialogViews(PopupWindow popupWindow, View contentView, int layoutResId) {
        contentView.findViewById(R.id.tv_copy_link).setOnClickListener(GroupInfoPresenter.this::onClick);
        contentView.findViewById(R.id.tv_share_link).setOnClickListener(GroupInfoPresenter.this::onClick);
        contentView.findViewById(R.id.tv_replace_link).setOnClickListener(GroupInfoPresenter.this::onClick);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(GroupInfoPresenter.this::onClick);
    }

    @Override
    public void onClick(View v) {
        // Every case falls through to the dismiss below, so any button closes the popup; tv_cancel
        // does nothing else.
        switch (v.getId()) {
            case R.id.tv_copy_link:
                // The toast appears on every copy click, but the clipboard is written only when a
                // link is cached.
                ToastUtils.showShort(activity.getString(R.string.link_copyed_to_clipboard));
                if (!TextUtils.isEmpty(inviteLink)) {
                    ClipboardUtils.setClipeBoardContent(activity, inviteLink);
                }
                break;
            case R.id.tv_share_link:
                mvpView.shareGroupLink();
                break;
            case R.id.tv_replace_link:
                // The confirm dialog opens while the link popup is dismissed below.
                showReplaceLinkDialog();
                break;
            case R.id.tv_cancel:

                break;
        }
        BottomShowPopup.dismiss();
    }

    /**
     * Confirming calls onDelete, which shows the loading dialog and asks the view to replace the
     * link. Only modifyInviteLink's callbacks dismiss that dialog. Cancelling does nothing.
     */
    private void showReplaceLinkDialog() {
        DeleteDialog dialog = new DeleteDialog(activity, R.layout.dialog_replace_link_tip,
                R.style.DeleteDialogTheme);
        dialog.setActionListener(new DeleteDialog.IOnActionListener() {

            @Override
            public void onDelete() {
                showLoadingDialog();
                mvpView.replaceGroupLink();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * Both success and failure dismiss the loading dialog. An empty new link leaves the cached
     * link and the view unchanged. A non-empty link goes to the view first and then replaces
     * inviteLink, so later copy clicks use it.
     */
    public void modifyInviteLink(String groupId) {
        ApiUtils.modifyInviteLink(activity, groupId, new DefaultObserver<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> stringBaseResponse) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (!TextUtils.isEmpty(stringBaseResponse.getData())) {
                    if (mvpView != null) {
                        mvpView.modifyInviteLinkSuccess(stringBaseResponse.getData());
                    }
                    inviteLink = stringBaseResponse.getData();
                }
            }

            @Override
            public void onFail(BaseResponse<String> stringBaseResponse) {
                super.onFail(stringBaseResponse);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }


    private void showLoadingDialog() {
        // Built once with a fixed loading text and reused, so repeated confirmations show the same
        // dialog instance.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setLoadingText("链接撤换中...");
        }
        loadingDialog.show();
    }

    @Override
    public void onDestroy() {
        // The dialog is cancelled and the field cleared before the base teardown, so invite-link
        // callbacks that arrive later find null and skip the dismiss.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        super.onDestroy();
    }
}
