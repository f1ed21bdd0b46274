/*
 * Tablet screen that shows a route search result for one search mode and lets the user search
 * again, switch mode or day type, and pick trains for each section. The constructor takes the
 * shared path searcher, arrival repository and route map from the service locator. onCreateView
 * reads the searcher's current result for the mode, fills the station fields and spinners, and
 * registers a handler on the searcher. onActivityCreated then renders that result through
 * displayResult, which rebuilds the expandable list and redraws the attached map view.
 * showSectionDialog opens a time picker or a train list for a section, and selectTrain recomputes
 * and redisplays the path.
 */
package com.mellevex.smrt.fragment.tablet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.gallery3d.ui.PhotoView;
import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.PathMode;
import com.mellevex.data.PathSearcher;
import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.Itinerary;
import com.mellevex.model.PathResult;
import com.mellevex.model.Section;
import com.mellevex.model.Station;
import com.mellevex.model.StationRecord;
import com.mellevex.model.Timeline;
import com.mellevex.a.timetable.DayType;
import com.mellevex.a.timetable.TimeUtils;
import com.mellevex.smrt.R;
import com.mellevex.smrt.ads.AdConfig;
import com.mellevex.smrt.adapter.FilterableListAdapter;
import com.mellevex.smrt.adapter.PathInfoAdapter;
import com.mellevex.smrt.dialog.ThemedDialogBuilder;
import com.mellevex.smrt.dialog.ThemedTimePickerDialog;
import com.mellevex.smrt.dialog.WaitDialog;
import com.mellevex.smrt.resource.FunctionType;
import com.mellevex.smrt.util.VersionUtil;
import com.mellevex.smrt.widget.Panel;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as click listener for the search and convert buttons and as selection listener for both
 * spinners; the handlers tell the sources apart by view id.
 */
