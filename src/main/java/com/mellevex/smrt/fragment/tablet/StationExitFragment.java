/*
 * Tablet page that shows one station's details and its exits. The station code and page index
 * arrive through the overridden setters, which pass them on to the base class and also keep local
 * copies. onCreateView finds the station by code, fills in its name, line icon and line name,
 * loads the exit list from the arrival repository, and then adds an ad. Each exit becomes a row of
 * two text views: the exit label formatted with the exit's number, and the place name.
 */
package com.mellevex.smrt.fragment.tablet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.NamePair;
import com.mellevex.model.Station;
import com.mellevex.smrt.R;
import com.mellevex.smrt.ads.AdConfig;
import com.mellevex.smrt.dialog.AlertDialogHelper;
import com.mellevex.smrt.resource.DoorType;
import com.mellevex.smrt.resource.FragmentCatalog;
import com.mellevex.smrt.resource.FunctionType;
import com.mellevex.smrt.resource.LineColors;

import java.util.ArrayList;

public class StationExitFragment extends StationInfoFragment {

  private Context context;
  private Resources resources;

  private FrameLayout rootView;
  // 검색된 역
  private Station station;
  // 광고
  private RelativeLayout adContainer;
  // 역 정보 DB 에 접근하기 위한 라이브러리
  private RouteMap2 stationDatabase;

  private ArrivalRepository exitService;

  private String exitLabel;

  private String stationCode;
  private int exitIndex;
  private String exitName;

  /**
   * Leaves both data sources null, so onCreateView returns the bare layout.
   */
  public StationExitFragment() {}

  /**
   * The exit label is read once here and used as a format pattern for each exit.
   */
  public StationExitFragment(Context context) {
    this.context = context;
    this.resources = context.getResources();
    this.stationDatabase = ServiceLocator.getRouteMap();
    this.exitService = ServiceLocator.getArrivalRepository();

    exitLabel = resources.getString(R.string.common_exit);


  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    this.rootView =
        (FrameLayout) inflater.inflate(R.layout.fragment_station_exit, container, false);

    // Both services are needed; without them nothing is bound and no ad is added, so the lifecycle
    // ad calls skip the null container.
    if (stationDatabase == null || exitService == null) {
      return rootView;
    }

    // stationCode and exitIndex come from setStationCode and setStationIndex, which must run
    // before the view is created or the lookup uses null and 0.
    station = stationDatabase.getStationByCode(stationCode);
    // The catalog name for the page index; it is only exposed through getExitName.
    exitName = FragmentCatalog.getName(exitIndex);

    bindStationInfo();
    loadExits();

    // Ad
    adContainer = (RelativeLayout) rootView.findViewById(R.id.ad);
    AdConfig.attachAdView(adContainer,
        AdConfig.createAdView(getActivity(), adContainer, FunctionType.STATION_INFO));

    return rootView;
  }

  /**
   * Needs station to be resolved first; the icon uses the full line code, and the name lookup uses
   * the code after stripSubSuffix.
   */
  private void bindStationInfo() {
    ImageView lineImage = (ImageView) rootView.findViewById(R.id.station_info_line_image);
    TextView stationNameView = (TextView) rootView.findViewById(R.id.station_name);
    TextView lineNameView = (TextView) rootView.findViewById(R.id.line_name);

    lineImage.setImageResource(LineColors.getLineIcon(station.getLineCode()));
    stationNameView.setText(station.getName());
    stationNameView.setSelected(true);
    
    lineNameView.setText(stationDatabase.getLineDisplayName(LineColors.stripSubSuffix(station.getLineCode())));
  }

  /**
   * 역의 출구 정보를 읽어 화면에 표시
   */
  public void loadExits() {
    ArrayList<NamePair> result;

    try {
      // An exception or a null list both end in the same database-down dialog and no exit rows.
      result = exitService.getStationInfo2(station);
    } catch (Exception e) {
      e.printStackTrace();
      showDbError();
      return;
    }

    if (result == null) {
      showDbError();
    } else {
      TextView stationZoneTitle = (TextView) rootView.findViewById(R.id.station_address);
      TextView doorTypeTitle = (TextView) rootView.findViewById(R.id.station_door);
      TextView accessibleTitle = (TextView) rootView.findViewById(R.id.station_accessible);

      // A zone of one character or less counts as absent and its whole row is removed; otherwise
      // colons become commas, e.g. "1:2" shows as "1,2".
      if (station.getZone().length() <= 1) {
        View addressContainer = rootView.findViewById(R.id.station_address_container);
        ((ViewGroup) addressContainer.getParent()).removeView(addressContainer);
      } else {
        stationZoneTitle.setText(station.getZone().replace(":", ","));
      }

      doorTypeTitle
          .setText(resources.getString(DoorType.getLabelResId(station.getCode())));

      accessibleTitle.setText(station.isAccessible() ? R.string.station_info_available
          : R.string.station_info_unavailable);

      LinearLayout exitInfoLayout =
          (LinearLayout) rootView.findViewById(R.id.station_info_exit_info);

      for (NamePair namePair : result) {
        LinearLayout wrapperView = new LinearLayout(context);

        TextView exitNumberTitle = new TextView(context);
        TextView placeTitle = new TextView(context);

        // The exit's first value fills the label pattern, and a space separates it from the place.
        exitNumberTitle.setText(String.format(exitLabel, namePair.getFirst()) + " ");
        exitNumberTitle.setTextColor(Color.WHITE);
        exitNumberTitle.setTextSize(20);

        placeTitle.setText(namePair.getSecond());
        placeTitle.setTextSize(20);
        placeTitle.setTextColor(resources.getColor(R.color.light_gray));

        wrapperView.addView(exitNumberTitle);
        wrapperView.addView(placeTitle);

        LinearLayout.LayoutParams lp =
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Rows fill the width with 10 px side margins and 8 px top and bottom margins.
        lp.setMargins(10, 8, 10, 8);

        exitInfoLayout.addView(wrapperView, lp);
      }

    }
  }

  /**
   * 서비스 오류를 알림
   */
  private boolean showDbError() {
    new AlertDialogHelper(context, R.string.title_information,
        R.string.message_db_down).show();

    // Always returns false; no caller here reads it.
    return false;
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

  public String getStationCode() {
    return stationCode;
  }

  public int getExitIndex() {
    return exitIndex;
  }

  public String getExitName() {
    return exitName;
  }

  @Override
  public void setStationCode(String stationCode) {
    super.setStationCode(stationCode);
    this.stationCode = stationCode;
  }

  @Override
  public void setStationIndex(int index) {
    super.setStationIndex(index);
    this.exitIndex = index;
  }
}
