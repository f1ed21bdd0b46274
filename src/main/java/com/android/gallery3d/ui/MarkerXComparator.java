/*
 * Orders Station objects by ascending row, comparing with getRow differences; the stored PhotoView
 * is never read by the comparison.
 */
package com.android.gallery3d.ui;

import com.mellevex.model.Station;

import java.util.Comparator;

class MarkerXComparator implements Comparator 
{
	final PhotoView photoView;
	
	MarkerXComparator(PhotoView view)
	{
		photoView = view;
	}

	@Override
	public int compare(Object station, Object other)
	{
		return compareX((Station)station, (Station)other);
	}
	
	public int compareX(Station station, Station other)
	{
		return station.getRow() - other.getRow();
	}
}
