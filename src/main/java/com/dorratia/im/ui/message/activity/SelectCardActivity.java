/*
 * Lets the user pick a contact card and hand it back to the calling screen. A HomeContactsFragment
 * is added into R.id.select_contacts with this activity as its selection listener and row filter.
 * The user's own card is shown above the list. Tapping either a listed contact or the own card
 * puts a Contacts object into the result under "parcelableData" with RESULT_OK and closes the
 * screen. No presenter is used.
 */
package com.dorratia.im.ui.message.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.lib_im.bean.Contacts;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.fragment.HomeContactsFragment;

public class SelectCardActivity extends BaseUIActivity implements HomeContactsFragment.ISelectedContactsChangedListener, HomeContactsFragment.ISelectedContactsViewFilter {

    @BindView(R.id.iv_avatar)
    RoundImageView ivAvatar;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.my_card)
    ConstraintLayout myCard;


    private HomeContactsFragment contactsFragment;

    @Override
    public BaseMvpPresent ProvidePresent() {
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_select_card;
    }

    @Override
    public void initView() {
        // This activity is passed in so that taps on a contact reach onSelectedContact.
        contactsFragment = new HomeContactsFragment(true, this);
        // The filter is called with each row's view holder, and onContatctsFilter hides the
        // checkbox so that one tap picks a contact.
        contactsFragment.setContactsFilter(this);
        getSupportFragmentManager().beginTransaction().add(R.id.select_contacts, contactsFragment).commit();
        // The avatar is loaded from the current user's id, nickname and portrait, the same values
        // onMyCardClick copies into the returned card.
        ImageLoaderUtil.loadIMHeader(UserInfoUtil.getUserId(), UserInfoUtil.getNickName()
                , UserInfoUtil.getPortrait(), ivAvatar);
        tvNickname.setText(UserInfoUtil.getNickName());
        myCard.setOnClickListener(this::onMyCardClick);
    }


    /**
     * Builds a Contacts in the same shape as a listed contact, with userInfo holding a new
     * UserInfoResponse filled from UserInfoUtil, so the caller reads both cases the same way.
     */
    private void onMyCardClick(View view) {
        Contacts contacts = new Contacts();
        UserInfoResponse infoResponse = new UserInfoResponse();
        // The response is attached before its fields are set; since it is the same object, the
        // writes below still show through contacts.userInfo.
        contacts.userInfo = infoResponse;

        //转换数据
        infoResponse.userId = UserInfoUtil.getUserId();
        // userName is filled from getDisplayDorraTia, not from the nickname.
        infoResponse.userName = UserInfoUtil.getDisplayDorraTia();
        infoResponse.nickName = UserInfoUtil.getNickName();
        infoResponse.portrait = UserInfoUtil.getPortrait();
        infoResponse.loginName = UserInfoUtil.getLoginName();
        returnSelectedContact(contacts);
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.select_card);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        setDivideLine(true);
        titleBar.setBackgroundResource(R.color.colorGray);
    }

    @Override
    public void onSelectedContact(Contacts objInfo, View v) {
        // The first selection ends the screen, so at most one contact is ever returned.
        returnSelectedContact(objInfo);
    }

    @Override
    public void onUnSelectedContact(Contacts objInfo, View v) {

    }

    @Override
    public void onContatctsFilter(BaseViewHolder helper, Contacts objInfo) {
        // Hiding the checkbox on every row makes a selection look like a single tap rather than a
        // toggle.
        helper.getView(R.id.checkbox).setVisibility(View.GONE);
    }

    /**
     * The caller reads the chosen Contacts from the "parcelableData" extra; finish() comes after
     * setResult so the result is delivered when the screen closes.
     */
    private void returnSelectedContact(Contacts selectInfo) {
        Intent intent = new Intent();
        intent.putExtra("parcelableData", selectInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

}
