package com.mimelor.mobile.appmarket.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base adapter that inflates item layouts into {@link ViewHolder}s and lets subclasses bind each item.
 */
public abstract class ViewHolderAdapter<T> extends BaseAdapter {
    private final int layoutId;
    protected List<T> items = null;
    private Context context = null;

    /**
     * Creates a ViewHolder Adapter
     *
     * @param context  context used to inflate item layouts
     * @param newItems items to show
     * @param layoutId 布局ID
     */

    public ViewHolderAdapter(Context context, List<T> newItems, int layoutId) {
        this.context = context;
        this.items = newItems;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(context, viewGroup, layoutId);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, items.get(position), position);
        return holder.itemView;
    }

    /**
     * Binder object must implements by subclasses
     *
     * @param holder   Holder object
     * @param item     Associated data displays on a UI object
     * @param position List position
     */
    public abstract void bindView(final ViewHolder holder, T item, int position);

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
