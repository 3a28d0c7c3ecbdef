/*
 * Builds a paged list screen: a subclass supplies the adapter, and this class wires it into a
 * RecyclerView inside a SmartRefreshLayout with optional header and footer, item clicks,
 * pull-to-refresh and adapter-driven load-more. A pull-down goes through onRefresh to
 * onDataRefresh, and the subclass reports back through refreshUI or onRefreshFail. Reaching the
 * list end goes through onLoadMoreRequested to onDataLoadMore, and the result returns through
 * loadMore or onLoadMoreFail. The two paths switch each other off while one is running. pageNo
 * counts the pages received and is read back through getPageNo. Every later method uses the
 * adapter stored by initView.
 */
package com.talvetra.base.mvp.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.animation.BaseAnimation;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.talvetra.base.R;
import com.talvetra.base.mvp.activity.IRecyclerView;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * RecyclerView 绑定 BaseQuickAdapter
 *
 */
public abstract class BaseRecycleViewFragment<T, P extends BaseMvpPresent> extends BaseLazyFragment<P> implements
        BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener,
        IRecyclerView<T>,OnRefreshListener {

    /**
     * These three views are filled by BaseRecycleViewFragment_ViewBinding; they are null before
     * binding and after unbind.
     */
    @BindView(R.id.BaserecycleView)
    RecyclerView mRecyclerView;
    @BindView(R.id.BaserefreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.llBaseLayout)
    LinearLayout llBaseLayout;
    /**
     * Counts non-null pages since the last pull refresh; for example, after one refreshUI and one
     * loadMore it is 2.
     */
    private int pageNo;

    private BaseQuickAdapter baseAdapter;

    private View headerView;
    private View footerView;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_base_recycler;
    }

    @Override
    protected void initView() {
        // Without an adapter nothing below runs: no listeners, layout manager or refresh and
        // load-more settings are applied.
        baseAdapter = getAdapter();
        if (baseAdapter == null) {
            return;
        }
        // A non-zero layout id is inflated without a parent, added to the adapter as a header,
        // then passed to initHeaderView; the footer follows the same pattern.
        if (getReHeaderViewID() != 0) {
            headerView = LayoutInflater.from(getActivity()).inflate(getReHeaderViewID(), null, false);
            baseAdapter.addHeaderView(headerView);
            initHeaderView(headerView);
        }
        if (getReFooterViewID() != 0) {
            footerView = LayoutInflater.from(getActivity()).inflate(getReFooterViewID(), null, false);
            baseAdapter.addFooterView(footerView);
            initFooterView(footerView);
        }
        baseAdapter.setOnItemClickListener(this);
        baseAdapter.setOnItemChildClickListener(this);
        if (getAdapterAnimation() != null) {
            baseAdapter.openLoadAnimation(getAdapterAnimation());
        }
        mRefreshLayout.setEnableRefresh(enableRefresh());
        // The refresh layout's own load-more stays off because bottom paging is handled by the
        // adapter's load-more, attached to mRecyclerView below.
        mRefreshLayout.setEnableLoadMore(false);
        if (enableRefresh()) {
            mRefreshLayout.setOnRefreshListener(this);
        }

        // The hook is called twice, so an override that builds a new view on each call has its
        // second view installed.
        if (customLoadMoreView() != null) {
            baseAdapter.setLoadMoreView(customLoadMoreView());
        }
        baseAdapter.setEnableLoadMore(enableLoadMore());
        if (enableLoadMore()) {
            baseAdapter.setOnLoadMoreListener(this, mRecyclerView);
        }
        // Glide requests pause while the list is dragged or settling and resume once it is idle;
        // the getActivity checks skip this when the fragment has no activity.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (getActivity() != null) {
                        Glide.with(getActivity()).resumeRequests();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (getActivity() != null) {
                        Glide.with(getActivity()).pauseRequests();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (getActivity() != null) {
                        Glide.with(getActivity()).pauseRequests();
                    }
                }
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(getLayoutManager());
        mRecyclerView.setAdapter(baseAdapter);
        // rootLayoutBackgroundColor returns a color resource id, which is resolved against the
        // activity here.
        llBaseLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),rootLayoutBackgroundColor()));
    }



    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    /**
     * 获取刷新头Item
     * @return 0 无
     */
    @Override
    public int getReHeaderViewID() {
        return 0;
    }

    @Override
    public void initHeaderView(View headerView) {

    }

    /**
     * 获取刷新尾部Item
     * @return 0 无
     */
    @Override
    public int getReFooterViewID() {
        return 0;
    }

    @Override
    public void initFooterView(View footerView) {

    }

    @Override
    public LoadMoreView customLoadMoreView() {
        return null;
    }

    @Override
    public boolean enableLoadMore() {
        return false;
    }
    @Override
    public boolean enableRefresh() {
        return false;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Reset so that the following refreshUI makes pageNo 1 again.
        pageNo = 0;
        baseAdapter.setEnableLoadMore(false);//这里的作用是防止下拉刷新的时候还可以上拉加载
        onDataRefresh();
    }

    @Override
    public void onDataRefresh() {

    }

    @Override
    public void onDataLoadMore() {

    }

    @Override
    public void onLoadMoreRequested() {
        // Refresh stays off until loadMore or onLoadMoreFail re-enables it.
        mRefreshLayout.setEnableRefresh(false);
        onDataLoadMore();

    }

    @Override
    public void refreshUI(List<T> data) {
        // Defaults loadMoreEndGone to true, so a short first page hides the load-more footer
        // entirely.
        refreshUI(data, true);
    }

    @Override
    public void refreshUI(List<T> data, boolean loadMoreEndGone) {
        // Null data leaves the list and pageNo unchanged. An empty list clears the adapter and
        // shows the empty layout only when there is no header or footer. For example, 7 items end
        // load-more at once, while 10 items leave it open.
        mRefreshLayout.finishRefresh();
        if (data != null) {
            pageNo++;
            baseAdapter.setNewData(data);
            if (data.size() == 0) {
                if (getReHeaderViewID() == 0 && getReFooterViewID() == 0)
                    showEmptyLayout("");
                else
                    showContentLayout();
            } else {
                if (data.size() < 10) {
                    baseAdapter.loadMoreEnd(loadMoreEndGone);
                }
                showContentLayout();
            }
        }
        if (baseAdapter != null) {
            // Re-enables the load-more that onRefresh turned off, if the subclass allows it.
            baseAdapter.setEnableLoadMore(enableLoadMore());//动态设置是否启动加载更多
        }
    }

    @Override
    public void loadMore(List<T> data) {
        // Null data skips paging and only restores pull refresh. A page of exactly 10 items keeps
        // load-more open, and 9 items end it.
        if (data != null) {
            pageNo++;
            baseAdapter.addData(data);
            // 不足10条视为没有更多数据
            if (data.size() == 0 || data.size() < 10) {
                baseAdapter.loadMoreEnd();
            } else {
                baseAdapter.loadMoreComplete();
            }
        }
        // Restores the pull refresh that onLoadMoreRequested turned off, subject to enableRefresh.
        mRefreshLayout.setEnableRefresh(enableRefresh());
    }

    @Override
    public int getPageNo() {
        return pageNo;
    }

    @Override
    public void onLoadMoreFail() {
        // pageNo is not advanced, so a retry asks for the same page again.
        baseAdapter.loadMoreFail();
        mRefreshLayout.setEnableRefresh(enableRefresh());
    }

    @Override
    public void onRefreshFail() {
        mRefreshLayout.finishRefresh();
        // The empty layout appears only if the adapter has no rows, so a failed refresh keeps
        // previously shown data.
        if(baseAdapter.getItemCount()==0){
            showEmptyLayout();
        }
        baseAdapter.setEnableLoadMore(enableLoadMore());
    }

    @Override
    public void finishRefresh() {
        mRefreshLayout.finishRefresh();
    }

    @Override
    public int rootLayoutBackgroundColor() {
        return R.color.white;
    }

    @Override
    public BaseAnimation getAdapterAnimation() {
        return null;
    }

    /**
     * Null before initView runs, or when getAdapter returned null.
     */
    public BaseQuickAdapter getBaseAdapter() {
        return baseAdapter;
    }

    @Override
    public void setSelectPosition(int position) {
        // Ignored while the views are unbound.
        if (mRecyclerView!=null)
        mRecyclerView.scrollToPosition(position);
    }
}
