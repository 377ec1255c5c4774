/*
 * A dialog fragment shows a looping loading animation in a window at a given offset and size.
 * newInstance puts the offsets and size into the arguments, and onCreate reads them back.
 * onActivityCreated counts the frames and starts the animator. onResume applies the position and
 * size to the dialog window, and onDestroyView cancels the animator.
 */
package com.mimelor.commonlibrary.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.mimelor.mobile.appmarket.R;

import java.util.ArrayList;
import java.util.List;

public class LoadingDialogFragment extends DialogFragment
{
	public static final String TAG = LoadingDialogFragment.class.getSimpleName();
	private ImageView imageView;
	private ObjectAnimator animator = null;
	private int offsetX = 0;
	private int offsetY = 0;
	private int width = 0;
	private int height = 0;

	public LoadingDialogFragment()
	{
	}

	/**
	 * Offsets are in pixels from the window's top-left corner. A width or height of zero or less
	 * means the dialog matches its parent in that direction (see onResume).
	 */
	public static LoadingDialogFragment newInstance(int offsetX, int offsetY, int width, int height)
	{
		LoadingDialogFragment fragment = new LoadingDialogFragment();
		Bundle args = new Bundle();
		args.putInt("param_offset_x", offsetX);
		args.putInt("param_offset_y", offsetY);
		args.putInt("param_width", width);
		args.putInt("param_height", height);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// STYLE_NO_INPUT disables all input to the dialog, so the dialog window never takes input
		// focus.
		setStyle(STYLE_NO_INPUT, R.style.Theme_Loading_Dialog);

		// This assumes the fragment was made through newInstance. Without arguments,
		// getArguments() returns null and these calls throw.
		offsetX = getArguments().getInt("param_offset_x");
		offsetY = getArguments().getInt("param_offset_y");
		width = getArguments().getInt("param_width");
		height = getArguments().getInt("param_height");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.loading_layout, null);
		imageView = (ImageView) rootView.findViewById(R.id.loading_imageview);
		ButterKnife.bind(this, rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// count the consecutive loading0, loading1, ... drawables
		List<Integer> ids = new ArrayList<Integer>();
		while (true)
		{
			// getIdentifier returns 0 for a missing name, so counting stops at the first gap. With
			// loading0 to loading5 present and no loading6, the list ends up with 6 ids.
			int id = getResources().getIdentifier("loading" + ids.size(), "drawable", getActivity().getPackageName());
			if (id == 0)
			{
				break;
			}
			ids.add(id);
		}

		// Only the number of ids is used. The image level is animated from 0 up to that count
		// every 400 ms and then restarts, so a drawable that depends on level can step through the
		// frames.
		animator = ObjectAnimator.ofInt(imageView, "imageLevel", new int[]
		{ 0, ids.size() });
		animator.setDuration(400L);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.start();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The animator is still null if the view is destroyed before onActivityCreated runs.
		if (animator != null)
		{
			animator.cancel();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (getDialog() != null)
		{
			Window dialogWindow = getDialog().getWindow();
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			params.x = offsetX;
			params.y = offsetY;

			if (width <= 0)
			{
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
			}
			else 
			{
				params.width = width;
			}
			if (height <= 0)
			{
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
			}
			else 
			{
				params.height = height;
			}
			// With TOP | LEFT gravity, params.x and params.y count from the top-left corner of the
			// screen area.
			params.gravity = Gravity.TOP | Gravity.LEFT;
			dialogWindow.setAttributes(params);
		}
	}

}
