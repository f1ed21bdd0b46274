/*
 * Builds two parallel lists, station titles and station indices, around a chosen station, and
 * serves one StationTitleFragment per ViewPager position. load() resets the lists and then walks
 * the route map: collectPrevious prepends stations going backward, and collectNext appends them
 * going forward. Each walk ends at the end of the line or at a name that is already listed, and
 * there it stores the lists into titles and stationIds. On circle lines getCount() is multiplied
 * so that positions wrap by modulo. Page additions share one transaction, opened in startUpdate or
 * instantiateItem and committed in finishUpdate, while destroyItem commits its own removal at
 * once.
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
import com.mellevex.model.StationRecord;
import com.mellevex.model.StationType;
import com.mellevex.smrt.fragment.StationTitleFragment;
import com.mellevex.smrt.viewpager.TitleProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class StationPagerAdapter extends FragmentPagerAdapter implements TitleProvider {
  /**
   * Set by each load() for this instance's line; decides getCount().
   */
  private int pagesPerItem = 100;
  
  /**
   * Parallel to titles: index i holds the route-map index of the station shown on title i.
   */
  private ArrayList stationIds;
  private ArrayList titles;
  /**
   * Cleared in place on each load(), never reassigned, so a reference from getPendingIds() sees
   * later loads.
   */
  private ArrayList pendingIds = new ArrayList();
  private RouteMap2 routeMap;

  private FragmentManager fragmentManager;
  /**
   * Cache of fragments keyed by the raw pager position, not the wrapped index.
   */
  private HashMap fragments = new HashMap();

  private Context context;

  /**
   * Shared between startUpdate, instantiateItem and finishUpdate; null means no batch is open.
   */
  private FragmentTransaction transaction;

  public StationPagerAdapter(FragmentManager pFragmentManager, Context context, Station station)
  {
    super(pFragmentManager);

    this.context = context;
    this.fragmentManager = pFragmentManager;
    
    // Runs here so that titles is filled before the pager first calls getCount().
    load(station, true);
  }
  
  /**
   * inc is passed unchanged to the route map's label lookups. The backward walk runs first, and
   * the forward walk then extends the same labels list, so the forward terminal writes the
   * complete list. For a line A-B-C loaded at B, ids goes from [B] to [A,B] and then to [A,B,C].
   */
  public void load(Station station, boolean inc) {
    routeMap = ServiceLocator.getRouteMap();
    
    // Circle lines repeat their pages so the pager can wrap around
    StationRecord from = routeMap.getLineOf(station);
    if(from.getType() == NodeType.CIRCLE) pagesPerItem = 100;
    else pagesPerItem = 1;

    // When the start is a branch post, the first ordinary neighbour in each direction is queued in
    // pendingIds.
    boolean post = (station.getType() == StationType.BRANCH_POST);
    
    titles = new ArrayList();
    stationIds = new ArrayList();
    pendingIds.clear();
    
    ArrayList labels = new ArrayList();
    ArrayList ids = new ArrayList();
    labels.add(station.getName());
    ids.add(station.getIndex());
    
    collectPrevious(labels, ids, station, post, inc);
    collectNext(labels, ids, station, post, inc);
  }  
  
  // Walks forward along the line, appending titles and station indices
  private Station collectNext(ArrayList labels, ArrayList ids, Station entry, boolean post, boolean inc)
  {
    Station current = entry;

    // The label comes from the station being left (current), not from the station being stepped
    // to.
    String name = routeMap.getOppositeLabel(current, false, inc);
    // A following branch post is handled as a branch only when the current station is not a sub
    // station; otherwise it takes the ordinary path.
    boolean sub = current.isSub();

    entry = routeMap.getNextStation(entry);
    // The walk stops at the end of the line or when a name repeats, which ends one lap of a circle
    // line.
    if(entry != null && labels.indexOf(entry.getName()) == -1) {
      if(entry.getType() == StationType.BRANCH_POST && !sub) {
        labels.add(name);
        ids.add(entry.getIndex());
        entry = collectNext(labels, ids, entry, true, inc); 
      }
      else if(entry.getType() == StationType.BRANCH_SUB) {
        // A BRANCH_SUB station is swapped for its alternate station; that index is recorded and
        // the walk continues from there.
        Station parent = routeMap.getAlternateStation(entry.getIndex());
        labels.add(name);
        ids.add(parent.getIndex());
        entry = collectNext(labels, ids, parent, post, inc);
      }
      else {
        // Only the first ordinary station after a branch post is queued in pendingIds; post is
        // cleared so later stations are not added.
        if(post) {
          pendingIds.add(entry.getIndex());
          post = false;
        }
        
        labels.add(name);
        ids.add(entry.getIndex());
        entry = collectNext(labels, ids, entry, post, inc);  
      }
    }
    else {
      // Terminal case. Both walks share labels and ids, so whichever terminal runs last sets the
      // fields. Every call ends up returning null, and the result lives in the lists.
      titles = labels;
      stationIds = ids;
      entry = null;
    }
    return entry;
  }
  
  // Walks backward along the line, prepending titles and station indices
  private Station collectPrevious(ArrayList labels, ArrayList ids, Station entry, boolean post, boolean inc)
  {
    Station current = entry;
    
    // Mirrors collectNext but uses the direction label and prepends, so the lists stay ordered
    // from the line's start.
    String name = routeMap.getDirectionLabel(current, false, inc);
    boolean sub = current.isSub();
    
    entry = routeMap.getPreviousStation(entry);
    if(entry != null && labels.indexOf(entry.getName()) == -1) {
      if(entry.getType() == StationType.BRANCH_POST && !sub) {
        // Inserting at 0 keeps ids and labels aligned as the walk moves away from the start.
        labels.add(0, name);
        ids.add(0, entry.getIndex());
        entry = collectPrevious(labels, ids, entry, true, inc);
      }
      else if(entry.getType() == StationType.BRANCH_SUB) {
        Station parent = routeMap.getAlternateStation(entry.getIndex());
        labels.add(0, name);
        ids.add(0, parent.getIndex());
        entry = collectPrevious(labels, ids, parent, post, inc);
      }
      else {
        if(post) {
          pendingIds.add(entry.getIndex());
          post = false;
        }
        
        labels.add(0, name);
        ids.add(0, entry.getIndex());
        entry = collectPrevious(labels, ids, entry, post, inc);
      }
    }
    else {
      titles = labels;
      stationIds = ids;
      entry = null;
    }
    return entry;
  }

  /**
   * Looks up each cached position by its tag and removes it in one commit, then empties the cache
   * so that getItem builds new fragments.
   */
  public void removeAllItems(View pContainer) {
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    for (Integer i : (Set<Integer>) fragments.keySet()) {
      final long itemId = i;
      String lTag = pageTag(pContainer.getId(), itemId);
      Fragment lFragment = fragmentManager.findFragmentByTag(lTag);
      if (lFragment != null) {
        Log.d("SmrtExpress", "ArrivalInfoPagerAdapter.removeAllItem() fragment: " + lFragment);
        transaction.remove(lFragment);
      }
    }
    transaction.commit();
    fragments.clear();
  }

  private static String pageTag(int pContainerId, long pIndex) {
    // Same tag format FragmentPagerAdapter uses; container 42 and position 3 give
    // "android:switcher:42:3".
    return "android:switcher:" + pContainerId + ":" + pIndex;
  }

  @Override
  public String getPageTitle(int position) {
    // Wraps the position. With 12 titles, position 25 shows title 1. An empty titles list makes
    // the modulo divide by zero.
    return (String) this.titles.get(position % this.titles.size());
  }

  @Override
  public Fragment getItem(int pPosition) {
    StationTitleFragment lFragment = null;
    // Picks the station from the wrapped index: with 12 stations, position 13 maps to
    // stationIds[1].
    int lIndex = pPosition % titles.size();
    
    Log.d("SmrtExpress", "ArrivalInfoPagerAdapter.getItem(" + pPosition + ") idx: " + stationIds);
    // Fragments are cached under the raw position, so each circle lap has its own fragment; the
    // wrapped index only picks the station.
    if(fragments.containsKey(pPosition)) {
      lFragment = (StationTitleFragment) fragments.get(pPosition);
    }
    else {
      lFragment = StationTitleFragment.newInstance(context, 
          routeMap.getStation((Integer) stationIds.get(lIndex)), pPosition);
      fragments.put(pPosition, lFragment);
    }
    Log.d("SmrtExpress", "StationTitlePagerAdapter.getItem(" + pPosition + ") fragment: " + lFragment);
    
    return lFragment;
  }

  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE makes the pager drop every page on notifyDataSetChanged. getItem still returns
    // cached fragments unless removeAllItems cleared them.
    return android.support.v4.view.PagerAdapter.POSITION_NONE;
  }

  @Override
  public void startUpdate(ViewGroup view) {
    if (transaction == null) transaction = fragmentManager.beginTransaction();
  }

  @Override
  public Object instantiateItem(ViewGroup view, int position) {
    // Opens the batch here too, in case startUpdate was not called first.
    if (transaction == null) transaction = fragmentManager.beginTransaction();

    final long itemId = position;

    String tag = pageTag(view.getId(), itemId);
    Fragment fragment = fragmentManager.findFragmentByTag(tag);
    // A fragment left under this tag (restored with the activity) is replaced, not doubled.
    if (fragment != null) transaction.remove(fragment);
    fragment = getItem(position);
    Log.v("SmrtExpress", "StationTitlePagerAdapter.instantiateItem() Adding item #" + itemId + ": f=" + fragment);
    
    // Added under the same tag that was searched above, so a later instantiateItem finds and
    // replaces it.
    transaction.add(view.getId(), fragment, pageTag(view.getId(), itemId));

    return fragment;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {	  
	  StationTitleFragment fragment = (StationTitleFragment) object;

	  // Uses its own transaction committed immediately, separate from the batch that finishUpdate
	  // commits.
	  FragmentTransaction trans = fragmentManager.beginTransaction();
	  trans.remove(fragment);

	  trans.commit();
  }

  @Override
  public void finishUpdate(ViewGroup view) {
    if (transaction != null) {
      // Allows commit after state saving, and then runs the pending work at once so the added
      // fragments exist before the pager continues.
      transaction.commitAllowingStateLoss();
      transaction = null;
      fragmentManager.executePendingTransactions();
    }
  }

  @Override
  public int getCount() {
    // A circle line with 12 stations gives 1200 pages; any other line gives 12.
    return titles.size() * pagesPerItem;
  }
  
  public int getTitleCount() {
    return titles.size();
  }
  
  public int indexOfTitle(String station) {
    int idx = titles.indexOf(station);
    // A missing title maps to 0, the same as a real match on the first title.
    return idx < 0 ? 0 : idx;
  }
  
  public ArrayList getStationIds() {
    return this.stationIds; 
  }
  
  public int getStationId(int pos) {
    // No modulo is applied, so pos must be below getTitleCount(), not a raw circle position.
    return (Integer) this.stationIds.get(pos); 
  }

  public ArrayList getPendingIds() {
    return this.pendingIds; 
  }
}
