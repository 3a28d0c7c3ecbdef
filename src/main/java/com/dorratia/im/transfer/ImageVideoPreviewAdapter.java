/*
 * Supplies the pages of a ViewPager-based preview, wrapping each source in a full-size FrameLayout
 * that holds either a TransferImage or an inflated video layout whose control view is bound to the
 * ExoVideoView's player. instantiateItem builds a page once per position and keeps it in
 * layoutCache until destroyItem removes it. The getter methods read from that same cache, so they
 * return null for positions not currently instantiated. Building the page at completeIndex fires
 * the listener's onComplete.
 */
package com.dorratia.im.transfer;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.dorratia.im.R;
import com.hitomi.tilibrary.transfer.ITransferAdapter;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.TransferLayout;
import com.hitomi.tilibrary.view.image.TransferImage;
import com.hitomi.tilibrary.view.video.ExoVideoView;

public class ImageVideoPreviewAdapter extends PagerAdapter implements ITransferAdapter {
    private Context context;
    private OnInstantiateItemListener instantiateListener;
    private int count;
    private TransferLayout transferLayout;
    private SparseArray<FrameLayout> layoutCache;
    private int completeIndex;

    public ImageVideoPreviewAdapter(Context context, TransferLayout transfer, int size, int defaultPosition) {
        this.context = context;
        this.transferLayout = transfer;
        this.count = size;

        // The page next to the default one (or the previous one if the default is last) signals completion
        completeIndex = defaultPosition + 1 == count ? defaultPosition - 1 : defaultPosition + 1;
        // With a single page, defaultPosition 0 plus one equals count 1, giving -1, which is
        // clamped to 0 so the only page still triggers completion.
        completeIndex = Math.max(completeIndex, 0);

        layoutCache = new SparseArray<>();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Removing the cached layout and the loaded-index entry means a page scrolled back into
        // range is built again and no longer counts as loaded.
        layoutCache.remove(position);
        transferLayout.loadedIndexSet.remove(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        FrameLayout pageLayout = layoutCache.get(position);

        // A cached layout is reused as is; only a fresh build is cached and can fire onComplete.
        if (pageLayout == null) {
            pageLayout = createPageLayout(container, position);

            layoutCache.append(position, pageLayout);

            // The listener is read at build time, so onComplete is not replayed if the listener is
            // set after the completion page was built.
            if (position == completeIndex && instantiateListener != null) {
                instantiateListener.onComplete();
            }
        }

        container.addView(pageLayout);
        return pageLayout;
    }

    private FrameLayout createPageLayout(ViewGroup container, int position) {
        Context context = container.getContext();
        TransferConfig transConfig = transferLayout.getTransConfig();

        View view;
        if (transConfig.isVideoSource(position)) {
            view = createVideoView(context);
        } else {
            TransferImage imageView = new TransferImage(context);
            imageView.setDuration(transConfig.getDuration());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // -1 is MATCH_PARENT, so the image fills the page in both directions.
            imageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            // In hit-page mode the image's transfer is prepared as soon as its view exists;
            // otherwise this method loads nothing.
            if (transConfig.isJustLoadHitPage()) {
                transferLayout.getTransferState(position).prepareTransfer(imageView, position);
            }
            view = imageView;
        }

        FrameLayout pageLayout = new FrameLayout(context);
        pageLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // The getters and the change listener read the image or video root as child 0 of this
        // wrapper.
        pageLayout.addView(view);
        return pageLayout;
    }

    @Override
    public void setOnInstantListener(OnInstantiateItemListener listener) {
        instantiateListener = listener;
    }

    private View createVideoView(Context context) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        // Inflating with no parent drops the root's XML layout params, so explicit MATCH_PARENT
        // params are set next.
        View layoutView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.video_preview_layout, null, false);

        layoutView.setLayoutParams(lp);

        ExoVideoView exoVideoView = layoutView.findViewById(R.id.exovideo_view);
        PlayerControlView controlView = layoutView.findViewById(R.id.player_control_view);
        // Binding the control view to this player lets its buttons drive playback of this page's
        // video.
        controlView.setPlayer(exoVideoView.exoPlayer);

        return layoutView;
    }

    @Override
    public int getSourceSize() {
        return count;
    }

    @Override
    public TransferImage getImageItem(int pos) {
        FrameLayout rootView = layoutCache.get(pos);

        // Yields null both for uncached positions and for video pages, whose child 0 is the
        // inflated layout rather than a TransferImage.
        if (rootView != null && rootView.getChildAt(0) instanceof TransferImage) {
            return (TransferImage)rootView.getChildAt(0);
        }

        return null;
    }

    @Override
    public ExoVideoView getVideoItem(int pos) {
        FrameLayout rootView = layoutCache.get(pos);
        if (rootView != null) {
            // Image pages hold no view with this id, so this yields null for them as well as for
            // uncached positions.
            return rootView.findViewById(R.id.exovideo_view);
        }
        return null;
    }

    @Override
    public FrameLayout getParentItem(int pos) {
        return layoutCache.get(pos);
    }

    @Override
    public SparseArray<FrameLayout> getCacheItems() {
        // The live cache itself is returned, so changes made through it affect instantiateItem and
        // the getters.
        return layoutCache;
    }
}
