/*
 * A single shared toast that shows a short message in a custom layout, near the bottom centre of
 * the screen. getInstance builds it once; showMessage and showResMessage put new text into the one
 * text view and call show on that same toast.
 */
package com.mimelor.commonlibrary.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mimelor.mobile.appmarket.R;

public class HintToast extends Toast
{
	private static final String TAG = HintToast.class.getSimpleName();
	private static HintToast instance = null;
	public TextView textView = null;

	private HintToast(Context context)
	{
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.hint_toast, null);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textView = (TextView) layout.findViewById(R.id.hint_text);

		setView(layout);
		setDuration(Toast.LENGTH_SHORT);
		setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, context.getResources().getDimensionPixelOffset(R.dimen.margin_huge));
	}

	public static HintToast getInstance(Context context)
	{
		if (instance == null)
		{
			// The application context stops the shared toast from holding an activity; the context
			// of any later call is ignored.
			instance = new HintToast(context.getApplicationContext());
		}
		return instance;
	}

	public final void showMessage(String message)
	{
		textView.setText(message);
		show();
	}
	
	public final void showResMessage(int resId)
	{
		textView.setText(resId);
		show();
	}

}
