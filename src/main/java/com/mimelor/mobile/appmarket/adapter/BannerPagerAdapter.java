/*
 * Builds one ImageView per URL up front and pages through them in a ViewPager. Each image starts
 * loading through NetworkManager while the adapter is being constructed. instantiateItem and
 * destroyItem attach and detach these same views, so each page view is also its own key for
 * isViewFromObject. setPrimaryItem records which page is shown.
 */
package com.mimelor.mobile.appmarket.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mimelor.commonlibrary.download.NetworkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that shows one image per URL.
 */
public class BannerPagerAdapter extends PagerAdapter {
    private static final String TAG = BannerPagerAdapter.class.getSimpleName();

    private Context context = null;

    private List<View> views = null;

    private View currentView = null;

    public BannerPagerAdapter(Context context, List<String> imageUrlList) {
        this.context = context;
        views = new ArrayList<View>();
        // An empty URL list gives a pager with no pages.
        for (String imageUrl : imageUrlList) {
            ImageView view = new ImageView(context);
            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setAdjustViewBounds(true);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // WRAP_CONTENT with adjustViewBounds lets each image keep its aspect ratio, while
            // FIT_CENTER scales it to fit inside the page.
            view.setLayoutParams(params);
            NetworkManager.displayImageSimple(imageUrl, view);
            views.add(view);
        }
    }

    @Override
    public final int getCount() {
        return views.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position));
        return views.get(position);
    }

    /**
     * The view is only detached from the pager; it stays in views and is added again when its page
     * returns.
     */
    @Override
    public final void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The check keeps get(position) from running on an empty list.
        if (views.size() > 0) {
            currentView = views.get(position);
        }
    }
}
