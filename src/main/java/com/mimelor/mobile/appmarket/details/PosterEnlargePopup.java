/*
 * Shows the poster URLs full screen in a ViewPager inside a PopupWindow, with a row of dots
 * marking the page when there is more than one picture. The activity builds it once per details
 * load; on a poster tap it shows the window, dims the anchor view, sets the page and highlights
 * its dot through the package-private fields. Page changes move the highlight, dismissing restores
 * the anchor's alpha, and a touch on the pager that ends without movement dismisses the popup.
 */
package com.mimelor.mobile.appmarket.details;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mimelor.mobile.appmarket.R;
import com.mimelor.mobile.appmarket.adapter.BannerPagerAdapter;

import java.util.List;

public class PosterEnlargePopup implements ViewPager.OnPageChangeListener, PopupWindow.OnDismissListener , View.OnTouchListener{
    private static final String TAG = PosterEnlargePopup.class.getSimpleName();
    private View contentView = null;
    PopupWindow popupWindow = null;
    ViewPager viewPager = null;
    private LinearLayout indicatorLayout = null;
    View anchorView = null;
    int selectedIndex = -1;
    List<String> pictureUrls = null;
    private Context context;
    // 屏幕触控事件
    private int startX = 0;
    private int startY = 0;
    /**
     * Set to 1 once any move changes the touch position, and back to 0 on each new down.
     */
    private int isDragging = 0;
    private int lastX = 0;
    private int lastY = 0;

    public PosterEnlargePopup(Context context, View anchorView, List<String> posterIcons) {
        this.context = context;
        this.anchorView = anchorView;
        this.pictureUrls = posterIcons;
        startX = 0;
        startY = 0;
        contentView = LayoutInflater.from(this.context).inflate(R.layout.item_detail_picture_enlarge, null);
        viewPager = (ViewPager) contentView.findViewById(R.id.viewpager_enlarge);
        indicatorLayout = (LinearLayout) contentView.findViewById(R.id.enlarge_bottom_layout);
        //初始化窗口
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.ControllerAnimationBottom);
        popupWindow.update();
        popupWindow.setOnDismissListener(this);
        initViewPager();
    }

    private void initViewPager() {
        // Keeps every page alive; with 5 posters, up to 5 pages on each side of the current one
        // are retained.
        viewPager.setOffscreenPageLimit(pictureUrls.size());
        viewPager.setAdapter(new BannerPagerAdapter(context, pictureUrls));
        //初始化底部指示器
        if (pictureUrls.size() > 1) {
            for (int i = 0; i < pictureUrls.size(); i++) {
                View view = new View(context);
                view.setBackgroundResource(R.drawable.detail_enlarge_bottom_shape);
                // Dots are 20 by 20 pixels with 10 pixels on each side; only lists of two or more
                // get dots, so indicatorLayout stays empty for one picture.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
                params.setMargins(10, 0, 10, 0);
                indicatorLayout.addView(view, params);
            }
            // Highlights the first dot while selectedIndex is still -1, so no earlier dot is
            // reset.
            selectIndicator(0);
        }
        viewPager.setOnPageChangeListener(this);
        viewPager.setOnTouchListener(this);
    }

    @Override
    public void onDismiss() {
        anchorView.setAlpha(1f);
    }

    /**
     * The position must index an existing dot; the new dot is highlighted first, then the previous
     * one is restored unless selectedIndex is -1.
     */
    final void selectIndicator(int position) {
        indicatorLayout.getChildAt(position).setBackgroundResource(R.drawable.detail_enlarge_bottom_selected);
        if (selectedIndex != -1) {
            indicatorLayout.getChildAt(selectedIndex).setBackgroundResource(R.drawable.detail_enlarge_bottom_shape);
        }
        selectedIndex = position;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        selectIndicator(position);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                isDragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                int curX = (int) event.getX();
                int curY = (int) event.getY();
                // Compares consecutive positions, so any change of one pixel or more counts as a
                // drag; e.g. down at (100, 200) then a move to (103, 200) sets isDragging, while a
                // move reporting (100, 200) does not.
                if (Math.abs(curX - lastX) > 0 || Math.abs(curY - lastY) > 0) {
                    isDragging = 1;
                }
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging == 0) {
                    // Only a touch with no recorded movement dismisses; swipes between pages leave
                    // the popup open.
                    popupWindow.dismiss();
                }
                break;
        }
        // Returning false lets the ViewPager handle every event too, so swiping keeps working.
        return false;
    }
}
