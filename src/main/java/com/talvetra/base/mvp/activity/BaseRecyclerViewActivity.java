/*
 * Abstract list screen on top of BaseUIActivity: initView takes the subclass adapter, adds
 * optional header and footer views, and hooks up item clicks, pull-to-refresh and adapter-driven
 * load more. The presenter sends results back through refreshUI, loadMore and the two failure
 * callbacks, which end the refresh or load, advance pageNo, switch between content and empty
 * layouts and re-enable whichever gesture was paused. Refresh and load more cannot overlap because
 * each disables the other while it runs.
 */
package com.talvetra.base.mvp.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.animation.BaseAnimation;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.talvetra.base.R;
import com.talvetra.base.R2;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public abstract class BaseRecyclerViewActivity<T, P extends BaseMvpPresent> extends BaseUIActivity<P>
        implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener, BaseQuickAdapter.RequestLoadMoreListener, IRecyclerView<T>, OnRefreshListener {

    @BindView(R2.id.ll_baseLayout_recycler)
    LinearLayout llBaseLayout;

    @BindView(R2.id.mRecyclerView)
    public RecyclerView mRecyclerView;

    public BaseQuickAdapter mAdapter;

    /*** 加载的页码数 */
    private int pageNo;

    @BindView(R2.id.mRefreshLayout)
    SmartRefreshLayout mRefreshLayout;

    @Override
    public int getContentViewId() {
        return R.layout.activity_base_recycler;
    }

    @Override
    public void initView() {
        mAdapter = getAdapter();
        // Without an adapter nothing below runs: the list, listeners and refresh layout stay
        // unconfigured.
        if (mAdapter == null) {
            return;
        }
        //添加view
        if (getReHeaderViewID() != 0) {
            //headerView
            headerView = LayoutInflater.from(this).inflate(getReHeaderViewID(), null, false);
            mAdapter.addHeaderView(headerView);
            initHeaderView(headerView);
        }

        if (getReFooterViewID() != 0) {
            //footerView
            footerView = LayoutInflater.from(this).inflate(getReFooterViewID(), null, false);
            mAdapter.addFooterView(footerView);
            initFooterView(footerView);
        }
        //设置点击事件
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        //打开加载动画
        if (getAdapterAnimation() != null) mAdapter.openLoadAnimation(getAdapterAnimation());

        mRefreshLayout.setEnableRefresh(enableRefresh());
        // The refresh layout's own load more stays off; paging is driven by the adapter's
        // load-more listener instead.
        mRefreshLayout.setEnableLoadMore(false);
        if (enableRefresh()) mRefreshLayout.setOnRefreshListener(this);
        if (customLoadMoreView() != null) mAdapter.setLoadMoreView(customLoadMoreView());
        //上拉加载
        mAdapter.setEnableLoadMore(enableLoadMore());
        if (enableLoadMore()) mAdapter.setOnLoadMoreListener(this, mRecyclerView);

        //解决RecyclerView加载时页面卡顿
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Activity activity = getActivity();
                // Glide calls are skipped once the activity is destroyed, since Glide.with rejects
                // a destroyed activity.
                if(activity.isDestroyed()) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // (正常显示，正常加载)
                    Glide.with(activity).resumeRequests(); // 重新加载图片
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) { // dragging(拖拽，正常显示，正常加载)
                    Glide.with(activity).pauseRequests(); // 暂停加载图片
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {// setting (滑动惯性，暂停加载)
                    Glide.with(activity).pauseRequests(); // 暂停加载图片
                }
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(getLayoutManager());
        mRecyclerView.setAdapter(mAdapter);

        // rootLayoutBackgroundColor returns a color resource id, resolved here to an actual color.
        llBaseLayout.setBackgroundColor(ContextCompat.getColor(this, rootLayoutBackgroundColor()));

    }

    @Override
    public int rootLayoutBackgroundColor() {
        return R.color.white;
    }


    /**
     * 刷新
     *
     * @param refreshLayout
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // pageNo goes back to 0 so refreshUI brings it to 1; load more stays paused until
        // refreshUI or onRefreshFail re-enables it.
        pageNo = 0;
        mAdapter.setEnableLoadMore(false);
        onDataRefresh();
    }
    /**
     * 加载更多
     */
    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is paused during a load; loadMore and onLoadMoreFail restore it.
        mRefreshLayout.setEnableRefresh(false);
        onDataLoadMore();
    }

    @Override
    public void onDataRefresh() {
    }

    @Override
    public void onDataLoadMore() {
    }

    @Override
    public void refreshUI(List<T> data) {
        refreshUI(data, true);
    }

    @Override
    public void refreshUI(List<T> data, boolean loadMoreEndGone) {
        // A refresh result of fewer than 10 items marks the last page: 7 items calls loadMoreEnd,
        // hiding the footer when loadMoreEndGone is true, while 10 or more leaves paging open.
        mRefreshLayout.finishRefresh();
        // Null data only ends the refresh and restores load more; the list and pageNo are
        // unchanged.
        if (data != null) {
            pageNo++;
            mAdapter.setNewData(data);
            //空布局显示
            if (data.size() == 0) {
                // With a header or footer present the content layout stays shown, so those views
                // remain visible on an empty list.
                if (getReHeaderViewID() == 0 && getReFooterViewID() == 0)
                    showEmptyLayout();
                else
                    showContentLayout();
            } else {
                // 第一次刷新加载的最大数据条数
                if (data.size() < 10) mAdapter.loadMoreEnd(loadMoreEndGone);
                showContentLayout();
            }
        }
        // Restores load more, which onRefresh switched off.
        mAdapter.setEnableLoadMore(enableLoadMore());
    }

    @Override
    public void loadMore(List<T> data) {
        // Null data leaves the adapter's load state untouched but still restores pull-to-refresh.
        if (data != null) {
            // pageNo counts delivered pages: after a refresh it is 1, and two load-more pages make
            // it 3.
            pageNo++;
            mAdapter.addData(data);
            // The check amounts to fewer than 10: a page of 7 ends paging, a page of 10 completes
            // this load and allows another.
            if (data.size() == 0 || data.size() < 10) {
                mAdapter.loadMoreEnd();
            } else {
                mAdapter.loadMoreComplete();
            }
        }
        mRefreshLayout.setEnableRefresh(enableRefresh());
    }

    @Override
    public int getPageNo() {
        return pageNo;
    }

    @Override
    public void onLoadMoreFail() {
        mAdapter.loadMoreFail();
        mRefreshLayout.setEnableRefresh(enableRefresh());
    }


    @Override
    public void onRefreshFail() {
        mRefreshLayout.finishRefresh();
        // The empty layout appears only when the adapter holds no items, so rows from an earlier
        // load stay visible after a failed refresh.
        if (mAdapter.getItemCount() == 0) showEmptyLayout();
        mAdapter.setEnableLoadMore(enableLoadMore());
    }

    @Override
    public void finishRefresh() {
        mRefreshLayout.finishRefresh();
    }

    /*** 控制可刷新 */
    @Override
    public boolean enableRefresh() {
        // Both switches default off and are read again after every load or failure, so overrides
        // should return a stable value.
        return false;
    }

    /*** 控制可加载更多 */
    @Override
    public boolean enableLoadMore() {
        return false;
    }

    @Override
    public LoadMoreView customLoadMoreView() {
        return null;
    }

    public BaseQuickAdapter getBaseAdapter() {
        return mAdapter;
    }

    @Override
    public BaseAnimation getAdapterAnimation() {
        return null;
    }

    private View headerView, footerView;

    @Override
    public void initHeaderView(View headerView) {
    }

    @Override
    public int getReHeaderViewID() {
        // 0 means no header; any other value is inflated and added in initView.
        return 0;
    }

    @Override
    public void initFooterView(View footerView) {
    }

    @Override
    public int getReFooterViewID() {
        return 0;
    }

    /**
     * 滚动到指定位置
     */
    @Override
    public void setSelectPosition(int position) {
        // Ignored while mRecyclerView is not bound.
        if (this.mRecyclerView != null) {
            this.mRecyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Returning false leaves the long press unconsumed.
        return false;
    }


}
