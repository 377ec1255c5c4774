/*
 * Finds the search screen's views in the given layout view and assigns them to a SearchFragment's
 * fields. It also wires three of them to the fragment: the text box's editor action goes to
 * onEditorAction, and two views send clicks to onClick. The class keeps its own references to
 * those three views so that unbind can remove the listeners after it has set every target field to
 * null. Build it once per layout and unbind it once afterwards.
 */
package com.mimelor.mobile.appmarket.search;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mimelor.mobile.appmarket.R;
import com.mimelor.mobile.appmarket.widget.BGAFlowLayout;
import com.mimelor.mobile.appmarket.widget.ClearEditText;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class SearchFragment_ViewBinding<T extends SearchFragment> implements Unbinder {
    protected T target;
    /**
     * These three fields hold only the views that received listeners, because unbind must detach
     * those listeners after the target's matching fields are already null.
     */
    private View clearEditTextView;
    private View searchBtnView;
    private View cleanHistoryView;

    /**
     * The target is final because the anonymous listeners below capture it.
     */
    public SearchFragment_ViewBinding(final T target, View source) {
        this.target = target;
        View view;
        // The lookup and the cast happen in separate steps so the raw view stays in view for
        // storing and for adding a listener. The message names both the field and the method, so a
        // missing view reports both uses.
        target.mClearEditText = Utils.castView(view = Utils.findRequiredView(source, R.id.clear_edit_text, "field \'mClearEditText\' and method \'onEditorAction\'"), R.id.clear_edit_text, "field \'mClearEditText\'", ClearEditText.class);
        clearEditTextView = view;
        ((TextView)view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only actionId is passed on, and the fragment's boolean result tells the text
                // view whether the action was handled.
                return target.onEditorAction(actionId);
            }
        });
        target.mSearchBtn = Utils.castView(view = Utils.findRequiredView(source, R.id.search_btn, "field \'mSearchBtn\' and method \'onClick\'"), R.id.search_btn, "field \'mSearchBtn\'", ImageButton.class);
        searchBtnView = view;
        // The debouncing listener lets only one of several quick taps reach doClick.
        searchBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // The search button and the clean-history image both call the same onClick, so the
                // fragment has to tell them apart by the clicked view.
                target.onClick(clicked);
            }
        });
        target.mSearchInputLayout = Utils.findRequiredViewAsType(source, R.id.search_input_layout, "field \'mSearchInputLayout\'", LinearLayout.class);
        target.mSearchHistoryLayout = Utils.findRequiredViewAsType(source, R.id.search_history_layout, "field \'mSearchHistoryLayout\'", RelativeLayout.class);
        target.mSearchHistoryTitle = Utils.findRequiredViewAsType(source, R.id.search_history_title, "field \'mSearchHistoryTitle\'", TextView.class);
        target.mImageCleanHistory = Utils.castView(view = Utils.findRequiredView(source, R.id.image_clean_history, "field \'mImageCleanHistory\' and method \'onClick\'"), R.id.image_clean_history, "field \'mImageCleanHistory\'", ImageView.class);
        cleanHistoryView = view;
        cleanHistoryView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.mSearchHistoryFlowLayout = Utils.findRequiredViewAsType(source, R.id.search_history_flow_layout, "field \'mSearchHistoryFlowLayout\'", BGAFlowLayout.class);
        target.mSearchResultLayout = Utils.findRequiredViewAsType(source, R.id.search_result_layout, "field \'mSearchResultLayout\'", RelativeLayout.class);
        target.mSearchResultTitle = Utils.findRequiredViewAsType(source, R.id.search_result_title, "field \'mSearchResultTitle\'", TextView.class);
        target.mRefreshListView = Utils.findRequiredViewAsType(source, R.id.search_result_list, "field \'mRefreshListView\'", PullToRefreshListView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // As in the constructor's pairing, a second unbind throws here instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mClearEditText = null;
        target.mSearchBtn = null;
        target.mSearchInputLayout = null;
        target.mSearchHistoryLayout = null;
        target.mSearchHistoryTitle = null;
        target.mImageCleanHistory = null;
        target.mSearchHistoryFlowLayout = null;
        target.mSearchResultLayout = null;
        target.mSearchResultTitle = null;
        target.mRefreshListView = null;

        ((TextView) clearEditTextView).setOnEditorActionListener(null);
        clearEditTextView = null;
        searchBtnView.setOnClickListener(null);
        searchBtnView = null;
        cleanHistoryView.setOnClickListener(null);
        cleanHistoryView = null;
    }
}
