/*
 * Orders the upper arrival list by the same rule: ascending platform when sortMode is 0, otherwise
 * ascending location. TimeSearchTask passes the upper trains' summed locations as sortMode.
 */
package com.mellevex.smrt.task;

import com.mellevex.model.TrainStop;

import java.util.Comparator;

class UpperArrivalComparator implements Comparator {
    final TimeSearchTask task;
    final int sortMode;

    UpperArrivalComparator(TimeSearchTask task, int sortMode) {
        this.task = task;
        this.sortMode = sortMode;
    }

    @Override
    public int compare(Object item1, Object item2) {
        return compareArrivals((TrainStop) item1, (TrainStop) item2);
    }

    public int compareArrivals(TrainStop arrival1, TrainStop arrival2) {
        return sortMode == 0 ? arrival1.getPlatform() - arrival2.getPlatform() : arrival1.getLocation() - arrival2.getLocation();
    }
}
