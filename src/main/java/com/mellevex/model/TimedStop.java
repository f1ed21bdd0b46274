package com.mellevex.model;

import java.io.Serializable;

/**
 * One stop of a Timeline: the station's index and id, and the time the train calls there as
 * "HH:mm:ss" (empty when unknown).
 */
public class TimedStop implements Serializable {

	private int index;
	private String stationId;
	private String label;

	public TimedStop(int stationIndex, String stationId, String time) {
		this.index = stationIndex;
		this.stationId = stationId;
		this.label = time;
	}

	public int getIndex() {
		return index;
	}

	public String getStationId() {
		return stationId;
	}

	public String getLabel() {
		return label;
	}

	public String toString() {
		return stationId + " " + label;
	}
}
