package com.mellevex.model;

/**
 * First and last trains from one station towards one destination: weekday, Saturday and holiday
 * first trains, then weekday, Saturday and holiday last trains.
 */
public class TrainRow {

	private String destination;
	private String[] times;

	public TrainRow(String stationId, String destination, String weekdayFirst, String saturdayFirst, String holidayFirst,
			String weekdayLast, String saturdayLast, String holidayLast) {
		this.destination = destination;
		this.times = new String[] { weekdayFirst, saturdayFirst, holidayFirst, weekdayLast, saturdayLast, holidayLast };
	}

	/**
	 * The station this row is about, which is the trains' destination; the rows of one table all
	 * share the queried station.
	 */
	public String getStationId() {
		return destination;
	}

	public String[] getTimes() {
		return times;
	}
}
