/*
 * A ListView that, when a touch first goes down on a row, switches its selector to match where
 * that row sits: the top drawable for the first row, the bottom drawable for the last row, and the
 * center drawable for any other row.
 */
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

	public AgeGradeListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AgeGradeListView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public AgeGradeListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		default:
			break;
		case MotionEvent.ACTION_DOWN:
			int position = pointToPosition((int)event.getX(),(int)event.getY());
			// pointToPosition returns -1 when the touch lands outside every row, such as on a
			// divider or below the last item, and the selector is then left unchanged.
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
		// Every event still goes to ListView, so choosing a selector never takes over the gesture
		// from the list.
		return super.onInterceptTouchEvent(event);
	}
}
