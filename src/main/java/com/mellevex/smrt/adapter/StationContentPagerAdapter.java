package com.mellevex.smrt.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.aj;
import android.support.v4.app.au;
import android.support.v4.app.az;
import android.util.Log;
import android.view.View;

import com.mellevex.model.Station;
import com.mellevex.smrt.fragment.FirstLastTrainFragment;
import com.mellevex.smrt.fragment.StationExitFragment;
import com.mellevex.smrt.fragment.StationLayoutFragment;
import com.mellevex.smrt.resource.FragmentCatalog;
import com.mellevex.smrt.viewpager.TitleProvider;

import java.util.ArrayList;

/**
 * Pager of three station detail pages: layout, first/last train, and exits.
 */
public class StationContentPagerAdapter extends au implements TitleProvider {

  private ArrayList titles;
  private ArrayList fragments;
  private boolean initialized = false;
  private int function;
  private boolean express;
  private aj fragmentManager;
  private az transaction;
  private Context context;

  public StationContentPagerAdapter(aj fm, Context context, Station station) {
    super(fm);
    this.context = context;
    this.fragmentManager = fm;
    initFragments(station);
  }

  public int initFragments(Station station) {
    Log.d("SmrtExpress", "[Content:StationContentAdapter.init()] express : " + express + ", function : " + function);

    // Titles must stay in the same order as the fragments added below.
    titles = FragmentCatalog.getNames();
    fragments = new ArrayList();
    fragments.add(new StationLayoutFragment(context, station));
    fragments.add(new FirstLastTrainFragment(context, station));
    fragments.add(new StationExitFragment(context, station));

    initialized = true;
    express = station.isClosed();
    c();
    return function;
  }

  public void removeAllItems(View container, int currentItem) {
    Log.d("SmrtExpress", "StationContentPagerAdapter.removeAllItem() count: " + titles.size() + "/" + currentItem);
    az transaction = fragmentManager.a();
    // Only pages before currentItem are removed; pages at or after it stay.
    for (int i = 0; i < currentItem; i++) {
      String tag = switcherTag(container.getId(), i);
      Fragment fragment = fragmentManager.a(tag);
      if (fragment != null) {
        transaction.a(fragment);
      }
    }
    transaction.b();
  }

  /**
   * Same tag form the support FragmentPagerAdapter uses, so pages it added can be found by tag.
   */
  private static String switcherTag(int viewId, long id) {
    return "android:switcher:" + viewId + ":" + id;
  }

  @Override
  public String getPageTitle(int position) {
    return (String) titles.get(position);
  }

  @Override
  public Fragment a(int position) {
    return (Fragment) fragments.get(position);
  }

  @Override
  public int b() {
    return fragments.size();
  }

  @Override
  public int a(Object object) {
    return -2;
  }

  @Override
  public void a(View container, int position, Object object) {
    Fragment item = (Fragment) object;
    az transaction = fragmentManager.a();
    transaction.a(item);
    transaction.b();
  }

  @Override
  public void a(View container) {
    if (transaction == null) {
      transaction = fragmentManager.a();
    }
  }

  @Override
  public Object a(View container, int position) {
    // One transaction gathers all item adds until b(View) commits it.
    if (transaction == null) {
      transaction = fragmentManager.a();
    }
    long itemId = position;
    String name = switcherTag(container.getId(), itemId);
    fragmentManager.a(name);
    Fragment fragment = a(position);

    transaction.a(container.getId(), fragment, switcherTag(container.getId(), itemId));

    return fragment;
  }

  @Override
  public void b(View container) {
    // Commits pending adds and runs them at once so fragments exist before the pager uses them.
    if (transaction != null) {
      transaction.c();
      transaction = null;
      fragmentManager.b();
    }
  }

  public void setFunction(int function) {
    this.function = function;
  }
}
