/*
 * Shows a session's media messages in a four-column grid and, on a tap, either opens a viewer or,
 * in select mode, shares the tapped message to a target session. initData reads the session key,
 * target session and select flag from the intent and starts the presenter's local media query. The
 * presenter opens the viewer through pictureAndVideoViewer. Sharing runs through a confirm dialog,
 * sendShare, and the IMManager send callbacks, which are registered in initView and removed in
 * onDestroy. pendingMessage links a send to its callback.
 */
package com.dorratia.im.ui.message.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.event.ShareMessageEvent;
import com.talvetra.base.mvp.activity.BaseRecyclerViewActivity;
import com.talvetra.lib_im.listener.OnSendMessageListener;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.adapter.SearchMediaResultAdapter;
import com.dorratia.im.ui.message.contract.SearchMediaContract;
import com.dorratia.im.ui.message.entity.SearchMediaEntity;
import com.dorratia.im.ui.message.presenter.SearchMediaPresenter;
import com.dorratia.im.ui.message.view.SearchMediaEmptyStatus;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.hjq.toast.ToastUtils;
import com.kingja.loadsir.callback.Callback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;

public class SearchMediaResultActivity extends
    BaseRecyclerViewActivity<SearchMediaEntity, SearchMediaPresenter> implements
    OnSendMessageListener, SearchMediaContract.View<SearchMediaEntity> {

  private String sessionKey;
  private Transferee transferee;
  /**
   * Target session for sharing, from the "parcelableData" extra; when it is null, taps in select
   * mode do nothing.
   */
  private SessionListResponse sessionResponse;

  private LoadingDialog loadingDialog;
  private DeleteDialog deleteDialog;

  /**
   * Message being shared; sendShare replaces it with the message returned by the send, so its
   * msgId can be matched in the send callbacks.
   */
  private Message pendingMessage;
  /**
   * From the "select" extra (false when absent); true makes item taps share the message instead of
   * previewing it.
   */
  private boolean selectMode;

  @Override
  public int backGroundColor() {
    return ContextCompat.getColor(this, R.color.color_background);
  }

  @Override
  public Callback getEmptyStatus() {
    return new SearchMediaEmptyStatus();
  }

  @Override
  public SearchMediaPresenter ProvidePresent() {
    return new SearchMediaPresenter(this, this);
  }

  @Override
  public CharSequence getBarTitle() {
    return getString(R.string.title_media);
  }

  @Override
  public void initView() {
    super.initView();
    // Paired with removeSendMessageListener in onDestroy, so callbacks reach this activity only
    // while it exists.
    IMManager.getInstance().addOnSendMessageListener(this);

    SmartRefreshLayout.LayoutParams layoutParams =
        (SmartRefreshLayout.LayoutParams) mRecyclerView.getLayoutParams();
    // Gives the list 11dp side margins; the cast requires the RecyclerView's layout params to be
    // SmartRefreshLayout ones.
    layoutParams.setMargins(SizeUtils.dp2px(11), 0, SizeUtils.dp2px(11), 0);
    mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view,
          RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Headers get no side inset, 4dp below, and 4dp above (8dp at position 0). Media cells get
        // 4dp on every side, so neighbouring cells end up 8dp apart. A null item leaves the rect
        // untouched.
        int position = params.getViewAdapterPosition();
        SearchMediaEntity contactsEntity = ((SearchMediaResultAdapter) mAdapter).getItem(position);
        if (contactsEntity != null) {
          if (contactsEntity.isHeader) {
            outRect.top = position == 0 ? SizeUtils.dp2px(8) : SizeUtils.dp2px(4);
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = SizeUtils.dp2px(4);
          } else {
            outRect.left = SizeUtils.dp2px(4);
            outRect.right = SizeUtils.dp2px(4);
            outRect.top = SizeUtils.dp2px(4);
            outRect.bottom = SizeUtils.dp2px(4);
          }
        }
      }
    });
  }

  @Override
  public void initData() {
    super.initData();
    Intent intent = getIntent();
    sessionKey = intent.getStringExtra("sessionKey");
    sessionResponse = intent.getParcelableExtra("parcelableData");
    selectMode = getIntent().getBooleanExtra("select", false);
    // Runs after the extras are read because the query is keyed by sessionKey.
    getPresent().getLocalMediaMessageList(sessionKey);
  }

  @Override
  public BaseQuickAdapter<SearchMediaEntity, BaseViewHolder> getAdapter() {
    return new SearchMediaResultAdapter();
  }

  @Override
  public RecyclerView.LayoutManager getLayoutManager() {
    return new GridLayoutManager(this, 4);
  }

  @Override
  public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    super.onItemClick(adapter, view, position);
    // A negative position means the view has no current adapter position, so the tap is dropped.
    if (position < 0) {
      return;
    }
    SearchMediaResultAdapter mediaResultAdapter = (SearchMediaResultAdapter) adapter;
    SearchMediaEntity mediaEntity = mediaResultAdapter.getItem(position);
    // Only entries that carry a message in t react to taps.
    if (mediaEntity != null && mediaEntity.t != null) {
      Message message = mediaEntity.t;
      LogUtils.i("zjz", "图片=" + GsonUtils.toJson(message));
      if (selectMode) {
        showShareConfirmDialog(message);
      } else {
        // Hands over the whole adapter list plus the tapped msgId, so the viewer can open at that
        // item among the others.
        getPresent().videoAndImageViewer(mediaResultAdapter.getData(), sessionKey, message.msgId);
      }
    }
  }

  private void showShareConfirmDialog(Message message) {
    // With no target session there is nothing to share to.
    if (sessionResponse == null) {
      return;
    }
    pendingMessage = message;
    // The dialog is built once and reused; confirming (onDelete) calls sendShare, cancelling does
    // nothing.
    if (deleteDialog == null) {
      deleteDialog = new DeleteDialog(this, R.layout.dialog_select_chat,
          R.style.DeleteDialogTheme);
      deleteDialog.setActionListener(new DeleteDialog.IOnActionListener() {
        @Override
        public void onDelete() {
          SearchMediaResultActivity.this.sendShare();
        }

        @Override
        public void onCancel() {

        }
      });

    }
    // The text is set on every show with the target session's name.
    deleteDialog.setContent(sessionResponse.sessionName);
    deleteDialog.show();
  }

  private void sendShare() {
    showShareLoading();
    // The loading dialog stays up until a send callback matches this returned message's msgId.
    pendingMessage = IMUtils.sendShareMessage(this, pendingMessage,
        sessionResponse);
  }

  @Override
  public void onSendSuccess(Message message, boolean isLocalSession) {
    // The manager reports every sent message, so only the one whose msgId equals pendingMessage's
    // counts. With isLocalSession true it is a success; with false the failure toast is shown.
    if (pendingMessage == null) {
      return;
    }
    if (message != null && !TextUtils.isEmpty(pendingMessage.msgId)) {
      if (pendingMessage != null && !TextUtils.isEmpty(pendingMessage.msgId) && pendingMessage.msgId
          .equals(message.msgId) && isLocalSession) {
        notifyShareSuccess();
      } else if (pendingMessage != null && pendingMessage.msgId.equals(message.msgId) && !isLocalSession) {
        notifyShareFailed();
      }
    }
  }

  @Override
  public void onSendFailed(Message message, int errorCode) {
    // Uses the same msgId match as onSendSuccess; any error code for the pending message ends in
    // the failure toast.
    if (pendingMessage == null) {
      return;
    }
    if (message != null && !TextUtils.isEmpty(pendingMessage.msgId)) {
      if (pendingMessage != null && !TextUtils.isEmpty(pendingMessage.msgId) && pendingMessage.msgId
          .equals(message.msgId)) {
        notifyShareFailed();
      }
    }
  }

  @Override
  public boolean useEventBus() {
    return false;
  }

  private void showShareLoading() {
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog(this);
      loadingDialog.setLoadingText(getString(R.string.shareing));
    }
    loadingDialog.show();
  }

  private void dismissShareLoading() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  private void notifyShareSuccess() {
    ShareMessageEvent event = new ShareMessageEvent();
    // Posts the target session's topic and the shared message on the default EventBus before
    // hiding the loading dialog and showing the toast.
    event.topic = sessionResponse.topic;
    event.message = pendingMessage;
    EventBus.getDefault().post(event);
    dismissShareLoading();
    ToastUtils.show(getString(R.string.share_success));
  }

  private void notifyShareFailed() {
    dismissShareLoading();
    ToastUtils.show(getString(R.string.share_fail));
  }

  @Override
  public boolean enableBackgroundDrawable() {
    return true;
  }

  @Override
  public int rootLayoutBackgroundColor() {
    return R.color.white;
  }

  @Override
  public boolean enableRefresh() {
    return false;
  }

  @Override
  public void pictureAndVideoViewer(TransferConfig transferConfig) {
    // The viewer is created on first use and reused for later taps; onDestroy destroys it.
    if (transferee == null) {
      transferee = Transferee.getDefault(this);
    }
    transferee.apply(transferConfig)
        .show();
  }

  @Override
  public void onDestroy() {
    // Releases the viewer, dialogs and send listener before handing off to super.onDestroy.
    if (transferee != null) {
      transferee.destroy();
    }
    if (deleteDialog != null) {
      deleteDialog.cancel();
      deleteDialog = null;
    }
    dismissShareLoading();
    IMManager.getInstance().removeSendMessageListener(this);
    super.onDestroy();
  }

  @Override
  public void onUploadSuccess(Message message) {

  }
}
