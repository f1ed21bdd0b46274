/*
 * Receives arrival search results on its Looper's thread. An UPDATE message carries train lists
 * keyed by direction. The handler stores both lists on the fragment, then shows each list in that
 * direction's time text and two detail texts.
 */
package com.mellevex.smrt.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.mellevex.model.StationType;
import com.mellevex.model.TrainStop;

import java.util.ArrayList;
import java.util.HashMap;

class ArrivalInfoHandler extends Handler {
	final ArrivalInfoFragment fragment;

	ArrivalInfoHandler(ArrivalInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		// Message codes are Result ordinals, so the sender and this handler must use the same enum
		// order.
		if (msg.what == ArrivalInfoFragment.Result.UPDATE.ordinal()) {

			// The cast is unchecked; the sender must put a map with "upper" and "lower" keys here,
			// and a missing key yields a null list.
			@SuppressWarnings("unchecked")
			HashMap<String, ArrayList<TrainStop>> trains = (HashMap<String, ArrayList<TrainStop>>) msg.obj;
			ArrayList<TrainStop> upperTrainList = trains.get("upper");
			ArrayList<TrainStop> lowerTrainList = trains.get("lower");

			// Each list is kept under its own direction, as the displays below use them.
			fragment.upperTrains = upperTrainList;
			fragment.lowerTrains = lowerTrainList;

			try {
				// At the station that is the upper end, the upper list is stored but not shown;
				// the lower end works the same way below.
				if (fragment.direction != StationType.UPPER_END) {
					fragment.showTrainTimes(upperTrainList, fragment.upperTime, new TextView[]{fragment.upperTimeDetail1, fragment.upperTimeDetail2});
				}

				if (fragment.direction != StationType.LOWER_END) {
					fragment.showTrainTimes(lowerTrainList, fragment.lowerTime, new TextView[]{fragment.lowerTimeDetail1, fragment.lowerTimeDetail2});
				}

			} catch (Exception e) {
				// A display failure is only printed; the lists stored above stay in place.
				e.printStackTrace();
			}

		} else if (msg.what == ArrivalInfoFragment.Result.START.ordinal()) {

		} else if (msg.what == ArrivalInfoFragment.Result.DONE.ordinal()) {

		}
	}
}
