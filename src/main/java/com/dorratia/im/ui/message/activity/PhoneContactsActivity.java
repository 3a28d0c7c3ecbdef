/*
 * Shows the phone's address book as a list of letter headers and contact rows, and lets the user
 * invite a contact by SMS or send a friend request. initView asks for the contacts permission.
 * Once it is granted, the presenter loads the contacts and calls back onPhoneContacts, which
 * refills the adapter and asks for relations; onPhoneRelation then redraws every row. A click on
 * invite or add stores the row in clickedPosition, which the later success callbacks read to set
 * that row's relation code and redraw it. Two loading dialogs, created on first use, cover the
 * network requests and are cancelled in onDestroy.
 */
package com.dorratia.im.ui.message.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.utils.HanYuPinYinUtils;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.base.utils.SmsUtils;
import com.talvetra.base.utils.permission.DialogHelper;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.net.http.response.PhoneInviteResponse;
import com.talvetra.net.http.response.PhoneRelationResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.contract.PhoneContactsContract;
import com.dorratia.im.ui.message.presenter.PhoneContactsPresenter;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

// 通讯录
public class PhoneContactsActivity extends BaseUIActivity<PhoneContactsPresenter> implements PhoneContactsContract.View {

    /**
     * Contacts load only when every permission in this array is granted.
     */
    private static final String[] CONTACTS_PERMISSIONS = {
            "android.permission.READ_CONTACTS"
    };

    @BindView(R.id.rv_phone_contacts)
    RecyclerView mRvPhoneContacts;
    private PhoneContactsAdapter contactsAdapter;

