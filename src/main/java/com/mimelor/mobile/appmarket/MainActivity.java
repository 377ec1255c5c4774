/*
 * The main screen keeps a four-page ViewPager (home, brand zone, search, app manager) in step with
 * a bottom navigation menu. It also handles the events for loading market data, for checking for a
 * newer version of the app, and for the download count badge. onCreate builds the pages, links the
 * pager and the menu, registers with EventBus and starts loading. It either loads categories or,
 * if categories are already present, loads the category apps and the full app list. MarketEvent
 * codes then drive the next steps. Loaded columns go to the first two pages and start an update
 * check, and the result of that check sets or clears the update flag.
 */
package com.mimelor.mobile.appmarket;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.logging.util.Logger;
import com.mimelor.commonlibrary.download.DownloadHandler;
import com.mimelor.commonlibrary.download.DownloadPaths;
import com.mimelor.commonlibrary.download.NetworkManager;
import com.mimelor.commonlibrary.entity.ApkDownloadInfo;
import com.mimelor.commonlibrary.http.HttpTool;
import com.mimelor.commonlibrary.market.UpdateCheckHandler;
import com.mimelor.commonlibrary.market.MarketEvent;
import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.commonlibrary.parser.ResponseParsers;
import com.mimelor.commonlibrary.util.AppUtils;
import com.mimelor.commonlibrary.util.PackageUtils;
import com.mimelor.commonlibrary.widget.HintToast;
import com.mimelor.mobile.appmarket.application.MarketMobileApplication;
import com.mimelor.mobile.appmarket.appmanager.AppManagerFragment;
import com.mimelor.mobile.appmarket.base.BaseFragment;
import com.mimelor.mobile.appmarket.base.TopActionBarActivity;
import com.mimelor.mobile.appmarket.brandzone.BrandZoneFragment;
import com.mimelor.mobile.appmarket.home.HomeFragment;
import com.mimelor.mobile.appmarket.search.SearchFragment;
import com.weldelin.navmenu.DensityUtils;
import com.weldelin.navmenu.NavMenuLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends TopActionBarActivity
{
	@BindView(R.id.viewpager) ViewPager mViewPager;
	@BindView(R.id.nav_layout) public NavMenuLayout mNavMenuLayout;
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Pages are indexed by pager position. The pager adapter, the page listener, the event
	 * handlers and the lifecycle callbacks all look pages up here.
	 */
	ArrayList<BaseFragment> fragments;

	@Override
	public final int getLayoutId()
	{
		return R.layout.activity_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ButterKnife.bind(this);

		HintToast.getInstance(this).textView.setTextSize(
				AppUtils.getResourceDimension(getApplicationContext(), R.dimen.text_size_supper_little));

		int horizontalPadding = (int) getResources().getDimension(R.dimen.padding_micro);
		int verticalPadding = (int) getResources().getDimension(R.dimen.padding_tiny);
		HintToast.getInstance(this).textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding,
				verticalPadding);
		HintToast.getInstance(this).textView.invalidate();
		LayoutParams params = HintToast.getInstance(this).textView.getLayoutParams();
		params.height = (int) getResources().getDimension(R.dimen.hint_text_height);

		fragments = new ArrayList<BaseFragment>();
		fragments.add(new HomeFragment());
		fragments.add(new BrandZoneFragment());
		fragments.add(new SearchFragment());
		fragments.add(new AppManagerFragment());
		// a recreated activity's pager shows the fragments its manager restored: they are the ones to hand data to
		for (int i = 0; i < fragments.size(); i++)
		{
			// FragmentPagerAdapter tags each fragment it adds as android:switcher:<pager
			// id>:<position>, so this lookup finds the restored page for index i.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
			if (restored != null)
			{
				fragments.set(i, (BaseFragment) restored);
			}
		}

		// The limit equals the page count, which keeps all four pages alive while off screen, so
		// calling loadData on any of them never hits a destroyed view.
		mViewPager.setOffscreenPageLimit(fragments.size());
		mViewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public final void onPageScrollStateChanged(int state)
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				mNavMenuLayout.selectItem(position);

				// Page 0 uses action bar type 0 and sets no title. Every other page uses type 2
				// and takes its title from its fragment.
				if (position == 0)
				{
					setActionBarType(0);
				}
				else
				{
					MainActivity.this.setActionBarType(2);
					setTitle(fragments.get(position).getTitle());
				}

				// Every page change asks the new page to load, including when the change comes
				// from a menu tap.
				fragments.get(position).loadData();
			}
		});

		String[] navTextResId = new String[]
		{ getResources().getString(R.string.home),
		  getResources().getString(R.string.brand),
		  getResources().getString(R.string.search),
		  getResources().getString(R.string.download) };

		// The icon, selected-icon and text arrays follow the page order, so menu item i and page i
		// refer to the same screen.
		mNavMenuLayout.setIconRes(new int[]
		{ R.drawable.icon_software_normal,
		  R.drawable.icon_brand_normal,
		  R.drawable.icon_search_normal,
		  R.drawable.icon_download_normal }).setIconResSelected(new int[]
		{ R.drawable.icon_software_sel,
		  R.drawable.icon_brand_sel,
		  R.drawable.icon_search_sel,
		  R.drawable.icon_download_sel }).setTexts(navTextResId).setTextColor(
				getResources().getColor(R.color.nav_menu_item_text_color_normal)).setTextColorSelected(
				getResources().getColor(R.color.nav_menu_item_text_color_sel)).setSpacing(DensityUtils.dp2px(this, 4)).build()
				.selectItem(0);
		// The menu and the pager drive each other. A menu tap moves the pager, and the pager's
		// page listener then calls selectItem back on the menu.
		mNavMenuLayout.setOnItemSelectedListener(new NavMenuLayout.OnItemSelectedListener()
		{
			@Override
			public final void onItemSelected(int position)
			{
				mViewPager.setCurrentItem(position);
			}
		});

		mNavMenuLayout.setOnItemReSelectedListener(new NavMenuLayout.OnItemReSelectedListener()
		{

		});

		EventBus.getDefault().register(this);
		// The update flag starts cleared and is set only when MarketEvent 10 reports a newer
		// version.
		AppUtils.putBoolean(this, "market_latest", false);
		MarketManager marketManager = MarketManager.getInstance(getApplicationContext());
		// Event 1, 2 or 3 dismisses this dialog, whichever load step finishes or fails.
		showProgressDialog(null);
		// With no categories, only loadCategories runs here. The rest of the chain waits for
		// MarketEvent 0, which sets the grade text and loads category apps.
		if (marketManager.categories == null || marketManager.categories.size() <= 0)
		{
			marketManager.loadCategories();
			return;
		}
		setAgeGradeText();
		marketManager.loadCategoryApps();
		MarketManager.getInstance(this).loadAllApps("request_all_app_list", 1);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// fragments was filled in onCreate, which always runs before onResume, so the current page
		// is available here.
		fragments.get(mViewPager.getCurrentItem()).loadData();
		updateDownloadBadge();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus)
		{
			fragments.get(mViewPager.getCurrentItem()).loadData();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// The download handler's listener is cleared while the activity is not in the foreground.
		DownloadHandler.getInstance().listener = null;
	}

	private void setAgeGradeText()
	{
		mAgeGrage.setText(MarketManager.getInstance(getApplicationContext()).getSelectedGrade());
	}

	@Subscribe
	public void onEventMainThread(MarketEvent event)
	{
		int i;
		switch (event.what)
		{
		default:
			break;
		// Codes 0 and 2 move the loading chain forward. Codes 1, 3 and 13 only report failures.
		// Codes 10 and 11 carry the result of the update check.
		case 0:
			setAgeGradeText();
			MarketManager.getInstance(getApplicationContext()).loadCategoryApps();
			break;
		case 1:
			dismissProgressDialog();
			HintToast.getInstance(this).showMessage(
					getResources().getString(R.string.str_request_age_grade_list_fail));
			break;
		case 2:
			dismissProgressDialog();
			List columns = MarketManager.getInstance(getApplicationContext()).columns;
			// At least two columns are needed. Column i goes to page i, and only the first two
			// pages receive data.
			if (columns != null && columns.size() >= 2 && fragments != null)
			{
				for (i = 0; i < 2; i++)
				{
					fragments.get(i).setData(columns.get(i));
				}
			}
			MarketManager.getInstance(this).loadAllApps("request_all_app_list", 1);
			MarketManager marketManager = MarketManager.getInstance(getApplicationContext());
			// Requests tagged TAG are cancelled first, so only one update check is in flight. The
			// URL is the update endpoint with this package name appended.
			NetworkManager.getRequestQueue().cancelAll(TAG);
			HttpTool.enqueue(TAG, marketManager.detectionUpdateUrl + marketManager.context.getPackageName(),
					new ResponseParsers.UpdateResponseParser(), new UpdateCheckHandler(marketManager));
			break;
		case 3:
			dismissProgressDialog();
			HintToast.getInstance(this).showMessage(
					getResources().getString(R.string.str_request_column_list_fail));
			break;
		case 10:
			ApkDownloadInfo updateInfo = (ApkDownloadInfo) event.obj;
			int installedVersionCode = PackageUtils.getVersionCode(this, getPackageName());
			// For example, with a server versionCode of 25 and an installed versionCode of 24, the
			// flag is set, the setting icon turns red and the case ends. At 24 or lower, the
			// downloaded APK is deleted instead.
			if (updateInfo.getVersionCode() > installedVersionCode)
			{
				AppUtils.putBoolean(this, "market_latest", true);
				MarketMobileApplication.getInstance().updateAvailable = true;
				setRedSettingIcon();
				break;
			}
			File apkFile = new File(DownloadPaths.APK_DIR, updateInfo.getFileName());
			PackageUtils.deleteApkFiles(apkFile.getPath());
			// the installed version is current: fall through and clear the update flag
		case 11:
			AppUtils.putBoolean(this, "market_latest", false);
			MarketMobileApplication.getInstance().updateAvailable = false;
			setNormalSettingIcon();
			break;
		case 12:
			// Code 12 only refreshes the badge count.
			updateDownloadBadge();
			break;

		case 13:
			HintToast.getInstance(this).showMessage(getResources().getString(R.string.str_request_all_app_list_fail));
			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateEvent(String msg)
	{
		// Plain-string events arrive on the main thread. Any string other than these two is
		// ignored.
		if (msg.equals("notifyDownload"))
		{
			updateDownloadBadge();
		}
		else if (msg.equals("notifyWifiReconnected"))
		{
			fragments.get(mViewPager.getCurrentItem()).loadData();
		}
	}

	public final void updateDownloadBadge()
	{
		// The badge shows the number of entries MarketManager reports as downloading.
		int size = MarketManager.getInstance(getApplicationContext()).getDownloadingInfos().size();
		if (mNavMenuLayout != null)
		{
			// badge on the download tab (index 3)
			if (size > 0)
			{
				String msg = String.valueOf(size);
				// The itemCount check skips the badge when the menu has fewer than four items,
				// since index 3 would not exist.
				if (3 < mNavMenuLayout.itemCount)
				{
					mNavMenuLayout.itemViews.get(3).setMsg(msg);
				}
			}
			else
			{
				if (3 < mNavMenuLayout.itemCount)
				{
					// With nothing downloading, the unread count view is hidden instead of showing
					// 0.
					mNavMenuLayout.itemViews.get(3).unreadNumView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// The activity unregisters from EventBus first, so no event handler runs while the
		// activity's requests are being cancelled.
		EventBus.getDefault().unregister(this);
		fixInputMethodManagerLeak(this);
		HttpTool.cancelAll();
		MarketManager.getInstance(getApplicationContext()).cancelRequests();
		super.onDestroy();
	}

	/**
	 * Uses reflection to clear up to three private InputMethodManager fields when they point at a
	 * view whose context is the given one. A failure on one field, such as a field that does not
	 * exist, is caught and printed, and the loop moves on to the next field.
	 */
	static void fixInputMethodManagerLeak(Context context)
	{
		if (context == null)
		{
			return;
		}
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager == null)
		{
			return;
		}
		String[] fieldNames = new String[]
		{ "mCurRootView",
		  "mServedView",
		  "mNextServedView" };
		for (int i = 0; i < 3; i++)
		{
			String fieldName = fieldNames[i];
			try
			{
				Field field = inputMethodManager.getClass().getDeclaredField(fieldName);
				if (!field.isAccessible())
				{
					field.setAccessible(true);
				}
				Object value = field.get(inputMethodManager);
				if (value != null && value instanceof View)
				{
					View view = (View) value;
					// A view from another context stops the whole loop, so any fields later in the
					// list are left untouched.
					if (view.getContext() != context)
					{
						Logger.log("CommonMethods",
								"fixInputMethodManagerLeak break, context is not suitable, get_context="
										+ view.getContext() + " dest_context=" + context);
						break;
					}
					field.set(inputMethodManager, null);
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	/**
	 * The adapter hands out the prebuilt fragments from the list instead of creating new ones, so
	 * getItem and the event handlers share the same page instances.
	 */
	final class MainPagerAdapter extends FragmentPagerAdapter
	{
		@Override
		public final int getCount()
		{
			return fragments.size();
		}

		public MainPagerAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}

		@Override
		public final Fragment getItem(int position)
		{
			return fragments.get(position);
		}
	}

}
