/*
 * Supplies a titled pager whose every page is a new empty DummyFragment, added or reattached by
 * SwitcherPagerAdapter under a tag made from the container and position. Titles wrap by position
 * modulo their count.
 */
package com.mellevex.smrt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.mellevex.smrt.fragment.DummyFragment;
import com.mellevex.smrt.viewpager.TitleProvider;

import java.util.ArrayList;

public class DummyPagerAdapter extends SwitcherPagerAdapter
	implements TitleProvider {
	/**
	 * Always 1, so the page count equals the title count.
	 */
	private static int pagesPerItem = 1;
	private ArrayList titles;

	public DummyPagerAdapter(FragmentManager fm, ArrayList titles) {
		super(fm);
		this.titles = titles;
	}
	
	@Override
    public String getPageTitle(int position) {
		return (String) titles.get(position%titles.size());
    }
	 
	@Override
	public Fragment getItem(int position) {
		return DummyFragment.newInstance();
	}
	
	@Override
	public int getCount() {
		return titles.size()*pagesPerItem;
	}
	
}
