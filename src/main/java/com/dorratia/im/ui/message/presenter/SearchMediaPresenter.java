/*
 * Loads one conversation's image and video messages from the local store, groups them under month
 * headers for a media list, and opens a pager viewer on a chosen item. getLocalMediaMessageList
 * queries on an IO thread and hands the grouped entities to the view on the main thread.
 * videoAndImageViewer later takes those same entities and keeps only the two media message types
 * in two parallel lists. It builds a TransferConfig off the main thread and posts it back. The
 * config's decrypt and state callbacks look up the shared message list by page index, so its order
 * must match the URL list.
 */
package com.dorratia.im.ui.message.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.alioss.OssUtils;
import com.talvetra.base.encrypt.AESFileEncrypt;
import com.talvetra.base.encrypt.IFileEncrypt;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.custom.utils.TimeAgoUtils;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.model.ImageMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.VideoMessageContent;
import com.talvetra.lib_im.utils.AppExecutors;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.transfer.GlideImageLoader;
import com.dorratia.im.transfer.ImageThumbState;
import com.dorratia.im.transfer.ImageVideoPreviewAdapter;
import com.dorratia.im.transfer.MyTransferChangeListener;
import com.dorratia.im.ui.message.contract.SearchMediaContract;
import com.dorratia.im.ui.message.entity.SearchMediaEntity;
import com.dorratia.im.widget.MyIndexIndicator;
import com.hitomi.tilibrary.transfer.BaseTransferChangeListener;
import com.hitomi.tilibrary.transfer.IDecryptCallback;
import com.hitomi.tilibrary.transfer.ITransferAdapter;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.TransferLayout;
import com.hitomi.tilibrary.transfer.TransferState;
import com.hitomi.tilibrary.transfer.VideoThumbState;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SearchMediaPresenter extends BaseMvpPresent<SearchMediaContract.View<SearchMediaEntity>> implements SearchMediaContract.Presenter {

    /**
     * Used as the Context for Glide loading, the index indicator, the preview adapter, local chat
     * file paths and decryption.
     */
    private Activity activity;

    public SearchMediaPresenter(SearchMediaContract.View<SearchMediaEntity> view, Activity activity) {
        super(view);
        this.activity = activity;
    }


    /**
     * Shows the loading layout, then reads the media messages for targetId on an IO thread and
     * delivers them on the main thread. A non-empty list is grouped by month and shown, an empty
     * list shows the empty layout, and a failed query dismisses loading and also shows the empty
     * layout. A null list leaves the layout as it is.
     */
    @Override
    public void getLocalMediaMessageList(String targetId) {
        mvpView.showLoadingLayout();
        addDisposable(MessageHelper.getInstance()
                .getObservableMediaMessageListByUserId(targetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Message>>() {
                    @Override
                    public void accept(List<Message> messageList) throws Exception {
                        if(messageList!=null){
                            LogUtils.i("zjz","本地media数据size="+messageList.size()+",=="+ GsonUtils.toJson(messageList));
                            mvpView.dismissLoadingDialog();
                            if (messageList.size() != 0) {
                                mvpView.showContentLayout();
                                mvpView.refreshUI(buildMediaEntities(messageList));
                            } else {
                                mvpView.showEmptyLayout();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.i("zjz", "本地media数据加载失败" + throwable);
                        mvpView.dismissLoadingDialog();
                        mvpView.showEmptyLayout();
                    }
                }));
    }

    /**
     * 按月份分组，在每个新月份的消息前插入header
     */
    private List<SearchMediaEntity> buildMediaEntities(List<Message> mList) {
        // Headers and messages in display order; n messages spread over k month runs give n + k
        // entries.
        List<SearchMediaEntity> isHeaderMsgList = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            Message message = mList.get(i);
            // The first message always opens a header, so the result never starts with a bare
            // message.
            if (i == 0) {
                isHeaderMsgList.add(new SearchMediaEntity(true, TimeAgoUtils.getFriendlyMonth(message.receivedTimestamp)));
            } else {
                // Only neighbours are compared, so a month gets a single header only if its
                // messages are adjacent in the input. Example: messages from Jan, Jan, Feb give
                // [Jan header, m1, m2, Feb header, m3].
                boolean isSameMonth = isSameMonth(message, mList.get(i - 1));
                if (!isSameMonth) {
                    isHeaderMsgList.add(new SearchMediaEntity(true, TimeAgoUtils.getFriendlyMonth(message.receivedTimestamp)));
                }
            }
            isHeaderMsgList.add(new SearchMediaEntity(message));
        }
        return isHeaderMsgList;
    }

    /**
     * 是否是同月份的消息，用于添加header
     *
     * @param msgTime1
     * @param msgTime2
     */
    private boolean isSameMonth(Message msgTime1, Message msgTime2) {
        // A null message counts as a different month, so the caller inserts a header.
        if (msgTime1 == null || msgTime2 == null) {
            return false;
        }
        // The year is compared too, so the same month in two different years counts as different.
        if (TimeAgoUtils.getYear(msgTime1.receivedTimestamp) == TimeAgoUtils.getYear(msgTime2.receivedTimestamp)
                && TimeAgoUtils.getMonth(msgTime1.receivedTimestamp) == TimeAgoUtils.getMonth(msgTime2.receivedTimestamp)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the viewer on the item whose msgId equals msgId. Headers and any message type other
     * than 1002 or 1010 are dropped. The lists are built on the IO executor, and the finished
     * config is posted to the main thread.
     */
    public void videoAndImageViewer(List<SearchMediaEntity> mMsgList, String targetId, String msgId) {
        AppExecutors.getInstance().wrapperIO().execute(() -> {
            // messageList and imgUrls grow together, one entry per kept message, so one viewer
            // page index addresses both.
            List<Message> messageList = new ArrayList<>(mMsgList.size());
            List<String> imgUrls = new ArrayList<>(mMsgList.size());
            // Stays 0 when no kept message matches msgId, so the viewer then opens on the first
            // item.
            int nowThumbnailIndex = 0;
            for (SearchMediaEntity searchMedia : mMsgList) {
                if (searchMedia.isHeader) {
                    continue;
                }
                String objectKey = "";

                // For type 1002 the content is cast to ImageMessageContent, and for 1010 to
                // VideoMessageContent.
                if (searchMedia.t.msgType == 1002) {
                    ImageMessageContent imageMessageContent = (ImageMessageContent) searchMedia.t.content;
                    objectKey = imageMessageContent.objectKey;
                } else if (searchMedia.t.msgType == 1010) {
                    VideoMessageContent videoMessageContent = (VideoMessageContent) searchMedia.t.content;
                    objectKey = videoMessageContent.objectKey;
                } else {
                    continue;
                }

                // A null key becomes an empty string, so imgUrls never holds null.
                if (TextUtils.isEmpty(objectKey)) {
                    objectKey = "";
                }
                messageList.add(searchMedia.t);
                imgUrls.add(objectKey);
                // Example: the entities [header, A, header, B] with the msgId of B give imgUrls
                // [keyA, keyB] and an index of 1.
                if (searchMedia.t.msgId.equals(msgId)) {
                    nowThumbnailIndex = imgUrls.size() - 1;
                }
            }
            //在后台处理浏览图的参数
            TransferConfig config = buildTransferConfig(targetId, imgUrls, nowThumbnailIndex, messageList);
            // The viewer is shown on the main thread, and showViewer skips it if mvpView is null
            // by then.
            AppExecutors.getInstance().mainThread().execute(() -> {
                showViewer(config);
            });
        });
    }

    private void showViewer(TransferConfig config) {
        if (mvpView != null) {
            mvpView.pictureAndVideoViewer(config);
        }
    }

    /**
     * imgUrls becomes the viewer's source list, while the decrypt and state callbacks read
     * messageList by page index. Both lists must therefore keep the same order and length.
     */
    private TransferConfig buildTransferConfig(String targetId, List<String> imgUrls, int nowThumbnailIndex, List<Message> messageList) {
        return TransferConfig.build()
                //设置加载中的占位图
                .setMissPlaceHolder(R.drawable.drawable_image_placeholder_default)
                //设置加载失败的占位图
                .setErrorPlaceHolder(R.drawable.picture_icon_data_error)
                .setImageLoader(GlideImageLoader.with(activity, targetId))
                .setSourceUrlList(imgUrls) //大图url集合
                .setNowThumbnailIndex(nowThumbnailIndex)
                .setIndexIndicator(new MyIndexIndicator(activity))
                .setObtainTransferAdapter(new TransferLayout.IObtainTransferAdatper() {
                    @Override
                    public ITransferAdapter obtainTransferAdatper(TransferLayout transferLayout, int pageIndex, int initPageIndex) {
                        // A new adapter is made for each request, given the requested page and the
                        // page the viewer opened on.
                        return new ImageVideoPreviewAdapter(activity, transferLayout, pageIndex, initPageIndex);
                    }

                    /**
                     * 对ViewPagerCompat的监听
                     *
                     * @param transferLayout 布局
                     * @param config     参数
                     * @return 监听器
                     */
                    @Override
                    public BaseTransferChangeListener obtainOnPageChangeListener(TransferLayout transferLayout, TransferConfig config) {
                        return new MyTransferChangeListener(transferLayout, config);
                    }
                }) // 适配器
                //解密后把本地路径回调给浏览器
                .setDecrypt((pageIndex, iDecryptCallback) -> decryptImage(messageList, targetId, pageIndex, iDecryptCallback))
                .setTransferStateProvider((config, transferLayout, pageIndex) -> {
                    // Chooses the placeholder state for each page; see createThumbState.
                    return createThumbState(messageList, config, transferLayout, pageIndex);
                })
                .create();
    }

    /**
     * Gives the viewer a local readable path for page pageIndex. It maps the message's objectKey
     * to a per-conversation file path. An existing file is returned at once; otherwise the
     * object's OSS URL is downloaded and decrypted into that path before the callback runs.
     */
    private void decryptImage(List<Message> messageList, String targetId, int pageIndex, IDecryptCallback decryptCallback) {
        IFileEncrypt iFileEncrypt = AESFileEncrypt.getInstance();
        String objectKey = "";

        // pageIndex must lie within messageList, which is aligned with the viewer's source list.
        Message message = messageList.get(pageIndex);
        if (message.msgType == 1002) {
            ImageMessageContent imageMessageContent = (ImageMessageContent) message.content;
            objectKey = imageMessageContent.objectKey;
        } else if (message.msgType == 1010) {
            VideoMessageContent videoMessageContent = (VideoMessageContent) message.content;
            objectKey = videoMessageContent.objectKey;
        } else {
            objectKey = "";
        }
        if (TextUtils.isEmpty(objectKey)) {
            objectKey = "";
        }
        // The same path serves as the cache check and the decryption target, so a page decrypted
        // once is read straight from disk next time.
        String imgPath = UserFileManager.getInstance().getChatFilePath(activity, targetId, objectKey);
        if (FileUtils.isFileExists(imgPath)) {
            if (decryptCallback != null) {
                decryptCallback.onDecryptSuccess(imgPath);
            }
        } else {
            // With an empty path nothing is decrypted and the callback is not called.
            if (!TextUtils.isEmpty(imgPath)) {
                String url = OssUtils.getObjectURL(objectKey);
                // Decryption reports back asynchronously, and the viewer callback receives
                // imgPath.
                iFileEncrypt.decrypt(activity, message, url, imgPath, new IFileEncrypt.IDecryptCallback() {
                    @Override
                    public void decryptSuccess(String finalPath) {
                        if (decryptCallback != null) {
                            decryptCallback.onDecryptSuccess(imgPath);
                        }
                    }

                    @Override
                    public void decryptFailure(String message) {
                        // On failure only a log entry is written and the viewer callback is not
                        // called.
                        LogUtils.i("zjz", "解密失败" + message);
                    }
                });
            }
        }
    }

    /**
     * Pages the config reports as video get a VideoThumbState; every other page gets an
     * ImageThumbState bound to the message at the same index in messageList.
     */
    private static TransferState createThumbState(List<Message> messageList, TransferConfig config, TransferLayout transferLayout, int pageIndex) {
        if (config.isVideoSource(pageIndex)) {
            return new VideoThumbState(transferLayout);
        } else {
            return new ImageThumbState(transferLayout, messageList.get(pageIndex));
        }
    }
}
