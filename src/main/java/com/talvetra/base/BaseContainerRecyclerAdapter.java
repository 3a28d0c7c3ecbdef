/*
 * Wraps BaseQuickAdapter so subclasses can give extra view types their own layouts, add a header
 * or footer from a layout resource, and listen for taps on those areas. Subclasses register
 * type-to-layout pairs with addItemType; onCreateDefViewHolder then inflates the registered layout
 * for that type and falls back to the base adapter for any other type. Header and footer are bound
 * through the same convert method with a null item, so convert has to handle null.
 */
package com.talvetra.base;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 内部带有容器，需要VIEW TYPE的适配器
 * 内部使用BaseQuickAdapter做的封装
 */
public abstract class BaseContainerRecyclerAdapter<D, H extends BaseViewHolder>
        extends BaseQuickAdapter<D, H> {

    public static final int ITEM_HEAD = 1080;
    public static final int ITEM_FOOT = 103480;
    public static final int ITEM_VIEW = 37944;

    /**
     * Maps a view type to its layout resource; created lazily through getItemTypes, so it stays
     * null until a type is first added or looked up.
     */
    private SparseIntArray itemTypes;

    protected Context mContext;

    /**
     * The chained constructors default the layout id to 0 and the data to a new empty list,
     * leaving the item layout to setItemType or addItemType.
     */
    public BaseContainerRecyclerAdapter(Context context) {
        this(context, 0);
    }

    public BaseContainerRecyclerAdapter(Context context, int layoutResId) {
        this(context, layoutResId, new ArrayList<D>());
    }

    public BaseContainerRecyclerAdapter(Context context, List<D> data) {
        this(context, 0, data);
    }

    public BaseContainerRecyclerAdapter(Context context, int layoutResId, List<D> data) {
        super(layoutResId, data);
        mContext = context;
    }

    @Override
    public int getDefItemViewType(int position) {
        return super.getDefItemViewType(position);
    }

    @Override
    public H onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Only types registered with addItemType take this branch; indexOfKey is negative for any
        // other type, which then gets the base adapter's own layout.
        if (getItemTypes().indexOfKey(viewType) >= 0) {
            return createBaseViewHolder(parent, getLayoutResForType(viewType));
        }
        return super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    public void onBindHeadViewHolder(H holder) {
        // Header and footer carry no data item, so convert receives null here and any subclass
        // must check the item before using it.
        convert(holder, null);
    }

    @Override
    public void onBindFootViewHolder(H holder) {
        convert(holder, null);
    }

    private int getLayoutResForType(int viewType) {
        // Falls back to 0 for an unregistered type, but onCreateDefViewHolder calls this only
        // after confirming the type exists.
        return getItemTypes().get(viewType, 0);
    }

    protected void setHeadType(@LayoutRes int headLayoutRes) {
        // With attachToRoot true, inflate returns the new LinearLayout wrapper rather than the
        // layout's own root, so the header added is that wrapper holding the inflated views.
        View view = LayoutInflater.from(mContext).inflate(headLayoutRes, new LinearLayout(mContext), true);
        setHeaderView(view);
    }

    protected void setFootType(@LayoutRes int footLayoutRes) {
        // Same wrapping as setHeadType: the footer is a new LinearLayout holding the inflated
        // layout.
        View view = LayoutInflater.from(mContext).inflate(footLayoutRes, new LinearLayout(mContext), true);
        setFooterView(view);
    }

    protected void setItemType(@LayoutRes int itemLayoutRes) {
        setLayoutRes(itemLayoutRes);
    }

    protected void addItemType(int itemType, @LayoutRes int itemLayoutRes) {
        getItemTypes().put(itemType, itemLayoutRes);
    }

    /**
     * Returns true when the type has a registered layout, not an index.
     */
    protected boolean indexOfItemType(int itemType) {
        return getItemTypes().indexOfKey(itemType) >= 0;
    }

    private SparseIntArray getItemTypes() {
        if (itemTypes == null) {
            itemTypes = new SparseIntArray();
        }
        return itemTypes;
    }

    protected Context getContext() {
        return mContext;
    }

    public void setOnHeadClickListener(final OnHeadClickListener listener) {
        // The listener is attached to the whole header container, so a tap anywhere in it fires,
        // and a later call replaces the earlier listener.
        getHeaderLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHeadClick(v);
            }
        });
    }

    public void setOnFootClickListener(final OnFootClickListener listener) {
        getFooterLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFootClick(v);
            }
        });
    }

    public interface OnHeadClickListener {
        void onHeadClick(View view);
    }

    public interface OnFootClickListener {
        void onFootClick(View view);
    }

}
