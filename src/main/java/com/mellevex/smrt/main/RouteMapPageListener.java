package com.mellevex.smrt.main;

import android.support.v4.view.ViewPager;
import android.util.Log;

import com.mellevex.smrt.resource.FunctionResolver;

/**
 * Switching pages changes the map function and resets the selection and panels.
 */
class RouteMapPageListener implements ViewPager.OnPageChangeListener {
    final RouteMap map;

    RouteMapPageListener(RouteMap map) {
        this.map = map;
    }

    @Override
    public void onPageSelected(int index) {
        // The function is resolved from the page index, so page order must match
        // FunctionResolver's order.
        map.currentFunction = FunctionResolver.getFunction(index);
        Log.d("SmrtExpress", "onPageSelected() index: " + index + ", Function: " + map.currentFunction);

        // When the menu panel is open it is closed; panels are refreshed only when it was already
        // closed.
        if (this.map.menuPanel.isOpen()) {
            this.map.menuPanel.setOpen(false, true);
        } else {
            this.map.refreshPanels();
        }
        this.map.routeMapView.setFunction(this.map.currentFunction);
        // Selection mode is turned off and cleared before redraw so no old selection shows under
        // the new function.
        this.map.routeMapView.setSelectionMode(false);
        this.map.routeMapView.clearSelection();
        this.map.routeMapView.refresh();
        this.map.stationPanel.setOpen(false, true);
        this.map.helpPanel.setOpen(false, true);
    }

    @Override
    public void onPageScrolled(int position, float offset, int page_offset) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
