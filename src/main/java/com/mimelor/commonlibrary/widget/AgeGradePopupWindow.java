/*
 * A drop-down popup lists age-grade strings under an anchor view and passes row taps to an
 * optional listener. The constructor inflates and configures the window. setAgeGrades creates the
 * adapter on its first call and swaps in new items on later calls. The adapter reads textSize and
 * padding each time it binds a row, so changing them affects rows bound afterwards. showAt centres
 * the popup under the anchor, and on the first showing only it selects row 0 with the top
 * selector.
 */
package com.mimelor.commonlibrary.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mimelor.mobile.appmarket.R;
import com.mimelor.mobile.appmarket.adapter.ViewHolderAdapter;
import com.mimelor.mobile.appmarket.adapter.ViewHolder;

import java.util.List;

public final class AgeGradePopupWindow extends PopupWindow
{
	private Context context;
	private View contentView;
	private ListView listView;
	private List<String> ageGrades;
	/**
	 * The task posted by showAt clears this flag, so the first-row selection happens only once for
	 * each window instance unless a caller sets the flag again.
	 */
	public boolean selectFirstPending = true;
	public float textSize;
	/**
	 * This stays null until setItemPadding runs. It holds left, top, right and bottom, in that
	 * order.
	 */
	private int[] padding;
	public AgeGradeItemClickListener itemClickListener;

	public AgeGradePopupWindow(Context context)
	{
		this.context = context;

		this.contentView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_age_grades_list, null);
		// A measure spec of 0 means UNSPECIFIED, so the content takes its natural size before any
		// width is known.
		this.contentView.measure(0, 0);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
		this.listView = ((ListView) this.contentView.findViewById(R.id.age_grades_list));
		setContentView(this.contentView);

		// in sp, as the items' setTextSize takes it
		textSize = 8f;
		
		setFocusable(true);
		// The listener field is read at click time, so callers may assign or replace it at any
		// point after construction.
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public final void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				if (itemClickListener != null)
				{
					itemClickListener.onAgeGradeItemClick(view, position);
				}
			}
		});
	}
	
	public final void setAgeGrades(List<String> ageGrades)
	{
		this.ageGrades = ageGrades;
		// The cast assumes that any adapter already on the list was created here.
		AgeGradeAdapter adapter = (AgeGradeAdapter) this.listView.getAdapter();
		if (adapter == null)
		{
			adapter = new AgeGradeAdapter(context, this.ageGrades, R.layout.item_age_grades_list);
			this.listView.setAdapter(adapter);
		}
		adapter.setItems(this.ageGrades);
	}

	public final void applyDropdownBackground()
	{
		if (this.listView != null)
		{
			this.listView.setBackgroundResource(com.mimelor.mobile.appmarket.R.drawable.bg_dropdown_menu);
		}
	}

	public final void setListDivider(Drawable drawable)
	{
		if (this.listView != null)
		{
			this.listView.setDivider(drawable);
		}
	}

	public final void setItemPadding(int left, int top, int right, int bottom)
	{
		if (padding == null)
		{
			padding = new int[4];
		}
		padding[0] = left;
		padding[1] = top;
		padding[2] = right;
		padding[3] = bottom;
	}

	public final void showAt(View anchor)
	{
		if (!isShowing())
		{
			int width = getWidth();
			// The constructor set WRAP_CONTENT (-2), and getWidth keeps returning it unless the
			// width is changed, so the real width has to come from measuring the content.
			if (width == ViewGroup.LayoutParams.WRAP_CONTENT)
			{
				this.contentView.measure(0, 0);
				width = this.contentView.getMeasuredWidth();
			}
			// For an anchor 300 px wide and content 200 px wide, xoff is 50, which centres the
			// popup. If the content is wider than the anchor, xoff is negative and the popup
			// shifts left.
			int xoff = (int)((anchor.getMeasuredWidth() - width) / 2.0F);
			showAsDropDown(anchor, xoff, 0);
			final Handler handler = new Handler();
			// The selection is posted to the current thread's looper, so it runs after
			// showAsDropDown has returned rather than during the show.
			handler.post(new Runnable()
			{
				@Override
				public final void run()
				{
					if (AgeGradePopupWindow.this.selectFirstPending)
					{
						AgeGradePopupWindow.this.selectFirstPending = false;
						listView.setSelector(R.drawable.bg_age_grade_list_item_top);
						listView.requestFocus();
						listView.requestFocusFromTouch();
						listView.setSelection(0);
					}
				}
			});
		}
	}

	/**
	 * Each row's age_grade TextView gets its string, the popup's current text size, and the
	 * padding if padding has been set.
	 */
	private final class AgeGradeAdapter extends ViewHolderAdapter
	{
		@Override
		public final void bindView(ViewHolder holder, Object obj, int position)
		{
			String ageGradeText = (String) obj;
			((TextView) holder.findView(R.id.age_grade)).setText(ageGradeText);
			((TextView) holder.findView(R.id.age_grade)).setTextSize(textSize);
			if (padding != null)
			{
				// These values go to View.setPadding and are in pixels.
				holder.findView(R.id.age_grade).setPadding(padding[0], padding[1], padding[2], padding[3]);
			}
		}
		
		public AgeGradeAdapter(Context context, List<String> datas, int layoutId)
		{
			super(context, datas, layoutId);
		}
		
	}
	
	public interface AgeGradeItemClickListener
	{
		/**
		 * The position is the row's index in the adapter, which matches the index in the list
		 * passed to setAgeGrades.
		 */
		void onAgeGradeItemClick(View view, int position);
	}

}
