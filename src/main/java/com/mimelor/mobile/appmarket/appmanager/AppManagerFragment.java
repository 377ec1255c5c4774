/*
 * Hosts a three-tab pager (downloads, installed, updatable) and fills each tab's page with a list
 * of download records loaded from MarketManager. loadTab reads the list on an IO thread, then on
 * the main thread hands it to the page's adapter and rewrites every tab title with that page's
 * count. Selecting a tab clears the activity's subscriptions, reloads that tab, and points
 * DownloadHandler's single listener at that page. EventBus events refresh all three tabs without
 * moving the listener. initView must run before any refresh, because it builds pageFragments and
 * tabTitles, which loadTab and refreshTabTitles index by tab position.
 */
package com.mimelor.mobile.appmarket.appmanager;

import io.reactivex.Observable;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.mimelor.commonlibrary.download.DownloadHandler;
import com.mimelor.commonlibrary.market.MarketEvent;
import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.mobile.appmarket.R;
import com.mimelor.mobile.appmarket.base.BaseFragment;
import com.mimelor.mobile.appmarket.base.TopActionBarActivity;
import com.gxz.PagerSlidingTabStrip;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppManagerFragment extends BaseFragment<Object> {
    private static final String TAG = AppManagerFragment.class.getSimpleName();

    @BindView(R.id.view_pager_id)
    ViewPager mViewPager;

    @BindView(R.id.tabs)
    PagerSlidingTabStrip mTabs;
    /**
     * Indexed by tab position to match pageFragments, so there must be exactly one entry per page.
     */
    private static final int[] TAB_TITLES = { R.string.str_download, R.string.str_installed, R.string.str_updatable, };

    AppManagerPagerAdapter pagerAdapter;

    List<AppManagerPageFragment> pageFragments;
    /**
     * Shared with the pager adapter, which stores this same list, so titles rewritten here are
     * also what getPageTitle returns.
     */
    ArrayList<String> tabTitles = new ArrayList();

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_app_manager;
    }

    @Override
    public final String getTitle() {
        return getResources().getString(R.string.str_download_manager);
    }

    @Override
    public final void loadData() {
        loadTab(mViewPager.getCurrentItem(), true);
    }

    @Override
    public final void setData(Object data) {
    }

    @Override
    protected final void initView() {
        pageFragments = new ArrayList<AppManagerPageFragment>();
        this.tabTitles.add(getString(R.string.str_download));
        this.tabTitles.add(getString(R.string.str_installed));
        this.tabTitles.add(getString(R.string.str_updatable));
        this.pageFragments.add(new AppManagerPageFragment());
        this.pageFragments.add(new AppManagerPageFragment());
        this.pageFragments.add(new AppManagerPageFragment());
        for (int i = 0; i < this.pageFragments.size(); i++) {
            // a recreated activity's pager shows the page its manager restored
            Fragment restored = getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_id + ":" + i);
            if (restored != null) {
                this.pageFragments.set(i, (AppManagerPageFragment) restored);
            }
            // The name is set after the restore step, so restored instances are also named.
            // loadTab compares it against the download title.
            this.pageFragments.get(i).tabName = this.tabTitles.get(i);
        }
        this.pagerAdapter = new AppManagerPagerAdapter(getActivity().getSupportFragmentManager(), this.pageFragments, this.tabTitles);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int i) {
                ((TopActionBarActivity) getActivity()).clearSubscriptions();
                loadTab(i, true);
            }

            @Override
            public final void onPageScrollStateChanged(int i) {
            }
        });
        // With three pages, a limit of two keeps every page attached whichever tab is shown, so a
        // refresh can reach any tab's page.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(this.pagerAdapter);
        mTabs.setViewPager(mViewPager);
        // The indicator color is transparent, so the indicator is drawn from the bg_line_sel
        // drawable set next.
        mTabs.setIndicatorColor(0);
        mTabs.setIndicatorBackground(R.drawable.bg_line_sel);
        mTabs.setUnderlineColor(0);
        mTabs.setIndicatorColor(0);
        mTabs.setIndicatorHeight(5);
        mTabs.setDividerColor(0);
        mTabs.setBackgroundColor(getResources().getColor(R.color.appmanager_tab_background_color));
        mTabs.setSelectedTextColorResource(R.color.appmanager_tab_text_color_sel);
        mTabs.setTextColorResource(R.color.appmanager_tab_text_color_normal);
        mTabs.setTextSize(12);
        mTabs.setShouldExpand(true);
        mTabs.setFadeEnabled(false);
        mTabs.setSmoothScrollWhenClickTab(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // onCreateView can run again for the same fragment when its view is recreated, and
        // EventBus rejects registering a subscriber twice, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onDestroy() {
        // Unregistering here rather than when the view is destroyed keeps events arriving for the
        // fragment's whole lifetime.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    final void loadTab(final int tabIndex, final boolean bindListener) {
        Observable refreshFunction = Observable.fromCallable(new Callable() {
            @Override
            public Object call() throws InterruptedException {
                AbstractList arrayList = new ArrayList<>();
                // Any index outside 0 to 2 falls through with the empty list created above.
                switch (tabIndex) {
                    case 0:
                        arrayList = MarketManager.getInstance(getActivity()).getDownloadingInfos();
                        break;
                    case 1:
                        arrayList = MarketManager.getInstance(getActivity()).getInstalledInfos(getActivity());
                        break;
                    case 2:
                        arrayList = MarketManager.getInstance(getActivity()).getVersionMatchedInfos(getActivity());
                        break;
                }
                try {
                    // The 400 ms sleep runs on the IO scheduler, so it delays the result without
                    // blocking the UI.
                    Thread.sleep(400L);
                } catch (InterruptedException e) {
                    // a tab change dropped this refresh: RxJava would hand the interrupt to the crash handler
                }
                return arrayList;
            }
        });
        ((TopActionBarActivity) getActivity()).addSubscription(this.tabTitles.get(tabIndex), refreshFunction.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers
                .mainThread()).subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public final void accept(Object o) {
                        // This runs on the main thread because of observeOn, so the views below
                        // can be updated directly.
                        List apkDownloadInfos = (List) o;
                        AppManagerPageFragment pageFragment = pageFragments.get(tabIndex);
                        pageFragment.downloadInfos = apkDownloadInfos;
                        pageFragment.adapter.setItems(pageFragment.downloadInfos);
                        // The download count line exists only on the download page, which is
                        // recognised by its localized title.
                        if (pageFragment.tabName.equals(pageFragment.getString(R.string.str_download))) {
                            pageFragment.downloadNumText.setText(String.format(pageFragment.getString(R.string.download_num_txt), new Object[] { Integer.valueOf
                                    (pageFragment.downloadInfos.size()) }));
                        }
                        if (bindListener) {
                            // DownloadHandler holds a single listener. Refreshes from
                            // refreshAllTabs pass false, so the listener stays with the last
                            // selected tab.
                            DownloadHandler.getInstance().listener = pageFragment.downloadListener;
                        }
                        com.logging.util.Logger.log(AppManagerPageFragment.TAG, "refreshCallback " + pageFragment.tabName);
                        // Titles are rewritten after every tab load, so each title shows the
                        // counts as they are at that moment.
                        refreshTabTitles();
                    }
                }));
    }

    public final void refreshTabTitles() {
        for (int i = 0; i < this.pageFragments.size(); i++) {
            AppManagerPageFragment pageFragment = this.pageFragments.get(i);
            // Each title is rebuilt from its base string, so counts never pile up. For example,
            // with a count of 3 the title becomes the download string followed by (3), and with a
            // count of 0 it goes back to the plain string.
            if (pageFragment.getDownloadCount() == 0) {
                this.tabTitles.set(i, getString(TAB_TITLES[i]));
            } else {
                this.tabTitles.set(i, getString(TAB_TITLES[i]) + "(" + pageFragment.getDownloadCount() + ")");
            }
        }
        this.mTabs.setTabTitles(this.tabTitles);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(String string) {
        // Any other string posted on the bus is ignored here.
        if (string.equals("notifyDownload")) {
            refreshAllTabs();
        }
    }

    private void refreshAllTabs() {
        // Events can arrive after registration in onCreateView but before initView has built the
        // list.
        if (pageFragments != null) {
            for (int i = 0; i < pageFragments.size(); i++) {
                // All three tabs are reloaded without rebinding the listener.
                loadTab(i, false);
            }
        }
    }

    /**
     * With no thread mode given, this runs on the posting thread. loadTab only subscribes there,
     * and its results are still delivered on the main thread.
     */
    @Subscribe
    public void onEventMainThread(MarketEvent marketEvent) {
        // Any value other than 12 is ignored.
        switch (marketEvent.what) {
            case 12: {
                refreshAllTabs();
                break;
            }
        }
    }
}
