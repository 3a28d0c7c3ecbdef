// Stand-in for transferee (the app's fork): page-change handling of the viewer. Loads the
// selected page and its neighbours, binds the click-to-close, and plays only the selected video.
package com.hitomi.tilibrary.transfer;

import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.hitomi.tilibrary.view.video.ExoVideoView;

public class BaseTransferChangeListener implements ViewPager.OnPageChangeListener {

    protected TransferLayout transfer;
    protected TransferConfig transConfig;
    protected int selectedPos;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectedPos = position;
        transConfig.setNowThumbnailIndex(position);
        for (int i = 0; i <= (transConfig.isJustLoadHitPage() ? 0 : transConfig.getOffscreenPageLimit()); i++) {
            transfer.loadSourceViewOffset(position, i);
        }
        bindOperationListener(position);
        controlThumbHide(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** A tap on the page closes the viewer. */
    public void bindOperationListener(final int position) {
        FrameLayout parentItem = transfer.transAdapter.getParentItem(position);
        if (parentItem != null && !parentItem.hasOnClickListeners()) {
            parentItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    transfer.dismiss(position);
                }
            });
        }
    }

    /** There are no origin thumbnails in this viewer, so nothing is hidden. */
    protected void controlThumbHide(int position) {
    }

    /** There is no origin list to scroll; returns false. */
    protected boolean controlScrollingWithPageChange(int position) {
        return false;
    }

    /** Plays the video of the selected page and pauses the others. */
    protected void controlViewState(int position) {
        SparseArray<FrameLayout> cache = transfer.transAdapter.getCacheItems();
        for (int i = 0; i < cache.size(); i++) {
            int page = cache.keyAt(i);
            ExoVideoView videoView = transfer.transAdapter.getVideoItem(page);
            if (videoView == null) {
                continue;
            }
            if (page == position && videoView.getSource() != null) {
                videoView.play();
            } else {
                videoView.pause();
            }
        }
    }
}