    /**
     * requestDialog covers friend requests and linkDialog covers invite-link requests; each is
     * built on first use and reused afterwards.
     */
    private LoadingDialog requestDialog;
    private LoadingDialog linkDialog;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null here means the dialog was never shown; cancelling keeps neither dialog attached to
        // the finished window.
        if (requestDialog != null) {
            requestDialog.cancel();
            requestDialog = null;
        }
        if (linkDialog != null) {
            linkDialog.cancel();
            linkDialog = null;
        }
    }

    @Override
    public PhoneContactsPresenter ProvidePresent() {
        return new PhoneContactsPresenter(this,this);
    }

    @Override
    public void initView() {
        flContainer.setBackgroundResource(R.color.colorGray);
        // The permission answer comes back asynchronously, so the list starts with an empty
        // adapter and rows arrive through onPhoneContacts.
        requestContactsPermission();
        setupContactsList();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.view_phone_contacts);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorGray));
    }

    private void showRequestDialog() {
        if (requestDialog == null) {
            requestDialog = new LoadingDialog(this);
            requestDialog.setLoadingText("发送请求中...");
        }
        requestDialog.show();
    }

    // 通讯录权限申请
    private void requestContactsPermission() {
        // A permanent denial opens the permission settings screen for the denied entries; a plain
        // denial only shows a toast and leaves the list empty.
        XXPermissions.with(this)
                .permission(CONTACTS_PERMISSIONS)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        if (all) {
                            loadPhoneContacts();
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        if (never) {
                            XXPermissions.startPermissionActivity(PhoneContactsActivity.this, denied);
                        } else {
                            ToastUtils.show("权限拒绝");
                        }
                    }
                });
    }

    private void setupContactsList() {
        // The adapter keeps this list instance, and onPhoneContacts later clears and refills that
        // same instance.
        List<PhoneContacts> data = new ArrayList<>();
        contactsAdapter = new PhoneContactsAdapter(getActivity(), data);
        mRvPhoneContacts.setAdapter(contactsAdapter);
        mRvPhoneContacts.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // Only the invite and add views are registered as child-click targets, in resetItemViews.
        contactsAdapter.setOnItemChildClickListener((adapter, view, position) -> handleItemChildClick(adapter, view, position));

        mRvPhoneContacts.addItemDecoration(new RecyclerView.ItemDecoration() {
            private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row reserves a 1dp gap below it, which onDraw then paints.
                outRect.bottom = (int) getResources().getDimension(R.dimen.dp_1);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                final int childCount = parent.getChildCount();
                // The null check below also skips a row whose next item does not exist.
                for (int i = 0; i < childCount - 1; i++) {//要减 1 是排除最后一个ChildView。
                    final View view = parent.getChildAt(i);
                    final int index = parent.getChildLayoutPosition(view);//获取position
                    PhoneContacts bean = contactsAdapter.getItem(index);//获取数据
                    PhoneContacts nextBean = contactsAdapter.getItem(index + 1);
                    if (bean != null && nextBean != null) {

                        final int left = 0;
                        final int right = view.getRight();
                        final int top = view.getBottom();
                        final int buttom = top + (int) getResources().getDimension(R.dimen.dp_1);

                        // The line is full width and gray when either side is a letter header.
                        // Between two contacts, the first 65dp is painted white and the rest in
                        // the divider color, so the line looks indented. For example, if the row
                        // is 1080 pixels wide and dp_65 is 195 pixels, pixels 0 to 194 are white
                        // and pixels 195 to 1079 are the divider.
                        if (nextBean.type == PhoneContacts.TYPE.LETTER || bean.type == PhoneContacts.TYPE.LETTER) {
                            paint.setColor(getResources().getColor(R.color.color_E9E9E9));
                            c.drawRect(left, top, right, buttom, paint);
                        } else {
                            int margin = (int) getResources().getDimension(R.dimen.dp_65);
                            // 水平分割线
                            paint.setColor(getResources().getColor(R.color.white));
                            c.drawRect(left, top, margin, buttom, paint);

                            paint.setColor(getResources().getColor(R.color.color_divide));
                            c.drawRect(margin, top, right, buttom, paint);
                        }
                    }
                }
            }

        });
    }

    private void handleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The permission callback and the presenter callbacks get no position of their own and
        // read this field, so it must be set before dispatching.
        clickedPosition = position;
        switch (view.getId()) {
            case R.id.invite:
                // 发短信邀请
                inviteBySms();
                break;
            case R.id.add:
                // 加好友
                addClickedContact();
                break;
            default:
                break;
        }
    }

    private void addClickedContact() {
        PhoneContacts contacts = contactsAdapter.getItem(clickedPosition);
        // Contacts without user info cannot be friended; the early return happens before any
        // dialog is shown.
        if (contacts.relationResponse.userInfo == null) {
            return;
        }
        // The dialog is shown first so that requestNewFriendSuccess or requestNewFriendFail can
        // dismiss it.
        showRequestDialog();
        getPresent().requestNewFriend(contacts.relationResponse.userInfo.userId,String.valueOf(1));
    }

    // 短信权限申请
    private void inviteBySms() {
        // If SEND_SMS is granted, the link dialog is shown and the presenter is asked for an
        // invite link for the clicked contact's number. The SMS itself is sent later in
        // getPhoneInviteSuccess.
        XXPermissions.with(this)
                .permission("android.permission.SEND_SMS")
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        if (all) {
                            showLinkDialog();
                            PhoneContacts contacts = contactsAdapter.getItem(clickedPosition);
                            getPresent().getPhoneInvite(contacts.phoneNumber);
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        if (never) {
                            // 被永久拒绝授权
                            DialogHelper.showOpenAppSettingDialog();
                        } else {
                            // A plain denial of SEND_SMS only cancels the invite.
                            ToastUtils.show("权限拒绝");
                        }
                    }
                });
    }

    private void showLinkDialog() {
        if (linkDialog == null) {
            linkDialog = new LoadingDialog(this);
            linkDialog.setLoadingText("正在请求链接...");
        }
        linkDialog.show();
    }

    private void loadPhoneContacts() {
        getPresent().getPhoneContacts();
    }

    @Override
    public void onPhoneContacts(List<PhoneContacts> phoneContactsList) {
        // The adapter's own list is cleared and refilled with range notifications. For example,
        // with 30 old rows and 45 new ones, positions 0 to 29 are reported removed and then 0 to
        // 44 are reported inserted.
        List<PhoneContacts> data = contactsAdapter.getData();
        int oldSize = data.size();
        data.clear();
        contactsAdapter.notifyItemRangeRemoved(0, oldSize);
        data.addAll(phoneContactsList);
        contactsAdapter.notifyItemRangeInserted(0, data.size());

        // 获取关系链
        getPresent().getPhoneRelation(data);
    }


    /**
     * Holds -1 until the first invite or add click.
     */
    private int clickedPosition = -1;

    @Override
    public void onPhoneRelation() {
        contactsAdapter.notifyDataSetChanged();
    }

    @Override
    public void requestNewFriendSuccess() {
        requestDialog.dismiss();
        PhoneContacts data = contactsAdapter.getItem(clickedPosition);
        // Code 2 makes showRelationButton show the sent view instead of add when the row is
        // rebound.
        data.relationResponse.relation = 2;
        contactsAdapter.notifyItemChanged(clickedPosition);
    }

    @Override
    public void requestNewFriendFail() {
        requestDialog.dismiss();
        ToastUtils.show("好友请求发送失败");
    }

    @Override
    public void getPhoneInviteSuccess(PhoneInviteResponse response) {
        // 邀请成功
        PhoneContacts contacts = contactsAdapter.getItem(clickedPosition);
        // The description and the link are joined with no separator.
        String text = response.desc + response.shortlink;
        SmsUtils.sendSmsWithBody(this, contacts.phoneNumber, text);

        // Code 4 switches the row to the invited view; the dialog is dismissed only after the SMS
        // has been handed off.
        contacts.relationResponse.relation = 4;
        contactsAdapter.notifyItemChanged(clickedPosition);
        linkDialog.dismiss();
    }

    @Override
    public void getPhoneInviteFail() {
        linkDialog.dismiss();
        ToastUtils.show("请求链接失败");
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_phone_contacts;
    }

    /**
     * One list row, either a letter header or a contact. getItemType returns type, which picks the
     * layout registered in the adapter. firstLetter is the uppercased pinyin head character of the
     * name's first character.
     */
    public static class PhoneContacts implements MultiItemEntity {
        public byte type;
        public String phoneNumber;
        public String firstLetter;
        private String contactsName;
        public PhoneRelationResponse relationResponse;

        public PhoneContacts() {
            // Both constructors make contact rows; a header row needs type set to LETTER
            // afterwards.
            this.type = (byte) TYPE.CONTACT;
        }

        public PhoneContacts(String contactsName) {
            this.type = (byte) TYPE.CONTACT;
            setContactsName(contactsName);
        }

        public void setContactsName(String contactsName) {
            // A null or empty name is stored as "" and firstLetter is left unchanged, which is
            // null on a new object.
            this.contactsName = TextUtils.isEmpty(contactsName) ? "" : contactsName;
            if (this.contactsName.length() > 0) {
                String subString = this.contactsName.substring(0, 1);
                this.firstLetter = HanYuPinYinUtils.getPinYinHeadChar(subString).toUpperCase();
            }
        }

        public String getContactsName() {
            return contactsName;
        }

        @Override
        public int getItemType() {
            return type;
        }

        /**
         * These values double as the adapter's view types.
         */
        public interface TYPE {
            int CONTACT = 1;
            int LETTER = 0;
        }

    }

    /**
     * Binds both row kinds from one convert method, choosing the layout from each item's type.
     */
    class PhoneContactsAdapter extends BaseMultiItemQuickAdapter<PhoneContacts, BaseViewHolder> {
        private Context context;

        public PhoneContactsAdapter(Context context, List<PhoneContacts> data) {
            super(data);
            this.context = context;
            addItemType(PhoneContacts.TYPE.CONTACT, R.layout.phone_contact_item);
            addItemType(PhoneContacts.TYPE.LETTER, R.layout.contact_letter_item);
        }

        @Override
        public void convert(BaseViewHolder helper, PhoneContacts item) {
            convertContact(helper, item);
        }

        protected void convertContact(BaseViewHolder helper, PhoneContacts item) {
            // item.type is a byte compared against int constants; this matches because the values
            // are 0 and 1.
            switch (item.type) {
                case PhoneContacts.TYPE.LETTER:
                    helper.setText(R.id.letter, item.firstLetter);
                    break;
                case PhoneContacts.TYPE.CONTACT:
                    helper.setText(R.id.contact_name, item.getContactsName());
                    TextView tvNickName = helper.getView(R.id.tv_nickname);
                    PhoneRelationResponse response = item.relationResponse;

                    // Reset views
                    resetItemViews(helper);

                    // The reset runs before these returns because holders are recycled. Without
                    // it, a reused row would keep the previous contact's nickname, avatar and
                    // buttons. With no relation data, only the contact name is shown.
                    if (response == null) {
                        return;
                    }

                    showRelationButton(helper, item.relationResponse);

                    // Without user info, the status button is shown but the nickname stays hidden
                    // and the avatar stays the placeholder.
                    if (response.userInfo == null) {
                        return;
                    }

                    if (!TextUtils.isEmpty(response.userInfo.nickName)) {
                        tvNickName.setVisibility(View.VISIBLE);
                        tvNickName.setText(response.userInfo.nickName);
                    } else {
                        tvNickName.setVisibility(View.GONE);
                    }

                    PhoneRelationResponse.UserInfoBean userInfoBean = item.relationResponse.userInfo;
                    ImageLoaderUtil.loadIMHeader(userInfoBean.userId, userInfoBean.nickName, userInfoBean.portrait, (RoundImageView) helper.getView(R.id.avatar));


                    break;
                default:
                    break;
            }
        }

        private void resetItemViews(BaseViewHolder helper) {
            helper.getView(R.id.tv_nickname).setVisibility(View.GONE);
            // An empty address leaves just the default placeholder in the avatar.
            ImageLoaderUtil.loadNoCache("", (ImageView) helper.getView(R.id.avatar), R.drawable.drawable_avatar_placeholder_default);
            helper.setVisible(R.id.invite, false);
            helper.setVisible(R.id.add, false);
            helper.setVisible(R.id.sent, false);
            helper.setVisible(R.id.added, false);
            helper.setVisible(R.id.invited, false);
            // This is re-registered on every bind so that clicks on invite and add reach
            // handleItemChildClick.
            helper.addOnClickListener(R.id.invite);
            helper.addOnClickListener(R.id.add);
        }

        private void showRelationButton(BaseViewHolder helper, PhoneRelationResponse relation) {
            // Each code from 0 to 4 makes exactly one status view visible; any other code leaves
            // all of them hidden after the reset.
            switch (relation.relation) {

                // 0：未邀请
                case 0:
                    helper.setVisible(R.id.invite, true);
                    break;
                // 1：未添加
                case 1:
                    helper.setVisible(R.id.add, true);
                    break;
                // 2：发送请求
                case 2:
                    helper.setVisible(R.id.sent, true);
                    break;
                // 3：已是朋友
                case 3:
                    helper.setVisible(R.id.added, true);
                    break;
                // 4：已邀请
                case 4:
                    helper.setVisible(R.id.invited, true);
                    break;
                default:
                    break;
            }
        }
    }

}
