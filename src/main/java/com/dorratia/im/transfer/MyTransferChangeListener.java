/*
 * Reacts to page changes in the preview: on each selection it records the position, requests
 * loading for the selected page or its neighbours, attaches click and long-click handlers and runs
 * the inherited thumbnail helper. Once scrolling goes idle it calls the inherited view-state
 * helper for the last selected position. A tap toggles the control view on video pages and
 * dismisses the preview on image pages, and a long press on an image reports the image with its
 * source URL.
 */
package com.dorratia.im.transfer;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.dorratia.im.R;
import com.hitomi.tilibrary.transfer.BaseTransferChangeListener;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.TransferLayout;
import com.hitomi.tilibrary.view.image.TransferImage;

import java.util.List;

public class MyTransferChangeListener extends BaseTransferChangeListener {
    public MyTransferChangeListener(TransferLayout transfer, TransferConfig transConfig) {
        this.transfer = transfer;
        this.transConfig = transConfig;
    }

    @Override
    public void onPageSelected(int position) {
        selectedPos = position;
        transConfig.setNowThumbnailIndex(position);

        if (transConfig.isJustLoadHitPage()) {
            // Hit-page mode requests only offset 0; otherwise offsets 1 up to the offscreen limit
            // are requested, e.g. a limit of 2 gives offsets 1 and 2 and no offset 0 from this
            // branch.
            transfer.loadSourceViewOffset(position, 0);
        } else {
            for (int i = 1; i <= transConfig.getOffscreenPageLimit(); i++) {
                transfer.loadSourceViewOffset(position, i);
            }
        }

        bindOperationListener(position);
        controlThumbHide(position);

        // When the helper returns true, the thumbnail call is repeated later from the view's
        // message queue via post.
        if (controlScrollingWithPageChange(position)) {
            transfer.post(new Runnable() {
                @Override
                public void run() {
                    controlThumbHide(position);
                }
            });
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);

        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // selectedPos, stored by onPageSelected, supplies the page once the scroll is idle.
            controlViewState(selectedPos);
        }
    }

    @Override
    public void bindOperationListener(final int position) {
        final FrameLayout parentItem = transfer.transAdapter.getParentItem(position);

        // Positions with no cached page, or an empty wrapper, get no handlers here.
        if (parentItem != null && parentItem.getChildAt(0) != null) {
            final View child = parentItem.getChildAt(0);

            // Images take the click themselves; video pages put it on the wrapper FrameLayout.
            View view = child instanceof TransferImage ? child : parentItem;

            // The hasOnClickListeners check stops reselection from replacing an existing click
            // handler, while the long-click handler is set again each time.
            if (!view.hasOnClickListeners()) {
                view.setOnClickListener(view1 -> onItemClick(position, parentItem, view1));
            }

            if (child instanceof TransferImage && transConfig.getLongClickListener() != null) {
                child.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        TransferImage transImg = (TransferImage) child;
                        List<String> list = transConfig.getSourceUrlList();

                        // The URL is looked up by page position, so the source list needs an entry
                        // for every image position.
                        String imageUrl = list.get(position);
                        transConfig.getLongClickListener().onLongClick(transImg, imageUrl, position);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
        }
    }

    // Videos toggle their playback controls on tap; images close the preview
    private void onItemClick(int position, FrameLayout parentItem, View view) {
        if (transConfig.isVideoSource(position)) {
            if (parentItem != null) {
                PlayerControlView controlView = parentItem.findViewById(R.id.player_control_view);
                if (controlView.isVisible()) {
                    controlView.hide();
                } else {
                    controlView.show();
                }
            }
        } else {
            transfer.dismiss(position);
        }
    }
}
