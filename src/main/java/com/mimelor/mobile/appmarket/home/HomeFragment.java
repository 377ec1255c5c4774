/*
 * Shows a market column as a rotating banner of recommended apps, a category picker and a
 * pull-to-refresh list of apps that is filled page by page. initView must run before setData,
 * which builds both popups, selects the first category and attaches the click, pull and refresh
 * listeners. selectCategory either restores a category's rows, page and page count from
 * categoryDataCache or asks MarketManager for a page. Page results come back as MarketEvent posts
 * handled on the main thread, which append rows, refresh the adapter and save the state in the
 * cache; a pull posts loadMoreRunnable, which requests the next page until the page count is
 * reached. When the list's top view hides or shows, the top bar slides in step with the list's top
 * margin, and the activity's age-grade button is restyled to act either as the category button or
 * as the age-grade switch.
 */
package com.mimelor.mobile.appmarket.home;

import io.reactivex.functions.Consumer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.mimelor.commonlibrary.download.DownloadHandler;
import com.mimelor.commonlibrary.download.DownloadListener;
import com.mimelor.commonlibrary.download.NetworkManager;
import com.mimelor.commonlibrary.entity.AgeGradeInfo;
import com.mimelor.commonlibrary.entity.ApkDownloadInfo;
import com.mimelor.commonlibrary.entity.CategoryInfo;
import com.mimelor.commonlibrary.entity.ColumnInfo;
import com.mimelor.commonlibrary.market.MarketEvent;
import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.commonlibrary.util.AppUtils;
import com.mimelor.commonlibrary.widget.AgeGradePopupWindow;
import com.mimelor.commonlibrary.widget.HintToast;
import com.mimelor.mobile.appmarket.R;
import com.mimelor.mobile.appmarket.adapter.ApkInfoAdapter;
import com.mimelor.mobile.appmarket.appmanager.AppManagerCallback;
import com.mimelor.mobile.appmarket.application.MarketMobileApplication;
import com.mimelor.mobile.appmarket.base.BaseFragment;
import com.mimelor.mobile.appmarket.base.TopActionBarActivity;
import com.mimelor.mobile.appmarket.details.AppDetailsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jorge.circlelibrary.ImageCycleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment<ColumnInfo> implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnPullEventListener<ListView>, PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * 80 density-independent pixels converted to pixels: at density 2.0 this gives 160.5, cast
     * down to 160. It is computed once, when the class loads, from the application's display
     * metrics, and both popups use it as their width.
     */
    private static final int popupWidth =
            (int) (MarketMobileApplication.getInstance().getResources().getDisplayMetrics().density
                    * 80 + 0.5f);

    static final String logTag = HomeFragment.class.getSimpleName();
    @BindView(R.id.divider)
    View mDivider;
    @BindView(R.id.sort_refresh_gridview)
    PullToRefreshListView mPullToRefreshListView;
    @BindView(R.id.home_recommend_bar)
    ImageCycleView mRecommendBar;
    @BindView(R.id.btn_classify)
    Button mClassifyBtn;
    @BindView(R.id.top)
    RelativeLayout mTop;
    /**
     * Category picker; it is created and styled in initView and filled with the column's category
     * names in initClassifyPopup.
     */
    AgeGradePopupWindow classifyPopup;
    /**
     * Age-grade picker, built in setData from MarketManager's categories and opened only while the
     * list's top view is shown.
     */
    AgeGradePopupWindow ageGradePopup;
    /**
     * Per-category state keyed by category id: each map holds the rows under "save_download_data",
     * the last page under "cur_page" and the page count under "total_page". It is emptied in
     * initView and filled by selectCategory and by page results.
     */
    private SparseArray<HashMap<String, Object>> categoryDataCache = null;
    private ListView listView = null;
    private ApkInfoAdapter adapter = null;
    /**
     * Rows of the selected category, taken from or later stored into that category's cache map; it
     * stays null until selectCategory runs.
     */
    private List<ApkDownloadInfo> downloadList = null;
    /**
     * Runs the delayed load-more task; a RESET pull state removes a pending run.
     */
    private Handler handler = new Handler();
    /**
     * Position in the column's category list, not a category id; the cache is keyed by the id
     * found at this position.
     */
    int currentCategoryIndex = 0;
    /**
     * Page count and last loaded page of the selected category, both 0 for a category not yet
     * loaded; loadMoreRunnable compares them to decide whether another page exists.
     */
    private int totalPages = 0;
    private int currentPage = 0;
    /**
     * Mirrors setUserVisibleHint so that showProgress opens the dialog only for the visible page.
     */
    private boolean isVisibleToUser = false;
    /**
     * The age-grade button's own padding, captured on the first hide, before any restyling, so the
     * show path can restore it after the button was given the category button's padding.
     */
    int[] savedPadding = null;

    /**
     * Shared by the activity's age-grade button and mClassifyBtn. The age-grade button toggles the
     * age popup only while the top view is shown; once that view is hidden the button stands in
     * for the category button, so it falls through to the category toggle just as mClassifyBtn
     * does.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                case R.id.button_age_grade:
                case R.id.btn_classify:
                    if (view.getId() == R.id.button_age_grade && mPullToRefreshListView.topViewShown) {
                        if (!ageGradePopup.isShowing()) {
                            ageGradePopup.showAt(((TopActionBarActivity) getActivity()).mAgeGrage);
                            return;
                        } else {
                            ageGradePopup.dismiss();
                            return;
                        }
                    }
                    // Toggles the category popup anchored to whichever button was tapped and swaps
                    // that button's arrow between the normal and the selected drawable.
                    if (classifyPopup.isShowing()) {
                        classifyPopup.dismiss();
                        ((Button) view).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                                getResources()
                                        .getDrawable(R.drawable.icon_dropdown_normal), null);
                    } else {
                        classifyPopup.showAt(view);
                        ((Button) view)
                                .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                                        getResources().getDrawable(R.drawable.icon_dropdown_sel),
                                        null);
                    }
                    break;
            }
        }
    };

    /**
     * Builds the screen from a column. Precondition: initView has run, since classifyPopup,
     * listView and categoryDataCache are created there. The top margin is set first so the list
     * clears the top bar; then the age popup, banner and category popup are built, and
     * initClassifyPopup selects the first category, which starts its load; the listeners are
     * attached last.
     */
    @Override
    public final void setData(ColumnInfo column) {
        data = column;

        setTopMargin(mTop.getHeight());
        new StringBuilder().append(MarketManager.getInstance(getActivity().getApplicationContext()).categories
                .size());
        // The age popup is built once per fragment; a later call with a new column keeps the
        // existing popup and its grade names.
        if (MarketManager.getInstance(getActivity().getApplicationContext()).categories != null
                && ageGradePopup == null) {
            List<String> strings = new ArrayList<>();
            for (AgeGradeInfo.AppCategorysBean info : MarketManager
                    .getInstance(getActivity().getApplicationContext()).categories) {
                strings.add(info.getCategoryName());
            }
            if (ageGradePopup == null) {
                ageGradePopup = new AgeGradePopupWindow(getActivity());
            }
            ageGradePopup.applyDropdownBackground();
            ageGradePopup.setWidth(popupWidth);
            ageGradePopup.textSize = 12f;
            ageGradePopup.setListDivider(getResources().getDrawable(R.drawable.bg_line));
            int padding = (int) getResources()
                    .getDimension(R.dimen.age_grades_switch_view_item_padding);

            ageGradePopup.setItemPadding(padding, padding, padding, padding);
            ageGradePopup.setAgeGrades(strings);
        }

        initRecommendBar();
        initClassifyPopup();

        ((TopActionBarActivity) getActivity()).mAgeGrage.setOnClickListener(clickListener);
        mClassifyBtn.setOnClickListener(clickListener);
        // Item clicks are registered on both the inner ListView and the pull-to-refresh wrapper;
        // onItemClick corrects the position for header rows.
        listView.setOnItemClickListener(HomeFragment.this);
        mPullToRefreshListView.setOnItemClickListener(HomeFragment.this);
        mPullToRefreshListView.setOnRefreshListener(HomeFragment.this);
        mPullToRefreshListView.setOnPullEventListener(HomeFragment.this);
        // The list reports when its top view hides or shows; each handler slides mTop over 300 ms
        // and changes the list's top margin along with it so the rows follow the bar.
        mPullToRefreshListView.setTopViewHideOrShowListener(new PullToRefreshListView.TopViewHideOrShowListener() {
            @Override
            public void onTopViewHide() {
                if (savedPadding == null) {
                    Button ageGrageBut = ((TopActionBarActivity) getActivity()).mAgeGrage;
                    savedPadding = new int[] {
                            ageGrageBut.getPaddingLeft(), ageGrageBut.getPaddingTop(),
                            ageGrageBut.getPaddingRight(), ageGrageBut.getPaddingBottom()
                    };
                }

                // The list's animationing flag stops a second slide from starting while one runs;
                // it is cleared on end or cancel, and the download listener skips row updates
                // while it is set.
                if (!mPullToRefreshListView.animationing) {
                    mPullToRefreshListView.setAnimationing(true);
                    final boolean animationDown = false;
                    // With animationDown false the bar moves from 0 to minus its own height, which
                    // puts it fully above the top edge.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(mTop, "translationY",
                            (animationDown ? -mTop.getHeight() : 0),
                            (!animationDown ? -mTop.getHeight() : 0));
                    animator.setDuration(300);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.start();
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mPullToRefreshListView.setAnimationing(false);
                            Button ageGrageBut = ((TopActionBarActivity) getActivity()).mAgeGrage;
                            // animationDown is fixed to false in this handler, so only the else
                            // branch runs: the age button takes the category button's background,
                            // padding, arrow, text color and size, and shows the current
                            // category's name.
                            if (animationDown) {
                                ageGrageBut.setBackgroundResource(R.drawable.bg_age_switch_btn_selector);
                                ageGrageBut.setPadding(savedPadding[0], savedPadding[1], savedPadding[2], savedPadding[3]);
                                ageGrageBut.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                                ageGrageBut.setTextColor(getResources().getColor(R.color.age_grades_button_txt_color));
                                ageGrageBut.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                        AppUtils.getResourceDimension(getActivity(),
                                                R.dimen.text_size_tiny));
                                ((TopActionBarActivity) getActivity()).mAgeGrage
                                        .setText(MarketManager
                                                .getInstance(MarketMobileApplication.getInstance())
                                                .getSelectedGrade());
                                ageGrageBut.invalidate();
                            } else {
                                ageGrageBut.setBackgroundResource(R.drawable.bg_classify_selector);
                                ageGrageBut.setPadding(mClassifyBtn.getPaddingLeft(), mClassifyBtn
                                                .getPaddingTop(),
                                        mClassifyBtn.getPaddingRight(), mClassifyBtn
                                                .getPaddingBottom());
                                ageGrageBut.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                                        getResources()
                                                .getDrawable(R.drawable.icon_dropdown_normal), null);
                                ageGrageBut.setTextColor(getResources().getColor(R.color.classify_button_txt_color));
                                ageGrageBut.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                        AppUtils.getResourceDimension(getActivity(), R.dimen.classify_text_size));
                                ((TopActionBarActivity) getActivity()).mAgeGrage
                                        .setText(data.getCategoryList().get(currentCategoryIndex)
                                                .getCategoryName());
                                ageGrageBut.invalidate();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            mPullToRefreshListView.setAnimationing(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (animationDown) {
                                setTopMargin((int) (mTop.getHeight() * animation
                                        .getAnimatedFraction()));
                            } else {
                                // The margin shrinks as the bar leaves: with a bar 120 high and a
                                // fraction of 0.25 it is 120 * 0.75 = 90, and it reaches 0 when
                                // the bar is fully hidden.
                                setTopMargin((int) (mTop.getHeight() * (1 - animation
                                        .getAnimatedFraction())));
                            }
                        }
                    });
                }
            }

            @Override
            public void onTopViewShow() {
                // Mirror of the hide handler: animationDown is fixed to true, so the bar moves
                // from minus its height back to 0.
                if (!mPullToRefreshListView.animationing) {
                    mPullToRefreshListView.setAnimationing(true);
                    final boolean animationDown = true;
                    ObjectAnimator animator = ObjectAnimator
                            .ofFloat(mTop, "translationY", (animationDown ? -mTop.getHeight() : 0),
                                    (!animationDown ? -mTop.getHeight() : 0));
                    animator.setDuration(300);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.start();
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mPullToRefreshListView.setAnimationing(false);
                            Button ageGrageBut = ((TopActionBarActivity) getActivity()).mAgeGrage;
                            // Only this branch runs here: the button gets its age-grade look back,
                            // with the saved padding, no drawables and the selected grade as its
                            // text.
                            if (animationDown) {
                                ageGrageBut.setBackgroundResource(R.drawable.bg_age_switch_btn_selector);
                                ageGrageBut.setPadding(savedPadding[0], savedPadding[1], savedPadding[2], savedPadding[3]);

                                ageGrageBut.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                                ageGrageBut.setTextColor(getResources().getColor(R.color.age_grades_button_txt_color));
                                ageGrageBut.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                        AppUtils.getResourceDimension(getActivity(),
                                                R.dimen.text_size_tiny));
                                ((TopActionBarActivity) getActivity()).mAgeGrage
                                        .setText(MarketManager
                                                .getInstance(MarketMobileApplication.getInstance())
                                                .getSelectedGrade());
                                ageGrageBut.invalidate();
                            } else {
                                ageGrageBut.setBackgroundResource(R.drawable.bg_classify_selector);
                                ageGrageBut.setPadding(mClassifyBtn.getPaddingLeft(), mClassifyBtn
                                                .getPaddingTop(),
                                        mClassifyBtn.getPaddingRight(), mClassifyBtn
                                                .getPaddingBottom());
                                ageGrageBut.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                                        getResources()
                                                .getDrawable(R.drawable.icon_dropdown_normal), null);
                                ageGrageBut.setTextColor(getResources().getColor(R.color.classify_button_txt_color));
                                ageGrageBut.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                        AppUtils.getResourceDimension(getActivity(), R.dimen.classify_text_size));
                                ((TopActionBarActivity) getActivity()).mAgeGrage
                                        .setText(data.getCategoryList().get(currentCategoryIndex)
                                                .getCategoryName());
                                ageGrageBut.invalidate();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            mPullToRefreshListView.setAnimationing(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (animationDown) {
                                // The margin grows as the bar returns: with a bar 120 high and a
                                // fraction of 0.25 it is 30, and it reaches the full 120 at the
                                // end.
                                setTopMargin((int) (mTop.getHeight() * animation
                                        .getAnimatedFraction()));
                            } else {
                                setTopMargin((int) (mTop.getHeight() * (1 - animation
                                        .getAnimatedFraction())));
                            }

                        }
                    });
                }
            }
        });

        // Choosing a category; a null view is ignored. The age-grade button shows the new name
        // only while the top view is hidden, when it serves as the category button.
        classifyPopup.itemClickListener = new AgeGradePopupWindow.AgeGradeItemClickListener() {

            @Override
            public void onAgeGradeItemClick(View view, int position) {
                if (view != null) {
                    if (!mPullToRefreshListView.topViewShown) {
                        ((TopActionBarActivity) getActivity()).mAgeGrage
                                .setText(data.getCategoryList().get(position)
                                        .getCategoryName());
                    }
                    mClassifyBtn.setText(data.getCategoryList().get(position)
                            .getCategoryName());
                    currentCategoryIndex = position;

                    // Ends any pull in progress before switching, then loads or restores the
                    // chosen category and jumps back to the first row.
                    mPullToRefreshListView.onRefreshComplete();
                    selectCategory(currentCategoryIndex);
                    if (mPullToRefreshListView != null) {
                        mPullToRefreshListView.getRefreshableView()
                                .setSelection(0);
                    }

                    classifyPopup.dismiss();
                }
            }

        };

        classifyPopup.setOnDismissListener(new ClassifyPopupDismissListener(this));

        ageGradePopup.itemClickListener = new AgeGradeClickListener(this);
    }

    /**
     * Registers for MarketEvent posts only if not yet registered, because the view can be created
     * more than once while unregistering happens only in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
            Bundle bundle) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Refreshes the download states of rows already held and sets this fragment's listener on
     * DownloadHandler; onDestroy releases that listener again.
     */
    @Override
    public final void loadData() {
        requestCategoryData();
        DownloadHandler.getInstance().listener = downloadListener;
    }

    /**
     * Does nothing when the list is null or empty. Otherwise it drops any earlier subscription
     * under logTag, so only the latest refresh is applied, and asks MarketManager for current
     * download info for the rows.
     */
    private void requestCategoryData() {
        if (downloadList != null && downloadList.size() > 0) {
            ((TopActionBarActivity) getActivity()).removeSubscription(logTag);
            ((TopActionBarActivity) getActivity())
                    .addSubscription(logTag, MarketManager
                            .getInstance(getActivity())
                            .refreshDownloadInfos(downloadList)
                            .subscribe(new Consumer() {
                                @Override
                                public final void accept(Object o) {
                                    List<ApkDownloadInfo> list = (List<ApkDownloadInfo>) o;
                                    // The result is applied only if the list still has rows when
                                    // it arrives; it then replaces downloadList and is passed to
                                    // the adapter.
                                    if (downloadList != null && downloadList.size() > 0) {
                                        downloadList = list;
                                        updateAdapter();
                                    }
                                }
                            }));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Undoes the EventBus registration made in onCreateView and the listener set in loadData.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        DownloadHandler.getInstance().releaseListener(downloadListener);
        super.onDestroy();
    }


    /**
     * Runs before setData. The list gets a top margin equal to mTop's height, the cache is emptied
     * even when it already exists so every category is loaded again, and the category popup is
     * created and styled here but filled later in initClassifyPopup.
     */
    @Override
    protected final void initView() {
        setTopMargin(mTop.getHeight());

        listView = mPullToRefreshListView.getRefreshableView();
        listView.setOnItemClickListener(this);

        if (categoryDataCache == null) {
            categoryDataCache = new SparseArray();
        }

        categoryDataCache.clear();

        classifyPopup = new AgeGradePopupWindow(getActivity());
        classifyPopup.applyDropdownBackground();
        classifyPopup.setWidth(popupWidth);
        classifyPopup.textSize = 12f;
        classifyPopup.setListDivider(getResources().getDrawable(R.drawable.bg_line));
    }

    /**
     * Makes the category at position current and returns its cache map, creating an empty one on
     * first use. A category with no saved rows hides the list, shows progress and requests a page
     * with the restored page number, 0 for a new map; the results arrive in onEventMainThread. A
     * category with saved rows is shown at once and only has its download states refreshed.
     */
    final HashMap<String, Object> selectCategory(int position) {
        HashMap<String, Object> cache = categoryDataCache.get(data.getCategoryList().get
                (position).getId());
        if (cache == null) {
            cache = new HashMap<>();
            categoryDataCache.put(data.getCategoryList().get(position).getId(), cache);
        }

        downloadList = (List) cache.get("save_download_data");
        currentPage = cache.get("cur_page") == null ? 0 : ((Integer) cache.get("cur_page"))
                .intValue();
        totalPages = cache.get("total_page") == null ? 0 : ((Integer) cache.get("total_page"))
                .intValue();

        if (downloadList == null) {
            mPullToRefreshListView.setVisibility(View.INVISIBLE);
            showProgress();
            // The new empty list collects the rows appended by page results; it is stored in the
            // cache only when the first result arrives.
            downloadList = new ArrayList();

            MarketManager.getInstance(getActivity())
                    .loadAppPage(logTag, data.getId(), data.getCategoryList().get
                            (position).getPageBeanUrl(), currentPage);
        } else {
            // a page still loading belongs to the category selected before (loadAppPage cancels it otherwise)
            NetworkManager.getRequestQueue().cancelAll(logTag);
            mPullToRefreshListView.setVisibility(View.VISIBLE);
            requestCategoryData();
        }
        return cache;
    }

    /**
     * Fills the category popup with the column's category names and resets the choice to position
     * 0, which needs at least one category; selectCategory(0) then starts loading the first
     * category.
     */
    private void initClassifyPopup() {
        List<String> strings = new ArrayList();
        for (CategoryInfo info : data.getCategoryList()) {
            strings.add(info.getCategoryName());
        }
        classifyPopup.setAgeGrades(strings);
        classifyPopup.selectFirstPending = true;
        int padding = (int) getResources()
                .getDimension(R.dimen.age_grades_switch_view_item_padding);

        classifyPopup.setItemPadding(padding, padding, padding, padding);
        currentCategoryIndex = 0;
        selectCategory(this.currentCategoryIndex);
        mClassifyBtn.setText(data.getCategoryList().get(this.currentCategoryIndex)
                .getCategoryName());
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public final String getTitle() {
        return getResources().getString(R.string.home);
    }

    /**
     * Builds two parallel lists from the column's recommendations, with name and image URL at the
     * same index; if there are no recommendations both are passed as null. The cycle is stopped
     * before new images are set and restarted afterwards, and a tap on an image opens that
     * recommendation's details page.
     */
    private void initRecommendBar() {
        if (data != null) {
            ArrayList<String> descList = null;
            ArrayList<String> logoList = null;
            if (data.getRecommendList() != null) {
                descList = new ArrayList();
                logoList = new ArrayList();
                for (int i = 0; i < data.getRecommendList().size(); i++) {
                    descList.add(data.getRecommendList().get(i).getName());
                    logoList.add(data.getRecommendList().get(i).getFileurl());
                }
            }
            ImageCycleView.ImageCycleViewListener cycleViewListener = new ImageCycleView
                    .ImageCycleViewListener() {
                @Override
                public void onImageClick(int position) {
                    String url = data.getRecommendList().get(position).getDetailsUrl();
                    openDetails(url);
                }

                @Override
                public void displayImage(String logoUrl, ImageView imageView) {
                    NetworkManager.displayImage(logoUrl, imageView);
                }
            };
            mRecommendBar.stopImageCycle();
            mRecommendBar.setImageResources(descList, logoList, cycleViewListener);
            mRecommendBar.showIndicator();
            mRecommendBar.startImageCycle();
        }
    }

    /**
     * Row positions include header views, so they are shifted back into downloadList: position 3
     * with one header maps to index 2.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        int index = position - listView.getHeaderViewsCount();
        String detailUrl = downloadList.get(index).getDetailsUrl();
        openDetails(detailUrl);
    }

    /**
     * Opens the app details screen in a new task, passing actionbar type 1, the details title and
     * the URL under "param_detail_url".
     */
    private void openDetails(String detailUrl) {
        Bundle bundle = new Bundle();
        bundle.putInt("actionbar_type", 1);
        bundle.putString("actionbar_title",
                getResources().getString(R.string.apk_detail));
        bundle.putString("param_detail_url", detailUrl);
        AppUtils.startActivityInNewTask(getActivity(), AppDetailsActivity.class, bundle);
    }

    /**
     * Only the RESET state is acted on; every other pull state is ignored.
     */
    @Override
    public final void onPullEvent(PullToRefreshBase.State state) {
        switch (state) {
            case RESET:
                //重置时取消待执行的加载更多及其请求
                handler.removeCallbacks(loadMoreRunnable);
                NetworkManager.getRequestQueue().cancelAll(logTag);
                break;
        }
    }

    /**
     * Any pull is taken as a request for the next page; the run is delayed by 400 ms and a RESET
     * can still withdraw it.
     */
    @Override
    public final void onRefresh() {
        handler.postDelayed(loadMoreRunnable, 400);
    }

    /**
     * Receives page results on the main thread. Every event, whatever its kind, first ends the
     * pull and closes the progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MarketEvent event) {
        mPullToRefreshListView.onRefreshComplete();
        TopActionBarActivity bar = (TopActionBarActivity) getActivity();
        if (bar != null) {
            bar.dismissProgressDialog();
        }
        switch (event.what) {
            case 6:
                // Results for another column are ignored. arg2 is the page just loaded and arg3
                // the page count; new rows are appended to the list and the state is saved under
                // the category selected now.
                if (data != null && event.arg1 == data.getId()) {
                    currentPage = event.arg2;// curPage;
                    totalPages = event.arg3;// totalPage;

                    List list = (List) event.obj;
                    HashMap<String, Object> cache = categoryDataCache
                            .get(data.getCategoryList().get(currentCategoryIndex).getId());
                    if (list != null) {
                        downloadList.addAll(list);
                        updateAdapter();
                    }
                    // For any page other than 1, the list scrolls one row past the last visible
                    // one so the appended rows come into view.
                    if (currentPage != 1) {
                        mPullToRefreshListView.getRefreshableView()
                                .smoothScrollToPosition(mPullToRefreshListView
                                        .getRefreshableView().getLastVisiblePosition() + 1);
                    }
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    cache.put("cur_page", currentPage);
                    cache.put("total_page", totalPages);
                    cache.put("save_download_data", downloadList);
                }
                break;
            // A failed load only shows a toast; the rows and page counters stay as they were.
            case 7:
                HintToast.getInstance(getActivity())
                        .showMessage(getResources().getString(R
                                .string.str_request_cur_sort_app_list_fail));
                break;
        }

    }

    /**
     * Requests page currentPage + 1 while currentPage is below totalPages: with 2 of 3 it loads
     * page 3; with 3 of 3 it ends the pull and shows the no-more toast. With both counters at 0
     * the test is 0 <= -1, so the no-more path is taken.
     */
    private Runnable loadMoreRunnable = new Runnable() {
        @Override
        public final void run() {
            if (currentPage <= (totalPages - 1)) {
                MarketManager.getInstance(getActivity())
                        .loadAppPage(logTag, data.getId(), data.getCategoryList().get
                                (currentCategoryIndex).getPageBeanUrl(), currentPage + 1);
            } else {
                mPullToRefreshListView.onRefreshComplete();
                HintToast.getInstance(getActivity())
                        .showResMessage(R.string.no_more_search_result);
            }
        }
    };

    /**
     * Shows the dialog only when the fragment is attached and visible to the user.
     */
    final void showProgress() {
        TopActionBarActivity activity = (TopActionBarActivity) getActivity();
        if (activity != null && isVisibleToUser) {
            activity.showProgressDialog(null);
        }
    }

    /**
     * Receives download task changes and updates the matching adapter row; updates are skipped
     * before the adapter exists and while the top bar slides.
     */
    public DownloadListener downloadListener = new DownloadListener() {
        @Override
        public final void onTaskAdded(ApkDownloadInfo downLoadInfo) {
            if (adapter != null && !mPullToRefreshListView.animationing) {
                adapter.updateItem(downLoadInfo);
            }
        }

        @Override
        public final void onTaskPaused(ApkDownloadInfo downLoadInfo) {
            if (adapter != null && !mPullToRefreshListView.animationing) {
                adapter.updateItem(downLoadInfo);
            }
        }

        @Override
        public final void onTaskResumed(ApkDownloadInfo downLoadInfo) {
            com.logging.util.Logger.log(HomeFragment.logTag,
                    " success " + downLoadInfo.toString());
            if (adapter != null && !mPullToRefreshListView.animationing) {
                adapter.updateItem(downLoadInfo);
            }
        }

        @Override
        public final void onTaskDiscarded(ApkDownloadInfo downLoadInfo) {
            if (adapter != null && !mPullToRefreshListView.animationing) {
                adapter.updateItem(downLoadInfo);
            }
        }

        @Override
        public final void onTaskInstalled(ApkDownloadInfo downLoadInfo) {
            // An install whose result text differs from the install_success string is marked with
            // download state 6; a success posts "notifyDownload" on EventBus and toasts the app
            // name without its extension. The row is updated in both cases.
            if (!downLoadInfo.getInstallResult()
                    .equals(getActivity().getString(R.string.install_success))) {
                downLoadInfo.setDownloadState(6);
            } else {
                EventBus.getDefault().post("notifyDownload");
                HintToast.getInstance(getActivity()).showMessage(
                        AppUtils.stripApkExtension(downLoadInfo.getName()) + getString(R
                                .string.str_installed_success)
                );
            }
            if (adapter != null && !mPullToRefreshListView.animationing) {
                adapter.updateItem(downLoadInfo);
            }
        }

        // An uninstall only shows a toast and posts "notifyDownload"; no row is updated here.
        @Override
        public final void onTaskUninstalled(ApkDownloadInfo downLoadInfo) {
            HintToast.getInstance(getActivity()).showMessage(
                    AppUtils.stripApkExtension(downLoadInfo.getName()) + getString(R.string
                            .apk_uninstall_success));
            EventBus.getDefault().post("notifyDownload");
        }

    };

    /**
     * On first use, creates the adapter over downloadList and wires it to listView, to the
     * activity cast to AppManagerCallback (so the activity must implement it) and to the
     * activity's root layout when one is attached; later calls pass the current list to setItems.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new ApkInfoAdapter(getActivity(), downloadList,
                    getResources().getDimensionPixelOffset(R.dimen.padding_little));
            adapter.listView = listView;
            listView.setAdapter(adapter);
            adapter.downloadManager = (AppManagerCallback) getActivity();

            TopActionBarActivity activity = (TopActionBarActivity) getActivity();
            if (activity != null) {
                adapter.layout = activity.mRootLayout;
            }
        } else {
            adapter.setItems(downloadList);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    /**
     * Replaces the list's layout params with new match-parent ones that carry only a top margin,
     * so any other params set on the list earlier are dropped.
     */
    public final void setTopMargin(int topMargin) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, topMargin, 0, 0);
        mPullToRefreshListView.setLayoutParams(layoutParams);
    }
}
