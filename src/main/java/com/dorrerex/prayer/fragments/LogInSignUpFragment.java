package com.dorrerex.prayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrerex.prayer.R;

/**
 * Last page of the tour. Its buttons call TourActivity's loginButtonPressed,
 * createAccountButtonPressed and facebookButtonPressed through android:onClick.
 */
public class LogInSignUpFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_log_in_sign_up, container, false);
	}
}
