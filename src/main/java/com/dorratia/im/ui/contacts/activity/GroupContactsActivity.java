/*
 * Shows the group list screen, titled either with the joined-groups text or plainly as groups,
 * chosen by the select_group extra. The flag is false when the extra is absent, and initIntentData
 * must run before getBarTitle reads it. Beyond the title it sets the layout, a gray background and
 * the title size, and it runs without a presenter.
 */
package com.dorratia.im.ui.contacts.activity;

import com.blankj.utilcode.util.SizeUtils;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.dorratia.im.R;

public class GroupContactsActivity extends BaseUIActivity {
    private boolean selectGroup;

    @Override
    public void initIntentData() {
        super.initIntentData();
        selectGroup = getIntent().getBooleanExtra("select_group", false);
    }

    @Override
    public void initView() {
    }


    @Override
    public CharSequence getBarTitle() {
        String title;
        if (selectGroup) {
            // Formats the joined_groups string with the literal count "0".
            title = String.format(getString(R.string.joined_groups), "0");
        } else {
            title = getString(R.string.group);
        }
        return title;
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public int backGroundColor() {
        return getResources().getColor(R.color.colorGray);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        // getDimension returns pixels, so px2sp converts back to sp for setTitleSize.
        titleBar.setTitleSize(SizeUtils.px2sp(getResources().getDimension(R.dimen.sp_20)));
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_group_contacts;
    }

    @Override
    public BaseMvpPresent ProvidePresent() {
        // Returning null means this screen has no presenter.
        return null;
    }
}