public class PathInfoFragment extends Fragment implements View.OnClickListener,
    AdapterView.OnItemSelectedListener {

  /**
   * Shared searcher that keeps start and end index lists, the day type and results per mode; the
   * search input is written into it before a search is posted.
   */
  PathSearcher pathManager;
  // DB 에서 읽은 전체
  // 역 정보가 들어 있음
  private RouteMap2 stationDatabase;
  private Spinner searchModeSpinner;
  Panel searchPanel;
  private Spinner dayTypeSpinner;
  private Button searchButton;
  private Button convertButton;
  private ExpandableListView resultList;
  private TextView totalTimeView;
  private ImageView prevNavView;
  private ImageView nextNavView;
  private AutoCompleteTextView startStationView;
  private AutoCompleteTextView endStationView;
  // Ad
  private RelativeLayout adContainer;

  /**
   * Source of the train times shown in the section dialogs.
   */
  private ArrivalRepository trainService;

  // 탐색 모드
  PathMode searchMode;
  // 실제 검색 결과가 들어 있는 변수
  PathResult pathResult;

  // title label
  String previousLabel;
  String currentLabel;
  String nextLabel;
  String expressLabel;
  String timeoverLabel;
  String selectLastLabel;
  String pickedHour;
  String pickedMinute;

  boolean pendingSearch = false;
  Context context;
  Resources resources;

  /**
   * Leaves context, resources and all services null, so onCreateView skips setup because
   * stationDatabase is null, and onActivityCreated then passes a null result to displayResult,
   * which returns false.
   */
  public PathInfoFragment() {
  }

  /**
   * Needed for a working screen: it keeps the context used for resources and adapters and resolves
   * the three shared services.
   */
  public PathInfoFragment(Context context, PathMode searchMode) {
    this.context = context;
    this.resources = context.getResources();
    this.searchMode = searchMode;
    this.pathManager = ServiceLocator.getPathSearcher();
    this.trainService = ServiceLocator.getArrivalRepository();
    this.stationDatabase = ServiceLocator.getRouteMap();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {


    View rootView = inflater.inflate(R.layout.fragment_path_info, container, false);


    // Without a route map nothing is bound, so pathResult stays null and the later displayResult
    // call does nothing.
    if (stationDatabase != null) {

      resultList = (ExpandableListView) rootView.findViewById(R.id.path_info_main_list);
      totalTimeView = (TextView) rootView.findViewById(R.id.path_info_total_time);
      prevNavView = (ImageView) rootView.findViewById(R.id.path_info_nav_prev);
      nextNavView = (ImageView) rootView.findViewById(R.id.path_info_nav_next);
      // 이전/다음 이동 버튼은 화면에서 제거
      ((ViewGroup) prevNavView.getParent()).removeView(prevNavView);
      ((ViewGroup) nextNavView.getParent()).removeView(nextNavView);

      previousLabel = resources.getString(R.string.path_result_previous);
      currentLabel = resources.getString(R.string.path_result_current);
      nextLabel = resources.getString(R.string.path_result_next);
      expressLabel = resources.getString(R.string.path_result_express);
      timeoverLabel = resources.getString(R.string.common_timeover);
      selectLastLabel = resources.getString(R.string.path_result_select_last);

      adContainer = (RelativeLayout) rootView.findViewById(R.id.ad);
      AdConfig
          .attachAdView(adContainer, AdConfig.createAdView(getActivity(), adContainer, FunctionType.PATH_SEARCH));


      // 탐색 결과를 불러옴
      pathResult = pathManager.getResult(searchMode);

      // 출발 , 도착 정보
      int startIndex = pathResult.getStartIndex();
      int endIndex = pathResult.getEndIndex();


      // 경로 탐색 패널
      searchPanel = (Panel) rootView.findViewById(R.id.path_info_search_panel);

      // One filtering adapter serves both fields and is built from the route map's line names and
      // display names.
      FilterableListAdapter autoCompleteAdapter =
          new FilterableListAdapter(context, android.R.layout.simple_dropdown_item_1line,
              stationDatabase.getLineNames(), stationDatabase.getDisplayNames());

      startStationView = (AutoCompleteTextView) rootView.findViewById(R.id.startStation);
      endStationView = (AutoCompleteTextView) rootView.findViewById(R.id.endStation);

      // Prefills the fields with the route map's names for the current result's start and end
      // indices.
      startStationView.setText(stationDatabase.getLineNameOf(startIndex));
      endStationView.setText(stationDatabase.getLineNameOf(endIndex));

      startStationView.setAdapter(autoCompleteAdapter);
      endStationView.setAdapter(autoCompleteAdapter);

      searchButton = (Button) rootView.findViewById(R.id.path_info_search_btn);
      searchButton.setOnClickListener(this);

      // 탐색 모드
      searchModeSpinner = (Spinner) rootView.findViewById(R.id.path_info_search_mode);
      // 시간표의 요일 구분
      dayTypeSpinner = (Spinner) rootView.findViewById(R.id.path_info_day_type);

      String[] searchModeList = resources.getStringArray(R.array.path_result_search_mode);
      // Only entries 1 and 2 of the mode array are offered, so spinner position 0 shows array
      // entry 1 and entry 0 never appears.
      ArrayAdapter<String> searchModeAdapter =
          new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, new String[] {
              searchModeList[1],
              searchModeList[2]});

      ArrayAdapter<CharSequence> dayTypeAdapter =
          ArrayAdapter.createFromResource(context, R.array.path_result_day_type,
              android.R.layout.simple_spinner_item);

      searchModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      dayTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

      searchModeSpinner.setAdapter(searchModeAdapter);
      dayTypeSpinner.setAdapter(dayTypeAdapter);

      searchModeSpinner.setOnItemSelectedListener(this);
      dayTypeSpinner.setOnItemSelectedListener(this);

      // The default day type is selected here; onItemSelected posts a day type search only if this
      // position differs from the searcher's current day type.
      dayTypeSpinner.setSelection(TimeUtils.getDefaultDayType());

      convertButton = (Button) rootView.findViewById(R.id.path_info_convert_btn);
      convertButton.setOnClickListener(this);

      setBusy(false);

      // Listener 등록
      pathManager.setHandler(new PathInfoListener(this));

    }

    return rootView;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    // Recolors the shown spinner item to near white on each selection; the child may not exist
    // yet, hence the null check.
    if (parent.getChildAt(0) != null) ((TextView) parent.getChildAt(0)).setTextColor(Color.rgb(249, 249, 249));

    if (parent.getId() == R.id.path_info_search_mode) {
      // The chosen label is compared with the enum name of the current mode, and a new search is
      // posted only when they differ; posting runs it after the selection event returns.
      if (!parent.getAdapter().getItem(pos).equals(searchMode.name())) {

        parent.post(new PathSearchRunnable(this, pos));
      }
    } else { // if no change, do nothing
      // Positions are matched against DayType ordinals, so the day type array must list entries in
      // enum order, e.g. position 1 matches ordinal 1.
      if (pathManager.getDayType().ordinal() != pos) {
        parent.post(new DayTypeSearchRunnable(this, pos));
      }
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }

  @Override
  public void onClick(View v) {
    int id = v.getId();

    if (id == R.id.path_info_search_btn) {
      String startText = startStationView.getText().toString();
      String endText = endStationView.getText().toString();
      // Equal texts are rejected before any lookup, so the searcher's stored indices stay as they
      // were.
      if (startText.equals(endText)) {

        AlertDialog.Builder builder;
        if (VersionUtil.isAboveApi20()) {
          builder = new AlertDialog.Builder(getActivity());
        } else {
          builder = new ThemedDialogBuilder(getActivity());
        }
        builder.setTitle(R.string.title_error);
        builder.setMessage(R.string.message_input_another_station);
        builder.setPositiveButton(R.string.common_ok, null);
        builder.show();
      } else {
        // Both index lists are rebuilt from scratch, because one typed name can match several
        // station entries and each match is added.
        pathManager.clearStartIndices();

        pathManager.clearEndIndices();

        for (int i = 0; i < stationDatabase.getStationCount(); i++) {
          Station station = stationDatabase.getStation(i);
          // Only stations flagged hidden are taken; with else-if a station is added to at most one
          // list.
          if (station.getName().equals(startText) && station.isHidden()) {
            pathManager.addStartIndex(i);
          } else if (station.getName().equals(endText) && station.isHidden()) {
            pathManager.addEndIndex(i);
          }
        }

        // An empty list means the typed name matched no station; when both are empty only the
        // start error is shown.
        if (pathManager.getStartIndices().size() == 0 || pathManager.getEndIndices().size() == 0) {
          AlertDialog.Builder builder;
          if (VersionUtil.isAboveApi20()) {
            builder = new AlertDialog.Builder(getActivity());
          } else {
            builder = new ThemedDialogBuilder(getActivity());
          }
          builder.setTitle(R.string.title_error);

          if (pathManager.getStartIndices().size() == 0) {
            builder.setMessage(R.string.message_input_start_station_again);
          } else if (pathManager.getEndIndices().size() == 0) {
            builder.setMessage(R.string.message_input_end_station_again);
          }
          builder.setPositiveButton(R.string.common_ok, null);
          builder.show();
        } else {
          // The search is posted to the view rather than run inside the click handler.
          v.post(new PathSearchHideKeyboardRunnable(this));
        }
      }
    } else if (id == R.id.path_info_convert_btn) {
      // The convert button only opens the search panel; it does not search.
      searchPanel.setOpen(true, true);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Renders the result read in onCreateView; a null result makes this a no-op.
    displayResult(pathResult);
  }

  /**
   * path 결과를 보여 준다.
   */
  public boolean displayResult(PathResult result) {
    // Returns true only when a result was shown.
    if (result != null) {
      StateListDrawable drawable = new StateListDrawable();
      int openIndicator =
          Resources.getSystem().getIdentifier("expander_open_holo_dark", "drawable", "android");
      int closeIndicator =
          Resources.getSystem().getIdentifier("expander_close_holo_dark", "drawable", "android");

      drawable.addState(new int[] {android.R.attr.state_empty, android.R.attr.state_expanded},
          getResources().getDrawable(android.R.color.transparent));
      drawable.addState(new int[] {android.R.attr.state_expanded},
          getResources().getDrawable(openIndicator));
      drawable.addState(StateSet.WILD_CARD, getResources().getDrawable(closeIndicator));

      // The header is the travel time with a leading space and the minutes suffix, e.g. 25 gives "
      // 25" followed by the suffix.
      int totalTime = result.getTravelTime();
      totalTimeView.setText(" " + totalTime + resources.getString(R.string.path_result_min));

      // A new adapter on each call replaces any earlier list contents.
      PathInfoAdapter resultAdapter = new PathInfoAdapter(context, result);
      resultList.setAdapter(resultAdapter);

      resultList.setGroupIndicator(null); // drawable 없애기
      resultList.setDividerHeight(0); // 펼쳐진 구간 사이에는 divider 안보이게

      // The group click listener captures this result, so each redisplay installs a new one.
      resultList.setOnGroupClickListener(new GroupClickListener(this, result));
      new NavigationClickListener(this);

      // Keeps the attached map view in step with the list.
      populateTrainList(result);
      return true;
    }
    return false;
  }

  /**
   * Clears the map view set through setTrainListView and adds the stations on the result's index
   * path in order; if no view was set nothing happens.
   */
  private void populateTrainList(PathResult result) {
    ArrayList<Integer> indices = result.getIndices();

    if (trainListView != null) {
      trainListView.clearAll();
      for (int i = 0; i < indices.size(); i++) {
        Station station = stationDatabase.getStation(indices.get(i));
        trainListView.addStation(station);
      }
      trainListView.initStations2();
      trainListView.invalidate();
    }
  }

  /**
   * path 의 세부 구간에 대한 alert dialog 를 띄우는 메소드
   */
  void showSectionDialog(int groupPosition) {
    // For example, groups 2 and 3 both map to section 1.
    int sectionIndex = groupPosition / 2;// 그룹 두 개가 한 구간에 해당
    ArrayList<Section> sections = pathResult.getSections();

    // Group 0 and every group past the last section open the time picker; with 3 sections, groups
    // 6 and 7 give index 3 and count as last.
    if (groupPosition == 0 || sectionIndex >= sections.size()) {
      // 시간 선택용 dialog
      boolean last = sectionIndex >= sections.size();
      Date date;
      try {
        // The trailing groups use the arrival time and the others the departure time; an
        // unparsable or missing time falls back to now.
        String timeString = last ? pathResult.getArrivalName() : pathResult.getDepartName();
        date = TimeUtils.TimeFormatter.parse(timeString);
      } catch (ParseException | IndexOutOfBoundsException e) {
        date = TimeUtils.now();
      }

      TimeSetListener timeSetListener = new TimeSetListener(this);

      // A 24-hour picker seeded with that hour and minute.
      ThemedTimePickerDialog timePicker =
          new ThemedTimePickerDialog(getActivity(), timeSetListener, date.getHours(),
              date.getMinutes(), true);

      timePicker.setCancelable(true);
      timePicker.setCanceledOnTouchOutside(true);
      timePicker.show();

      timePicker.setOnCancelListener(new TimeCancelListener(this));
      // The dismiss listener is told whether the arrival end was chosen.
      timePicker.setOnDismissListener(new TimeDismissListener(this, last));

    } else {
      AlertDialog.Builder builder;
      Section section = sections.get(sectionIndex);

      // last is passed as false, so the list always has four entries: previous, current and two
      // next trains.
      ArrayList<String> sectionOptions =
          buildSectionTexts(section, sectionIndex, false, previousLabel, currentLabel, nextLabel,
              expressLabel, timeoverLabel, selectLastLabel);
      Spanned[] sectionOptionItems = new Spanned[sectionOptions.size()];

      for (int i = 0; i < sectionOptions.size(); i++) {
        String option = sectionOptions.get(i);

        // A trailing "R)" marks an express line: "A (XR)" becomes "A (X) " followed by the express
        // label.
        if (option != null && option.endsWith("R)")) {
          option =
              option.substring(0, option.length() - 2) + ") "
                  + resources.getString(R.string.path_result_express);
        }

        // Entry 1 is the current train and is shown in bold.
        if (i == 1) {
          sectionOptionItems[i] = Html.fromHtml("<b>" + option + "</b>");
        } else {

          sectionOptionItems[i] = new SpannableStringBuilder(option);
        }
      }

      if (VersionUtil.isAboveApi20()) {
        builder = new AlertDialog.Builder(getActivity());
      } else {
        builder = new ThemedDialogBuilder(getActivity());
      }

      // The title is the name of the section's first station on its path.
      builder.setTitle(stationDatabase.getLineNameOf((Integer) section.getPath().get(0)));
      // The click listener gets the plain option strings, not the styled ones.
      builder.setItems(sectionOptionItems, new PathOptionClickListener(this, sectionOptions,
          section));
      AlertDialog d = builder.create();
      // The close button is set on the created dialog rather than on the builder.
      d.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.common_close),
          new DismissClickListener(this));

      d.setCancelable(true);
      d.setCanceledOnTouchOutside(true);
      d.show();
    }
  }

  /**
   * 구간 버튼 배열을 반환
   */
  final ArrayList<String> buildSectionTexts(Section section, int index, boolean last,
      String previousLabel, String currentLabel, String nextLabel, String expressLabel,
      String timeoverLabel, String selectLastLabel) {

    // The day type comes from the searcher, which the day type spinner updates through its posted
    // search.
    DayType dayType = pathManager.getDayType();

    ArrayList<String> sectionOptionList = new ArrayList<String>();

    StationRecord currentLine;
    // The line record found from the departure station code is used only when the section has no
    // timeline.
    String currentStationCode = section.getDepartStation();
    currentLine = stationDatabase.getLineByCode(currentStationCode);
    ArrayList<Integer> path = section.getPath();
    Timeline timeline = section.getTimeline();

    Log.i("SmrtExpress", "getTrains() section : " + section + ", index: " + index + ", last: " + last);

    Log.i("SmrtExpress", "getTrains() timeover: " + timeline.isEmpty() + ", : path: " + path);

    String id = null;

    // With a timeline, the table id joins the station code, day type name and timeline name, and
    // three itineraries are fetched.
    if (!timeline.isEmpty()) {
      String timeLine = timeline.getName();
      // The destination is the timeline's last stop name when last is true, otherwise its first
      // stop name.
      String destName = last ? timeline.getLastStopName() : timeline.getFirstStopName();

      id =
          stationDatabase.getQueryTableName2(currentStationCode, dayType.name(),
              timeLine);

      // trainCodes is read at indices 0 to 2, so it must hold at least three itineraries.
      Itinerary[] trainCodes =
          trainService.getTrainTime2(id, dayType, destName, path, timeline,
              timeLine, last);

      // Suffix from the timeline name: "L1" gives " (L1)", while "L1R" drops the R and gives "
      // (L1) " followed by the express label.
      String tl = " (" + timeLine;

      if (timeLine.endsWith("R")) {
        tl = tl.substring(0, tl.length() - 1) + ") " + expressLabel;
      } else {
        tl += ")";
      }

      sectionOptionList.add(previousLabel + trainCodes[0].getRemark());
      sectionOptionList.add(currentLabel + destName + tl);
      // A missing remark on either next train shows the time-over label instead.
      sectionOptionList.add(nextLabel + (trainCodes[1].getRemark() == null ? timeoverLabel : trainCodes[1].getRemark()));
      sectionOptionList.add(nextLabel + (trainCodes[2].getRemark() != null ? trainCodes[2].getRemark() : timeoverLabel));

    } else { // if timeline is not available
      // Without a timeline the id joins the line destination, day type name and route suffix; only
      // the previous slot gets a time and the other three show time-over.
      id = currentLine.getDestination()
          + dayType.name()
          + stationDatabase.getRouteSuffix(path, false);

      sectionOptionList.add(previousLabel
          + trainService.getLastTrainTime2(id, null, path, timeline, dayType, last));
      sectionOptionList.add(currentLabel + timeoverLabel);
      sectionOptionList.add(nextLabel + timeoverLabel);
      sectionOptionList.add(nextLabel + timeoverLabel);

    }

    // Both branches add four entries, so when last is true the fourth is replaced by the
    // select-last label and the last train, keeping four.
    if (last && sectionOptionList.size() > 0) {
      Itinerary itinerary =
          trainService.getLastTrainTime2(id, null, path, timeline, dayType, last);

      sectionOptionList.remove(sectionOptionList.size() - 1);
      sectionOptionList.add(selectLastLabel + ": " + itinerary);
    }

    return sectionOptionList;
  }

  /**
   * 열차 선택 후, full path 를 재계산한다.
   * 
   * @param timeStr 시간 표현
   * @param from 출발지
   * @param trainNo 열차 번호
   */
  final void selectTrain(String timeStr, int from, String trainNo, boolean isExpress, boolean departure) {

    WaitDialog waitDialog = null;

    // Only best-path searches show a wait dialog; the same mode check guards its dismissal below.
    if (searchMode == PathMode.BEST_PATH) {
      waitDialog = new WaitDialog(context, R.string.message_searching_path);
      waitDialog.start();
    }

    Log.d("SmrtExpress", String.format("selectTrain() Mode : %s, Time : %s, Station : %d, Train : %s",
        searchMode, timeStr, from, trainNo));

    // Recomputes the path from the chosen station and time, for departure or arrival as flagged.
    PathResult result = pathManager.getTimeResult(searchMode, from, timeStr, isExpress, trainNo, departure);

    Log.d("SmrtExpress", "selectTrain() Result: " + result.toString());

    displayResult(result);

    if (searchMode == PathMode.BEST_PATH) {
      waitDialog.dismissAndStop();
    }

  }

  // 로딩 상태는 별도로 표시하지 않음
  public void setBusy(boolean isBusy) {
  }

  @Override
  public void onResume() {
    super.onResume();
    // Ad calls are skipped when onCreateView never created the container.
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

  /**
   * Map view supplied from outside; it may stay null, which populateTrainList allows.
   */
  private PhotoView trainListView;

  public void setTrainListView(PhotoView v) {
    trainListView = v;

  }

}
