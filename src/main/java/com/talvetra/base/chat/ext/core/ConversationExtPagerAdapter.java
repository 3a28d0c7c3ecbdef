/*
 * Splits the extension list into ViewPager pages of eight. It builds one ConversationExtPageView
 * for each page index the first time that page is requested and caches it in a SparseArray. Each
 * page gets its slice of the list and the shared click listener. getCount gives the number of
 * pages by rounding up.
 */
package com.talvetra.base.chat.ext.core;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ConversationExtPagerAdapter extends PagerAdapter {
    private SparseArray<ConversationExtPageView> pageViews = new SparseArray<>();
    /**
     * The list object passed in is used directly, not copied, so its size at each call decides
     * both the page count and the slices.
     */
    private List<ConversationExt> exts;
    private ConversationExtPageView.OnExtViewClickListener clickListener;

    public ConversationExtPagerAdapter(List<ConversationExt> exts, ConversationExtPageView.OnExtViewClickListener clickListener) {
        this.exts = exts;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public Object instantiateItem( ViewGroup container, int position) {
        ConversationExtPageView pageView = pageViews.get(position);
        // A cached page is returned as it is, so its slice is read from exts only the first time
        // that position is built.
        if (pageView == null) {
            pageView = new ConversationExtPageView(container.getContext());
            pageView.setPageIndex(position);
            pageView.setOnExtViewClickListener(clickListener);
            // eight extensions per page
            int start = position * 8;
            int end = start + 8;
            // Clamps the last page; with 10 extensions, page 1 gets start 8 and end 16, which
            // becomes 10, so subList(8, 10) holds two items.
            end = end > exts.size() ? exts.size() : end;
            pageView.updateExtViews(exts.subList(start, end));
            container.addView(pageView);
            pageViews.put(position, pageView);
        }
        return pageView;
    }

    @Override
    public void destroyItem( ViewGroup container, int position, @NonNull Object object) {
        // The view leaves the container but stays in pageViews.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Rounds up: 0 extensions give 0 pages, 8 give 1, and 10 give (10 + 7) / 8 = 2.
        return exts == null ? 0 : (exts.size() + 7) / 8;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
