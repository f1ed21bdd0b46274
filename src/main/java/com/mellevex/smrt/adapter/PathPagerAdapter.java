/*
 * Pages path results, one PathInfoFragment per search-mode title from the path_result_search_mode
 * array. A page's position becomes a PathMode through PathMode.fromIndex, using the same
 * includeAll flag that trimmed the titles. Pages are always recreated and are removed outright
 * when the pager destroys them.
 */
package com.mellevex.smrt.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.mellevex.data.PathMode;
import com.mellevex.smrt.R;
import com.mellevex.smrt.fragment.PathInfoFragment;
import com.mellevex.smrt.viewpager.TitleProvider;

import java.util.ArrayList;
import java.util.Arrays;

public class PathPagerAdapter extends FragmentPagerAdapter implements TitleProvider {

  private ArrayList titles;
  private Context context;
  private FragmentManager fragmentManager;
  private boolean includeAll;

  public PathPagerAdapter(FragmentManager fm, Context context, boolean bestPathMode) {
    super(fm);
    fragmentManager = fm;
    this.context = context;
    // When false the first title is dropped, so titles and PathMode.fromIndex must use the same
    // flag.
    includeAll = bestPathMode;
    loadTitles(context);
  }


  /**
   * Rebuilds the titles from resources each time it is called. The copy into an ArrayList is
   * needed because the list from Arrays.asList is fixed-size, and remove(0) on it would throw.
   */
  public void loadTitles(Context context) {
    String[] modeTitles = context.getResources().getStringArray(R.array.path_result_search_mode);
    titles = new ArrayList(Arrays.asList(modeTitles));
    if (!includeAll) {
      titles.remove(0);
    }
  }

  @Override
  public String getPageTitle(int position) {
    return (String) titles.get(position);
  }

  @Override
  public Fragment getItem(int position) {
    // Each call builds a new fragment, and nothing here caches pages.
    PathMode mode = PathMode.fromIndex(position, includeAll);
    return PathInfoFragment.newInstance(context, mode);
  }

  @Override
  public int getCount() {
    return titles.size();
  }

  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE has the pages recreated on every data change.
    return POSITION_NONE;
  }
  
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // Removes the page fragment completely rather than keeping it. The commit runs synchronously
    // and tolerates state loss, so the removal is done before this method returns.
    PathInfoFragment item = (PathInfoFragment) object;
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.remove(item);
    transaction.commitNowAllowingStateLoss();
  }
}
