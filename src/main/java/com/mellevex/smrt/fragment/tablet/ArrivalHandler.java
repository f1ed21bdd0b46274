/*
 * Shows arrival times on the fragment's handler thread. For an UPDATE message it unpacks a map
 * holding "upper" and "lower" time lists, and passes each list to the fragment's showTrainTimes
 * together with that direction's summary view and two detail views. Other message kinds change
 * nothing on screen.
 */
package com.mellevex.smrt.fragment.tablet;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.mellevex.model.StationType;

import java.util.ArrayList;
import java.util.HashMap;

class ArrivalHandler extends Handler {

    ArrivalHandler(ArrivalInfoFragment fragment) {
    	
    	this.fragment = fragment;
    }

    public void handleMessage(Message msg) {
    	
        if (msg.what == ArrivalMessage.UPDATE.ordinal()) {
            HashMap trains = (HashMap) msg.obj;
            ArrayList upTimes = (ArrayList) trains.get("upper");
            ArrayList downTimes = (ArrayList) trains.get("lower");

            try {
                // A direction is skipped when the station is that direction's end. For example, at
                // UPPER_END only the lower list is drawn, and a station at neither end draws both
                // lists.
                if (fragment.stationEnd != StationType.UPPER_END)
                    fragment.showTrainTimes(upTimes, fragment.upperTime, new TextView[] { fragment.upperTimeDetail1, fragment.upperTimeDetail2 });
                if (fragment.stationEnd != StationType.LOWER_END)
                    fragment.showTrainTimes(downTimes, fragment.lowerTime, new TextView[] { fragment.lowerTimeDetail1, fragment.lowerTimeDetail2 });
            } catch (Exception e) {

                // A failure while drawing is printed and not rethrown, so later messages are still
                // handled. If the upper list throws, the lower list is not drawn for this message.
                e.printStackTrace();
            }

        } else if (msg.what != ArrivalMessage.START.ordinal() && msg.what == ArrivalMessage.DONE.ordinal()) {
        }
    }
    
    final ArrivalInfoFragment fragment;
}
