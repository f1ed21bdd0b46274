/*
 * Backs a ViewPager with one fragment per FragmentInfo in pages, and keeps the action bar's
 * selected tab in step with the page shown. instantiateItem and destroyItem queue work on a shared
 * support fragment transaction that finishUpdate commits. The tab callbacks are empty, so tab
 * clicks don't move the pager through this class.
 */
package com.mellevex.smrt.adapter;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mellevex.smrt.R;

import java.util.ArrayList;

public class TabPagerAdapter extends PagerAdapter 
	implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
    /**
     * Entries are FragmentInfo values, read for their clazz name and args.
     */
    private ArrayList pages;
    private FragmentActivity activity;
    private ActionBar actionBar;
    private android.support.v4.app.FragmentTransaction transaction;

	public TabPagerAdapter(FragmentActivity activity, ActionBar actionBar, ArrayList pages) {
		this.activity = activity;
		this.actionBar = actionBar;
		this.pages = pages;
	}

	// Number of pages
	@Override
	public int getCount() {
		return pages.size();
	}
	
	// Commits the pending transaction, if any
	@Override
	public void finishUpdate(View container) {
		// Allowing state loss avoids an exception after the activity has saved its state.
		// executePendingTransactions then applies the queued adds and detaches before the pager
		// continues.
		if (transaction != null) {
			transaction.commitAllowingStateLoss();
			transaction = null;
			activity.getSupportFragmentManager().executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object fragment) {
		return ((Fragment)fragment).getView() == view;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	// Keeps the action bar tab in sync with the shown page
	@Override
	public void onPageSelected(int position) {
		// Page positions are used directly as tab indexes, so tabs must be added in the same order
		// as pages.
		actionBar.setSelectedNavigationItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}	

	// Creates the page's fragment and adds it to the pager contents
	@Override
	public Object instantiateItem(View container, int position) {
		final FragmentInfo info = (FragmentInfo) pages.get(position);
        // The transaction is created on first use and shared by later calls until
        // finishUpdate(View) sets it back to null.
        if (transaction == null) {
            transaction = activity.getSupportFragmentManager().beginTransaction();
        }

        // Creates a new instance on every call, by class name with the stored arguments, and adds
        // it to the contents_pager container without a tag.
        final Fragment fragment = Fragment.instantiate(activity, 
        		info.clazz.getName(), info.args);
        transaction.add(R.id.contents_pager, fragment);
        return fragment;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
        if (transaction == null) {
            transaction = activity.getSupportFragmentManager().beginTransaction();
        }

        // Detaches rather than removes, so the fragment stays with the fragment manager while its
        // view is torn down.
        transaction.detach((Fragment) object);
	}
	
	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	// No state is saved
	@Override
	public Parcelable saveState() {
		return null;
	}
	
}
