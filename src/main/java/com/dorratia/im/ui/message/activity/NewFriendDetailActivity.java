/*
 * Shows one friend request and lets the user accept it from a title-bar text action. initData
 * reads the request id and list position from the intent and asks the presenter for the details.
 * setNewFriendDetailInfo stores the request and fills in the avatar, name, account, location and
 * gender icon. The accept action uses the stored request's user id, so it does nothing until those
 * details have arrived. After a successful accept, a contact record built from the response is
 * saved through ContactsHelper and contacts observers get a timestamp. The screen then navigates
 * to the main page with position 0.
 */
package com.dorratia.im.ui.message.activity;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talvetra.base.livedata.UpdateContactsLiveData;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.custom.widget.TitleBarLayout;
import com.talvetra.lib_im.dbhelper.ContactsHelper;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.response.FriendPassResponse;
import com.talvetra.net.http.response.FriendRequestListResponse;
import com.talvetra.net.http.response.FriendUserInfoResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.contract.NewFriendDetailContract;
import com.dorratia.im.ui.message.presenter.NewFriendDetailPresenter;
import com.hjq.toast.ToastUtils;

public class NewFriendDetailActivity extends BaseUIActivity<NewFriendDetailPresenter> implements NewFriendDetailContract.View {

    @BindView(R.id.iv_head)
    RoundImageView ivHead;
    @BindView(R.id.tv_nickname)
    TextView       tvNickname;
    @BindView(R.id.tv_account)
    TextView       tvAccount;
    @BindView(R.id.tv_location)
    TextView       tvLocation;

    /**
     * Used both to fetch the details and to accept the request.
     */
    private String requestId;

    /**
     * Null until the presenter delivers details, and the accept action checks for that.
     */
    private FriendRequestListResponse friendRequest;

    private int position;

    @Override
    public int getContentViewId() {
        return R.layout.activity_newfriend_detial;
    }

    @Override
    public NewFriendDetailPresenter ProvidePresent() {
        return new NewFriendDetailPresenter(this, this);
    }

    @Override
    public CharSequence getBarTitle() {
        return "好友申请";
    }

    @Override
    public void initView() {
        setDivideLine(true);
        titleBar.setActionTextSize(12);
        // The action's label is shown on the shape_titlebar_right_btn background, in the colour
        // from actionTitleColor.
        addTitleAction(new TitleBarLayout.TextAction("接受") {
            @Override
            public void performAction(View view) {
                // Tapping before the details load, or for a request without user info, does
                // nothing.
                if (friendRequest != null) {
                    if (friendRequest.userInfoResponse != null) {
                        getPresent().passNewFriend(requestId, friendRequest.userInfoResponse.userId);
                    }
                }
            }

            @Override
            public int getDrawable() {
                return R.drawable.shape_titlebar_right_btn;
            }
        });
    }

    @Override
    public int actionTitleColor() {
        // A colour resource id rather than a resolved colour value.
        return R.color.white;
    }

    @Override
    public void initData() {
        super.initData();
        requestId = getIntent().getStringExtra("requestId");
        // -1 when the intent has no "position" extra.
        position = getIntent().getIntExtra("position", -1);
        // A missing "requestId" extra reaches the presenter as null.
        getPresent().getNewFriendDetail(requestId);
    }

    @Override
    public void setPassNewFriendResult(boolean status, FriendPassResponse response) {
        // A failed accept does nothing here: no toast, no contact and no navigation.
        if(status) {
            ToastUtils.show("好友添加成功！");
            // With a null response the toast, LiveData update and navigation still happen, but no
            // contact is saved.
            if (response != null) {
                FriendUserInfoResponse friendUserInfoResponse = new FriendUserInfoResponse();
                FriendUserInfoResponse.FriendUserInfoEntity info = new FriendUserInfoResponse.FriendUserInfoEntity();
                info.nickName = response.nickName;
                info.portrait = response.portrait;
                info.sex = response.sex;
                info.userId = response.userId;
                // The public key is copied only when present; otherwise the entity keeps its
                // initial value.
                if(response.userPublicKeyVo != null) {
                    info.userPublicKeyVo = response.userPublicKeyVo;
                }
                friendUserInfoResponse.friendUserInfo = info;
                // The topic is set only for a non-empty user id and is derived from that id by
                // IMUtils.getSingleMsgTopic.
                if (!TextUtils.isEmpty(response.userId)) {
                    friendUserInfoResponse.topic = IMUtils.getSingleMsgTopic(response.userId);
                }
                LogUtils.i("dev", "topic=" + friendUserInfoResponse.topic);

                // These three fields get fixed values for every contact added on this screen.
                friendUserInfoResponse.qos = 1;
                friendUserInfoResponse.state = 0;
                friendUserInfoResponse.blacked = 0;
                ContactsHelper.getInstance().addContact(this, friendUserInfoResponse);
            }
            // The current time makes each update a new value for contacts observers.
            UpdateContactsLiveData.getInstance().setValue(System.currentTimeMillis());
            ARouter.getInstance().build("/app/activity/main")
                    .withInt("position", 0)
                    .navigation();
        }
    }

    @Override
    public void setNewFriendDetailInfo(FriendRequestListResponse response) {
        // A null response leaves the views and friendRequest unchanged, so the accept action stays
        // inactive.
        if (response != null) {
            friendRequest = response;
            if (response.userInfoResponse != null) {
                tvNickname.setText(response.userInfoResponse.getDisplayName());
                // The display account is inserted into the text_dorratia_im format string.
                tvAccount.setText(String.format(getString(R.string.text_dorratia_im), response.userInfoResponse.getDisplayAccount()));
                tvLocation.setText(response.userInfoResponse.address);
                // The user id and display name go to the loader along with the portrait.
                ImageLoaderUtil.loadIMHeader(response.userInfoResponse.userId, response.userInfoResponse.getDisplayName(), response.userInfoResponse.portrait, ivHead);

                // The empty check also protects the string switch below, which would throw on
                // null. Only "MALE" and "FEMALE" produce an icon; any other value leaves the
                // nickname without one. The icon is placed on the nickname's right side.
                if (!TextUtils.isEmpty(response.userInfoResponse.sex)) {
                    Drawable drawable = null;
                    switch (response.userInfoResponse.sex) {
                        case "MALE":
                            drawable = getResources().getDrawable(R.drawable.icon_male);
                            break;
                        case "FEMALE":
                            drawable = getResources().getDrawable(R.drawable.icon_female);
                            break;
                    }
                    if (drawable != null) tvNickname.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                }
            }
        }
    }
}
