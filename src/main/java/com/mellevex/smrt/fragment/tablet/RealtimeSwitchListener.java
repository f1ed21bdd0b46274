package com.mellevex.smrt.fragment.tablet;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.mellevex.a.timetable.TimeUtils;
import com.mellevex.smrt.R;
import com.mellevex.smrt.util.NetworkChecker;

/**
 * Turning realtime on is refused for type "F" lines (with no message), for stations where
 * isExitOnly() is false, outside operation time, and when offline. Each refusal sets realtimeOn to
 * false and turns the switch back off.
 */
class RealtimeSwitchListener implements CompoundButton.OnCheckedChangeListener {

    RealtimeSwitchListener(ArrivalInfoFragment fragment) {
    	
    	this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	
        if (isChecked) {
        	
            if (fragment.lineInfo.getNote().equals("F")) {
            	
                isChecked = false;

            } else if (!fragment.station.isExitOnly()) {
            	
                Toast.makeText(fragment.context, R.string.arrival_info_not_support_realtime, Toast.LENGTH_SHORT).show();
                isChecked = false;
                
            } else if (!TimeUtils.isServiceTime()) {
            	
                Toast.makeText(fragment.context, R.string.arrival_info_not_opperation_time, Toast.LENGTH_SHORT).show();
                isChecked = false;
                
            } else if (!NetworkChecker.isNetworkAvailable(fragment.context)) {
            	
                Toast.makeText(fragment.context, R.string.message_network_off, Toast.LENGTH_SHORT).show();
                isChecked = false;
            }
        }

        buttonView.setChecked(isChecked);
        fragment.realtimeOn = isChecked;
        
        if (fragment.searchTask != null)
        	fragment.searchTask.setUseRemote(fragment.realtimeOn);
    }
    
    final ArrivalInfoFragment fragment;
}
