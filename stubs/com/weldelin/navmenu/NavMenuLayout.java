// Stand-in for the navmenu library's NavMenuLayout (com.weldelin.navmenu): the bottom menu, one MenuItem per entry.
// build() makes the items from the icons, texts and colours set before; a click on an item selects it and tells
// OnItemSelectedListener, a click on the selected item tells OnItemReSelectedListener.
package com.weldelin.navmenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class NavMenuLayout extends LinearLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public interface OnItemReSelectedListener {
        default void onItemReSelected(int position) {
        }
    }

    public int itemCount = 0;
    public List<MenuItem> itemViews = new ArrayList<>();
    private int[] iconRes;
    private int[] iconResSelected;
    private String[] texts;
    private int textColor = Color.GRAY;
    private int textColorSelected = Color.parseColor("#db4f55");
    private int spacing;
    private int selectedIndex = -1;
    private OnItemSelectedListener onItemSelectedListener;
    private OnItemReSelectedListener onItemReSelectedListener;

    public NavMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        spacing = DensityUtils.dp2px(context, 5);
    }

    public NavMenuLayout setIconRes(int[] iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public NavMenuLayout setIconResSelected(int[] iconResSelected) {
        this.iconResSelected = iconResSelected;
        return this;
    }

    public NavMenuLayout setTexts(String[] texts) {
        this.texts = texts;
        return this;
    }

    public NavMenuLayout setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public NavMenuLayout setTextColorSelected(int textColorSelected) {
        this.textColorSelected = textColorSelected;
        return this;
    }

    public NavMenuLayout setSpacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public NavMenuLayout build() {
        removeAllViews();
        itemViews.clear();
        itemCount = iconRes.length;
        for (int i = 0; i < itemCount; i++) {
            final int position = i;
            MenuItem item = new MenuItem(getContext());
            item.setIcon(iconRes[i]);
            item.setIconSelected(iconResSelected[i]);
            item.setText(texts[i]);
            item.setTextColor(textColor);
            item.setSelectedTextColor(textColorSelected);
            item.setMarginTop(spacing);
            item.setSelected(i == selectedIndex);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == selectedIndex) {
                        if (onItemReSelectedListener != null) {
                            onItemReSelectedListener.onItemReSelected(position);
                        }
                    } else {
                        selectItem(position);
                        if (onItemSelectedListener != null) {
                            onItemSelectedListener.onItemSelected(position);
                        }
                    }
                }
            });
            itemViews.add(item);
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        return this;
    }

    public void selectItem(int position) {
        selectedIndex = position;
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setSelected(i == position);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setOnItemReSelectedListener(OnItemReSelectedListener listener) {
        onItemReSelectedListener = listener;
    }
}
