package com.mellevex.smrt.activity;

import com.mellevex.data.PathMode;
import com.mellevex.a.base.BaseHandler;

/**
 * For each PathMode event, reads that mode's time from pathSearcher, stores it at
 * departTimes[ordinal] and refreshes the time display.
 */
class PathInfoStatusListener extends BaseHandler {
	final PathInfoActivity activity;

	PathInfoStatusListener(PathInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void process(PathMode mode) {
		activity.departTimes[mode.ordinal()] = activity.pathSearcher.getDepartTime(mode);
		activity.updateTime(false);
	}
}
