/*
 * Clears the touched auto-complete field on every touch. It returns false so the view still
 * receives and handles the touch itself.
 */
package com.mellevex.smrt.main;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

class RouteMapTouchListener implements View.OnTouchListener {
  final RouteMap map;

  RouteMapTouchListener(RouteMap routeMap) {
    this.map = routeMap;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    ((AutoCompleteTextView)v).setText("");
    return false;
  }
}
