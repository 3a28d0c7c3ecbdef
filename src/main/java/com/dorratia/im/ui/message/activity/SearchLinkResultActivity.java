/*
 * Lists a conversation's link messages, grouped under month headers, and lets the user open, copy
 * or forward them. initData reads the intent extras and asks the presenter for the session's local
 * link messages; the base recycler activity fills the adapter. When the "select" extra is true,
 * tapping an item or a link asks for confirmation, then sends the message to the session from the
 * "parcelableData" extra. IMManager's send callbacks are matched against the pending message's
 * msgId to close the loading dialog and report the result. The listener registered in initView is
 * removed in onDestroy.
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
import com.talvetra.base.utils.ClipboardUtils;
import com.talvetra.custom.utils.TimeAgoUtils;
import com.talvetra.lib_im.listener.OnSendMessageListener;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.response.SessionListResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.adapter.SearchLinkResultAdapter;
import com.dorratia.im.ui.message.contract.SearchResultContract;
import com.dorratia.im.ui.message.presenter.SearchResultPresenter;
import com.dorratia.im.ui.message.view.SearchLinkEmptyStatus;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.hjq.toast.ToastUtils;
import com.kingja.loadsir.callback.Callback;

import org.greenrobot.eventbus.EventBus;

public class SearchLinkResultActivity extends BaseRecyclerViewActivity<Message, SearchResultPresenter> implements OnSendMessageListener, SearchLinkResultAdapter.LinkClickListener, SearchResultContract.View<Message> {

    /**
     * Confirmation dialog, built on the first share and reused for later ones; onDestroy cancels
     * it.
     */
    private DeleteDialog deleteDialog;
    /**
     * Target session read from the intent; its sessionName fills the dialog and its topic goes
     * into the share event. When it is null, sharing is disabled.
     */
    private SessionListResponse sessionResponse;
    /**
     * First holds the message the user picked, then the message returned by the share send, whose
     * msgId the send callbacks compare against.
     */
    private Message pendingMessage;

    /**
     * Set from the "select" intent extra. When true, taps forward the message instead of opening
     * the link.
     */
    private boolean selectMode;
    private LoadingDialog loadingDialog;

    @Override
    public int backGroundColor() {
        return ContextCompat.getColor(this, R.color.color_background);
    }

    @Override
    public boolean enableRefresh() {
        return false;
    }

    @Override
    public boolean enableBackgroundDrawable() {
        return true;
    }

    @Override
    public Callback getEmptyStatus() {
        return new SearchLinkEmptyStatus();
    }

    @Override
    public SearchResultPresenter ProvidePresent() {
        return new SearchResultPresenter(this);
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.title_link);
    }

    @Override
    public int rootLayoutBackgroundColor() {
        return R.color.color_background;
    }

    @Override
    public void initView() {
        super.initView();
        // Must be paired with the removal in onDestroy, or IMManager would keep a reference to
        // this activity after it is destroyed.
        IMManager.getInstance().addOnSendMessageListener(this);
        // Groups the list by month: a month header above the first item of each month, a thin divider otherwise
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // One Paint, reused for both the divider fill and the header text; its colour is set
            // again before each draw.
            private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(canvas, parent, state);
                int count = parent.getChildCount();
                int left = SizeUtils.dp2px(15);
                for (int i = 0; i < count; i++) {
                    View view = parent.getChildAt(i);
                    int position = parent.getChildAdapterPosition(view);
                    // For the first item this is -1, so the helpers return 0 for the previous year
                    // and month and a header is drawn unless the item's own values are also 0.
                    int prePosition = position - 1;
                    int prepreviousYear = getReceivedYear(prePosition);
                    int previousYear = getReceivedYear(position);
                    int prepreviousMonth = getReceivedMonth(prePosition);
                    int previousMonth = getReceivedMonth(position);
                    String curTitle = getFriendlyMonthLabel(position);
                    if (prepreviousYear == previousYear && prepreviousMonth == previousMonth) {

                        int separatorTop = view.getTop();
                        int hrTop = separatorTop - (int) getResources().getDimension(R.dimen.dp_1);

                        dividerPaint.setColor(getResources().getColor(R.color.color_background));
                        canvas.drawRect(0, separatorTop, view.getRight(), hrTop, dividerPaint);
                    } else {
                        dividerPaint.setColor(getResources().getColor(R.color.color_text1));
                        int separatorTop = SizeUtils.sp2px(14);
                        dividerPaint.setTextSize(separatorTop);
                        separatorTop = SizeUtils.sp2px(28);
                        // The rectangle runs from the item top up 28sp, so centerY puts the
                        // header's text baseline 14sp above the item, inside the 40sp gap reserved
                        // by getItemOffsets.
                        RectF textBound = new RectF(0, view.getTop(), 0, view.getTop() - separatorTop);
                        dividerPaint.getFontMetrics();
                        canvas.drawText(curTitle, left, textBound.centerY(), dividerPaint);
                    }
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Compares each item with the one above it to choose the gap. Example: items from
                // March, March and February get 40sp, 5sp and 40sp. The 40sp gaps hold a month
                // header, and the 5sp gap holds the divider.
                int position = params.getViewAdapterPosition();
                int preiviousPositon = position - 1;
                int prevYear = getReceivedYear(preiviousPositon);
                int prevMonth = getReceivedMonth(preiviousPositon);
                int curYear = getReceivedYear(position);
                int curMonth = getReceivedMonth(position);
                if (prevYear == curYear && prevMonth == curMonth) {
                    outRect.top = SizeUtils.sp2px(5);
                } else {
                    outRect.top = SizeUtils.sp2px(40);
                }
            }

            // Returns 0 for a negative position or a null item, so such positions all compare
            // equal to one another; it never throws for position -1.
            private int getReceivedYear(int position) {
                if (position < 0) return 0;
                Message message = (Message) mAdapter.getItem(position);
                if (message == null) return 0;
                return TimeAgoUtils.getYear(message.receivedTimestamp);
            }

            private int getReceivedMonth(int position) {
                if (position < 0) return 0;
                Message message = (Message) mAdapter.getItem(position);
                if (message == null) return 0;
                return TimeAgoUtils.getMonth(message.receivedTimestamp);
            }

            // The empty string for a missing item keeps drawText from being called with null.
            private String getFriendlyMonthLabel(int position) {
                if (position < 0) return "";
                Message message = (Message) mAdapter.getItem(position);
                if (message == null) return "";
                return TimeAgoUtils.getFriendlyMonth(message.receivedTimestamp);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Read before the presenter call, because getLocalLinkMessageList needs the session key
        // and later taps depend on selectMode and sessionResponse.
        String sessionKey = getIntent().getStringExtra("sessionKey");
        selectMode = getIntent().getBooleanExtra("select", false);
        sessionResponse = getIntent().getParcelableExtra("parcelableData");
        getPresent().getLocalLinkMessageList(sessionKey);
    }

    @Override
    public BaseQuickAdapter<Message, BaseViewHolder> getAdapter() {
        return new SearchLinkResultAdapter(this, this);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Outside select mode a plain tap does nothing extra; links are opened through onLinkClick
        // instead.
        if (position < 0) return;
        if (selectMode) {
            Message message = ((SearchLinkResultAdapter) adapter).getItem(position);
            confirmShare(message);
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        Message message = ((SearchLinkResultAdapter) adapter).getItem(position);
        // Only text content is copied; for other content types the long press is still consumed by
        // returning true.
        if (message != null && message.content instanceof TextMessageContent) {
            ClipboardUtils.setClipeBoardContent(SearchLinkResultActivity.this, ((TextMessageContent) message.content).text);
            ToastUtils.show(R.string.copied);
        }
        return true;
    }

    @Override
    public void onLinkClick(String url, Message message) {
        // In select mode a link tap forwards the whole message rather than opening the URL.
        if (selectMode) {
            confirmShare(message);
            return;
        }

        // Opens the URL in the shared web view route with an empty title.
        ARouter.getInstance()
                .build("/base/activity/webview")
                .withString("webUrl", url)
                .withString("webTitle", "")
                .navigation();
    }

    @Override
    public void onDestroy() {
        if (deleteDialog != null) {
            deleteDialog.cancel();
            deleteDialog = null;
        }
        dismissLoadingDialog();
        IMManager.getInstance().removeSendMessageListener(this);
        super.onDestroy();
    }

    /**
     * Each call replaces pendingMessage, so confirming shares whichever message was picked last.
     * The dialog's delete action serves as the confirm button.
     */
    private void confirmShare(Message message) {
        if (sessionResponse == null) return;
        pendingMessage = message;
        if (deleteDialog == null) {
            deleteDialog = new DeleteDialog(this, R.layout.dialog_select_chat, R.style.DeleteDialogTheme);
            deleteDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onDelete() {
                    shareMessage();
                }

                @Override
                public void onCancel() {

                }
            });
        }
        // Set on every call because the reused dialog must show the current session name.
        deleteDialog.setContent(sessionResponse.sessionName);
        deleteDialog.show();
    }

    /**
     * Shows the loading dialog before sending, and the send callbacks dismiss it. Storing the
     * returned message lets those callbacks recognise the outgoing message by its msgId.
     */
    private void shareMessage() {
        showLoadingDialog();
        Message message = IMUtils.sendShareMessage(SearchLinkResultActivity.this, pendingMessage, sessionResponse);
        pendingMessage = message;
    }

    @Override
    public void onUploadSuccess(Message message) {

    }

    @Override
    public void onSendSuccess(Message message, boolean success) {
        if (pendingMessage == null) return;
        if (message != null && !TextUtils.isEmpty(pendingMessage.msgId)) {
            if (pendingMessage != null && !TextUtils.isEmpty(pendingMessage.msgId) && pendingMessage.msgId.equals(message.msgId) && success) {
                onShareSuccess();
            } else if (pendingMessage != null && pendingMessage.msgId.equals(message.msgId)) {
                if (!success) {
                    onShareFailed();
                }
            }
        }
    }

    @Override
    public void onSendFailed(Message message, int errorCode) {
        if (pendingMessage == null) return;
        if (message != null && !TextUtils.isEmpty(pendingMessage.msgId) && pendingMessage.msgId.equals(message.msgId)) {
            onShareFailed();
        }
    }

    private void showLoadingDialog() {
        // Created once and reused, with the sharing text set only at creation.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setLoadingText(getString(R.string.shareing));
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Also called from onDestroy, where the dialog may never have been created or may already
        // be hidden, hence both checks.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    private void onShareSuccess() {
        // Carries the target topic and the sent message on the default EventBus so that other
        // screens can update that conversation.
        ShareMessageEvent messageEvent = new ShareMessageEvent();
        messageEvent.topic = sessionResponse.topic;
        messageEvent.message = pendingMessage;
        EventBus.getDefault().post(messageEvent);
        dismissLoadingDialog();
        ToastUtils.show(getString(R.string.share_success));
    }

    private void onShareFailed() {
        dismissLoadingDialog();
        ToastUtils.show(getString(R.string.share_fail));
    }
}
