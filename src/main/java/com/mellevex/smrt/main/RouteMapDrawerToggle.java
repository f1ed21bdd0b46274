/*
 * Drawer toggle for the route map activity. Whenever the drawer opens or closes, it asks the
 * activity to rebuild its options menu and then resyncs the toggle indicator with the drawer
 * state.
 */
package com.mellevex.smrt.main;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

class RouteMapDrawerToggle extends ActionBarDrawerToggle {
    final RouteMap map;

    RouteMapDrawerToggle(RouteMap map, Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.map = map;
    }

    @Override
    public void onDrawerClosed(View view) {
        map.supportInvalidateOptionsMenu();
        syncState();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        map.supportInvalidateOptionsMenu();
        // When the drawer opens, the options menu is also shown, and the drawer layout is brought
        // in front of its sibling views.
        map.openOptionsMenu();
        syncState();
        map.drawerLayout.bringToFront();
    }
}
