/*
 * Describes one train at one station, either as a scheduled time or as live status with platform,
 * location and end station. The platform field also acts as the switch between the two: it stays
 * -1 until setPlatform is called, and toString chooses its format from it.
 */
package com.mellevex.model;

import java.util.Date;

import com.mellevex.a.timetable.TimeUtils;

public class TrainStop {

	public TrainStop() {}
	
	public TrainStop(int stationIndex, String trainNo, long time) {
		this.stationIndex = stationIndex;
		this.trainNo = trainNo;
		this.time = time;
	}

	@Override
	public String toString() {
		// While platform is still -1, only the time is shown, formatted through
		// TimeUtils.TimeFormatter from a Date built from the millisecond time value. Any other
		// platform switches to the status form, which leaves out the time.
		if (platform == -1){
			return String.format("[TrainNo: %s, StationIdx: %d, Time: %s]", trainNo, stationIndex, 
				TimeUtils.TimeFormatter.format(new Date(time)));
		} else {
			return String.format("[TrainNo: %s, StationIdx: %d, Status: %s, Location: %d, Ends: %s]", trainNo, 
				stationIndex, status, location, endStation);
		}
	}
	
	public int getStationIndex() {
		return stationIndex;
	}

	public String getTrainNo() {
		return trainNo;
	}

	public void setTrainNo(String trainNo) {
		this.trainNo = trainNo;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getEndStation() {
		return endStation;
	}

	public void setEndStation(String endStation) {
		this.endStation = endStation;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}
	
	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	private int stationIndex;
	private String trainNo;
	private long time;
	private String status;
	private String endStation;
	private int platform = -1;
	private int location;
	private boolean active;
	private boolean delayed = false; 

}
