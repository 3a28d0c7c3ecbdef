/*
 * Lets the user pick contacts to start a chat: one picked contact opens a one-to-one chat, while
 * two or more create a group through the presenter and open its chat once creation succeeds. An
 * embedded contacts fragment reports selections and deselections through the listener callbacks,
 * and it is also given this activity as its selection interceptor and row filter. The
 * selectedContacts list is shared by those callbacks, the horizontal adapter of picked avatars,
 * and the confirm button. updateAssureButton keeps the button text, the enabled state and the
 * bar's visibility in step with that list. A loading dialog covers the group creation request and
 * is dismissed on either result.
 */
package com.dorratia.im.ui.message.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.lib_im.bean.Contacts;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.GroupListResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.fragment.HomeContactsFragment;
import com.dorratia.im.ui.message.contract.StartGroupChatContract;
import com.dorratia.im.ui.message.presenter.StartGroupChatPresenter;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.hjq.toast.ToastUtils;

import java.util.LinkedList;
import java.util.List;

public class StartGroupChatActivity extends BaseUIActivity<StartGroupChatPresenter>
        implements HomeContactsFragment.ISelectedContactsChangedListener,
        HomeContactsFragment.ISelectedContactsInterceptor,
        HomeContactsFragment.ISelectedContactsViewFilter,
        StartGroupChatContract.View {

    @BindView(R.id.selected_contacts_bar)
    LinearLayout selectedContactsBar;
    @BindView(R.id.rv_selected_contacts)
    RecyclerView mRvSelectedContacts;
    @BindView(R.id.btn_assure)
    Button mBtnAssure;

    private HomeContactsFragment contactsFragment;
    private SelectedContactsAdapter selectedContactsAdapter;
    /**
     * Holds contacts in the order they were picked; the adapter is built from this list and is
     * told of each change by position.
     */
    private List<Contacts> selectedContacts = new LinkedList<Contacts>();

    /**
     * Created on the first group creation and reused after that; null until then.
     */
    private LoadingDialog loadingDialog;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the dialog so it does not outlive the activity's window.
        if (loadingDialog != null){
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    @Override
    public StartGroupChatPresenter ProvidePresent() {
        return new StartGroupChatPresenter(this, this);
    }

    @Override
    public void initView() {

        contactsFragment = new HomeContactsFragment(true, this);
        // Registers this activity to veto new selections and to style each contact row.
        contactsFragment.setContactsInterceptor(this);
        contactsFragment.setContactsFilter(this);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.select_contacts, contactsFragment)
                .commit();

        initSelectedContactsList();
    }


    private void initSelectedContactsList() {


        selectedContactsAdapter = new SelectedContactsAdapter(selectedContacts);
        mRvSelectedContacts.setAdapter(selectedContactsAdapter);
        // A horizontal strip of avatars, shown in selection order.
        mRvSelectedContacts.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_start_group_chat;
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.start_group_chat);
    }


    @Override
    public void initTitleBar() {
        super.initTitleBar();
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorGray));
    }



    @Override
    public void onSelectedContact(Contacts contacts, View view) {
        selectedContacts.add(contacts);
        // The contact was appended, so its position is the last index; for example, with three
        // contacts selected the insert is at position 2.
        selectedContactsAdapter.notifyItemInserted(selectedContacts.size() - 1);

        updateAssureButton();
    }

    @Override
    public void onUnSelectedContact(Contacts contacts, View view) {
        // The index must be read before removal, because removing shifts every later item one
        // place down.
        int index = selectedContacts.indexOf(contacts);
        selectedContacts.remove(contacts);
        selectedContactsAdapter.notifyItemRemoved(index);

        updateAssureButton();
    }

    private void updateAssureButton() {
        // With nothing selected the button is disabled, and the bar is hidden but still keeps its
        // space (INVISIBLE, not GONE).
        if (selectedContacts.size() == 0) {
            mBtnAssure.setText(getString(R.string.assure));
            mBtnAssure.setEnabled(false);
            selectedContactsBar.setVisibility(View.INVISIBLE);
        } else {
            // The count fills the format string; with three contacts selected, "3" is passed in.
            String asure = String.format(getString(R.string.contacts_selected_asure), String.valueOf(selectedContacts.size()));
            mBtnAssure.setText(asure);
            mBtnAssure.setEnabled(true);
            selectedContactsBar.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.select_a_group)
    public void selectGroup() {
        ARouter.getInstance().build("/app/activity/groupContacts")
                .withBoolean("select_group", true)
                .navigation();
    }

    @OnClick(R.id.btn_assure)
    public void assure() {
        // A single contact opens a direct chat rather than a one-member group; this path sets
        // session type 2, and the group path sets 3.
        if (selectedContacts.size() == 1) {
            Contacts contacts = selectedContacts.get(0);

            SessionListResponse chatBean = new SessionListResponse();
            // The chat title uses the contact's remark name, while group names below use nick
            // names.
            chatBean.sessionName = contacts.userInfo.remarkname;
            chatBean.sessionType = 2;
            chatBean.sessionKey = IMUtils.getSessionId(contacts.userInfo.userId);
            chatBean.topic = IMUtils.getSingleMsgTopic(contacts.userInfo.userId);
            chatBean.receiveId = contacts.userInfo.userId;

            ARouter.getInstance().build("/app/activity/chat")
                    .withParcelable("parcelableData", chatBean)
                    .navigation();
            finish();

        } else {
            // The array is sized for every selected contact, but the loop stops at the first
            // contact with an empty user id, which leaves that slot and all later ones null.
            String[] groupMember = new String[selectedContacts.size()];
            // The name starts with the current user's nick name, and every name is followed by the
            // separator "、".
            StringBuilder sb = new StringBuilder(UserInfoUtil.getNickName() + "、");
            for (int i = 0; i < selectedContacts.size(); i++) {
                if (TextUtils.isEmpty(selectedContacts.get(i).userInfo.userId)) {
                    break;
                }
                groupMember[i] = selectedContacts.get(i).userInfo.userId;
                // 群名只取前五个成员的昵称
                if (i < 5) {
                    sb.append(selectedContacts.get(i).userInfo.nickName);
                    sb.append("、");
                }
            }
            // Drops the trailing separator; the current user plus contacts A and B gives "me、A、B".
            String groupName = sb.toString().substring(0, sb.length() - 1);
            // For example, a 130-character name keeps only its first 100 characters.
            if (groupName.length() > 100) {
                // 群名过长时截断
                groupName = groupName.substring(0, 100);
            }

            showCreatingDialog();

            // The result arrives later through createGroupSuccess or createGroupFail, and both of
            // them dismiss the dialog shown just above.
            getPresent().createGroup(groupMember, groupName, 0);
        }
    }


    private void showCreatingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            // The text is set once, at creation; later calls reuse the same dialog.
            loadingDialog.setLoadingText("群聊创建中...");
        }

        loadingDialog.show();
    }


    @Override
    public void createGroupSuccess(GroupListResponse listData) {
        // showCreatingDialog ran before the request, so the dialog is non-null here.
        loadingDialog.dismiss();

        SessionListResponse chatBean = new SessionListResponse();
        chatBean.sessionName = listData.groupInfo.groupName;
        chatBean.sessionType = 3;
        chatBean.sessionKey = IMUtils.getGroupMsgSessionId(listData.groupInfo.groupId);
        chatBean.topic = IMUtils.getGroupMsgTopic(listData.groupInfo.groupId);
        chatBean.receiveId = listData.groupInfo.groupId;

        GroupInfoResponse groupInfo = new GroupInfoResponse();
        groupInfo.gid = listData.groupInfo.groupId;
        groupInfo.name = listData.groupInfo.groupName;
        groupInfo.portrait = listData.groupInfo.portrait;
        groupInfo.membercount = listData.groupInfo.membercount;

        ARouter.getInstance().build("/app/activity/chat")
                .withParcelable("parcelableData", chatBean)
                .navigation();
        // Finishing removes this picker, so going back from the chat does not return to it.
        finish();
    }

    @Override
    public void createGroupFail(String error) {
        ToastUtils.show(R.string.group_create_fail);
        loadingDialog.dismiss();
    }

    @Override
    public boolean onIntercept() {
        // Blocks any new pick once 100 contacts are selected, which caps the selection at 100;
        // returning true signals the block.
        if (selectedContacts.size() == 100) {
            ToastUtils.show("选择的联系人数量不能超过100");
            return true;
        }

        return false;
    }

    @Override
    public void onContatctsFilter(BaseViewHolder holder, Contacts contacts) {
        if (contacts.userInfo.accountType == 1 ||
                contacts.userInfo.accountType == 2) {
            // 这两类账号不可选
            CheckBox checkBox = holder.getView(R.id.checkbox);
            checkBox.setButtonDrawable(R.drawable.icon_check_unable);
            holder.itemView.setEnabled(false);
        } else {
            // Both settings are restored here because row holders are reused and may still carry
            // the disabled look of an earlier account.
            holder.itemView.setEnabled(true);
            CheckBox checkBox = holder.getView(R.id.checkbox);
            checkBox.setButtonDrawable(R.drawable.selector_checkbox);

        }

    }

    /**
     * Shows one avatar per selected contact; the header loader gets the user id and display name
     * along with the portrait.
     */
    class SelectedContactsAdapter extends BaseQuickAdapter<Contacts, BaseViewHolder> {

        public SelectedContactsAdapter(List<Contacts> data) {
            super(R.layout.selected_contacts_item, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Contacts contacts) {
            convertContact(baseViewHolder, contacts);
        }

        protected void convertContact(BaseViewHolder baseViewHolder, Contacts contacts) {

            ImageLoaderUtil.loadIMHeader(contacts.userInfo.userId, contacts.userInfo.getDisplayName(), contacts.userInfo.portrait, (RoundImageView) baseViewHolder.getView(R.id.avatar));

        }
    }
}
