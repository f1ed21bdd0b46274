/*
 * Keeps the station code and page index passed in through setters, and ties the ad container to
 * resume, pause and destroy. onCreateView inflates the layout and, only when both data fields are
 * set, attaches the ad and stores the catalog name for the page index.
 */
package com.mellevex.smrt.fragment.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.RouteMap2;
import com.mellevex.smrt.R;
import com.mellevex.smrt.ads.AdConfig;
import com.mellevex.smrt.resource.FragmentCatalog;
import com.mellevex.smrt.resource.FunctionType;

/**
 * Tablet station info screen that currently shows only an ad once the data sources exist. It is
 * also the base of the tablet station info pages, which take the station and page through its
 * setters.
 */
public class StationInfoFragment extends Fragment {

  // 광고
  private RelativeLayout adContainer;

  // 역 정보 DB 에 접근하기 위한 라이브러리
  private RouteMap2 stationDatabase;
  private FrameLayout rootView;

  private ArrivalRepository exitService;

  private int stationIndex;
  private String stationCode;
  private String stationTitle;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    this.rootView =
        (FrameLayout) inflater.inflate(R.layout.fragment_station_info, container, false);

    // When either source is missing no ad is created, so the null checks in the lifecycle methods
    // skip the ad calls.
    if (stationDatabase == null || exitService == null) {
      return rootView;
    }

    // Ad
    adContainer = (RelativeLayout) rootView.findViewById(R.id.ad);
    AdConfig.attachAdView(adContainer,
        AdConfig.createAdView(getActivity(), adContainer, FunctionType.STATION_INFO));

    // Stored here, but getExitName looks the name up again on each call.
    stationTitle = FragmentCatalog.getName(stationIndex);

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();

    if (adContainer != null) {
      AdConfig.resumeAd(adContainer);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (adContainer != null) {
      AdConfig.pauseAd(adContainer);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (adContainer != null) {
      AdConfig.removeAd(adContainer, false);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  public void setStationCode(String stationCode) {
    this.stationCode = stationCode;
  }

  public void setStationIndex(int index) {
    this.stationIndex = index;
  }

  public String getStationCode() {
    return stationCode;
  }

  /**
   * Returns the stored page index, under the same getter name the subclass uses.
   */
  public int getExitIndex() {
    return stationIndex;
  }

  public String getExitName() {
    return FragmentCatalog.getName(stationIndex);
  }
}
