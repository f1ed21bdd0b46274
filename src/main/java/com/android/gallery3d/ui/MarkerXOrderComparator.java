/*
 * Orders Station objects by ascending row, using the difference of their getRow values; it
 * compares the same way as MarkerXComparator.
 */
package com.android.gallery3d.ui;

import com.mellevex.model.Station;

import java.util.Comparator;

class MarkerXOrderComparator implements Comparator 
{
	final PhotoView photoView;
	
	MarkerXOrderComparator(PhotoView view)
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
