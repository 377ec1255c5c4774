// Stand-in for the circlelibrary ImageCycleView (com.jorge.circlelibrary): an image banner over a ViewPager.
// setImageResources(descs, urls, listener) sets the pages (the listener loads each image and hears clicks),
// showIndicator() shows the description of the page and one dot per page, startImageCycle() starts cycling the pages,
// stopImageCycle() stops it. A guide view (setGuideView(true)) cycles only up to its last page; its LastPageListener
// hears when the last page is shown and when it is left.
package com.jorge.circlelibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ImageCycleView extends FrameLayout {
    private static final long CYCLE_DELAY = 3000L;

    public interface ImageCycleViewListener {
        void displayImage(String url, ImageView imageView);

        void onImageClick(int position);
    }

    public interface LastPageListener {
        void onLastPageShown();

        void onLastPageLeft();
    }

    private final ViewPager pager;
    private final LinearLayout indicator;
    private final TextView descView;
    private final LinearLayout dots;
    private final List<ImageView> pages = new ArrayList<>();
    private List<String> descs;
    private LastPageListener lastPageListener;
    private boolean guideView;
    private boolean cycling;
    private boolean onLastPage;

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            int next = pager.getCurrentItem() + 1;
            if (!cycling || pages.size() < 2 || (guideView && next >= pages.size())) {
                return;
            }
            pager.setCurrentItem(next % pages.size());
            removeCallbacks(cycleTask);
            postDelayed(cycleTask, CYCLE_DELAY);
        }
    };

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);

        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        indicator.setGravity(Gravity.CENTER_VERTICAL);
        indicator.setPadding(padding * 2, padding, padding * 2, padding);
        indicator.setVisibility(View.GONE);
        descView = new TextView(context);
        descView.setTextColor(Color.WHITE);
        descView.setSingleLine(true);
        indicator.addView(descView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        dots = new LinearLayout(context);
        indicator.addView(dots, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                removeCallbacks(cycleTask);
                if (cycling && state == ViewPager.SCROLL_STATE_IDLE) {
                    postDelayed(cycleTask, CYCLE_DELAY);
                }
            }
        });
    }

    public void setGuideView(boolean guideView) {
        this.guideView = guideView;
    }

    public void setLastPageListener(LastPageListener listener) {
        lastPageListener = listener;
    }

    public void setImageResources(List<String> descList, List<String> urlList, final ImageCycleViewListener listener) {
        descs = descList;
        pages.clear();
        dots.removeAllViews();
        int dotSize = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; urlList != null && i < urlList.size(); i++) {
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick(position);
                }
            });
            listener.displayImage(urlList.get(i), imageView);
            pages.add(imageView);

            View dot = new View(getContext());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            dot.setBackground(circle);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.leftMargin = dotSize / 2;
            dots.addView(dot, params);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        showPage(0);
    }

    /** Starts cycling the pages. */
    public void startImageCycle() {
        cycling = true;
        removeCallbacks(cycleTask);
        postDelayed(cycleTask, CYCLE_DELAY);
    }

    /** Stops cycling the pages. */
    public void stopImageCycle() {
        cycling = false;
        removeCallbacks(cycleTask);
    }

    /** Shows the indicator. */
    public void showIndicator() {
        indicator.setVisibility(View.VISIBLE);
    }

    private void showPage(int position) {
        descView.setText(descs != null && position < descs.size() ? descs.get(position) : null);
        for (int i = 0; i < dots.getChildCount(); i++) {
            ((GradientDrawable) dots.getChildAt(i).getBackground())
                    .setColor(i == position ? Color.WHITE : Color.GRAY);
        }
        boolean last = !pages.isEmpty() && position == pages.size() - 1;
        if (last != onLastPage) {
            onLastPage = last;
            if (lastPageListener != null) {
                if (last) {
                    lastPageListener.onLastPageShown();
                } else {
                    lastPageListener.onLastPageLeft();
                }
            }
        }
    }
}
