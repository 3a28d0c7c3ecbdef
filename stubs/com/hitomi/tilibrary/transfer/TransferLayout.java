// Stand-in for transferee (the app's fork): the viewer's root view. It pages through the sources
// with a ViewPager whose adapter and page-change listener come from the config, enters the start
// page through its TransferState, loads pages as they come near, and fades out on dismiss.
package com.hitomi.tilibrary.transfer;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hitomi.tilibrary.loader.ImageLoader;
import com.hitomi.tilibrary.style.IIndexIndicator;
import com.hitomi.tilibrary.view.image.TransferImage;
import com.hitomi.tilibrary.view.video.ExoVideoView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class TransferLayout extends FrameLayout {

    public ITransferAdapter transAdapter;
    public Set<Integer> loadedIndexSet = new HashSet<>();

    private TransferConfig transConfig;
    private ViewPager transViewPager;
    private BaseTransferChangeListener changeListener;
    private OnLayoutResetListener resetListener;
    private boolean dismissing;

    public TransferLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public interface IObtainTransferAdatper {

        /** The adapter must be a PagerAdapter. */
        ITransferAdapter obtainTransferAdatper(TransferLayout transfer, int size, int defaultPosition);

        BaseTransferChangeListener obtainOnPageChangeListener(TransferLayout transfer, TransferConfig config);
    }

    interface OnLayoutResetListener {
        void onReset();
    }

    void setOnLayoutResetListener(OnLayoutResetListener listener) {
        this.resetListener = listener;
    }

    void apply(TransferConfig config) {
        this.transConfig = config;
    }

    public TransferConfig getTransConfig() {
        return transConfig;
    }

    /** Builds the pager; the start page is entered once the adapter has built its pages. */
    void show() {
        removeAllViews();
        loadedIndexSet.clear();
        dismissing = false;
        setAlpha(1f);
        IObtainTransferAdatper obtain = transConfig.getObtainTransferAdapter();
        if (obtain == null) {
            throw new IllegalStateException("TransferConfig needs setObtainTransferAdapter");
        }
        int size = transConfig.getSourceUrlList().size();
        final int now = Math.max(0, Math.min(transConfig.getNowThumbnailIndex(), size - 1));
        transConfig.setNowThumbnailIndex(now);

        transViewPager = new ViewPager(getContext());
        transViewPager.setId(View.generateViewId());
        transViewPager.setVisibility(View.INVISIBLE);
        addView(transViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        transAdapter = obtain.obtainTransferAdatper(this, size, now);
        changeListener = obtain.obtainOnPageChangeListener(this, transConfig);
        transAdapter.setOnInstantListener(new ITransferAdapter.OnInstantiateItemListener() {
            @Override
            public void onComplete() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        getTransferState(now).transferIn(now);
                    }
                });
            }
        });
        transViewPager.setOffscreenPageLimit(Math.max(1, transConfig.getOffscreenPageLimit()));
        transViewPager.setAdapter((PagerAdapter) transAdapter);
        transViewPager.setCurrentItem(now, false);
        if (changeListener != null) {
            transViewPager.addOnPageChangeListener(changeListener);
        }
        IIndexIndicator indexIndicator = transConfig.getIndexIndicator();
        if (indexIndicator != null && size > 1) {
            indexIndicator.attach(this);
            indexIndicator.onShow(transViewPager);
        }
    }

    /** Shows the pager and loads the start page and its neighbours. */
    public void displayTransfer() {
        if (transViewPager == null) {
            return;
        }
        transViewPager.setVisibility(View.VISIBLE);
        int now = transConfig.getNowThumbnailIndex();
        loadSourceViewOffset(now, 0);
        if (changeListener != null) {
            changeListener.onPageSelected(now);
            changeListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        }
    }

    /** Loads the pages offset before and after position that are not loaded yet. */
    public void loadSourceViewOffset(int position, int offset) {
        loadPage(position - offset);
        if (offset != 0) {
            loadPage(position + offset);
        }
    }

    private void loadPage(int position) {
        if (transAdapter == null || position < 0 || position >= transAdapter.getSourceSize()
                || loadedIndexSet.contains(position) || transAdapter.getParentItem(position) == null) {
            return;
        }
        loadedIndexSet.add(position);
        getTransferState(position).transferLoad(position);
    }

    public TransferState getTransferState(int position) {
        TransferConfig.TransferStateProvider provider = transConfig.getTransferStateProvider();
        if (provider != null) {
            return provider.provide(transConfig, this, position);
        }
        return transConfig.isVideoSource(position) ? new VideoThumbState(this) : new LoaderImageState(this);
    }

    /** Leaves the viewer from page position. */
    public void dismiss(int position) {
        if (dismissing) {
            return;
        }
        dismissing = true;
        if (transAdapter != null) {
            getTransferState(position).transferOut(position);
        }
        IIndexIndicator indexIndicator = transConfig == null ? null : transConfig.getIndexIndicator();
        if (indexIndicator != null) {
            indexIndicator.onHide();
        }
        // The whole layout fades out here, and the layout is reset when the fade ends. In
        // transferee, the exit runs on the page image that transferOut returns.
        animate().alpha(0f).setDuration(transConfig == null ? 0 : transConfig.getDuration()).withEndAction(new Runnable() {
            @Override
            public void run() {
                release();
                if (resetListener != null) {
                    resetListener.onReset();
                }
            }
        }).start();
    }

    /** Stops the players and clears the pages. */
    void release() {
        if (transAdapter != null) {
            SparseArray<FrameLayout> cache = transAdapter.getCacheItems();
            for (int i = 0; i < cache.size(); i++) {
                ExoVideoView videoView = transAdapter.getVideoItem(cache.keyAt(i));
                if (videoView != null) {
                    videoView.destroy();
                }
            }
        }
        IIndexIndicator indexIndicator = transConfig == null ? null : transConfig.getIndexIndicator();
        if (indexIndicator != null) {
            indexIndicator.onRemove();
        }
        if (transViewPager != null && changeListener != null) {
            transViewPager.removeOnPageChangeListener(changeListener);
        }
        removeAllViews();
        loadedIndexSet.clear();
        transAdapter = null;
        transViewPager = null;
        changeListener = null;
    }

    /** Image page used when the config has no state provider: the file comes from the loader. */
    private static class LoaderImageState extends TransferState {

        LoaderImageState(TransferLayout transfer) {
            super(transfer);
        }

        @Override
        public void prepareTransfer(TransferImage transImage, int position) {
        }

        /**
         * Returns null and runs no enter animation, so the page just appears. In transferee,
         * transferIn builds a TransferImage that grows from the thumbnail into place and returns
         * it.
         */
        @Override
        public TransferImage transferIn(int position) {
            transfer.displayTransfer();
            return null;
        }

        @Override
        public void transferLoad(final int position) {
            final TransferConfig config = transfer.getTransConfig();
            final TransferImage image = transfer.transAdapter.getImageItem(position);
            if (image == null) {
                return;
            }
            image.setImageDrawable(config.getMissDrawable(image.getContext()));
            final String url = config.getSourceUrlList().get(position);
            if (config.getDecrypt() != null) {
                config.getDecrypt().decrypt(position, new IDecryptCallback() {
                    @Override
                    public void onDecryptSuccess(String filePath) {
                        startPreview(image, new File(filePath), url, null);
                    }
                });
            } else if (config.getImageLoader() != null) {
                config.getImageLoader().loadSource(url, new ImageLoader.SourceCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onDelivered(int status, File source) {
                        if (status == ImageLoader.STATUS_DISPLAY_SUCCESS) {
                            startPreview(image, source, url, null);
                        } else {
                            loadFailedDrawable(image, position);
                        }
                    }
                });
            }
        }

        /**
         * Returns null with no exit animation. Transferee's states return a TransferImage that
         * shrinks back onto its thumbnail.
         */
        @Override
        public TransferImage transferOut(int position) {
            return null;
        }
    }
}
