/*
 * Builds the result of a path search from a list of PathLine legs. setResult joins each leg's
 * chosen sections into one list of station indices, sums their travel and extra minutes, and marks
 * the result STATIC when every section's timeline is express. The first and last entries of the
 * joined list become the start and end indices. Later getters read the saved sections to get the
 * depart and arrival names and a timetable-based travel time.
 */
package com.mellevex.model;

import com.mellevex.data.RouteMap2;
import com.mellevex.a.timetable.Log2;
import com.mellevex.a.timetable.TimeUtils;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Path computation result and timetable container.
 * 
 * 
 */

public class PathResult {
	private static final String TAG = PathResult.class.getSimpleName();
	
	private PathStatus status = PathStatus.NORMAL;
	private int startIndex;
	private int endIndex;
	private int duration;
	private float score;
	private int transfers;
	private boolean overridden = false;
	private int overrideIndex = -1;

	private ArrayList indices = new ArrayList();
	private ArrayList sections = new ArrayList();

	/**
	 * sections is never cleared here, so each call appends to what earlier calls added.
	 */
	public void setResult(RouteMap2 rmap, ArrayList list, String line) {
		Log2.debug(TAG, "PathResult.setResult() " + list);

		ArrayList total = new ArrayList();
		
		boolean expresable = true;
		int time = 0;
		for (Iterator iter = list.iterator(); iter.hasNext(); ) {
			PathLine n = (PathLine) iter.next();
			ArrayList s;
			
			// expressFlag picks the leg's express list; otherwise its normal list is used.
			if (n.isExpressFlag()) {
				s = n.getExpressSections();
			} else {
				s = n.getNormalSections();
			}

			Log2.debug(TAG, "PathLine.setResult() line: " + n);
			Log2.debug(TAG, "PathLine.setResult() sections: " + s);
			sections.addAll(s);
			
			for (Iterator iter2 = s.iterator(); iter2.hasNext(); ) {
				Section s2 = (Section) iter2.next();
				ArrayList path = s2.getPath();
				Timeline tl = s2.getTimeline();
				
				// expresable starts true and turns false at the first section whose timeline is
				// not express.
				expresable &= tl.isExpress();
				
				Log2.error(TAG, "PathResult.setResult() timeline: " + tl);
				Log2.error(TAG, "PathResult.setResult() path: " + path);
				Log2.error(TAG, "PathResult.setResult() total: " + total);
				
				// Only a reversed leg whose path and timeline station counts differ, with a
				// nonempty timeline, has its path filtered.
				if (n.isReverse() && path.size() != tl.getStationCount() && tl.getStationCount() != 0) {
					// Keep only the path stations that match the timeline stations in order.
					
					ArrayList lst = new ArrayList();
					int j = 0;

					ArrayList timelineStations = tl.getStations();
					if (timelineStations.size() == 0) continue;
	
					// Walks the path once, mapping each station index to its code through rmap. A
					// station is kept when its code equals the next expected timeline stop, and j
					// then advances. For example, path codes A, B, C, D with timeline stops A, C,
					// D keep A, C, D.
					for (int i = 0; i < path.size(); i++) {
						TimedStop ts = (TimedStop) timelineStations.get(j);
						String name = rmap.getStationCode(((Integer) path.get(i)).intValue());
						if (ts.getStationId().equals(name)) {
							lst.add(path.get(i));
							j++;
						}
					}
					path = lst;
				}
				
				
				Log2.error(TAG, "PathResult.setResult() path: " + path);
				if (path != null && path.size() > 0) {
					// path.get(0) is an Object, so this calls remove(Object) and deletes the first
					// equal entry in total rather than an entry by position. This drops the shared
					// station where one section starts at the previous one's end: total [3, 4, 5]
					// and path [5, 6] give [3, 4, 5, 6].
					total.remove(path.get(0));
					total.addAll(path);
				}			
				// Each section adds its getTravelTime plus its extra minutes; a section skipped by
				// the continue above adds nothing.
				time += s2.getTravelTime() + s2.getExtra();
			}
		}
		
		Log2.debug(TAG, "PathResult.setResult() total: " + total);
		
		// Only a NORMAL status is upgraded to STATIC; a status set earlier through setStatus, such
		// as TIME_OVER, is kept.
		if (this.status == PathStatus.NORMAL) {
			if (expresable) {
				this.status = PathStatus.STATIC;
			}
		}
		
		// Unboxes the Integer entries; throws if no station was collected, because total is then
		// empty.
		this.startIndex = (int) total.get(0);
		this.endIndex = (int) total.get(total.size() - 1);
		this.indices = total;
		this.duration = time;
	}

	public String getDepartName() {
		// Throws IndexOutOfBoundsException while sections is empty, that is, before setResult has
		// added any.
		return ((Section) sections.get(0)).getTimeline().getFirstStopName();
	}

	public String getArrivalName() {
		return ((Section) sections.get(sections.size()-1)).getTimeline().getLastStopName();
	}
	
	public String toString() {
		String res = "[Strat idx: " + startIndex + " End idx: " + endIndex + "] ";
		
		for (Iterator iter = sections.iterator(); iter.hasNext(); ) {
			Section s = (Section) iter.next();
			res += s.toString() + " ";
		}
		
		return res;
	}
	
	
	/* Getter & Setter */

	public PathStatus getStatus() {
		return status;
	}
	
	public void setStatus(PathStatus status) {
		this.status = status;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}
	
	/**
	 * Returns the timetable duration, or the summed duration when none is known.
	 */
	public int getTravelTime() {
		// A zero from TimeUtils.minutesBetween counts as unknown and falls back to the summed duration.
		int a = TimeUtils.minutesBetween(this.getDepartName(), this.getArrivalName());
		Log2.info(TAG, "Depart: " + this.getDepartName() + ", Arrival: " + this.getArrivalName() +
				", Time: " + a + ", getTime(): " + this.getDuration());
		// For example, 42 minutes from the timetable returns 42, while 0 returns the summed
		// duration.
		return a == 0 ? this.getDuration() : a;
	}
	
	public int getDuration() {
		return duration;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public ArrayList getIndices() {
		return indices;
	}

	public float getScore() {
		return score;
	}
	
	public void setScore(float score) {
		this.score = score;
	}

	public int getTransfers() {
		return transfers;
	}
	
	public void setTransfers(int trans) {
		this.transfers = trans;
	}

	public void setOverride(int op) {
		this.overridden = true;
		this.overrideIndex = op;
	}

	/**
	 * Returns the live list of sections from all legs, in leg order.
	 */
	public ArrayList getSections() {
		return sections;
	}
	
	public int getSectionCount() {
		return (sections != null) ? sections.size() : 0;
	}
	

}
