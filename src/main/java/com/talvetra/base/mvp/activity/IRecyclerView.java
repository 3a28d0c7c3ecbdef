package com.talvetra.base.mvp.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.animation.BaseAnimation;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.talvetra.base.mvp.contract.BaseMvpContract;

import java.util.List;

/**
 * List screen contract. T is the item type shared by getAdapter, refreshUI and loadMore, so
 * adapter data and page results must use the same type. getPageNo holds the paging state. Refresh
 * and load-more each have a data path (refreshUI, loadMore) and a failure hook (onRefreshFail,
 * onLoadMoreFail).
 */
public interface IRecyclerView<T> extends BaseMvpContract.IVIew {

    /**
     * @return 当前页码
     */
    int getPageNo();

    BaseAnimation getAdapterAnimation();

    /**
     * @return 自定义加载更多 View
     */
    LoadMoreView customLoadMoreView();

    /**
     * @return 是否启用下拉刷新
     */
    boolean enableRefresh();

    /**
     * @return 是否启用上拉加载更多
     */
    boolean enableLoadMore();

     /**
     * 向header中添加view
     * @param view 子类item视图
     */
    void initHeaderView(View view);

    /**
     * 向footer中添加view
     * @param view 子类item视图
     */
    void initFooterView(View view);

    /**
     * recycleview 布局管理器
     */
    RecyclerView.LayoutManager getLayoutManager();

    /**
     * @return 子类返回adapter
     */
    BaseQuickAdapter<T, BaseViewHolder> getAdapter();

    /**
     * 设置选中的位置
     * @param position
     */
    void setSelectPosition(int position);

    /**
     * 数据刷新
     */
    public void refreshUI(List<T> data);

    /**
     * 数据加载更多
     */
    public void loadMore(List<T> data);

    /**
     * 父类初始化数据成功后 --- 控制刷新和加载更多的状态
     * @param data：请求成功的数据
     * @param loadMoreEndGone：数据不足一页时是否隐藏加载更多的尾部 (true：隐藏 ; false：显示加载完毕)
     */
    void refreshUI(List<T> data, boolean loadMoreEndGone);

    /**
     * 添加自定义header view的id
     * @return
     */
    int getReHeaderViewID();

    /**
     * 添加自定义footer view的id
     * @return
     */
    int getReFooterViewID();

    /**
     * @return 根布局背景颜色
     */
    int rootLayoutBackgroundColor();

    /**
     * 停止下拉刷新动画
     */
    void finishRefresh();

    /**
     * 下拉刷新失败，子类需要重写这个方法，进行对应错误的界面处理
     */
    void onRefreshFail();

    /**
     * 加载更多失败，子类需要重写这个方法，进行对应错误的界面处理
     */
    void onLoadMoreFail();

    /**
     * 通用首次加载。可重写修改内容
     */
    public void onDataRefresh();

    /**
     * 通用加载更多。可重写修改内容
     */
    public void onDataLoadMore();
}
