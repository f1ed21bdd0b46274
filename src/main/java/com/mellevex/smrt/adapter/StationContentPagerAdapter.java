/*
 * Builds the station's page fragments once per initFragments call and serves them by position,
 * using FragmentCatalog's names as page titles. It manages its own fragment transactions.
 * startUpdate or instantiateItem opens one shared transaction, instantiateItem adds each page to
 * it under a per-position tag, and finishUpdate commits and runs it. destroyItem and
 * removeAllItems each remove pages in their own transactions.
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

import com.mellevex.model.Station;
import com.mellevex.smrt.R;
import com.mellevex.smrt.fragment.FirstLastTrainFragment;
import com.mellevex.smrt.fragment.StationExitFragment;
import com.mellevex.smrt.fragment.StationLayoutFragment;
import com.mellevex.smrt.fragment.TimetableFragment;
import com.mellevex.smrt.resource.FragmentCatalog;
import com.mellevex.smrt.viewpager.TitleProvider;

import java.util.ArrayList;

/**
 * Pager of the station detail pages FragmentCatalog names: the timetables (or the layout where
 * the catalog lists no timetables), first/last train, and exits.
 */
public class StationContentPagerAdapter extends FragmentPagerAdapter implements TitleProvider {

  private ArrayList titles;
  private ArrayList fragments;
  private boolean initialized = false;
  /**
   * Only setFunction stores this value, and initFragments returns it unchanged.
   */
  private int function;
  /**
   * Taken from station.isClosed() during each initFragments call.
   */
  private boolean express;
  private FragmentManager fragmentManager;
  private FragmentTransaction transaction;
  private Context context;

  public StationContentPagerAdapter(FragmentManager fm, Context context, Station station) {
    super(fm);
    this.context = context;
    this.fragmentManager = fm;
    initFragments(station);
  }

  public int initFragments(Station station) {
    // The log shows express and function as they were before this call updates them.
    Log.d("SmrtExpress", "[Content:StationContentAdapter.init()] express : " + express + ", function : " + function);

    // In the timetable case, the page count matches the title count. For example, 5 names give 3
    // timetable pages, plus first/last train, plus exits.
    titles = FragmentCatalog.getNames();
    fragments = new ArrayList();
    // Every name before the last two is a timetable page (TimetableType index = page), except in
    // the catalog without timetables, whose first name is the layout.
    if (context.getResources().getBoolean(R.bool.app_timetable_exist) || context.getResources().getBoolean(R.bool.app_express_exist)) {
      for (int i = 0; i < titles.size() - 2; i++) {
        // The last constructor flag is true only for the first timetable page.
        fragments.add(new TimetableFragment(context, station, i, i == 0));
      }
    } else {
      fragments.add(new StationLayoutFragment(context, station));
    }
    fragments.add(new FirstLastTrainFragment(context, station));
    fragments.add(new StationExitFragment(context, station));

    initialized = true;
    express = station.isClosed();
    // Because getItemPosition returns POSITION_NONE, this notification makes the pager rebuild
    // every page from the new list.
    notifyDataSetChanged();
    return function;
  }

  public void removeAllItems(View container, int currentItem) {
    Log.d("SmrtExpress", "StationContentPagerAdapter.removeAllItem() count: " + titles.size() + "/" + currentItem);
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // Removes only the pages before currentItem, found by their tags. Positions with no fragment
    // are skipped.
    for (int i = 0; i < currentItem; i++) {
      String tag = switcherTag(container.getId(), i);
      Fragment fragment = fragmentManager.findFragmentByTag(tag);
      if (fragment != null) {
        transaction.remove(fragment);
      }
    }
    transaction.commit();
  }

  /**
   * Builds the tag under which instantiateItem adds each page, so other methods can find the page
   * later by container id and position.
   */
  private static String switcherTag(int viewId, long id) {
    return "android:switcher:" + viewId + ":" + id;
  }

  @Override
  public String getPageTitle(int position) {
    return (String) titles.get(position);
  }

  @Override
  public Fragment getItem(int position) {
    return (Fragment) fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Override
  public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // This removal commits in its own asynchronous transaction, separate from the shared one used
    // for adds.
    Fragment item = (Fragment) object;
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.remove(item);
    transaction.commit();
  }

  @Override
  public void startUpdate(ViewGroup container) {
    // Opens the shared transaction that instantiateItem fills and finishUpdate commits.
    if (transaction == null) {
      transaction = fragmentManager.beginTransaction();
    }
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // One transaction gathers all item adds until finishUpdate(ViewGroup) commits it.
    if (transaction == null) {
      transaction = fragmentManager.beginTransaction();
    }
    long itemId = position;
    String name = switcherTag(container.getId(), itemId);
    fragmentManager.findFragmentByTag(name);
    // The page added is always the fragment stored by initFragments for this position, tagged with
    // the position.
    Fragment fragment = getItem(position);

    transaction.add(container.getId(), fragment, switcherTag(container.getId(), itemId));

    return fragment;
  }

  @Override
  public void finishUpdate(ViewGroup container) {
    if (transaction != null) {
      // Commits all gathered adds, then runs pending transactions so the pages exist before the
      // pager continues. Clearing the field makes the next update open a new transaction.
      transaction.commitAllowingStateLoss();
      transaction = null;
      fragmentManager.executePendingTransactions();
    }
  }

  public void setFunction(int function) {
    this.function = function;
  }
}
