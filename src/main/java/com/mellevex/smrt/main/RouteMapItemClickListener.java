/*
 * Forwards each click in the drawer list to the route map, using the clicked row's position as the
 * drawer item index.
 */
package com.mellevex.smrt.main;

import android.view.View;
import android.widget.AdapterView;

class RouteMapItemClickListener implements AdapterView.OnItemClickListener {
    final RouteMap map;

    RouteMapItemClickListener(RouteMap map) {
        this.map = map;
    }

    /*
    @Param index: 選択されたリストのインデックス
    */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        map.selectDrawerItem(index);
    }
}
