/*
 * Builds page titles and station indexes for a line's stations around a given station, and shows
 * an empty DummyFragment on each page. init reads the line's type from the route map to set
 * pagesPerItem, then walks backwards with collectPrevious and forwards with collectNext. Both
 * walks share one pair of lists, which the stopping case of each walk assigns to titles and
 * stationIds. Titles wrap by position modulo their count, so circle lines repeat them across many
 * pages. Callers read the results through getStationIds, getStationId, getPostIds and
 * indexOfTitle.
 */
package com.mellevex.smrt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.NodeType;
import com.mellevex.model.Station;
import com.mellevex.model.StationType;
import com.mellevex.smrt.fragment.DummyFragment;
import com.mellevex.smrt.viewpager.TitleProvider;

import java.util.ArrayList;

public class RouteDummyPagerAdapter extends FragmentPagerAdapter
	implements TitleProvider {
	/**
	 * Set by each init for this instance's line. CIRCLE lines repeat each title 100 times, so 5
	 * titles give 500 pages.
	 */
	private int pagesPerItem = 100;
	private ArrayList titles;
	private ArrayList stationIds;
	/**
	 * Kept across inits and cleared in place. It holds the indexes of plain stations met right
	 * after a branch post.
	 */
	private ArrayList postIds = new ArrayList();
	private RouteMap2 routeManager;

	public RouteDummyPagerAdapter(FragmentManager fm, Station station) {
		super(fm);
		init(station, true);		
	}
	
	public void init(Station station, boolean longName) {		
		// Initiate route manager
		routeManager = ServiceLocator.getRouteMap();
		
		if (routeManager.getLineOf(station).getType() == NodeType.CIRCLE) {
			pagesPerItem = 100;
		} else {
			pagesPerItem = 1;
		} 
		
		// Check for post
		boolean isPost = station.getType() == StationType.BRANCH_POST;

	    // Collect stations names and indices
		titles = new ArrayList();
		stationIds = new ArrayList();
		postIds.clear();
		// Seeded with the start station under its own name. collectPrevious inserts at the front
		// and collectNext appends, so index 0 is the farthest station behind the start.
		ArrayList stationTitles = new ArrayList();
		ArrayList collectedIds = new ArrayList();
		stationTitles.add(station.getName());
		collectedIds.add(station.getIndex());

		// Order matters: collectPrevious assigns these lists to the fields when it stops, and
		// collectNext then keeps appending to the same objects before assigning them again.
		collectPrevious(stationTitles, collectedIds, station, station.isSub(), 
				isPost, longName);		
		collectNext(stationTitles, collectedIds, station, station.isSub(), 
				isPost, longName);
	}
	
	private Station collectNext (ArrayList stationTitles, ArrayList stationIds, 
			Station station, boolean isSub, boolean post, boolean longName) {
	    // The title recorded for the next station is the route map's label for the current
	    // station.
	    String stationTitle = routeManager.getOppositeLabel(station, false, longName);
	    Station nextStation = routeManager.getNextStation(station);
	    // The name check ends a walk round a circle, because the start is stored under its name,
	    // so coming back to it stops. Here the parameter stationIds shadows the field, and every
	    // path returns null.
	    if (nextStation == null || (stationTitles.indexOf(nextStation.getName()) != -1)) {
	        // Don't run into endless recursion
	    	this.titles = stationTitles;
	    	this.stationIds = stationIds;
	    	return null;
	    }

        boolean isNextPost = post;
	    // Posts count only when reached from a non-sub station. The flag then marks the next plain
	    // station.
	    if (nextStation.getType() == StationType.BRANCH_POST && !isSub) {
	        isNextPost = true;
	        stationTitles.add(stationTitle);
	        stationIds.add(nextStation.getIndex());	        
	    	return collectNext(stationTitles, stationIds, nextStation, 
				nextStation.isSub(), isNextPost, longName);
	    } else {
	    	// A sub-branch station is replaced by its alternate, whose index is stored. The walk
	    	// continues from the alternate with the post flag as it came in.
	    	if (nextStation.getType() == StationType.BRANCH_SUB) {
	    		// Sublines
	    		nextStation = routeManager.getAlternateStation(nextStation.getIndex());
	    		stationTitles.add(stationTitle);
	            stationIds.add(nextStation.getIndex());		
	    		return collectNext(stationTitles, stationIds, nextStation, 
					nextStation.isSub(), post, longName);	    		
	    	} else {
	    		// Stations
	    		if (post) {
		    		// Only the first plain station after a post is recorded.
		    		postIds.add(nextStation.getIndex());
		    		isNextPost = false;
		    	}
		        stationTitles.add(stationTitle);
		        stationIds.add(nextStation.getIndex());	        
		    	return collectNext(stationTitles, stationIds, nextStation, 
					nextStation.isSub(), isNextPost, longName);		    		
	    	}
	    }
	}

	private Station collectPrevious (ArrayList stationTitles, ArrayList stationIds, 
			Station station, boolean isSub, boolean post, boolean longName) {
	    // Walks the other way using the direction label, and inserts every entry at index 0.
	    String stationTitle = routeManager.getDirectionLabel(station, false, longName);
	    Station prevStation = routeManager.getPreviousStation(station);
	    if (prevStation == null || (stationTitles.indexOf(prevStation.getName()) != -1)) {
	        // Don't run into endless recursion
	    	this.titles = stationTitles;
	    	this.stationIds = stationIds;
	    	return null;
	    }

        boolean isPrevPost = post;
	    if (prevStation.getType() == StationType.BRANCH_POST && !isSub) {
	        isPrevPost = true;
	        stationTitles.add(0, stationTitle);
	        stationIds.add(0, prevStation.getIndex());
	    	return collectPrevious(stationTitles, stationIds, prevStation, 
				prevStation.isSub(), isPrevPost, longName);
	    } else {
	    	if (prevStation.getType() == StationType.BRANCH_SUB) {
	    		// Sublines
	    		prevStation = routeManager.getAlternateStation(prevStation.getIndex());
	    		stationTitles.add(0, stationTitle);
	            stationIds.add(0, prevStation.getIndex());		
	    		return collectPrevious(stationTitles, stationIds, prevStation, 
					prevStation.isSub(), post, longName);	    		
	    	} else {
	    		// Stations
	    		if (post) {
		    		postIds.add(prevStation.getIndex());
		    		isPrevPost = false;
		    	}
		        stationTitles.add(0, stationTitle);
		        stationIds.add(0, prevStation.getIndex());	        
		    	return collectPrevious(stationTitles, stationIds, prevStation, 
					prevStation.isSub(), isPrevPost, longName);		    		
	    	}
	    }
	}
	
	@Override
    public String getPageTitle(int position) {
		return (String) titles.get(position%titles.size());
    }
	 
	@Override
	public Fragment getItem(int position) {
		// Ignores the position and returns a new DummyFragment on each call.
		return DummyFragment.newInstance();
	}
	
	/**
     * Always reports the item position as changed (POSITION_NONE).
     */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	@Override
	public int getCount() {
		return titles.size()*pagesPerItem;
	}
	
	public int getTitleCount() {
		return titles.size();
	}
	
	public int indexOfTitle(String title) {
		// A title that isn't found falls back to page 0.
		int index = titles.indexOf(title);
		if (index < 0) {
			index = 0;
		}
		return index;
	}

	public ArrayList getStationIds() {
		return stationIds;
	}
	
	public int getStationId(int i) {
		return (Integer) stationIds.get(i);
	}

	public ArrayList getPostIds() {
		return postIds;
	}	
	
}
