/*
 * Shows the categories of a brand column as a grid of posters and opens BrandZoneDetailActivity
 * for the tapped category. setData copies the column's categories into categoryList and creates or
 * refreshes CategoryAdapter. onItemClick puts the category name, page URL, a poster URL and the
 * column id into a Bundle under the keys the detail activity reads.
 */
package com.mimelor.mobile.appmarket.brandzone;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.logging.util.Logger;
import com.mimelor.commonlibrary.download.NetworkManager;
import com.mimelor.commonlibrary.entity.CategoryInfo;
import com.mimelor.commonlibrary.entity.ColumnInfo;
import com.mimelor.commonlibrary.util.AppUtils;
import com.mimelor.mobile.appmarket.R;
import com.mimelor.mobile.appmarket.adapter.ViewHolder;
import com.mimelor.mobile.appmarket.adapter.ViewHolderAdapter;
import com.mimelor.mobile.appmarket.base.BaseFragment;
import com.handmark.pulltorefresh.library.BacKToTopGridView;

import java.util.ArrayList;
import java.util.List;

public class BrandZoneFragment extends BaseFragment {

    private static final String TAG = BrandZoneFragment.class.getSimpleName();

    @BindView(R.id.grid_brand_zone)
    BacKToTopGridView mGridBrandZone;
    private CategoryAdapter adapter;

    private List<CategoryInfo> categoryList = null;


    @Override
    protected final void initView() {

    }

    @Override
    public final void setData(Object columnInfo) {
        // Stores the argument in BaseFragment's data field. A null column leaves the grid as it
        // was.
        data = (ColumnInfo) columnInfo;
        if (data != null) {
            if (categoryList == null) {
                categoryList = new ArrayList<>();
            }
            // The list is cleared and refilled in place, so the adapter keeps the same reference.
            // A column without categories gives an empty grid.
            categoryList.clear();
            if (((ColumnInfo) data).getCategoryList() != null) {
                categoryList.addAll(((ColumnInfo) data).getCategoryList());
            }

            if (adapter == null) {
                adapter = new CategoryAdapter(getActivity(), categoryList);
                mGridBrandZone.setAdapter(adapter);
            } else {
                Logger.info(TAG, "[max_debug][initViewData] size=" + categoryList.size());
                // Sets the existing adapter on the grid again before passing it the refilled list.
                mGridBrandZone.setAdapter(adapter);
                adapter.setItems(categoryList);
            }
        }
    }

    @Override
    public final String getTitle() {
        return getResources().getString(R.string.brand_zone);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_brand_zone;
    }

    @OnItemClick(R.id.grid_brand_zone)
    public void onItemClick(int position) {
        // Reads from the column's own list rather than categoryList. Positions map directly
        // because the grid has no header.
        CategoryInfo categoryInfo = ((ColumnInfo) data)
                .getCategoryList().get(position);
        Bundle bundle = new Bundle();
        bundle.putInt("actionbar_type", 1);
        bundle.putString("actionbar_title",
                categoryInfo
                        .getCategoryName());
        bundle.putString("param_request_url",
                categoryInfo
                        .getPageBeanUrl());
        // A poster URL is added only when the page URL is non-null and there are pictures. It
        // takes the last picture, for example index 2 of three, while the grid cell uses the
        // first.
        if (categoryInfo.getPageBeanUrl() != null) {
            if (categoryInfo.getPictureList() != null && categoryInfo.getPictureList().size() > 0) {
                bundle.putString(
                        "param_poster_url", categoryInfo
                                .getPictureList().get(categoryInfo
                                        .getPictureList().size()
                                        - 1).getFileurl());
            }
        }

        // The id belongs to the whole column, so every category in this grid sends the same value.
        bundle.putInt(
                "param_column_id",
                ((ColumnInfo) data).getId());
        AppUtils.startActivityInNewTask(
                getActivity(), BrandZoneDetailActivity.class, bundle);
    }

    @Override
    public final void loadData() {

    }

    private final class CategoryAdapter extends ViewHolderAdapter {

        public CategoryAdapter(Context context, List items) {
            super(context, items, R.layout.item_brand_zone);
        }

        @Override
        public final void bindView(ViewHolder holder, Object item, int position) {
            CategoryInfo categoryInfo = (CategoryInfo) item;
            ImageView imageBrand = holder.findView(R.id.brand_poster);
            // Uses the first picture as the thumbnail. When there is none, null is passed rather
            // than leaving the cell's image view untouched.
            if (categoryInfo.getPictureList() != null && categoryInfo.getPictureList().size() > 0) {
                NetworkManager.displayImageSimple(
                        categoryInfo.getPictureList().get(0).getFileurl(), imageBrand);
            } else {
                NetworkManager.displayImageSimple(null, imageBrand);
            }
        }
    }
}
