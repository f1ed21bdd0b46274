/*
 * Holds the ordered timed stops of a service, plus lists of first stops, last stops and names, and
 * joins several such timelines into one through merge. Each merge appends the other's first stop,
 * last stop and name, takes its express flag, and records where its stations begin when both sides
 * already had stations. The single-value getters read entry 0, so they throw until setStart,
 * setEnd or setName has added one.
 */
package com.mellevex.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Timeline data.
 * 
 */
public class Timeline implements Serializable {
	private boolean express = false;
	private ArrayList firstStops;
	private ArrayList lastStops;
	/**
	 * Default constructor.
	 */
	public Timeline() {
		this.firstStops = new ArrayList();
		this.lastStops = new ArrayList();
		this.names = new ArrayList();
		this.stations = new ArrayList();
		this.branchPoints = new ArrayList();
	}
	
	private ArrayList names;
	private ArrayList stations;
	// Station counts at which each merged timeline starts.
	private ArrayList branchPoints;

	public String getFirstStop() {
		// Entry 0 is this timeline's own first stop; later entries come from merged timelines.
		return (String) firstStops.get(0);
	}
	
	public void setStart(String str) {
		firstStops.add(str);
	}

	public String getLastStop() {
		return (String) lastStops.get(0);
	}

	public void setEnd(String str) {
		lastStops.add(str);
	}
	
	public String getName() {
		return (String) names.get(0);
	}

	public String getAtomicName(int index) {
		return (String) names.get(index);
	}
	
	public void setName(String str) {
		names.add(str);
	}
	
	public ArrayList getStations() {
		return stations;
	}

	public boolean isEmpty() {
		return stations.size() == 0;
	}
	
	public void setExpress(boolean express) {
		this.express = express;
		
	}
	
	public boolean isExpress() {
		return this.express;
	}
	
	
	public void addStation(TimedStop station) {
		stations.add(station);
	}
	
	public String getStationName(int index) {
		return ((TimedStop) stations.get(index)).getStationId();
	}
	
	public String getStationLabel(int index) {
		return ((TimedStop) stations.get(index)).getLabel();
	}
	
	
	public int getStationCount() {
		return stations.size();
	}
	
	public TimedStop getFirstStation() {
		return (TimedStop) stations.get(0);
	}

	public TimedStop getLastStation() {
		// Returns a new placeholder TimedStop on an empty timeline instead of throwing, unlike
		// getFirstStation.
		return getStationCount() > 0 ? (TimedStop) stations.get(getStationCount()-1) : new TimedStop(0,"","");
	}

	public String getFirstStopName() {
		if (this.getStationCount() == 0)
			return "";
		return this.getFirstStation().getLabel();
	}

	public String getLastStopName() {
		if (this.getStationCount() == 0)
			return "";
		return this.getLastStation().getLabel();
	}

	public boolean hasBranch() {
		return branchPoints.size() != 0;
	}

	public int getBranchCount() {
		return branchPoints.size();
	}
	
	public int getBranchAt(int index) {
		// Returns -1 when there are no branch points; an out-of-range index still throws
		// otherwise.
		return getBranchCount() == 0 ? -1 : (int) branchPoints.get(index);
	}
	
	public boolean isStationless() {
		return stations.size() == 0;
	}

	public TimedStop getStationAt(int i) {
		// Returns null for an index out of range instead of throwing.
		return (i >= 0 && stations.size() > i) ? (TimedStop) stations.get(i) : null;
	}

	public void merge(Timeline tm) {
		// Reads tm's entry 0 for each list, so this throws if tm has no start, end or name set.
		this.firstStops.add(tm.getFirstStop());
		this.lastStops.add(tm.getLastStop());
		this.names.add(tm.getName());
		// The merged timeline's express flag overwrites this one, so the last merge decides it.
		this.express = tm.isExpress();
		
		// For example, a timeline of 4 stations merging one of 3 records branch point 4 and ends
		// with 7 stations; merging into an empty timeline records no branch point.
		if (this.stations.size() > 0 && tm.getStationCount() > 0) {
			this.branchPoints.add(stations.size());
		}
		this.stations.addAll(tm.getStations());
	}

	public String toString() {
		return names + " " + stations.toString();
	}
}
