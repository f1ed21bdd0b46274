package com.mellevex.smrt.fragment.tablet;

import com.mellevex.model.PathResult;

/**
 * Only items with two or more ':' are acted on. The destination is read as the 8 characters
 * starting two after the first ':', and a trailing "R)" requests the reversed direction.
 */
class PathSelectRunnable implements Runnable {

    PathSelectRunnable(PathOptionClickListener parent, int index) {

    	this.parent = parent;
        this.index = index;
    }

    public void run() {

        String item = ((String) parent.options.get(index)).toString();
        
        if (item.indexOf(":") != item.lastIndexOf(":")) {
        	
            int lineCode = ((Integer) parent.section.getPath().get(0)).intValue();
            boolean shouldReverse = item.endsWith("R)");
            // Throws if the item is too short for the fixed 8-character slice.
            String dest = item.substring(item.indexOf(":") + 2, item.indexOf(":") + 10);
            String thrList = item.substring(item.indexOf("(") + 1, item.indexOf(")"));
            // The built string is thrown away.
            new StringBuilder().append(thrList).append(shouldReverse ? "R" : "").toString();

            PathResult searchResult = parent.fragment.pathManager.getTimeResult(parent.fragment.searchMode, lineCode, dest, shouldReverse, null, false);
            parent.fragment.displayResult(searchResult);
        }
    }

    final PathOptionClickListener parent;
    final int index;
}
