package com.dorrerex.prayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrerex.prayer.R;

/**
 * One page of the tour, showing a single drawable over the whole page.
 */
public class TourImageFragment extends Fragment
{
	public static Fragment newInstance(int drawableResId)
	{
		TourImageFragment instance = new TourImageFragment();
		Bundle data = new Bundle();

		data.putInt("params_drawable_id", drawableResId);

		instance.setArguments(data);

		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ImageView imgTourImage = (ImageView) inflater.inflate(R.layout.fragment_tour_image, container, false);
		imgTourImage.setImageResource(getArguments().getInt("params_drawable_id"));

		return imgTourImage;
	}
}
