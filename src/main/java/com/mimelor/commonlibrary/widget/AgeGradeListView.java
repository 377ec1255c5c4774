package com.mimelor.commonlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.mimelor.mobile.appmarket.R;

public class AgeGradeListView extends ListView
{
	public AgeGradeListView(Context context)
	{
		super(context);
	}

	public AgeGradeListView(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
	}

	public AgeGradeListView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
	{
		super(paramContext, paramAttributeSet, paramInt);
	}

	public AgeGradeListView(Context paramContext, AttributeSet paramAttributeSet, int paramInt1, int paramInt2)
	{
		super(paramContext, paramAttributeSet, paramInt1, paramInt2);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
	{
		switch (paramMotionEvent.getAction())
		{
		default:
			break;
		case MotionEvent.ACTION_DOWN:
			int position = pointToPosition((int)paramMotionEvent.getX(),(int)paramMotionEvent.getY());
			if (position != -1)
			{
				// a single-item list uses the center selector
				if (position == 0 && position != getAdapter().getCount() - 1)
				{
					setSelector(R.drawable.bg_age_grade_list_item_top);
				}
				else if (position != 0 && position == getAdapter().getCount() - 1)
				{
					setSelector(R.drawable.bg_age_grade_list_item_bottom);
				}
				else 
				{
					setSelector(R.drawable.bg_age_grade_list_item_center);
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(paramMotionEvent);
	}
}
