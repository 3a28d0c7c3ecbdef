/*
 * Shows contact-search results in a lazily loaded fragment. A search key goes through
 * searchContactsSession to the presenter, and its success callback either fills the list or shows
 * the empty-keyword status. Tapping a row opens the chat route with that row's session. The host
 * activity captured in onAttach is used for the presenter, the colours and the keyboard, so
 * attachment must happen before the presenter is created and the view is set up. The adapter and
 * list are built on the first search, not in initView, so searchContactsSession needs the
 * fragment's view to exist already.
 */
package com.dorratia.im.ui.contacts.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.KeyboardUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talvetra.base.bean.SelectChatBean;
import com.talvetra.base.mvp.fragment.BaseLazyFragment;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.adapter.SearchContactsAdapter;
import com.dorratia.im.ui.contacts.contract.SearchContactsContract;
import com.dorratia.im.ui.contacts.presenter.SearchContactsPresenter;
import com.dorratia.im.ui.message.view.SearchKeywordEmptyStatus;
import com.kingja.loadsir.callback.Callback;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchContactsFragment extends BaseLazyFragment<SearchContactsPresenter> implements BaseQuickAdapter.OnItemClickListener, SearchContactsContract.View {


    private ConstraintLayout    rootLayout;
    private RecyclerView        recyclerView;

    private SearchContactsAdapter adapter;
    private RxAppCompatActivity activity;

    public static SearchContactsFragment newInstance(){
        Bundle args = new Bundle();
        SearchContactsFragment fragment = new SearchContactsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity acty) {
        super.onAttach(acty);
        // The cast throws if the host activity is not an RxAppCompatActivity.
        activity = (RxAppCompatActivity) acty;
    }

    @Override
    protected SearchContactsPresenter createPresenter() {
        return new SearchContactsPresenter(activity,this);
    }

    @Override
    public int getContentLayoutID() {
        return R.layout.fragment_search_msg_result;
    }

    @Override
    public void initView() {
        rootLayout = getView().findViewById(R.id.root);
        rootLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_background));
    }

    @Override
    public Callback getEmptyStatus() {
        return new SearchKeywordEmptyStatus();
    }

    @Override
    public void lazyInit() {
    }


    /**
     * The adapter and the list's layout manager are created on the first call only; later calls
     * just update the highlighted keyword on the existing adapter.
     */
    public void searchContactsSession(String searchKey){
        if (adapter == null){
            adapter = new SearchContactsAdapter(getContext(),new ArrayList<>());
            adapter.setOnItemClickListener(this);
        }
        adapter.setSearchKeyword(searchKey);
        if (recyclerView == null){
            recyclerView = getView().findViewById(R.id.recyclerview);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));

        }
        // A null or empty key sends no request and instead clears the rows already shown.
        if (TextUtils.isEmpty(searchKey)){
            showContentLayout();
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
        }else {
            getPresent().getContactsSession(searchKey);
        }
    }

    @Override
    public void getContactsSessionSuccess(List<SelectChatBean> results) {

        // A null or empty result shows the empty status but leaves the previous rows in the
        // adapter.
        if (results!=null && results.size()!=0){
            showContentLayout();
            adapter.setNewData(results);
        }else {
            showEmptyLayout();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The keyboard is hidden before any checks, so taps that are ignored still dismiss it.
        KeyboardUtils.hideSoftInput(activity.getWindow());
        if(position < 0){
            return;
        }
        SelectChatBean chatBean = (SelectChatBean) this.adapter.getData().get(position);
        // Rows of type 1 and rows with no session do not navigate.
        if(chatBean.type == 1){
            return;
        }
        if(chatBean.session == null){
            return;
        }
        ARouter.getInstance().build("/app/activity/chat").withParcelable("parcelableData", chatBean.session).navigation();
    }
}
