/*
 * Handles the realtime switch of the arrival view. Turning it on must pass three checks in turn:
 * the station kind, service hours and the network. A failed check shows a toast and forces the
 * switch back off. The final state is stored in the fragment's realtimeOn field and, if a search
 * task exists, passed to it as its remote flag.
 */
package com.mellevex.smrt.fragment;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.mellevex.smrt.R;
import com.mellevex.smrt.util.NetworkChecker;
import com.mellevex.a.timetable.TimeUtils;

class ArrivalInfoCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final ArrivalInfoFragment fragment;

	ArrivalInfoCheckedListener(ArrivalInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Turning off skips the checks; a refusal's setChecked(false) below re-enters this method
		// through this path, because CompoundButton notifies only on a change.
		if (isChecked) {
			// The checks stop at the first failure, so at most one toast is shown per tap.
			if (!fragment.station.isExitOnly()) {
				Toast.makeText(fragment.context, R.string.arrival_info_not_support_realtime, Toast.LENGTH_SHORT).show();
				isChecked = false;

			} else if (!TimeUtils.isServiceTime()) {
				Toast.makeText(fragment.context, R.string.arrival_info_not_opperation_time, Toast.LENGTH_SHORT).show();
				isChecked = false;

			} else if (!NetworkChecker.isNetworkAvailable(fragment.context)) {
				Toast.makeText(fragment.context, R.string.message_network_off, Toast.LENGTH_SHORT).show();
				isChecked = false;
			}
			// A refused switch is turned back off, so it never shows on while realtime is off.
			buttonView.setChecked(isChecked);
		}

		// Stores the checked result after the checks.
		fragment.realtimeOn = isChecked;

		// The task is null until the first refresh round creates one; that round reads realtimeOn
		// itself.
		if (fragment.searchTask != null) {
			fragment.searchTask.setUseRemote(fragment.realtimeOn);
		}
	}
}
