/*
 * Runs the first-launch guide screen. If the stored "app_first_open" flag is set, it opens
 * MainActivity in a new task and finishes; otherwise it asks MarketManager to load categories. It
 * also shows a three-page image pager. The load result arrives as a MarketEvent through EventBus,
 * which the activity listens to only between onResume and onPause. On success it fills the grade
 * layout with one button per category, and that layout is visible only on the last page. Tapping a
 * button saves that category as the selected grade, sets the flag and moves on to MainActivity.
 */
package com.mimelor.mobile.appmarket.guide;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mimelor.commonlibrary.entity.AgeGradeInfo;
import com.mimelor.commonlibrary.market.MarketEvent;
import com.mimelor.commonlibrary.market.MarketManager;
import com.mimelor.commonlibrary.util.AppUtils;
import com.mimelor.commonlibrary.widget.HintToast;
import com.mimelor.mobile.appmarket.MainActivity;
import com.mimelor.mobile.appmarket.R;
import com.jorge.circlelibrary.ImageCycleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GuideActivity extends AppCompatActivity {

    private ArrayList<HashMap<String,String>> items = null;

    @BindView(R.id.cycleView_guide_id)
    ImageCycleView mImageCycleViewGuide;

    @BindView(R.id.linear_grade_id)
    LinearLayout mLinearLayout;

    /**
     * Background for each generated grade button, indexed by category position; its length of two
     * caps how many categories can get buttons.
     */
    int[] buttonDrawables = { R.drawable.btn_normal_selector
            , R.drawable.btn_select_selector
    };

    /**
     * Guide page images, shown in this order.
     */
    int[] pageDrawables = { R.drawable.page_one_guide
            , R.drawable.page_two_guide
            , R.drawable.page_three_guide
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);

        // 判断是否是首次打开
        if (AppUtils.getBoolean(this, "app_first_open")) {
            // The flag becomes true only after a grade button is tapped, so each later launch
            // skips the guide.
            AppUtils.startActivityInNewTask(this, MainActivity.class, null);
            finish();
        } else {

            // The result comes back to onEventMainThread as a MarketEvent, where what 0 builds the
            // buttons and what 1 shows a network hint.
            MarketManager.getInstance(getApplicationContext()).loadCategories();

        }


        ArrayList<String> imageIdList = new ArrayList<>();
        ArrayList<String> imageDesList= new ArrayList<>();
        for (int index = 0; index < pageDrawables.length; index ++) {
            // The pager takes image identifiers as strings, so each drawable id is stored as its
            // decimal text and parsed back in displayImage.
            imageIdList.add(pageDrawables[index]+"");
            imageDesList.add(this.getResources().getResourceEntryName(pageDrawables[index]));
        }

        mImageCycleViewGuide.setLastPageListener(new ImageCycleView.LastPageListener() {
            @Override
            public void onLastPageShown() {
                // Grade buttons can be chosen only while the last guide page is on screen and are
                // hidden again once the user leaves it.
                mLinearLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLastPageLeft() {
                mLinearLayout.setVisibility(View.INVISIBLE);
            }
        });

        mImageCycleViewGuide.setGuideView(true);
        mImageCycleViewGuide.stopImageCycle();
        mImageCycleViewGuide.setImageResources(imageDesList, imageIdList, new ImageCycleView.ImageCycleViewListener() {
            @Override
            public void displayImage(String imageURL, ImageView imageView) {
                // Reverses the string encoding above, e.g. "2131165300" becomes the int resource
                // id again.
                imageView.setImageResource(Integer.parseInt(imageURL));
            }

            @Override
            public void onImageClick(int position) {

            }
        });
        mImageCycleViewGuide.showIndicator();
        mImageCycleViewGuide.startImageCycle();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The subscription exists only while the activity is resumed, so a non-sticky event posted
        // while paused is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Subscribe
    public void onEventMainThread(MarketEvent event) {
        switch (event.what) {
            case 0:

                // Categories are read from the shared manager, not from the event itself.
                final List<AgeGradeInfo.AppCategorysBean> categories = MarketManager.getInstance(getApplicationContext()).categories;

                // Buttons are built only for one or two categories, so each index has a
                // background; zero or more than two leaves the layout empty.
                if (categories.size() > 0 && categories.size() <= buttonDrawables.length) {
                    int buttonHeight = (int) getResources().getDimension(R.dimen.guide_button_height);
                    int buttonMargin = (int) getResources().getDimension(R.dimen.guide_button_margin);
                    for (int i = 0; i < categories.size(); i++) {
                        Button button = new Button(this);
                        button.setBackgroundResource(buttonDrawables[i]);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight);
                        params.setMargins(0, buttonMargin, 0, buttonMargin);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tag set below gives each listener its own position, e.g. the
                                // second button has tag 1 and selects categories.get(1).
                                int index = (int) v.getTag();
                                AgeGradeInfo.AppCategorysBean category = categories.get(index);
                                MarketManager.getInstance(getApplicationContext()).saveSelectedGrade(category.getCategoryName());
                                // The flag is stored before leaving so the next onCreate goes
                                // straight to MainActivity.
                                AppUtils.putBoolean(GuideActivity.this, "app_first_open", true);
                                AppUtils.startActivityInNewTask(GuideActivity.this, MainActivity.class, null);
                                finish();
                            }
                        });
                        button.setText(categories.get(i).getCategoryName());
                        button.setTag(i);
                        mLinearLayout.addView(button, params);
                    }
                }

                break;
            case 1:
                HintToast.getInstance(this).showResMessage(R.string.guide_network_service_not_open);
                break;
            default:
                break;
        }
    }
}
