/*
 * A placeholder fragment with no data or state. onCreateView only inflates fragment_dummy.
 */
package com.mellevex.smrt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellevex.smrt.R;

public class DummyFragment extends Fragment {

	public static DummyFragment newInstance() {
		return new DummyFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root, the inflated view is not attached, and its root layout parameters are
		// not applied.
		return inflater.inflate(R.layout.fragment_dummy, null);
	}
}
