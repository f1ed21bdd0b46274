package com.mellevex.smrt.activity;

import android.support.v4.view.ViewPager;
import android.util.Log;

import com.mellevex.model.Station;

/**
 * Installed on the content indicator by setContentIndicator. When onPageSelected gets a page
 * index, it stores that index as contentPosition, derives functionType from it and passes the new
 * code to the content adapter.
 */
class ContentPageChangeListener implements ViewPager.OnPageChangeListener {
	final StationInfoActivity activity;
	final Station station;

	ContentPageChangeListener(StationInfoActivity activity, Station station) {
		this.activity = activity;
		this.station = station;
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {}

	@Override
	public void onPageSelected(int selectedItem) {
		//Map page position to function type 
		activity.functionType = (station.isClosed() || selectedItem < 3) ? selectedItem : (selectedItem + 2);
		activity.contentPosition = selectedItem;
		
		activity.contentAdapter.setFunction(activity.functionType);
		Log.d("SmrtExpress", "[Content:onPageSelected()] station : " + station.getName());
		Log.d("SmrtExpress", "[Content:onPageSelected()] item : " + activity.contentPosition + ", function : " + activity.functionType);
	}
}
