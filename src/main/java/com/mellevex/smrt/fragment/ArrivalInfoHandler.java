package com.mellevex.smrt.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.mellevex.model.StationType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives search results on the handler's thread and writes arrival times to the fragment's
 * views.
 */
class ArrivalInfoHandler extends Handler {
	final ArrivalInfoFragment fragment;

	ArrivalInfoHandler(ArrivalInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == ArrivalInfoFragment.Result.UPDATE.ordinal()) {

			@SuppressWarnings("unchecked")
			HashMap<String, ArrayList<String>> trains = (HashMap<String, ArrayList<String>>) msg.obj;
			ArrayList<String> upperTrainList = trains.get("upper");
			ArrayList<String> lowerTrainList = trains.get("lower");

			// The "upper" list is stored in lowerTrains and the "lower" list in upperTrains; the
			// displays below use the lists as read.
			fragment.lowerTrains = upperTrainList;
			fragment.upperTrains = lowerTrainList;

			try {
				// A station at the upper end shows no upper times, and one at the lower end shows
				// no lower times.
				if (fragment.direction != StationType.UPPER_END) {
					fragment.showTrainTimes(upperTrainList, fragment.upperTime, new TextView[]{fragment.upperTimeDetail1, fragment.upperTimeDetail2});
				}

				if (fragment.direction != StationType.LOWER_END) {
					fragment.showTrainTimes(lowerTrainList, fragment.lowerTime, new TextView[]{fragment.lowerTimeDetail1, fragment.lowerTimeDetail2});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (msg.what == ArrivalInfoFragment.Result.START.ordinal()) {

		} else if (msg.what == ArrivalInfoFragment.Result.DONE.ordinal()) {

		}
	}
}
