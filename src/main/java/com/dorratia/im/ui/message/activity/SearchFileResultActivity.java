/*
 * Lists the file messages of one session, loaded by the presenter from the "sessionKey" extra,
 * with a row decoration that puts a month heading above each row whose receivedTimestamp starts a
 * new month. Tapping a row opens the file download route, or, when the "select" extra is set, asks
 * for confirmation to share that file into the session passed as parcelable data. A confirmed
 * share goes out through IMUtils, and the IMManager send callbacks registered in initView (removed
 * in onDestroy) are matched by msgId. A match shows a toast and, on success, posts a
 * ShareMessageEvent.
 */
package com.dorratia.im.ui.message.activity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.event.ShareMessageEvent;
import com.talvetra.base.mvp.activity.BaseRecyclerViewActivity;
import com.talvetra.custom.utils.TimeAgoUtils;
import com.talvetra.lib_im.listener.OnSendMessageListener;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.response.SessionListResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.adapter.SearchFileResultAdapter;
import com.dorratia.im.ui.message.contract.SearchResultContract;
import com.dorratia.im.ui.message.presenter.SearchResultPresenter;
import com.dorratia.im.ui.message.view.SearchFileEmptyStatus;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.hjq.toast.ToastUtils;
import com.kingja.loadsir.callback.Callback;

import org.greenrobot.eventbus.EventBus;

public class SearchFileResultActivity extends BaseRecyclerViewActivity<Message, SearchResultPresenter> implements OnSendMessageListener, SearchResultContract.View<Message> {

    private LoadingDialog loadingDialog;
    /**
     * Message being shared; after sending it holds the message returned by IMUtils, whose msgId is
     * what the send callbacks are matched against.
     */
    private Message shareMessage;

    /**
     * Target session of a share; while it is null, taps in select mode do nothing.
     */
    private SessionListResponse session;

    private boolean selectMode;
    private DeleteDialog deleteDialog;

    @Override
    public int backGroundColor() {
        return ContextCompat.getColor(this, R.color.color_background);
    }

    @Override
    public Callback getEmptyStatus() {
        return new SearchFileEmptyStatus();
    }

    @Override
    public SearchResultPresenter ProvidePresent() {
        return new SearchResultPresenter(this);
    }

