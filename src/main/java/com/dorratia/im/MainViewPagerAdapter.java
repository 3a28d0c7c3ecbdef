/*
 * Feeds a ViewPager2 from a caller-supplied fragment list: each page position indexes straight
 * into the list, and the page count is its size.
 */
package com.dorratia.im;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class MainViewPagerAdapter extends FragmentStateAdapter {
    private List<Fragment> fragments;

    public MainViewPagerAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance; position must lie in 0..size-1.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
