/*
 * Holds one section of a found path: an ordered list of station indices, the Timeline of timed
 * stops that serves it, its kind and branch, and timing values. getTravelTime prefers the minutes
 * between the timeline's first and last stop labels and falls back to the stored travelTime.
 * PathLine sorts sections into lists by kind and branch, and PathResult joins their paths and sums
 * getTravelTime plus extra.
 */
package com.mellevex.model;

import com.mellevex.a.timetable.TimeUtils;
import java.util.ArrayList;

/**
 * Pathfinding section container.
 * 
 * 
 */

public class Section {
	private SectionKind kind = SectionKind.NORMAL;
	private SectionBranch branch = SectionBranch.NORMAL;

	/**
	 * Fallback travel time in minutes: setTravelTime stores it, and getTravelTime returns it when
	 * the timeline gives none.
	 */
	private int travelTime;
	private float score;
	private String departStation;
	private int index;
	/**
	 * Station indices in travel order, stored as boxed Integer values.
	 */
	private ArrayList path;
	private String arrivalStation;
	private BoardingInfo layout;
	

	private Timeline timeline;
	/**
	 * Minutes that PathResult adds on top of the travel time.
	 */
	private int extra = 0;
	private int offset = 0;
	private boolean reversed = false;

	
	/**
	 * Starts with an empty path and an empty Timeline, so the name getters return empty labels
	 * instead of throwing.
	 */
	public Section() {
		this.path = new ArrayList();
		this.timeline = new Timeline();
	}
	
	/**
	 * Copies travelTime from getTravelTime, so the copy freezes the duration computed at copy
	 * time. path, timeline and layout are shared with s, not copied.
	 */
	public Section(Section s) {
		this.kind = s.getKind();
		this.branch = s.getBranch();
		this.travelTime = s.getTravelTime();
		this.score = s.getScore();
		this.departStation = s.getDepartStation();
		this.path = s.getPath();
		this.timeline = s.getTimeline();
		this.index = s.getIndex();
		this.arrivalStation = s.getArrivalStation();
		this.extra = s.getExtra();
		this.layout = s.getLayout();
		this.offset = s.getOffset();
		this.reversed = s.isReversed();
	}
	
	public Section(SectionKind kind) {
		this();
		this.kind = kind;
	}
	
	
	public int getPathSize() {
		return path.size();
	}
	
	/**
	 * Takes an Integer, so ArrayList.remove(Object) deletes the first matching station index, not
	 * the entry at that position.
	 */
	public void removePath(Integer index) {
		path.remove(index);
	}


	public String toString() {
		return "Timeline" + timeline + ", Path" + path + " ";
	}
	
	
	/* Getter & Setter */
	
	
	public int getPathCount() {
		return path.size();
	}


	public void addPath(int station) {
		this.path.add(station);
	}
	public int getPathAt(int index) {
		// Unboxes the stored Integer; throws when index falls outside the path.
		return (int) this.path.get(index);
	}
	public int getFirstStation() {
		return (int) this.path.get(0);
	}
	public int getLastStation() {
		return (int) this.path.get(path.size()-1);
	}
	/**
	 * True when the timeline has as many stops as the path has stations, for example 5 stops for 5
	 * station indices.
	 */
	public boolean isComplete() {
		return timeline.getStationCount() == path.size();
	}
	
	public SectionKind getKind() {
		return kind;
	}


	public void setKind(SectionKind kind) {
		this.kind = kind;
	}


	public SectionBranch getBranch() {
		return branch;
	}


	public float getScore() {
		return score;
	}


	public void setScore(float score) {
		this.score = score;
	}


	public String getDepartStation() {
		return departStation;
	}


	public void setDepartStation(String departStation) {
		this.departStation = departStation;
	}


	/**
	 * Returns the timeline duration, or the stored value when the timeline gives none.
	 */
	public int getTravelTime() {

		// Unlike getDepartName and getArrivalName, this does not check for a null timeline.
		int duration = TimeUtils.minutesBetween(timeline.getFirstStopName(), timeline.getLastStopName());
		// For example, labels 35 minutes apart return 35, while a result of 0 returns the stored
		// travelTime.
		return duration == 0 ? this.travelTime : duration;
	}


	public void setTravelTime(int travelTime) {
		this.travelTime = travelTime;
	}


	public ArrayList getPath() {
		return path;
	}


	public void setPath(ArrayList path) {
		this.path = path;
	}


	public int getExtra() {
		return extra;
	}


	public void setExtra(int extra) {
		this.extra = extra;
	}
	
	public int getOffset() {
		return offset;
	}

	
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public BoardingInfo getLayout() {
		return layout;
	}
	
	public void setLayout(BoardingInfo layout) {
		this.layout = layout;
	}

	public String getArrivalStation() {
		return arrivalStation;
	}

	public void setArrivalStation(String arrivalStation) {
		this.arrivalStation = arrivalStation;
	}

	public Timeline getTimeline() {
		return timeline;
	}

	public void setTimeline(Timeline timeline) {
		this.timeline = timeline;
	}
	
	public String getDepartName() {
		// Returns an empty string when no timeline is set; getArrivalName does the same.
		return this.timeline != null ? this.timeline.getFirstStopName() : "";
	}
	
	public String getArrivalName() {
		return this.timeline != null ? this.timeline.getLastStopName() : "";
	}

	public int getIndex() {
		return index;
	}


	public void setIndex(int index) {
		this.index = index;
	}
	
	public boolean isReversed() {
		return reversed;
	}
	
	public void setReversed(boolean r) {
		this.reversed = r;
	}
	

}
