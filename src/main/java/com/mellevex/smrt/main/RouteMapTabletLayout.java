/*
 * Root layered view of the tablet screen. It clears the render buffer as its background and gives
 * the map controller the view's full size.
 */
package com.mellevex.smrt.main;

class RouteMapTabletLayout extends com.android.gallery3d.ui.LayeredView {
  final RouteMapTablet tablet;

  RouteMapTabletLayout(RouteMapTablet tablet) {
    this.tablet = tablet;
  }

  @Override
  protected void onDrawBackground(com.android.gallery3d.ui.RenderCanvas canvas) {
    canvas.clearBuffer();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Bounds are converted to local coordinates: left 100 and right 900 give the controller a
    // width of 800 starting at 0.
    this.tablet.mapController.layout(0, 0, right - left, bottom - top);
  }
}
