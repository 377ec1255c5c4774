/*
 * Runs the app search screen: a recent-keyword history of up to ten entries stored as one
 * preference string, searches through MarketManager, and paged results in a pull-to-refresh list.
 * A search from the edit field, the search button or a history chip moves the keyword to the front
 * of the history, saves and redraws it, and requests page 0; pulling the list asks for the next
 * page after a short delay. Results come back as MarketEvent posts on the EventBus, and
 * isFirstPage decides whether a page replaces or extends mResults. Download callbacks redraw
 * matching rows through the shared adapter.
 */
package com.mimelor.mobile.appmarket.search;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.mimelor.commonlibrary.download.DownloadHandler;
import com.mimelor.commonlibrary.download.DownloadListener;
import com.mimelor.commonlibrary.download.NetworkManager;
import com.mimelor.commonlibrary.entity.ApkDownloadInfo;
import com.mimelor.commonlibrary.market.MarketEvent;
import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.commonlibrary.util.AppUtils;
import com.mimelor.commonlibrary.util.DimenUtils;
import com.mimelor.commonlibrary.widget.HintToast;
import com.mimelor.mobile.appmarket.R;
import com.mimelor.mobile.appmarket.adapter.ApkInfoAdapter;
import com.mimelor.mobile.appmarket.appmanager.AppManagerCallback;
import com.mimelor.mobile.appmarket.base.BaseFragment;
import com.mimelor.mobile.appmarket.base.TopActionBarActivity;
import com.mimelor.mobile.appmarket.details.AppDetailsActivity;
import com.mimelor.mobile.appmarket.widget.BGAFlowLayout;
import com.mimelor.mobile.appmarket.widget.ClearEditText;
import com.mimelor.mobile.appmarket.widget.DeleteTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchFragment extends BaseFragment {
    /**
     * Used as the log tag, as the tag on search requests that a RESET pull cancels, and as the key
     * of the activity subscription made in loadData.
     */
    private static final String TAG = SearchFragment.class.getSimpleName();
    @BindView(R.id.search_history_layout)
    RelativeLayout mSearchHistoryLayout;
    @BindView(R.id.search_history_title)
    TextView mSearchHistoryTitle;
    @BindView(R.id.image_clean_history)
    ImageView mImageCleanHistory;
    @BindView(R.id.search_history_flow_layout)
    BGAFlowLayout mSearchHistoryFlowLayout;
    @BindView(R.id.search_result_layout)
    RelativeLayout mSearchResultLayout;
    @BindView(R.id.search_result_title)
    TextView mSearchResultTitle;
    @BindView(R.id.search_result_list)
    PullToRefreshListView mRefreshListView;
    @BindView(R.id.clear_edit_text)
    ClearEditText mClearEditText;
    @BindView(R.id.search_btn)
    ImageButton mSearchBtn;
    @BindView(R.id.search_input_layout)
    LinearLayout mSearchInputLayout;
    /**
     * Most recent first; load-more requests reuse index 0 as their keyword. Created in initView,
     * so it must exist before any history or search method runs.
     */
    private List<String> searchHistory = null;
    /**
     * When true, chips are drawn with their delete icon; a long press sets it and tapping a chip
     * clears it.
     */
    private boolean isDeleteMode = false;
    /**
     * True for a fresh search so the next page replaces mResults; a pull sets it false so pages
     * are appended.
     */
    private boolean isFirstPage = true;
    private ListView mListView = null;
    private ApkInfoAdapter mResultAdapter = null;
    /**
     * Rows gathered across loaded pages; null until the first result event, and set back to null
     * when the edit field is emptied.
     */
    List<ApkDownloadInfo> mResults = null;
    /**
     * Page count, current page and total count are copied from arg2, arg1 and arg3 of each result
     * event.
     */
    private int mPageCount = 0;
    private int mCurrentPage = 0;
    private int mResultCount = 0;
    /**
     * Posts the delayed load-more runnable, and lets a RESET pull remove it again.
     */
    private Handler mHandler = new Handler();
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            SearchFragment.this.mClearEditText.updateClearIcon();
            // Emptying the field returns to the history view and drops the results, so loadData
            // will not refresh old rows afterwards.
            if (SearchFragment.this.mClearEditText.length() == 0) {
                SearchFragment.this.mSearchHistoryLayout.setVisibility(View.VISIBLE);
                SearchFragment.this.mSearchResultLayout.setVisibility(View.GONE);
                mResults = null;
            }

        }
    };
    private View.OnLongClickListener mHistoryLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Long-pressing any chip shows the delete icon on every chip, and showHistory keeps it
            // for chips it rebuilds.
            isDeleteMode = true;

            for (int i = 0; i < mSearchHistoryFlowLayout.getChildCount(); ++i) {
                DeleteTextView childView = (DeleteTextView) mSearchHistoryFlowLayout.getChildAt(i);
                if (!childView.deleteShown) {
                    childView.setDeleteShown(true);
                }
            }

            return true;
        }
    };
    private DeleteTextView.DeleteListener mHistoryDeleteListener = new DeleteTextView.DeleteListener() {
        @Override
        public void onDeleteClick(View view) {
            DeleteTextView textView = (DeleteTextView) view;
            String keyword = textView.getText().toString();
            // The chip text is the stored keyword, so removing by value finds its entry; the
            // history is then saved and rebuilt with delete mode still on.
            if (searchHistory.contains(keyword)) {
                searchHistory.remove(keyword);
            }

            saveHistory();
            showHistory();
        }
    };
    private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh() {
            // Marks the coming page as an append; the request goes out 400 ms later, and a RESET
            // pull state in between removes it.
            isFirstPage = false;
            mHandler.postDelayed(mLoadMoreRunnable, 400L);
        }
    };
    // Requests the next result page for the latest keyword, or reports that there is none left.
    private Runnable mLoadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            // Traced: with mPageCount 3, current pages 0, 1 and 2 all request the next page; only
            // at mCurrentPage 3 or above does it stop the refresh and show the hint.
            if (mCurrentPage <= mPageCount - 1) {
                // The keyword is the head of the history rather than the field text, which after
                // performSearch is the last searched keyword.
                MarketManager.getInstance(getActivity()).searchApps(TAG, searchHistory.get(0), mCurrentPage + 1);
            } else  {
                mRefreshListView.onRefreshComplete();
                HintToast.getInstance(getActivity()).showResMessage(R.string.no_more_search_result);
            }

        }
    };
    private PullToRefreshBase.OnPullEventListener<ListView> mPullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {
        @Override
        public void onPullEvent(PullToRefreshBase.State state) {
            switch (state) {
                case RESET:
                    // On RESET any pending load-more is dropped and requests tagged with TAG in
                    // the shared request queue are cancelled.
                    mHandler.removeCallbacks(mLoadMoreRunnable);
                    NetworkManager.getRequestQueue().cancelAll(TAG);
                default:
                    break;
            }

        }
    };
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            bundle.putInt("actionbar_type", 1);
            // List positions include header views, so subtracting their count maps the row back to
            // its index in mResults; the details screen gets the item's URL and action-bar type 1.
            bundle.putString("param_detail_url", mResults.get(position - mListView.getHeaderViewsCount()).getDetailsUrl());
            AppUtils.startActivityInNewTask(getActivity(), AppDetailsActivity.class, bundle);
        }
    };
    public DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void onTaskAdded(ApkDownloadInfo info) {
        }

        @Override
        public void onTaskPaused(ApkDownloadInfo info) {
            // These callbacks do nothing until the adapter exists, which is first built when
            // results are shown.
            if (mResultAdapter != null) {
                mResultAdapter.updateItem(info);
            }
        }

        @Override
        public void onTaskResumed(ApkDownloadInfo info) {
            if (mResultAdapter != null) {
                mResultAdapter.updateItem(info);
            }
        }

        @Override
        public void onTaskDiscarded(ApkDownloadInfo info) {
            if (mResultAdapter != null) {
                mResultAdapter.updateItem(info);
            }
        }

        @Override
        public void onTaskInstalled(ApkDownloadInfo info) {
            // Any install result other than the success string sets download state 6 before the
            // row is redrawn; a success posts a notifyDownload string event and shows the name
            // from stripApkExtension with the installed text.
            if (!info.getInstallResult().equals(getString(R.string.install_success))) {
                info.setDownloadState(6);
            } else {
                EventBus.getDefault().post("notifyDownload");
                HintToast.getInstance(getActivity()).showMessage(AppUtils.stripApkExtension(info.getName()) + getString(R.string.str_installed_success));
            }

            if (mResultAdapter != null) {
                mResultAdapter.updateItem(info);
            }

        }

        @Override
        public void onTaskUninstalled(ApkDownloadInfo info) {
        }
    };

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public final String getTitle() {
        return getResources().getString(R.string.search);
    }

    @Override
    protected final void initView() {
        com.logging.util.Logger.log(TAG, "[ken_debug][initView]");
        mClearEditText.addTextChangedListener(mTextWatcher);
        if (searchHistory == null) {
            searchHistory = new ArrayList<>();
        }

        loadHistory(AppUtils.getString(getActivity(), "history_search"));
        showHistory();
        mRefreshListView.setOnRefreshListener(mRefreshListener);
        mRefreshListView.setOnPullEventListener(mPullEventListener);
        mListView = mRefreshListView.getRefreshableView();
        // The no-results layout is registered as the list's empty view, which the list toggles
        // when the adapter has no rows.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_no_results, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mListView.setEmptyView(emptyView);
        mListView.setOnItemClickListener(mItemClickListener);
    }

    @Override
    public final void setData(Object data) {
    }

    @Override
    public final void loadData() {
        com.logging.util.Logger.log(TAG, "[ken_debug][onEyeable]");
        // With results present, their download states are re-read and redrawn; the old
        // subscription under TAG is removed first so only one refresh stays pending.
        if (mResults != null && mResults.size() > 0) {
            ((TopActionBarActivity) getActivity()).removeSubscription(TAG);
            ((TopActionBarActivity) getActivity()).addSubscription(TAG,
                    MarketManager.getInstance(getActivity()).refreshDownloadInfos(mResults).subscribe(new Consumer() {
                        @Override
                        public void accept(Object result) {
                            mResults = (List) result;
                            showSearchResults();
                        }
                    }));
        }

        // Assigns the shared handler's listener field, replacing whatever listener was set there.
        DownloadHandler.getInstance().listener = mDownloadListener;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The isRegistered guard stops a second registration, which EventBus rejects, when the
        // view is created again; unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        com.logging.util.Logger.log(TAG, "[ken_debug][onResume]");
        super.onResume();
    }

    @Override
    public void onPause() {
        com.logging.util.Logger.log(TAG, "[ken_debug][onPause]");
        // Ends any running refresh indicator before pausing.
        mRefreshListView.onRefreshComplete();
        super.onPause();
    }

    @Override
    public void onStop() {
        com.logging.util.Logger.log(TAG, "[ken_debug][onStop]");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        com.logging.util.Logger.log(TAG, "[ken_debug][onDestroy]");
        EventBus.getDefault().unregister(this);
        // Releases this listener so the destroyed fragment stops getting download callbacks.
        DownloadHandler.getInstance().releaseListener(mDownloadListener);
        super.onDestroy();
    }

    @OnEditorAction(R.id.clear_edit_text)
    public boolean onEditorAction(int actionId) {
        boolean handled = false;
        // 3 is the IME "search" action
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            this.performSearch();
            handled = true;
        }

        return handled;
    }

    @OnClick({R.id.search_btn, R.id.image_clean_history})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_btn:
                performSearch();
                break;
            case R.id.image_clean_history:
                // Clears the chips, the list and the stored string; saveHistory writes an empty
                // string for an empty list.
                mSearchHistoryFlowLayout.removeAllViews();
                searchHistory.clear();
                saveHistory();
            default:
                break;
        }

    }

    private void performSearch() {
        String keyword;
        // A blank or all-space field only shows a hint. Otherwise an earlier copy is removed and
        // the keyword goes to the front, so history [a, b] searched with b becomes [b, a].
        if (!TextUtils.isEmpty(keyword = mClearEditText.getText().toString().trim())) {
            isFirstPage = true;
            if (searchHistory.contains(keyword)) {
                searchHistory.remove(keyword);
            }

            searchHistory.add(0, keyword);
            // Only one entry is added per search, so dropping index 10 keeps the list at ten.
            if (searchHistory.size() > 10) {
                searchHistory.remove(10);
            }

            saveHistory();
            showHistory();
            // Page 0 is requested with TAG; the result arrives later as a MarketEvent.
            MarketManager.getInstance(getActivity()).searchApps(TAG, keyword, 0);
        } else {
            HintToast.getInstance(getActivity()).showResMessage(R.string.pls_input_search_key_word);
        }

    }

    // Stores at most the first ten history entries as a comma-separated string, each encoded to keep its own commas.
    private void saveHistory() {
        StringBuilder builder = new StringBuilder();
        if (searchHistory.size() > 0) {
            for (int i = 0; i < searchHistory.size(); ++i) {
                builder.append(Uri.encode(searchHistory.get(i))).append(",");
                if (i == 10 - 1) {
                    break;
                }
            }

            // Drops the trailing comma; for [a b, c] the stored string is a%20b,c.
            builder.deleteCharAt(builder.length() - 1);
        }

        AppUtils.putString(getActivity(), "history_search", builder.toString());
    }

    /**
     * Splits on commas and decodes each piece, skipping empty pieces, so a%20b,,c loads as [a b,
     * c]; a null or empty string leaves the history empty.
     */
    private void loadHistory(String history) {
        searchHistory.clear();
        if (!TextUtils.isEmpty(history)) {
            String[] items;
            int count = (items = history.split(",")).length;

            for (int index = 0; index < count; ++index) {
                String item;
                if (!TextUtils.isEmpty(item = items[index])) {
                    searchHistory.add(Uri.decode(item));
                }
            }

        }
    }

    /**
     * Rebuilds every chip from searchHistory in order, so after each call the flow layout matches
     * the list; each chip keeps its own keyword for clicks and shares the long-press and delete
     * listeners.
     */
    private void showHistory() {
        mSearchHistoryFlowLayout.removeAllViews();
        Iterator historyIterator = searchHistory.iterator();

        while (historyIterator.hasNext()) {
            String keyword = (String) historyIterator.next();
            DeleteTextView textView;
            (textView = new DeleteTextView(getActivity())).setId(R.id.history_text);
            textView.setText(keyword);
            textView.setTextColor(getResources().getColor(R.color.flow_txt_color));
            textView.setTextSize(DimenUtils.getTextSizeBigMicro(this.getActivity()));
            textView.setGravity(Gravity.CENTER);
            int padding = getResources().getDimensionPixelOffset(R.dimen.padding_micro);
            textView.setPadding(padding, 0, padding, 0);
            textView.setBackgroundResource(R.drawable.flow_item_selector);
            textView.setDeleteResId(R.drawable.history_delete);
            // New chips follow the current delete mode, so after one deletion the rebuilt chips
            // still show their icons.
            textView.setDeleteShown(isDeleteMode);
            textView.setBlankSpacings(R.dimen.margin_super_tiny, R.dimen.margin_super_tiny, R.dimen.margin_super_tiny, R.dimen.margin_super_tiny);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setFocusable(true);
            textView.setClickable(true);
            textView.setOnClickListener(new SearchHistoryClickListener(keyword));
            textView.setOnLongClickListener(this.mHistoryLongClickListener);
            textView.setOnDeleteClickListener(mHistoryDeleteListener);
            mSearchHistoryFlowLayout.addView(textView);
        }

    }

    @Subscribe
    public void onEventMainThread(MarketEvent event) {
        // Every market event ends the pull refresh first, whatever its type.
        mRefreshListView.onRefreshComplete();
        switch (event.what) {
            // Event 4 carries one page of results; its page fields are stored even when the page
            // is empty.
            case 4:
                List list = ((List) event.obj);
                mCurrentPage = event.arg1;
                mPageCount = event.arg2;
                mResultCount = event.arg3;
                if (mResults == null) {
                    mResults = new ArrayList();
                }

                if (list != null && list.size() > 0) {
                    // A fresh search replaces the rows and scrolls to the top; an appended page
                    // scrolls one row past the last visible one so new rows come into view.
                    if (isFirstPage) {
                        mResults.clear();
                        mResults.addAll(list);
                        showSearchResults();
                        mListView.smoothScrollToPosition(0);
                    } else  {
                        mResults.addAll(list);
                        showSearchResults();
                        mListView.smoothScrollToPosition(mListView.getLastVisiblePosition() + 1);
                    }
                } else if (isFirstPage) {
                    mResults.clear();
                    showSearchResults();
                } else  {
                    HintToast.getInstance(getActivity()).showResMessage(R.string.no_more_search_result);
                }
                break;
            case 5:
                // Event 5 is a failed search, reported only as a toast.
                HintToast.getInstance(this.getActivity()).showResMessage(R.string.search_fail);
            default:
                break;
        }

    }

    /**
     * Expects mResults to be non-null. The keyboard is hidden only when there are rows; the result
     * view then replaces the history view. The adapter is built once, bound to the list and given
     * the activity as download manager, which requires the activity to implement
     * AppManagerCallback; later calls only pass the new list.
     */
    final void showSearchResults() {
        if (mResults.size() > 0 && getActivity() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getActivity().getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }

        mSearchHistoryLayout.setVisibility(View.GONE);
        mSearchResultLayout.setVisibility(View.VISIBLE);
        // The title is the count format filled with mResultCount, then the untrimmed field text
        // coloured across its full length, then the key text.
        String countText = String.format(this.getString(R.string.search_result_title_num_txt), mResultCount);
        String keyword = mClearEditText.getText().toString();
        SpannableStringBuilder title = new SpannableStringBuilder(countText);
        SpannableString keywordText = new SpannableString(keyword);
        keywordText.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.search_result_title_sel_color)), 0, keyword.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        title.append(keywordText).append(this.getString(R.string.search_result_title_key_txt));
        mSearchResultTitle.setText(title);
        if (mResultAdapter == null) {
            mResultAdapter = new ApkInfoAdapter(getActivity(), mResults, getResources().getDimensionPixelOffset(R.dimen.padding_little));
            mResultAdapter.downloadManager = ((AppManagerCallback) getActivity());
            mResultAdapter.listView = (this.mListView);
            mListView.setAdapter(mResultAdapter);
        } else {
            mResultAdapter.setItems(mResults);
        }

    }

    /**
     * Tapping a chip puts its keyword in the field with the cursor at the end, hides the delete
     * icon on every chip and runs the search, which moves that keyword to the front of the
     * history.
     */
    private final class SearchHistoryClickListener implements View.OnClickListener {
        private String keyword = null;

        public SearchHistoryClickListener(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public final void onClick(View view) {
            mClearEditText.setText(keyword);
            mClearEditText.setSelection(mClearEditText.length());
            isDeleteMode = false;

            for (int i = 0; i < mSearchHistoryFlowLayout.getChildCount(); ++i) {
                DeleteTextView childView = (DeleteTextView) mSearchHistoryFlowLayout.getChildAt(i);
                if (childView.deleteShown) {
                    childView.setDeleteShown(false);
                }
            }

            performSearch();
        }
    }
}
