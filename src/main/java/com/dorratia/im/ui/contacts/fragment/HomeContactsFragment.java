/*
 * Shows the user's contacts in a RecyclerView with an alphabet side bar, in one of two modes fixed
 * at construction. In browse mode, three header rows come before the contacts and tapping a row
 * opens a screen. In select mode, tapping toggles a row's checkbox and reports the change to a
 * listener. initView builds the list and side bar and subscribes to several LiveData singletons,
 * and any contacts or friend update calls loadContactsData. That call asks the presenter for fresh
 * data, which comes back through onContactsUpdate and setNewFriendsNum. letterPositions is shared
 * with the presenter: it is passed in getContactsData, and the side bar reads it to scroll.
 */
package com.dorratia.im.ui.contacts.fragment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.bean.UIContacts;
import com.talvetra.base.livedata.UpdateContactsLiveData;
import com.talvetra.base.livedata.UpdateNewFriendRedNumLiveData;
import com.talvetra.base.mvp.fragment.BaseLazyFragment;
import com.talvetra.lib_im.bean.Contacts;
import com.talvetra.net.http.livedata.GetFriendSucessLiveData;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.adapter.ContactsAdapter;
import com.dorratia.im.ui.contacts.contract.ContactsContract;
import com.dorratia.im.ui.contacts.presenter.ContactsPresenter;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.widget.contacts.ContactsSideBar;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeContactsFragment extends BaseLazyFragment<ContactsPresenter> implements ContactsContract.View {
    @BindView(R.id.contacts_sidebar)
    ContactsSideBar mContactsSideBar;
    @BindView(R.id.rv_contacts)
    public RecyclerView mRvContacts;
    private ContactsAdapter contactsAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Maps a side bar letter to an adapter position. This class only reads it; it is handed to the
     * presenter in loadContactsData.
     */
    private Map<String, Integer> letterPositions = new HashMap<>(28); // 导航字母在联系人列表中的position对应
    /**
     * Caps how many times createHeaderContact may run between counter resets; the three calls in
     * onContactsUpdate use the whole allowance.
     */
    public static final int HEADER_COUNT = 3; // 手动添加的头部数量上限
    /**
     * Headers built since the last reset. It is zeroed in loadContactsData and onContactsUpdate.
     */
    private int addedHeaderCount = 0;
    /**
     * Last count received in setNewFriendsNum, forwarded to the new-friend screen when the first
     * header is tapped.
     */
    private int newFriendNum = 0;

    private boolean selectMode;
    private ISelectedContactsChangedListener changedListener;
    private ISelectedContactsInterceptor interceptor;
    /**
     * Read only once, when setupRecyclerView builds the adapter, so it must be set before initView
     * to reach the adapter.
     */
    private ISelectedContactsViewFilter contactsFilter;

    public interface ISelectedContactsInterceptor {
        /**
         * 返回true拦截
         */
        boolean onIntercept();
    }

    public void setContactsFilter(ISelectedContactsViewFilter contactsFilter) {
        this.contactsFilter = contactsFilter;
    }

    public void setContactsInterceptor(ISelectedContactsInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public interface ISelectedContactsViewFilter {
        /**
         * 条目显示过滤器
         */
        void onContatctsFilter(BaseViewHolder helper, Contacts item);
    }

    public interface ISelectedContactsChangedListener {
        void onSelectedContact(Contacts item, View itemView);

        void onUnSelectedContact(Contacts item, View itemView);
    }

    /**
     * Browse mode with no selection listener.
     */
    public HomeContactsFragment() {
        this(false, null);
    }

    /**
     * selectMode decides whether headers are added, how far divider lines are indented, and what a
     * tap does.
     */
    public HomeContactsFragment(boolean selectMode, ISelectedContactsChangedListener changedListener) {
        this.selectMode = selectMode;
        this.changedListener = changedListener;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected ContactsPresenter createPresenter() {
        // The hosting activity must be an RxAppCompatActivity, or this cast throws
        // ClassCastException.
        return new ContactsPresenter((RxAppCompatActivity) getActivity(), this);
    }

    @Override
    public void initView() {
        setupRecyclerView();
        setupSideBar();
        // The posted value is ignored; any post triggers a full reload.
        UpdateContactsLiveData.getInstance().observe(this, new Observer<Long>() {
            @Override
            public void onChanged(Long aLong) {
                onContactsChanged(aLong);
            }

            public void onContactsChanged(Long uid) {
                loadContactsData();
            }

        });
        observeNewFriendRedNum();
        GetFriendSucessLiveData.getInstance().observe(this, new Observer<Long>() {
            @Override
            public void onChanged(Long aLong) {
                onFriendChanged(aLong);
            }

            public void onFriendChanged(Long uid) {
                loadContactsData();
            }

        });
    }

    private void observeNewFriendRedNum() {
        // The posted count is not used; the presenter is asked for the count again, and its answer
        // arrives in setNewFriendsNum.
        UpdateNewFriendRedNumLiveData.getInstance().observe(this, (Long redNum) -> {
            refreshNewFriendsNum(redNum);
        });
    }

    private void refreshNewFriendsNum(Long redNum) {
        getPresent().getNewFriendsNum();
    }

    @Override
    public void lazyInit() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UpdateContactsLiveData.getInstance().removeObservers(this);
        UpdateNewFriendRedNumLiveData.getInstance().removeObservers(this);
        changedListener = null;
    }

    private void setupRecyclerView() {
        // The adapter starts empty; onContactsUpdate later replaces its data with setNewData.
        contactsAdapter = new ContactsAdapter(getActivity(), new ArrayList<UIContacts>(), selectMode, contactsFilter);
        mRvContacts.setAdapter(contactsAdapter);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRvContacts.setLayoutManager(linearLayoutManager);
        // With no item animator, notifyItemChanged(0) in setNewFriendsNum redraws the row without
        // a change animation.
        mRvContacts.setItemAnimator(null);
        // item 点击
        contactsAdapter.setOnItemClickListener((adapter, view, position) -> {
            onContactItemClick(adapter, view, position);
        });
        // 绘制条目分割线
        mRvContacts.addItemDecoration(new RecyclerView.ItemDecoration() {
            private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int childCount = parent.getChildCount();
                // Each visible child is paired with the adapter item after it, so the last visible
                // child gets no line.
                for (int i = 0; i < childCount - 1; i++) {
                    View childAt = parent.getChildAt(i);
                    int position = parent.getChildLayoutPosition(childAt);
                    UIContacts pre = contactsAdapter.getItem(position);
                    UIContacts next = contactsAdapter.getItem(position + 1);
                    // The null check skips a pair when either position has no item.
                    if (pre != null && next != null) {
                        int bottom = childAt.getBottom();
                        int height = (int) getResources().getDimension(R.dimen.dp_1);
                        // type 0 为分隔栏
                        if (next.type == 0 || pre.type == 0) {
                            paint.setColor(getResources().getColor(R.color.color_E9E9E9));
                            c.drawRect(0, bottom, childAt.getRight(), bottom + height, paint);
                        } else {
                            int separatorWidth = (int) ((!selectMode) ? getResources().getDimension(R.dimen.dp_65) : getResources().getDimension(R.dimen.dp_54));
                            paint.setColor(getResources().getColor(R.color.white));
                            c.drawRect(0, bottom, separatorWidth, bottom + height, paint);
                            paint.setColor(getResources().getColor(R.color.color_divide));
                            c.drawRect(separatorWidth, bottom, childAt.getRight(), bottom + height, paint);
                        }
                    }
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row reserves 1dp below itself, which onDraw paints.
                outRect.bottom = (int) getResources().getDimension(R.dimen.dp_1);
            }
        });

        // The first load runs last, after the adapter and layout manager exist.
        loadContactsData();
    }

    private void onContactItemClick(BaseQuickAdapter adapter, View view, int position) {
        // position is an adapter position; in browse mode, positions 0 to 2 are the headers added
        // by onContactsUpdate.
        UIContacts contactItem = contactsAdapter.getItem(position);
        if (contactItem.type == 0) { //如果点击分隔栏，不做响应
            return;
        }
        LogUtils.i("HomeContractsFragment", "contacts= " + GsonUtils.toJson(contactItem));
        if (selectMode) {
            if (interceptor != null) {
                if (interceptor.onIntercept()) {
                    return;
                }
            }
            if (changedListener != null) {
                // The listener sees the state before the toggle: a checked row reports
                // onUnSelectedContact, an unchecked one reports onSelectedContact.
                if (contactItem.isChecked) {
                    changedListener.onUnSelectedContact(contactItem.contacts, view);
                } else {
                    changedListener.onSelectedContact(contactItem.contacts, view);
                }
            }
            // 先更新数据，再模拟点击以便执行checkbox的点击回调
            contactItem.isChecked = !contactItem.isChecked;
            view.findViewById(R.id.checkbox).performClick();
        } else {
            // type 2 为头部条目
            if (contactItem.type == 2) {
                //如果点击的header为第一条“新的好友”跳转到对应的界面
                if (position == 0) {
                    // The three header positions match the order of the createHeaderContact calls
                    // in onContactsUpdate. This branch does not return, but the type 1 check below
                    // is false for a header.
                    ARouter.getInstance().build("/app/activity/newFriend").withInt("newFriendNum", newFriendNum).navigation();
                } else if (position == 1) {
                    ARouter.getInstance().build("/app/activity/addFriend").navigation();
                    return;
                } else if (position == 2) {
                    ARouter.getInstance().build("/app/activity/groupContacts").navigation();
                    return;
                }
            }
            // type 1 为联系人条目
            if (contactItem.type == 1) {
                // A contact row opens user info with its userId, the isFriend flag and the topic.
                ARouter.getInstance().build("/app/activity/userInfo").withString("userId", contactItem.contacts.userInfo.userId)
                        .withBoolean("isFriend", contactItem.isFriend)
                        .withString("topic", contactItem.contacts.topic)
                        .navigation();
            }

        }
    }

    private void setupSideBar() {
        mContactsSideBar.setSideBarListener(new ContactsSideBar.ISideBarListener() {
            @Override
            public void onSideBarClick(int position, String letter) {
                // Letters missing from the map are ignored. An offset of 0 puts the target row at
                // the top of the list.
                if (letterPositions.containsKey(letter)) {
                    int targetPosition = letterPositions.get(letter);
                    linearLayoutManager.scrollToPositionWithOffset(targetPosition, 0);
                }
            }

            @Override
            public void onTouchPretreatment() {
                // Disables the host's scrolling while the finger is on the side bar;
                // onTouchActionUp turns it back on. Both only act when the host is MainActivity.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).controllScroll(false);
                }
            }

            @Override
            public void onTouchMove(String letter) {
                if (letterPositions.containsKey(letter)) {
                    int targetPosition = letterPositions.get(letter);
                    linearLayoutManager.scrollToPositionWithOffset(targetPosition, 0);
                }
            }

            @Override
            public void onTouchActionUp() {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).controllScroll(true);
                }
            }
        });
    }

    @Override
    public void onContactsUpdate(List<UIContacts> contactsList) {
        // A new list is built each time, with the headers first so they take positions 0 to 2.
        List<UIContacts> appContacts = new ArrayList<>();
        // Without this reset, the next rebuild would reach HEADER_COUNT and make
        // createHeaderContact throw.
        addedHeaderCount = 0;
        if (!selectMode) {
            appContacts.add(createHeaderContact(R.string.new_friend, R.drawable.icon_new_friend, R.color.color_F7B500));
            appContacts.add(createHeaderContact(R.string.add_friend, R.drawable.icon_add_friend, R.color.color_0285E8));
            appContacts.add(createHeaderContact(R.string.group, R.drawable.icon_group, R.color.color_6DD400));
        }
        appContacts.addAll(contactsList);
        contactsAdapter.setNewData(appContacts);
        if (!selectMode) {
            // After the rebuild, the count is fetched again so setNewFriendsNum can put it on the
            // new first header.
            getPresent().getNewFriendsNum();
        }
    }

    @Override
    public void setNewFriendsNum(int newFriendNum) {
        LogUtils.i("HomeContractsFragment", "newFriendNum=" + newFriendNum);
        this.newFriendNum = newFriendNum;
        // 刷新第一条 “新的朋友”
        if (!selectMode) {
            // Guards the case where the adapter is not built yet or the list is empty.
            if (contactsAdapter != null && contactsAdapter.getItem(0) != null) {
                // Row 0 is updated only if it is a header whose remark name equals this literal
                // text.
                if (contactsAdapter.getItem(0).type == 2
                    && contactsAdapter.getItem(0).contacts.userInfo.remarkname.equals("新的朋友")) {
                    // The item is changed in place and only row 0 is redrawn.
                    contactsAdapter.getData().get(0).redNum = newFriendNum;
                    contactsAdapter.notifyItemChanged(0);
                }
            }
        }
    }

    private UIContacts createHeaderContact(@StringRes int titleId, @DrawableRes int iconResId, @ColorRes int bgColorId) {
        // Example: after a reset, three calls take the counter from 0 to 1, 2 and 3; a fourth call
        // sees 3 and throws.
        if (addedHeaderCount < HEADER_COUNT) {
            addedHeaderCount++;
        } else {
            throw new IllegalStateException("头部数量必须小于或等于常量HEADER_COUNT所定义的值");
        }

        UIContacts headerContacts = new UIContacts();
        // Type values used in this class: 0 is a section bar, 1 a contact, 2 a header. Click
        // handling and divider drawing branch on them.
        headerContacts.type = 2;
        headerContacts.setRemarkName(getString(titleId));
        headerContacts.icon = iconResId;
        // The colour resource is resolved to a colour int here, when the header is built.
        headerContacts.iconBgColor = getResources().getColor(bgColorId);
        return headerContacts;
    }

    private void loadContactsData() {
        // The presenter gets the adapter's current data list and the shared letterPositions, and
        // answers through onContactsUpdate.
        addedHeaderCount = 0;
        getPresent().getContactsData(contactsAdapter.getData(), letterPositions, selectMode);
    }

    @Override
    public int getContentLayoutID() {
        // This layout must contain the contacts_sidebar and rv_contacts views that the @BindView
        // fields bind to.
        return R.layout.fragment_home_contacts;
    }


}
