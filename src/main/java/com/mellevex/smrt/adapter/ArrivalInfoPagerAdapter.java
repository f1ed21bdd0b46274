/*
 * Pages a line's stations in a ViewPager with one ArrivalInfoFragment per station, starting from a
 * given station. init asks the route map for the line and sets how many laps of pages to offer. It
 * then walks backwards with collectPrevious and forwards with collectNext, and both fill one
 * shared pair of title and station-index lists, which are assigned to mTitles and mStationIds when
 * a walk stops. getPageTitle and getItem wrap page positions modulo the title count, and getItem
 * caches one fragment per wrapped position in fragmentCache. startUpdate and instantiateItem share
 * one fragment transaction that finishUpdate commits, while removeAllItems drops the fragments
 * added under cached keys.
 */
package com.mellevex.smrt.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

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

public class ArrivalInfoPagerAdapter extends FragmentPagerAdapter
	implements TitleProvider {
	private Context mContext;
	private FragmentManager fragmentManager;
	/**
	 * Set by each init for this instance's line.
	 */
	private int pagesPerItem = 100;
	private ArrayList mTitles;
	private ArrayList mStationIds;
	/**
	 * Created once and cleared in place by each init, so a list taken from getPostIds follows
	 * later inits. It holds the indexes of plain stations reached right after a branch post.
	 */
	private ArrayList mPostIds = new ArrayList();
	private RouteMap2 routeManager;
	/**
	 * Maps a wrapped position (position modulo title count) to its fragment. On a circle line with
	 * 5 titles, positions 2, 7 and 12 all get the same instance.
	 */
	private HashMap fragmentCache = new HashMap();
	/**
	 * Opened by startUpdate or instantiateItem, then committed and set back to null by
	 * finishUpdate. destroyItem and removeAllItems use transactions of their own.
	 */
	private FragmentTransaction transaction;
	
	/**
	 * The fields filled by init must exist before the pager asks for getCount; the first build
	 * passes longName true to the route map's label lookups.
	 */
	public ArrivalInfoPagerAdapter(FragmentManager fm, Context context, Station station) {
		super(fm);
		mContext = context;
		fragmentManager = fm;
		init(station, true);
	}
	
	public void init(Station station, boolean longName) {
		Log.i("SmrtExpress", "ArrivalInfoPagerAdapter.init() " + station);
		// Initiate route manager
		routeManager = ServiceLocator.getRouteMap();
		
		// Circle lines get 100 pages per title so the pager can be swiped round many laps, and
		// other lines get one page per station. With 5 titles on a circle, getCount is 500.
		if (routeManager.getLineOf(station).getType() == NodeType.CIRCLE) {
			pagesPerItem = 100;
		} else {
			pagesPerItem = 1;
		} 
		
		// Check for post
		boolean isPost = station.getType() == StationType.BRANCH_POST;

	    // Collect stations names and indices
		mTitles = new ArrayList();
		mStationIds = new ArrayList();
		// Cleared in place rather than replaced, so earlier references from getPostIds see the new
		// contents.
		mPostIds.clear();
		// The start station is stored under its own name, not a label. collectPrevious inserts at
		// the front and collectNext appends, so index 0 ends up at the farthest station behind the
		// start.
		ArrayList stationTitles = new ArrayList();
		ArrayList stationIds = new ArrayList();
		stationTitles.add(station.getName());
		stationIds.add(station.getIndex());

		// collectPrevious must run first. It assigns these lists to the fields when it stops, and
		// collectNext then keeps appending to the same list objects before assigning them again.
		collectPrevious(stationTitles, stationIds, station, station.isSub(), 
				isPost, longName);		
		collectNext(stationTitles, stationIds, station, station.isSub(), 
				isPost, longName);
	}
	
	private Station collectNext (ArrayList stationTitles, ArrayList stationIds, 
			Station station, boolean isSub, boolean post, boolean longName) {
	    // The title stored for the next station is the route map's label for the current station,
	    // not the next station's name.
	    String stationTitle = routeManager.getOppositeLabel(station, false, longName);
	    Station nextStation = routeManager.getNextStation(station);
	    // Stops at the line's end, or when the next station's name is already among the titles.
	    // The start is stored by name, so a walk that comes back round to it ends there. Every
	    // path returns null.
	    if (nextStation == null || (stationTitles.indexOf(nextStation.getName()) != -1)) {
	        // Don't run into endless recursion
	    	mTitles = stationTitles;
	    	mStationIds = stationIds;
	    	return null;
	    }

        boolean isNextPost = post;
	    // A branch post counts only when reached from a non-sub station. It raises the flag that
	    // the following plain station uses.
	    if (nextStation.getType() == StationType.BRANCH_POST && !isSub) {
	        isNextPost = true;
	        stationTitles.add(stationTitle);
	        stationIds.add(nextStation.getIndex());	        
	    	return collectNext(stationTitles, stationIds, nextStation, 
				nextStation.isSub(), isNextPost, longName);
	    } else {
	    	// A sub-branch station is swapped for its alternate. The alternate's index is stored,
	    	// and the walk goes on from it with the incoming post flag unchanged.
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
		    		// Only the first plain station after a post is recorded, and the flag is
		    		// cleared for the rest.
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
	    // Mirrors collectNext in the other direction. Titles come from the current station's
	    // direction label, and every entry goes in at index 0 so the list stays in line order.
	    String stationTitle = routeManager.getDirectionLabel(station, false, longName);
	    Station prevStation = routeManager.getPreviousStation(station);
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
	    		prevStation = routeManager.getAlternateStation(prevStation.getIndex());
	    		stationTitles.add(0, stationTitle);
	            stationIds.add(0, prevStation.getIndex());		
	    		return collectPrevious(stationTitles, stationIds, prevStation, 
					prevStation.isSub(), post, longName);	    		
	    	} else {
	    		// Stations
	    		if (post) {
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
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Cache keys are wrapped page positions (the positions themselves unless the line is a
        // circle). Each key is turned back into a page tag, and only fragments still found under
        // that tag are removed.
        for (Integer key : (Set<Integer>) fragmentCache.keySet()) {
            long itemId = key;
            String tag = makeItemTag(container.getId(), itemId);
            Fragment f = fragmentManager.findFragmentByTag(tag);
    		if (f != null) {
    			Log.d("SmrtExpress", 
    					"ArrivalInfoPagerAdapter.removeAllItem() fragment: " + f);
                ft.remove(f);
            }
        }
        // Commit only schedules the removals; the cache is emptied now, so getItem builds new
        // fragments afterwards.
        ft.commit();
        fragmentCache.clear();
    }

    /**
     * Builds the tag under which a page's fragment is added.
     */
	private static String makeItemTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
	
	@Override
    public String getPageTitle(int position) {
		// Wraps the position so titles repeat across laps: with 5 titles, position 7 shows title
		// 2.
		return (String) mTitles.get(position%mTitles.size());
    }

	@Override
	public Fragment getItem(int position) {
		// A cached fragment for the wrapped key is returned as is. Otherwise the station index
		// stored at that key is looked up in the route map, and the new fragment is cached.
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
			Station ref = routeManager.getStation(idx);
	        fragment = ArrivalInfoFragment.newInstance(mContext, ref);
	        fragmentCache.put(key, fragment);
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
	public int getItemPosition(Object object) {
		// After an init and notifyDataSetChanged, this makes the pager instantiate every page
		// again.
		return POSITION_NONE;
	}
	
	@Override
	public void startUpdate(ViewGroup container) {
        // Shared with instantiateItem, and whichever runs first opens it.
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        // The tag uses the raw position, while getItem keys its cache by the wrapped one.
        long itemId = position;
        
        String name = makeItemTag(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        // A fragment left under this tag (restored with the activity) is replaced, not doubled.
        if (fragment != null) transaction.remove(fragment);
        fragment = getItem(position);
        Log.v("SmrtExpress", "ArrivalInfoPagerAdapter.instantiateItem() Adding item #" + itemId + ": f=" + fragment);
        transaction.add(container.getId(), fragment, makeItemTag(container.getId(), itemId));

		return fragment;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		// Allowing state loss keeps the commit from throwing after the activity has saved its
		// state. executePendingTransactions then applies the queued adds and removes before the
		// pager continues.
		if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Uses a transaction of its own that is committed at once. The fragment stays in
		// fragmentCache, so getItem can hand back the same instance later.
		ArrivalInfoFragment f = (ArrivalInfoFragment) object;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove(f);
        ft.commit();
	}
	
	@Override
	public int getCount() {
		return mTitles.size()*pagesPerItem;
	}
	
	public int getTitleCount() {
		return mTitles.size();
	}
	
	public int indexOfTitle(String title) {
		// A title that isn't found falls back to page 0.
		int index = mTitles.indexOf(title);
		if (index < 0) {
			index = 0;
		}
		return index;
	}

	/**
	 * Returns the list assigned by the last init. A later init replaces the field instead of
	 * changing this list.
	 */
	public ArrayList getStationIds() {
		return mStationIds;
	}
	
	public int getStationId(int i) {
		return (Integer) mStationIds.get(i);
	}

	public ArrayList getPostIds() {
		return mPostIds;
	}
	
}
