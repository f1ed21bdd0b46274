package com.mellevex.smrt.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.aj;
import android.support.v4.app.au;
import android.support.v4.app.az;
import android.view.View;

import com.mellevex.data.PathMode;
import com.mellevex.smrt.R;
import com.mellevex.smrt.fragment.PathInfoFragment;
import com.mellevex.smrt.viewpager.TitleProvider;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Pager of route results, one page per search mode title.
 */
public class PathPagerAdapter extends au implements TitleProvider {

  private ArrayList titles;
  private Context context;
  private aj fragmentManager;
  private boolean includeAll;

  public PathPagerAdapter(aj fm, Context context, boolean onlyTrain) {
    super(fm);
    fragmentManager = fm;
    this.context = context;
    // When false the first title is dropped, so titles and PathMode.forPosition must use the same
    // flag.
    includeAll = onlyTrain;
    loadTitles(context);
  }


  public void loadTitles(Context context) {
    String[] temp = context.getResources().getStringArray(R.array.path_result_search_mode);
    titles = new ArrayList(Arrays.asList(temp));
    if (!includeAll) {
      titles.remove(0);
    }
  }

  @Override
  public String getPageTitle(int position) {
    return (String) titles.get(position);
  }

  @Override
  public Fragment a(int position) {
    PathMode mode = PathMode.forPosition(position, includeAll);
    return PathInfoFragment.newInstance(context, mode);
  }

  @Override
  public int b() {
    return titles.size();
  }

  @Override
  public int a(Object object) {
    // -2 is PagerAdapter.POSITION_NONE, so pages are recreated on every data change.
    return -2;
  }
  
  @Override
  public void a(View container, int position, Object object) {
    PathInfoFragment item = (PathInfoFragment) object;
    az transaction = fragmentManager.a();
    transaction.a(item);
    transaction.b();
  }
}
