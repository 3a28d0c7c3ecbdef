/*
 * Lets the user look up another user and open their profile. The search field sends the trimmed
 * query to the presenter, and the presenter returns the result through setSearchUserResult, which
 * opens the profile route with the user id and the friend flag. The rest of the screen shows the
 * user's own display ID, and taps on the ID, phone contacts and scan entries open other screens
 * through ARouter route paths.
 */
package com.dorratia.im.ui.message.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.custom.widget.SearchEditText;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.SearchUserResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.contract.AddFriendContract;
import com.dorratia.im.ui.message.presenter.AddFriendPresenter;
import com.hjq.toast.ToastUtils;
import com.luck.picture.lib.tools.DoubleUtils;

public class AddFriendActivity extends BaseUIActivity<AddFriendPresenter> implements AddFriendContract.View {
    @BindView(R.id.et_search)
    SearchEditText etSearch;
    @BindView(R.id.tv_my_im)
    TextView tvMyIm;

    /**
     * The activity is passed for both constructor arguments, and the presenter reports back to
     * this view through setSearchUserResult.
     */
    @Override
    public AddFriendPresenter ProvidePresent() {
        return new AddFriendPresenter(this, this);
    }

    @Override
    public void initView() {
        setDivideLine(true);
        initSearchInput();
    }

    private void initSearchInput() {
        //搜索好友
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false for any other
                // action leaves it to the field's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 处理事件
                    if (!DoubleUtils.isFastDoubleClick()) {
                        String query = etSearch.getText().toString().trim();
                        // Whitespace-only input trims to an empty string, for example "   "
                        // becomes "", so it shows a prompt and never reaches the presenter.
                        if (TextUtils.isEmpty(query)) {
                            ToastUtils.show("请输入关键字");
                            return true;
                        }
                        startSearch(query);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void startSearch(String searchName) {
        getPresent().searchUser(searchName);
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.add_friend);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorGray));
    }

    @Override
    public void initData() {
        super.initData();
        // The current user's display ID is inserted at the placeholder of the add_friend_mine_im
        // format string.
        tvMyIm.setText(String.format(getString(R.string.add_friend_mine_im), UserInfoUtil.getDisplayDorraTia()));
    }

    @OnClick({R.id.phone_contact})
    public void phoneContact() {
        //手机通讯录
        ARouter.getInstance().build("/app/activity/phoneContacts ").navigation();
    }

    @OnClick({R.id.scan})
    public void scan() {
        //扫一扫
        ARouter.getInstance().build("/app/activity/scan").navigation();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_add_friend;
    }

    @Override
    public void setSearchUserResult(SearchUserResponse response) {
        // A null response opens nothing and shows no message.
        if (response != null) {
            ARouter.getInstance().build("/app/activity/userInfo")
                    .withString("userId", response.userInfoVO.userId)
                    .withBoolean("isFriend", response.friendFlag)
                    .navigation();
        }
    }

    /**
     * Opens the QR-code screen in personal mode: isGroupQrcode is false and the current user's
     * info goes along as a Parcelable.
     */
    @OnClick({R.id.tv_my_im})
    public void myQrcodeCard() {
        //我的创建的二维码
        ARouter.getInstance().build("/app/activity/groupQrCode")
                .withBoolean("isGroupQrcode", false)
                .withParcelable("userInfo", UserInfoUtil.getUserInfo())
                .navigation();
    }
}
