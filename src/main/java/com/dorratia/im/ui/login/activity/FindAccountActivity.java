/*
 * Hosts the phone and e-mail recovery pages in a ViewPager2 and keeps the two tab labels styled to
 * match the current page. Tab taps only move the pager; swipes and taps both reach onPageSelected,
 * which restyles the tabs and closes the keyboard. The phone page starts the country code picker
 * through chooseCountryCode. The result comes back here and is passed to the same fragment
 * instance that was given to the adapter.
 */
package com.dorratia.im.ui.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.KeyboardUtils;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.dorratia.im.MainViewPagerAdapter;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.fragment.EmailFindFragment;
import com.dorratia.im.ui.login.fragment.PhoneFindFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Password recovery. Two pages, by phone (PhoneFindFragment) and by e-mail (EmailFindFragment),
 * switched by the tabs or by swiping; the phone page asks this host to pick its country code.
 */
public class FindAccountActivity extends BaseUIActivity {

    /**
     * Matches the picker's result in onActivityResult to this request.
     */
    private static final int REQUEST_SELECT_AREA = 121;

    private TextView tabPhone;
    private TextView tabEmail;
    private ViewPager2 viewPager;
    /**
     * Kept so a result can be passed to the exact fragment instance the pager shows.
     */
    private PhoneFindFragment phoneFindFragment;

    @Override
    public BaseMvpPresent ProvidePresent() {
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_find_account;
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.app_find_account_title);
    }

    @Override
    public void initView() {
        tabPhone = findViewById(R.id.find_tab_phone);
        tabEmail = findViewById(R.id.find_tab_email);
        viewPager = findViewById(R.id.find_view_pager);

        phoneFindFragment = new PhoneFindFragment();
        List<Fragment> fragments = new ArrayList<>(2);
        fragments.add(phoneFindFragment);
        fragments.add(new EmailFindFragment());
        viewPager.setAdapter(new MainViewPagerAdapter(this, fragments));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                showTabSelected(position);
                // Each page's input asks for the keyboard; the old page's must not keep it.
                KeyboardUtils.hideSoftInput(FindAccountActivity.this);
            }
        });
        // Setting the current item is enough here, since the page callback does the restyling.
        tabPhone.setOnClickListener(v -> viewPager.setCurrentItem(0));
        tabEmail.setOnClickListener(v -> viewPager.setCurrentItem(1));
        // Styles the tabs for page 0 directly, so they are correct before any page change is
        // reported.
        showTabSelected(0);
    }

    private void showTabSelected(int position) {
        // Only positions 0 and 1 exist, so exactly one tab is styled as selected.
        styleTab(tabPhone, position == 0);
        styleTab(tabEmail, position == 1);
    }

    private static void styleTab(TextView tab, boolean selected) {
        // A selected tab is blue and bold, the other grey and normal; the activated state lets
        // state drawables in the layout follow the same selection.
        tab.setTextColor(selected ? Color.parseColor("#0285E8") : Color.parseColor("#666666"));
        tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        tab.setActivated(selected);
    }

    /**
     * Called by PhoneFindFragment's country code label; the picked code comes back in
     * onActivityResult.
     */
    public void chooseCountryCode() {
        // The picked code comes back under REQUEST_SELECT_AREA.
        ARouter.getInstance().build("/app/activity/selectArea ").navigation(this, REQUEST_SELECT_AREA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, missing data and other request codes change nothing.
        if (requestCode != REQUEST_SELECT_AREA || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // SelectAreaActivity answers with "+86"-style codes; the fragment strips the "+".
        String phoneCode = data.getStringExtra("areaPhoneCode");
        // An empty code is ignored, and the fragment is only called while it is attached.
        if (!TextUtils.isEmpty(phoneCode) && phoneFindFragment != null && phoneFindFragment.isAdded()) {
            phoneFindFragment.setCountryCode(phoneCode);
        }
    }
}
