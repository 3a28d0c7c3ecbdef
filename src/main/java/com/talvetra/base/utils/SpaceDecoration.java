/*
 * Adds spacing around RecyclerView items so that items in a list, grid or staggered grid are
 * separated by space pixels while every column keeps the same content width. getItemOffsets runs
 * for each child during layout. It reads the layout manager's orientation and span count and the
 * child's span index, then splits the gaps between the child's two cross-axis sides. The setter
 * flags are read on every call, and for a BaseQuickAdapter its header and footer views are handled
 * separately.
 */
package com.talvetra.base.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 间距装饰器
 *
 */
public class SpaceDecoration extends RecyclerView.ItemDecoration {
    private int space;// 间隔大小
    private int minimumValue = -1;// 最小值
    private int maximumValue = Integer.MAX_VALUE;// 最大值
    private boolean paddingEdgeSide = true;// 设置边缘是否参与间隔设置
    private boolean paddingStart = true;// 设置头部元素是否参与间隔设置
    private boolean paddingHeaderFooter = false;// 设置Header和Footer是否参与间隔设置

    /**
     * @param space 间隔大小
     */
    public SpaceDecoration(int space) {
        this.space = space;
    }

    /**
     * 是否给边缘添加间隔
     * @param paddingEdgeSide true 添加; false 长度为0
     */
    public void setPaddingEdgeSide(boolean paddingEdgeSide) {
        this.paddingEdgeSide = paddingEdgeSide;
    }

    /**
     * 是否给头部值添加间隔
     * @param paddingStart
     */
    public void setPaddingStart(boolean paddingStart) {
        this.paddingStart = paddingStart;
    }

    /**
     * 是否给Header和Footer添加间隔
     * @param paddingHeaderFooter
     */
    public void setPaddingHeaderFooter(boolean paddingHeaderFooter) {
        this.paddingHeaderFooter = paddingHeaderFooter;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A child no longer bound to the adapter reports -1, so it lands in the header and footer
        // branch.
        int index = parent.getChildAdapterPosition(view);// 当前项的位置
        int headerCount = 0;// 头数
        int footerCount = 0;// 脚数
        if (parent.getAdapter() instanceof BaseQuickAdapter) {
            headerCount = ((BaseQuickAdapter) parent.getAdapter()).getHeaderLayoutCount();
            footerCount = ((BaseQuickAdapter) parent.getAdapter()).getFooterLayoutCount();
        }
        // 当前项位置
        int spanSize = 0;
        // 间隔数，列数
        int spanCount = 0;
        // RecyclerView方向
        int orientation = 0;
        // GridLayoutManager extends LinearLayoutManager, so it must be tested before the linear
        // case. spanSize ends up holding the child's span index, its column or row position, not a
        // span width.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            spanSize = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        } else if (layoutManager instanceof GridLayoutManager) {
            orientation = ((GridLayoutManager) layoutManager).getOrientation();
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            spanSize = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        } else if (layoutManager instanceof LinearLayoutManager) {
            orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            spanSize = 0;
            spanCount = 1;
        }
        if ((index >= headerCount) && (index < parent.getAdapter().getItemCount() - footerCount)) {
            if (orientation == RecyclerView.VERTICAL) {
                // totalValue is the content width of each column once all gaps are taken out;
                // averageValue is the width the layout gives each column. With width 340, space
                // 10, three columns and edge gaps on: totalValue is 100 and averageValue is about
                // 113.3. Columns 0, 1 and 2 get left/right offsets of 10/3, 6/7 and 3/10, so after
                // rounding down the inner gaps are 9 and 10 and both edges are 10.
                float totalValue = (parent.getWidth() - space * (spanCount + (paddingEdgeSide ? 1 : - 1))) / (float) spanCount;
                float averageValue = parent.getWidth() / (float) spanCount;
                float left = (paddingEdgeSide ? space : 0) + ((space + totalValue) * spanSize) - (averageValue * spanSize);
                outRect.left = (int) left;
                outRect.right = (int) (averageValue - outRect.left - totalValue);
                // Only the first row, meaning the first spanCount items after the headers, takes a
                // top gap; every other row is separated by one bottom gap.
                if ((index - headerCount) < spanCount && paddingStart) {
                    outRect.top = space;
                }
                outRect.bottom = space;
            } else {
                // The same split runs along the height for horizontal layouts: top and bottom
                // carry the cross-axis gaps, and left and right the leading and trailing gaps.
                float totalValue = (parent.getHeight() - space * (spanCount + (paddingEdgeSide ? 1 : - 1))) / (float) spanCount;
                float averageValue = parent.getHeight() / (float) spanCount;
                float left = (paddingEdgeSide ? space : 0) + ((space + totalValue) * spanSize) - (averageValue * spanSize);
                outRect.top = (int) left;
                outRect.bottom = (int) (averageValue - outRect.top - totalValue);
                if ((index - headerCount) < spanCount && paddingStart) {
                    outRect.left = space;
                }
                outRect.right = space;
            }
        } else {
            // Without this flag, header and footer offsets stay zero. With it, they get only edge
            // gaps and a leading gap, never a trailing one.
            if (paddingHeaderFooter) {
                if (orientation == RecyclerView.VERTICAL) {
                    outRect.left = paddingEdgeSide ? space : 0;
                    outRect.right = paddingEdgeSide ? space : 0;
                    outRect.top = paddingStart ? space : 0;
                } else {
                    outRect.bottom = paddingEdgeSide ? space : 0;
                    outRect.top = paddingEdgeSide ? space : 0;
                    outRect.left = paddingStart ? space : 0;
                }
            }
        }
    }
}
