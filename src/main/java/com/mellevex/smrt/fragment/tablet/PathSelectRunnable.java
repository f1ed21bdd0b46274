package com.mellevex.smrt.fragment.tablet;

import com.mellevex.model.PathResult;

/**
 * Only items with two or more ':' are acted on. The departure time is read as the 8 characters
 * starting two after the first ':', and a trailing "R)" requests an express train.
 */
class PathSelectRunnable implements Runnable {

    PathSelectRunnable(PathOptionClickListener parent, int index) {

    	this.parent = parent;
        this.index = index;
    }

    public void run() {

        String item = (String) parent.options.get(index);
        
        if (item.indexOf(":") != item.lastIndexOf(":")) {
        	
            int boardingIndex = (Integer) parent.section.getPath().get(0);
            boolean isExpress = item.endsWith("R)");
            // Throws if the item is too short for the fixed 8-character slice.
            String time = item.substring(item.indexOf(":") + 2, item.indexOf(":") + 10);
            String trainNo = item.substring(item.indexOf("(") + 1, item.indexOf(")"));
            // The built string is thrown away.
            new StringBuilder().append(trainNo).append(isExpress ? "R" : "").toString();

            PathResult searchResult = parent.fragment.pathManager.getTimeResult(parent.fragment.searchMode, boardingIndex, time, isExpress, null, false);
            parent.fragment.displayResult(searchResult);
        }
    }

    final PathOptionClickListener parent;
    final int index;
}
