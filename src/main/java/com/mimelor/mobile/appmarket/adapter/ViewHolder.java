package com.mimelor.mobile.appmarket.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds one inflated item view and a per-id view cache. It stores itself as the item view's tag so
 * a recycled view can find it again.
 */
public final class ViewHolder {
    private SparseArray<View> views = null;

    View itemView = null;

    public ViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.views = new SparseArray<View>();
        // attachToRoot is false: the parent only supplies layout params, and the list adds the
        // view itself.
        this.itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.itemView.setTag(this);
    }

    /**
     * Finds a view in the item layout, caching it by id for later lookups.
     */
    @SuppressWarnings("unchecked")
    public final <T extends View> T findView(int resId) {
        View view = views.get(resId);
        // A null result is cached too, so an id not in the layout is searched again on every call.
        if (view == null) {
            view = itemView.findViewById(resId);
            views.put(resId, view);
        }
        return (T) view;
    }

    /**
     * 设置文本到TextView
     *
     * @param viewId
     *          View Identifier
     * @param text
     *          Text to show
     * @return this holder
     */

    public final ViewHolder setText(int viewId, String text) {
        // The id must refer to a TextView, otherwise the cast fails.
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }
}
