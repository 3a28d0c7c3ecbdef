/*
 * Lets the user pick contacts to add to a group. groupInfo and isMember come from the intent, then
 * initData asks the presenter for the ids already in the group. When that reply arrives, a
 * contacts fragment is added whose rows go through a filter that disables existing members. Picks
 * and unpicks from the fragment fill a horizontal strip and update the confirm button. Confirming
 * sends the selected ids to the presenter. On success the member count and stored group info are
 * updated, observers are notified, the new ids are disabled in the list and the selection is
 * cleared.
 */
package com.dorratia.im.ui.contacts.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.livedata.UpdateGroupMembersLiveData;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.lib_im.bean.Contacts;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.contract.AddGroupMemberContract;
import com.dorratia.im.ui.contacts.fragment.HomeContactsFragment;
import com.dorratia.im.ui.contacts.presenter.AddGroupMemberPresenter;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AddGroupMemberActivity extends BaseUIActivity<AddGroupMemberPresenter> implements AddGroupMemberContract.View, HomeContactsFragment.ISelectedContactsChangedListener {
    @BindView(R.id.rv_selected_contacts)
    RecyclerView mRvSelectedContacts;
    @BindView(R.id.btn_assure)
    Button mBtnAssure;
    @BindView(R.id.selected_contacts_bar)
    View mSelectedContactsBar;
    @BindView(R.id.invite_link)
    View inviteLink;

    private SelectedContactsAdapter selectedContactsAdapter;

    private HomeContactsFragment contactsFragment;

    /**
     * Contacts picked in the fragment, in selection order; the strip adapter is built over this
     * list, and each add, remove or clear is followed by the matching notify call.
     */
    private List<Contacts> selectedContacts = new LinkedList<>();

    private GroupInfoResponse groupInfo;
    /**
     * User ids already in the group, as reported by the presenter; null until that reply arrives,
     * and extended with newly added ids after each successful add.
     */
    private List<String> friendIds;
    private LoadingDialog loadingDialog;
    private LoadingDialog addingDialog;
    /**
     * Defaults to true when the intent lacks the extra, which hides the invite link.
     */
    private boolean isMember = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both dialogs are cancelled so their windows do not outlive the activity.
        if (addingDialog != null) {
            addingDialog.cancel();
            addingDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }
    @Override
    public AddGroupMemberPresenter ProvidePresent() {
        return new AddGroupMemberPresenter(this,this);
    }

    @Override
    public void initIntentData() {
        super.initIntentData();
        // groupInfo has to be set here before initData runs, because initData reads its gid.
        groupInfo = getIntent().getParcelableExtra("group_info");
        isMember = getIntent().getBooleanExtra("isMember",true);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_add_group_member;
    }

    @Override
    public void initView() {
        initSelectedContactsList();
        inviteLink.setVisibility(isMember ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initData() {
        // The contacts fragment is only created once the in-group ids arrive, so the filter
        // already knows existing members when rows first bind; on failure the dialog closes and no
        // list is added.
        showLoadingDialog();
        getPresent().getFriendInGroup(groupInfo.gid);
    }

    private void showLoadingDialog(){
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setBackFinishActivity(true);
        }
        loadingDialog.show();
    }

    private void initContactsFragment(){
        contactsFragment = new HomeContactsFragment(true,this);
        // Every contacts row is passed through updateContactCheckable as it is shown.
        contactsFragment.setContactsFilter(this::updateContactCheckable);
        getSupportFragmentManager()
                .beginTransaction().add(R.id.select_contacts, contactsFragment).commit();
    }

    // Contacts already in the group and accounts of type 1 or 2 cannot be selected
    private void updateContactCheckable(BaseViewHolder holder, Contacts contacts) {
        CheckBox checkBox = holder.getView(R.id.checkbox);
        // Both branches set the enabled state and drawable explicitly, so a reused row showing a
        // different contact never keeps the previous contact's state.
        if (isFriendInGroup(contacts.userInfo.userId)
                || contacts.userInfo.accountType == 1
                || contacts.userInfo.accountType == 2) {
            holder.itemView.setEnabled(false);
            checkBox.setButtonDrawable(R.drawable.icon_check_unable);
        } else {
            holder.itemView.setEnabled(true);
            checkBox.setButtonDrawable(R.drawable.selector_checkbox);
        }
    }

    private boolean isFriendInGroup(String uid){
        // Before the ids load, no contact counts as a member.
        if (friendIds == null) {
            return false;
        }
        return friendIds.contains(uid);
    }

    private void initSelectedContactsList(){
        selectedContactsAdapter = new SelectedContactsAdapter(selectedContacts);
        mRvSelectedContacts.setAdapter(selectedContactsAdapter);
        mRvSelectedContacts.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.add_member);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorGray));
    }

    @Override
    public void onSelectedContact(Contacts contacts,View v) {
        selectedContacts.add(contacts);
        // The new contact is last in the list, so its position is size minus one, e.g. index 2
        // after a third pick.
        selectedContactsAdapter.notifyItemInserted(selectedContacts.size() - 1);
        updateAssureButton();
    }

    @Override
    public void onUnSelectedContact(Contacts contacts, View v) {
        // The position is read before removal, since the contact can no longer be found
        // afterwards.
        int pos = selectedContacts.indexOf(contacts);
        selectedContacts.remove(contacts);
        selectedContactsAdapter.notifyItemRemoved(pos);
        updateAssureButton();
    }

    private void updateAssureButton(){
        // Example: with 3 contacts the count "3" fills the string's placeholder; with none the
        // button is disabled and the bar goes INVISIBLE, which keeps its space in the layout.
        if(selectedContacts.size() == 0) {
            mBtnAssure.setText(getString(R.string.assure));
            mBtnAssure.setEnabled(false);
            mSelectedContactsBar.setVisibility(View.INVISIBLE);
        }else{
            String contactsNum = String.format(getString(R.string.contacts_selected_asure), String.valueOf(selectedContacts.size()));
            mBtnAssure.setText(contactsNum);
            mBtnAssure.setEnabled(true);
            mSelectedContactsBar.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.invite_link)
    public void inviteLink() {
        ARouter.getInstance().build("/app/activity/inviteLink ").withParcelable("group_info",groupInfo).navigation();
    }

    @OnClick(R.id.btn_assure)
    public void assure() {
        // Ids follow selection order, e.g. picking A then B gives {A, B}; the dialog is shown
        // after the request is issued.
        String[] users = new String[selectedContacts.size()];
        for (int i = 0; i < users.length; i++) {
            users[i] = selectedContacts.get(i).userInfo.userId;
        }

        getPresent().addGroupMember(groupInfo.gid, users);
        showAddingDialog();
    }
    @Override
    public void addMemberSuccess() {
        ToastUtils.show(R.string.add_group_member_success);
        // The selection size is read here before clearSelectedContacts empties it; e.g. a count of
        // 5 with 2 added becomes 7.
        groupInfo.membercount += selectedContacts.size();
        // Posting the gid lets observers of the group's members refresh.
        UpdateGroupMembersLiveData.getInstance().setValue(groupInfo.gid);
        // Contacts just added stay disabled in the list so they cannot be picked again. The rows
        // are redrawn through the filter, as a saved row view may since show another contact.
        List<String> ids = friendIds == null ? new ArrayList<>() : new ArrayList<>(friendIds);
        for (Contacts c : selectedContacts) {
            ids.add(c.userInfo.userId);
        }
        friendIds = ids;
        contactsFragment.mRvContacts.getAdapter().notifyDataSetChanged();
        clearSelectedContacts();
        addingDialog.dismiss();

        // The updated member count is written through the group helper using this activity's
        // content resolver.
        GroupHelper.getInstance().updateGroupInfo(getContentResolver(),groupInfo);
    }

    @Override
    public void addMemberFail(String msg) {
        ToastUtils.show(msg);
        addingDialog.dismiss();
    }

    @Override
    public void getFriendInGroupSuccess(List<String> friendIds) {
        // Stored before the fragment is created so the filter sees it from the first bind.
        this.friendIds = friendIds;
        initContactsFragment();
        loadingDialog.dismiss();
    }

    @Override
    public void getFriendInGroupFail() {
        loadingDialog.dismiss();
    }

    private void clearSelectedContacts(){
        selectedContacts.clear();
        selectedContactsAdapter.notifyDataSetChanged();
        updateAssureButton();
    }

    /**
     * Shows one avatar per selected contact in the horizontal strip.
     */
    class SelectedContactsAdapter extends BaseQuickAdapter<Contacts, BaseViewHolder> {
        public SelectedContactsAdapter(List<Contacts> data) {
            super(R.layout.selected_contacts_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Contacts item) {
            loadAvatar(helper,item);
        }

        protected void loadAvatar(BaseViewHolder helper, Contacts item) {
            RoundImageView imageView = helper.getView(R.id.avatar);
            // The avatar is loaded from the user's id, display name and portrait.
            ImageLoaderUtil.loadIMHeader(item.userInfo.userId,item.userInfo.getDisplayName(), item.userInfo.portrait, imageView);
        }
    }

    private void showAddingDialog(){
        if (addingDialog == null) {
            addingDialog = new LoadingDialog(this);
            addingDialog.setLoadingText("添加中...");
        }
        addingDialog.show();
    }

    /**
     * Handles messages whose what is 2 by adding the single user id in msg.obj to the group
     * through the same presenter call that assure uses; every message returns true, marking it
     * handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 2) {
                String userId = (String) msg.obj;
                LogUtils.i("imdata","开始邀人" + userId);
                String[] ids = new String[]{userId};
                getPresent().addGroupMember(groupInfo.gid,ids);
            }
            return true;
        }
    });

}
