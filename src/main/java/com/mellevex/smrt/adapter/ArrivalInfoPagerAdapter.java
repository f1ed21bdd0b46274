package com.mellevex.smrt.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.aj;
import android.support.v4.app.au;
import android.support.v4.app.az;
import android.util.Log;
import android.view.View;

import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.NodeType;
import com.mellevex.model.Station;
import com.mellevex.model.StationType;
import com.mellevex.smrt.fragment.ArrivalInfoFragment;
import com.mellevex.smrt.viewpager.TitleProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Holds the pages for one station and its neighbours along the line, built by init. Titles and
 * station ids are parallel lists in line order, and page positions wrap onto them by modulo.
 */
public class ArrivalInfoPagerAdapter extends au
	implements TitleProvider {
	private Context mContext;
	private aj fragmentManager;
	/**
	 * This field is static, so init on any instance changes the page count of every instance.
	 */
	private static int pagesPerItem = 100;
	private ArrayList mTitles;
	private ArrayList mStationIds;
	private ArrayList mPostIds = new ArrayList();
	private RouteMap2 routeManager;
	private HashMap fragmentCache = new HashMap();
	private az transaction;
	
	public ArrivalInfoPagerAdapter(aj fm, Context context, Station station) {
		super(fm);
		mContext = context;
		fragmentManager = fm;
		init(station, true);
	}
	
	public void init(Station station, boolean longName) {
		Log.i("SmrtExpress", "ArrivalInfoPagerAdapter.init() " + station);
		// Initiate route manager
		routeManager = ServiceLocator.getRouteMap();
		
		// On a CIRCLE line each title counts 100 times in the page count, elsewhere once. For
		// example, 6 titles give 600 or 6 pages.
		if (routeManager.getStationByRef(station).getId() == NodeType.CIRCLE) {
			pagesPerItem = 100;
		} else {
			pagesPerItem = 1;
		} 
		
		// Check for post
		boolean isPost = station.getType() == StationType.BRANCH_POST;

	    // Collect stations names and indices
		mTitles = new ArrayList();
		mStationIds = new ArrayList();
		ArrayList stationTitles = new ArrayList();
		ArrayList stationIds = new ArrayList();
		stationTitles.add(station.getName());
		stationIds.add(station.getIndex());

		// collectPrevious inserts at the front and collectNext appends, so the lists run from
		// earlier stations through this one to later ones. collectNext also stops at names already
		// gathered by collectPrevious.
		collectPrevious(stationTitles, stationIds, station, station.isSub(), 
				isPost, longName);		
		collectNext(stationTitles, stationIds, station, station.isSub(), 
				isPost, longName);
	}
	
	private Station collectNext (ArrayList stationTitles, ArrayList stationIds, 
			Station station, boolean isSub, boolean post, boolean longName) {
	    String stationTitle = routeManager.formatRef(station, false, longName);
	    Station nextStation = routeManager.getRefAt(station);
	    if (nextStation == null || (stationTitles.indexOf(nextStation.getName()) != -1)) {
	        // Don't run into endless recursion
	    	mTitles = stationTitles;
	    	mStationIds = stationIds;
	    	return null;
	    }

        boolean isNextPost = post;
	    if (nextStation.getType() == StationType.BRANCH_POST && !isSub) {
	        isNextPost = true;
	        stationTitles.add(stationTitle);
	        stationIds.add(nextStation.getIndex());	        
	    	return collectNext(stationTitles, stationIds, nextStation, 
				nextStation.isSub(), isNextPost, longName);
	    } else {
	    	if (nextStation.getType() == StationType.BRANCH_SUB) {
	    		// Sublines
	    		nextStation = routeManager.getRefByIndex(nextStation.getIndex());
	    		stationTitles.add(stationTitle);
	            stationIds.add(nextStation.getIndex());		
	    		return collectNext(stationTitles, stationIds, nextStation, 
					nextStation.isSub(), post, longName);	    		
	    	} else {
	    		// Stations
	    		if (post) {
		    		// Only the first plain station after a post is recorded, and the flag is
		    		// cleared for the rest. init does not reset mPostIds, so repeated calls add to
		    		// it.
		    		mPostIds.add(nextStation.getIndex());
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
	    String stationTitle = routeManager.describeRef(station, false, longName);
	    Station prevStation = routeManager.nextRef(station);
	    if (prevStation == null || (stationTitles.indexOf(prevStation.getName()) != -1)) {
	        // Don't run into endless recursion
	    	mTitles = stationTitles;
	    	mStationIds = stationIds;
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
	    		prevStation = routeManager.getRefByIndex(prevStation.getIndex());
	    		stationTitles.add(0, stationTitle);
	            stationIds.add(0, prevStation.getIndex());		
	    		return collectPrevious(stationTitles, stationIds, prevStation, 
					prevStation.isSub(), post, longName);	    		
	    	} else {
	    		// Stations
	    		if (post) {
		    		// Same rule as in collectNext, walking the other way and inserting at the
		    		// front.
		    		mPostIds.add(prevStation.getIndex());
		    		isPrevPost = false;
		    	}
		        stationTitles.add(0, stationTitle);
		        stationIds.add(0, prevStation.getIndex());	        
		    	return collectPrevious(stationTitles, stationIds, prevStation, 
					prevStation.isSub(), isPrevPost, longName);		    		
	    	}
	    }
	}
	
    /**
     * Removes the fragments of all cached pages from the fragment manager
     * and clears the cache.
     */
    public void removeAllItems(View container) {
        az ft = fragmentManager.a();
        // Cache keys are page positions. Each key is turned back into the tag used when its
        // fragment was added, and only fragments still found under that tag are removed.
        for (Integer key : (Set<Integer>) fragmentCache.keySet()) {
            long itemId = key;
            String tag = makeItemTag(container.getId(), itemId);
            Fragment f = fragmentManager.a(tag);
    		if (f != null) {
    			Log.d("SmrtExpress", 
    					"ArrivalInfoPagerAdapter.removeAllItem() fragment: " + f);
                ft.a(f);
            }
        }
        ft.b();
        fragmentCache.clear();
    }

    /**
     * Builds the tag under which a page's fragment is added.
     */
	private static String makeItemTag(int viewId, long id) {
        // Must match the tag used when pages are added. For example, container id 12 and item 3
        // give "android:switcher:12:3".
        return "android:switcher:" + viewId + ":" + id;
    }
	
	@Override
    public String getTitleText(int position) {
		// mTitles always holds at least the starting station, so the modulo never divides by zero.
		// For example, 4 titles and position 9 give title 1.
		return (String) mTitles.get(position%mTitles.size());
    }

	@Override
	public Fragment a(int position) {
		// Positions beyond the title count map back onto the same station. For example, 4 titles
		// and position 9 give key 1.
		Integer key = position%mTitles.size();
		Log.d("SmrtExpress", 
				"ArrivalInfoPagerAdapter.getItem("+ position +") idx: " + 
				mStationIds);
		ArrivalInfoFragment fragment;
		// Reuse a cached fragment or create a new one
		if (fragmentCache.containsKey(key)) {
			fragment = (ArrivalInfoFragment) fragmentCache.get(key);
		} else {
			int idx = (Integer) mStationIds.get(key);
			Station ref = routeManager.getRefById(idx);
	        fragment = ArrivalInfoFragment.newInstance(mContext, ref);
	        fragmentCache.put(position, fragment);
		}
		Log.d("SmrtExpress", 
				"ArrivalInfoPagerAdapter.getItem("+ position +") fragment: " + 
				fragment);
		return fragment;
	}
	
	/**
     * Always reports the item position as changed (POSITION_NONE).
     */
	@Override
	public int a(Object object) {
		return -2;
	}
	
	@Override
	public void a(View container) {
        if (transaction == null) {
            transaction = fragmentManager.a();
        }
	}

	@Override
	public Object a(View container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.a();
        }

        long itemId = position;
        
        String name = makeItemTag(container.getId(), itemId);
        fragmentManager.a(name);
        Fragment fragment = a(position);
        Log.v("SmrtExpress", "ArrivalInfoPagerAdapter.instantiateItem() Adding item #" + itemId + ": f=" + fragment);
        // The fragment is added under the same tag that removeAllItems rebuilds from the container
        // id and position.
        transaction.a(container.getId(), fragment, makeItemTag(container.getId(), itemId));

		return fragment;
	}

	@Override
	public void b(View container) {
		if (transaction != null) {
            transaction.c();
            transaction = null;
            fragmentManager.b();
        }
	}

	@Override
	public void a(View container, int position, Object object) {
		ArrivalInfoFragment f = (ArrivalInfoFragment) object;
        // This uses its own transaction, separate from the pending one held in transaction.
        az ft = fragmentManager.a();
        ft.a(f);
        ft.b();
	}
	
	@Override
	public int b() {
		return mTitles.size()*pagesPerItem;
	}
	
	public int getTitleCount() {
		return mTitles.size();
	}
	
	public int indexOfTitle(String title) {
		int index = mTitles.indexOf(title);
		if (index < 0) {
			// An unknown title falls back to the first page instead of -1.
			index = 0;
		}
		return index;
	}

	public ArrayList getStationIds() {
		// Returns the adapter's own list, so changes made by the caller show in the adapter.
		return mStationIds;
	}
	
	public int getStationId(int i) {
		return (Integer) mStationIds.get(i);
	}

	public ArrayList getPostIds() {
		return mPostIds;
	}
	
}
