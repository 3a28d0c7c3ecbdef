/*
 * LoadSir status callback that displays the R.layout.empty_search_media page.
 */
package com.dorratia.im.ui.message.view;

import android.content.Context;
import android.view.View;

import com.dorratia.im.R;
import com.kingja.loadsir.callback.Callback;

public class SearchMediaEmptyStatus extends Callback {

    @Override
    public int onCreateView() {
        return R.layout.empty_search_media;
    }

    /**
     * Returning true consumes taps on this page, so the reload listener never runs.
     */
    @Override
    public boolean onReloadEvent(Context context, View view) {
        return true;
    }
}
