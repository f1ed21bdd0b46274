package com.mellevex.smrt.fragment.tablet;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.mellevex.model.StationType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Takes UPDATE messages whose obj is a map with "upper" and "lower" lists, and skips the direction
 * a terminal station does not serve.
 */
class ArrivalHandler extends Handler {

    ArrivalHandler(ArrivalInfoFragment param) {
    	
    	fragment = param;
    }

    public void handleMessage(Message msg) {
    	
        if (msg.what == ArrivalMessage.UPDATE.ordinal()) {
            HashMap Map = (HashMap) msg.obj;
            ArrayList upTimes = (ArrayList) Map.get("upper");
            ArrayList downTimes = (ArrayList) Map.get("lower");

            try {
                if (fragment.stationEnd != StationType.UPPER_END)
                    fragment.showTrainTimes(upTimes, fragment.upperTime, new TextView[] { fragment.upperTimeDetail1, fragment.upperTimeDetail2 });
                if (fragment.stationEnd != StationType.LOWER_END)
                    fragment.showTrainTimes(downTimes, fragment.lowerTime, new TextView[] { fragment.lowerTimeDetail1, fragment.lowerTimeDetail2 });
            } catch (Exception e) {

                e.printStackTrace();
            }

        } else if (msg.what != ArrivalMessage.START.ordinal() && msg.what == ArrivalMessage.DONE.ordinal()) {
        }
    }
    
    final ArrivalInfoFragment fragment;
}