    @Override
    public boolean enableRefresh() {
        return false;
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.title_file);
    }

    @Override
    public void initView() {
        super.initView();
        // Registration here is paired with removeSendMessageListener in onDestroy; without the
        // removal the manager would keep calling a destroyed activity.
        IMManager.getInstance().addOnSendMessageListener(this);
        // A row whose year or month differs from the row above gets a 40sp top offset with the
        // month text drawn in it; otherwise it gets a 5sp gap with a background-coloured line.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int childCount = parent.getChildCount();
                int padding = SizeUtils.dp2px(15);
                for (int i = 0; i < childCount; i++) {
                    View view = parent.getChildAt(i);

                    // For the first row pos - 1 is -1, and the helpers return 0 there, so the
                    // first row is compared against year 0 and month 0.
                    int pos = parent.getChildAdapterPosition(view);
                    int y1 = getYear(pos - 1);
                    int m1 = getMonth(pos - 1);
                    int y2 = getYear(pos);
                    int m2 = getMonth(pos);
                    String month = getFriendlyMonth(pos);
                    if (y1 != y2 || m1 != m2) {
                        paint.setColor(getResources().getColor(R.color.color_text1));
                        int textSize = SizeUtils.sp2px(14);
                        paint.setTextSize(textSize);
                        // The rectangle runs from the row top up by 28sp, so centerY is the row
                        // top minus 14sp. At a density of 3 with a row top of 200px, that is 200 -
                        // 84 / 2 = 158px, the text baseline inside the 40sp offset.
                        RectF decorationRect = new RectF(0, view.getTop(), 0, view.getTop() - SizeUtils.sp2px(28));
                        paint.getFontMetrics();
                        c.drawText(month, padding, decorationRect.centerY(), paint);
                    } else {
                        int top1 = view.getTop();
                        // top2 sits dp_1 above the row top, so the rectangle covers a thin strip
                        // inside the 5sp gap.
                        int top2 = top1 - (int) getResources().getDimension(R.dimen.dp_1);
                        paint.setColor(getResources().getColor(R.color.color_background));
                        c.drawRect(0, top1, view.getRight(), top2, paint);
                    }
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // The header decision here must match the one in onDraw, or the text would be
                // drawn over rows that have no room reserved for it.
                int pos = params.getViewAdapterPosition();
                int y1 = getYear(pos - 1);
                int m1 = getMonth(pos - 1);
                int y2 = getYear(pos);
                int m2 = getMonth(pos);
                if (y1 != y2 || m1 != m2) {
                    //月份有区别，发生偏移，有偏移来绘制 decoration
                    outRect.top = SizeUtils.sp2px(40);
                } else {
                    outRect.top = SizeUtils.sp2px(5);
                }
            }

            /**
             * 获取某个位置的年份
             */
            private int getYear(int pos) {
                // Position -1 (the row before the first) and missing items both give 0, which
                // differs from any real item's year or month.
                if (pos < 0) {
                    return 0;
                }
                Message date = (Message) mAdapter.getItem(pos);
                if (date == null) {
                    return 0;
                }
                return TimeAgoUtils.getYear(date.receivedTimestamp);
            }

            /**
             * 获取某个位置的月份
             */
            private int getMonth(int pos) {
                if (pos < 0) {
                    return 0;
                }
                Message date = (Message) mAdapter.getItem(pos);
                if (date == null) {
                    return 0;
                }
                return TimeAgoUtils.getMonth(date.receivedTimestamp);
            }

            /**
             * 获取月份的描述
             */
            private String getFriendlyMonth(int pos) {
                // Empty text is returned where there is no item, so drawText never gets a null
                // string.
                if (pos < 0) {
                    return "";
                }
                Message date = (Message) mAdapter.getItem(pos);
                if (date == null) {
                    return "";
                }
                return TimeAgoUtils.getFriendlyMonth(date.receivedTimestamp);
            }

        });
    }

    @Override
    public void initData() {
        super.initData();
        // The list is loaded from the session id, while the parcelable session is only used as the
        // share target.
        String sessionId = getIntent().getStringExtra("sessionKey");
        selectMode = getIntent().getBooleanExtra("select", false);
        session = getIntent().getParcelableExtra("parcelableData");
        getPresent().getLocalFileMessageList(sessionId);
    }

    @Override
    public BaseQuickAdapter<Message, BaseViewHolder> getAdapter() {
        return new SearchFileResultAdapter(this);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public void onDestroy() {
        // Dialogs are closed before destruction so their windows do not outlive the activity.
        if (deleteDialog != null) {
            deleteDialog.cancel();
            deleteDialog = null;
        }
        dismissShareLoading();
        IMManager.getInstance().removeSendMessageListener(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        if (position < 0) {
            return;
        }
        SearchFileResultAdapter fileResultAdapter = (SearchFileResultAdapter) adapter;
        // In select mode a tap starts a share of that file; otherwise the message is handed to the
        // download screen by route.
        if (selectMode) {
            showShareConfirmDialog(fileResultAdapter.getItem(position));
        } else {
            ARouter.getInstance().build("/app/activity/fileDownload").withParcelable("message", fileResultAdapter.getItem(position)).navigation();
        }
    }

    private void showShareConfirmDialog(Message message) {
        if (session == null) {
            return;
        }
        // The dialog is created once and reused; its confirm action starts the send, and
        // cancelling leaves shareMessage set but sends nothing.
        shareMessage = message;
        if (deleteDialog == null) {
            deleteDialog = new DeleteDialog(this, R.layout.dialog_select_chat, R.style.DeleteDialogTheme);
            deleteDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onDelete() {
                    sendShare();
                }

                @Override
                public void onCancel() {

                }
            });
        }
        // The content is reset on each show so it always names the current session.
        deleteDialog.setContent(session.sessionName);
        deleteDialog.show();
    }

    private void sendShare() {
        showShareLoading();
        // showShareLoading runs first, so the loading dialog is already up if a callback arrives
        // quickly.
        shareMessage = IMUtils.sendShareMessage(this, shareMessage, session);
    }

    @Override
    public void onSendSuccess(Message message, boolean bl) {
        // Callbacks arrive for every message sent through IMManager; only the one whose msgId
        // equals the shared message's counts. bl true means success, and false means failure.
        if (shareMessage == null) {
            return;
        }
        if (message != null && !TextUtils.isEmpty(shareMessage.msgId)) {
            if (shareMessage != null && !TextUtils.isEmpty(shareMessage.msgId) && shareMessage.msgId.equals(message.msgId) && bl) {
                notifyShareSuccess();
            } else if (shareMessage != null && shareMessage.msgId.equals(message.msgId) && !bl) {
                notifyShareFailed();
            }
        }

    }

    @Override
    public void onSendFailed(Message message, int i) {
        if (shareMessage == null) {
            return;
        }
        // Same matching rule as onSendSuccess: an unrelated failed send leaves the loading dialog
        // showing.
        if (message != null && !TextUtils.isEmpty(shareMessage.msgId) && shareMessage.msgId.equals(message.msgId)) {
            notifyShareFailed();
        }
    }

    private void showShareLoading() {
        // The loading dialog is built lazily on the first share and reused after that.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setLoadingText(getString(R.string.shareing));
        }
        loadingDialog.show();
    }


    private void dismissShareLoading() {
        // Checking both null and isShowing lets onDestroy call this even when no share was ever
        // started.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    private void notifyShareSuccess() {
        // The event carries the session topic and the sent message, so subscribers elsewhere can
        // insert it into that conversation.
        ShareMessageEvent shareMessageEvent = new ShareMessageEvent();
        shareMessageEvent.topic = session.topic;
        shareMessageEvent.message = shareMessage;
        EventBus.getDefault().post(shareMessageEvent);
        dismissShareLoading();
        ToastUtils.show(getString(R.string.share_success));
    }

    private void notifyShareFailed() {
        dismissShareLoading();
        ToastUtils.show(getString(R.string.share_fail));
    }

    @Override
    public void onUploadSuccess(Message message) {

    }

    @Override
    public boolean useEventBus() {
        // The ShareMessageEvent is posted through EventBus.getDefault() directly, so this flag
        // does not affect it.
        return false;
    }

    @Override
    public boolean enableBackgroundDrawable() {
        return true;
    }

    @Override
    public int rootLayoutBackgroundColor() {
        return R.color.color_background;
    }

}
