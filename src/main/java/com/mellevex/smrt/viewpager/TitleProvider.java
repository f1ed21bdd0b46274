package com.mellevex.smrt.viewpager;

/**
 * A pager adapter that gives a title for each page, shown by {@link TitlePageIndicator}.
 */
public interface TitleProvider {

	/**
	 * Returns the title of the page at the given position.
	 */
	CharSequence getPageTitle(int position);
}
