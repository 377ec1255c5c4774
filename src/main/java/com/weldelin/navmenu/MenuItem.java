package com.weldelin.navmenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldelin.res.R;

/**
 * Navigation menu item with an icon, a label, an unread-count badge and a point badge. Setters
 * only store values; setSelected applies them.
 */
public class MenuItem extends FrameLayout {

    private View itemView;

    private ImageView iconView;

    private TextView textView;

    public TextView unreadNumView;
    private TextView pointView;

    private int icon = 0;
    private int iconSelected = 0;
    private int textColor = Color.GRAY;
    private int selectedTextColor = Color.parseColor("#db4f55");
    private int textSize = 12;
    private String text = "";
    private boolean selected = false;
    private int marginTop = 0;

    //scale of the selected icon
    private float selectedIconScale = 1f;
    //the distance to move up
    private float iconTranslationY = 10f;

    public MenuItem(Context context) {
        this(context, null);
    }

    public MenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The label's top margin defaults to 5dp and is applied in setSelected.
        marginTop = DensityUtils.dp2px(context, 5);

        itemView = LayoutInflater.from(context).inflate(R.layout.item_menu, this, false);
        iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        textView = (TextView) itemView.findViewById(R.id.tv_text);
        unreadNumView = (TextView) itemView.findViewById(R.id.tv_unred_num);
        pointView = (TextView) itemView.findViewById(R.id.tv_point);
        addView(itemView);

        // Lets the inflated item draw outside its bounds, which the raised and scaled icon may
        // need.
        setClipChildren(false);
    }


    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (this.selected) {
            // The selected look is applied only if a selected icon is set. Otherwise the icon and
            // text colour stay as they were.
            if (iconSelected != 0 && selectedTextColor != 0) {
                iconView.setImageResource(iconSelected);
                iconView.setScaleX(selectedIconScale);
                iconView.setScaleY(selectedIconScale);
                // Moves the icon up by iconTranslationY pixels, 10 by default.
                iconView.setTranslationY(-iconTranslationY);

                textView.setTextColor(selectedTextColor);
            }
        } else {
            // The normal look needs both icons set, otherwise nothing changes.
            if (icon != 0 && iconSelected != 0) {
                iconView.setImageResource(icon);
                iconView.setScaleX(1f);
                iconView.setScaleY(1f);
                iconView.setTranslationY(0f);

                textView.setTextColor(textColor);
            }
        }


        // The size is in sp. Zero or a negative value keeps the label's current size.
        if (textSize > 0) {
            textView.setTextSize(textSize);
        }

        textView.setText(text);
        // The cast requires the label's parent in item_menu to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.topMargin = marginTop;
        textView.setLayoutParams(layoutParams);
    }



    /**
     * Like the other setters, this takes effect only at the next setSelected call.
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setIconSelected(int iconSelected) {
        this.iconSelected = iconSelected;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    /**
     * Shows the count and hides the point badge. Nothing here hides the count again.
     */
    public void setMsg(String msg) {
        unreadNumView.setVisibility(VISIBLE);
        unreadNumView.setText(msg);
        pointView.setVisibility(GONE);
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public boolean getIsSelected(){
        return selected;
    }

    public void setSelectedIconScale(float selectedIconScale) {
        this.selectedIconScale = selectedIconScale;
    }
}
