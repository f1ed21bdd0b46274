/*
 * Reacts to tab changes in the pager. The selected page index is resolved to the current function,
 * the map view switches its station source to that function, and the map is reset. The info and
 * help panels are then closed.
 */
package com.mellevex.smrt.main;

import android.support.v4.view.ViewPager;
import android.util.Log;

import com.mellevex.smrt.resource.FunctionResolver;

class RouteMapPageListener implements ViewPager.OnPageChangeListener {
    final RouteMap map;

    RouteMapPageListener(RouteMap map) {
        this.map = map;
    }

    @Override
    public void onPageSelected(int index) {
        map.function = FunctionResolver.getFunction(index);
        Log.d("SmrtExpress", "onPageSelected() index: " + index + ", Function: " + map.function);

        // An open search panel is closed with animation instead of having the search layout
        // refreshed.
        if (this.map.searchPanel.isOpen()) {
            this.map.searchPanel.setOpen(false, true);
        } else {
            this.map.updateSearchLayout();
        }
        this.map.mapView.setStationSource(this.map.function);
        // The map is undimmed and cleared before invalidate, so the redraw starts from an empty
        // map built from the new source.
        this.map.mapView.setDimmed(false);
        this.map.mapView.clearAll();
        this.map.mapView.invalidate();
        this.map.infoPanel.setOpen(false, true);
        this.map.helpPanel.setOpen(false, true);
    }

    @Override
    public void onPageScrolled(int position, float offset, int page_offset) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
