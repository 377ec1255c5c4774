/*
 * Base fragment that inflates the layout given by getLayoutId, binds ButterKnife-annotated views
 * to it, then calls initView, keeping the host activity from onAttach. Subclasses supply the
 * title, how data is set and how it is loaded.
 */
package com.mimelor.mobile.appmarket.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public abstract class BaseFragment<T> extends Fragment {
    private View rootView;

    protected Activity activity;

    public T data;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Binding runs before initView so that subclass view fields are already assigned when
        // initView uses them.
        ButterKnife.bind(this, rootView);
        initView();
        return rootView;
    }

    protected abstract void initView();

    public abstract String getTitle();

    public abstract void setData(T data);

    public abstract void loadData();

    protected abstract int getLayoutId();
}
