/*
 * Gives access, by position, to each item's image view, video view and parent frame. It also
 * reports the source count and the cached frames, and registers a listener that is told when item
 * creation completes.
 */
package com.hitomi.tilibrary.transfer;

import android.util.SparseArray;
import android.widget.FrameLayout;

import com.hitomi.tilibrary.view.image.TransferImage;
import com.hitomi.tilibrary.view.video.ExoVideoView;

public interface ITransferAdapter {

    TransferImage getImageItem(int position);

    ExoVideoView getVideoItem(int position);

    FrameLayout getParentItem(int position);

    int getSourceSize();

    SparseArray<FrameLayout> getCacheItems();

    void setOnInstantListener(OnInstantiateItemListener listener);

    interface OnInstantiateItemListener {
        void onComplete();
    }
}
