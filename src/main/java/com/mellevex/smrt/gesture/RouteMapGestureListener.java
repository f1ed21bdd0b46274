/*
 * Turns gestures on the route map into map movement and station selection. Scroll, fling, double
 * tap and long press act on mapState and its viewport; a single tap finds the nearest station and,
 * by mapState.getStationSource(), runs path search, arrival info, station info or map view.
 * Selections end in openDetail, which shows a fragment in the result container on tablets (a
 * non-null FragmentManager) or starts an activity on phones. Line and function choosers are
 * dialogs whose listeners write pendingLine or selectedFunction back here and then re-enter
 * onSingleTapUp or openDetail.
 */
package com.mellevex.smrt.gesture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.gallery3d.ui.PhotoView;
import com.android.gallery3d.ui.Viewport;
import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.LinkType;
import com.mellevex.data.PathMode;
import com.mellevex.data.PathSearcher;
import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.PathResult;
import com.mellevex.model.Point2;
import com.mellevex.model.Station;
import com.mellevex.model.StationRecord;
import com.mellevex.smrt.R;
import com.mellevex.smrt.activity.ArrivalInfoActivity;
import com.mellevex.smrt.activity.MapViewActivity;
import com.mellevex.smrt.activity.PathInfoActivity;
import com.mellevex.smrt.activity.StationInfoActivity;
import com.mellevex.smrt.database.DatabaseHelper;
import com.mellevex.smrt.dialog.AlertDialogHelper;
import com.mellevex.smrt.dialog.ThemedDialogBuilder;
import com.mellevex.smrt.dialog.WaitDialog;
import com.mellevex.smrt.fragment.tablet.ArrivalInfoFragment;
import com.mellevex.smrt.fragment.tablet.PathInfoFragment;
import com.mellevex.smrt.fragment.tablet.StationInfoFragment;
import com.mellevex.smrt.resource.FragmentCatalog;
import com.mellevex.smrt.resource.FunctionType;
import com.mellevex.smrt.util.NetworkChecker;
import com.mellevex.smrt.util.VersionUtil;
import com.mellevex.smrt.widget.Panel;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Also serves as the ViewFactory of the help TextSwitcher through makeView.
 */
public class RouteMapGestureListener extends GestureDetector.SimpleOnGestureListener implements ViewSwitcher.ViewFactory {
  private Context context;
  /**
   * Holds the selected stations, the display mode and the viewport; the dialog listeners of this
   * package read and change it too.
   */
  PhotoView mapState;
  private FragmentManager fragmentManager;
  private boolean isTablet;
  private Resources resources;
  private InputMethodManager inputMethodManager;
  private final Vibrator vibrator;
  private SharedPreferences prefs;

  // Tablet fields
  private FrameLayout resultContainer;

  // Phone fields
  int selectedFunction = -1;
  private TextSwitcher helpTextSwitcher;
  Panel helpPanel;
  private Panel infoPanel;
  private Panel searchPanel;
  private AutoCompleteTextView startStationInput;
  private AutoCompleteTextView endStationInput;
  private AutoCompleteTextView targetStationInput;
  /**
   * Line code picked in the line chooser; consumed and reset to null by the next
   * onSingleTapUp(null).
   */
  String pendingLine;
  /**
   * Name of the transfer station whose line chooser is open, used with pendingLine to find the
   * station on the picked line.
   */
  private String lastStationName;
  /**
   * Search radius passed to findNearestStation when a tap is matched to a station.
   */
  private float scaleRatio;
  private boolean pathSearchMode;

  RouteMap2 routeEngine;
  private ArrivalRepository database;

  public RouteMapGestureListener(Context ownerContext, PhotoView stateOwner,
                                 FragmentManager fragmentMgr, float ratio) {
    this.context = ownerContext;
    mapState = stateOwner;
    fragmentManager = fragmentMgr;
    // A FragmentManager is only passed in tablet layouts, so its presence selects the tablet
    // behaviour throughout.
    isTablet = fragmentManager != null;
    resources = context.getResources();
    this.scaleRatio = ratio;

    inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    routeEngine = ServiceLocator.getRouteMap();
    database = ServiceLocator.getArrivalRepository();
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // The context must be an Activity: views are looked up from it and detail activities are
    // started from it.
    Activity activity = (Activity) context;

    // Phone-only views; on tablets they stay null, which is why later code checks the panels and
    // inputs for null before use.
    if (!isTablet) {
      infoPanel = (Panel) activity.findViewById(R.id.routemap_info_panel);

      helpPanel = (Panel) activity.findViewById(R.id.routemap_help_panel);
      helpTextSwitcher = (TextSwitcher) activity.findViewById(R.id.routemap_help_panel_text);
      // makeView supplies the TextViews the switcher fades between.
      helpTextSwitcher.setFactory(this);
      helpTextSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
      helpTextSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));

      searchPanel = (Panel) activity.findViewById(R.id.routemap_search_panel);
      startStationInput = (AutoCompleteTextView) activity.findViewById(R.id.routemap_start_station);
      endStationInput = (AutoCompleteTextView) activity.findViewById(R.id.routemap_end_station);
      targetStationInput = (AutoCompleteTextView) activity.findViewById(R.id.routemap_target_station);

      pathSearchMode = prefs
          .getBoolean("preference_func_path_search_mode", true);
    } else {
      resultContainer = (FrameLayout) activity.findViewById(R.id.routemap_result);
      resultContainer.bringToFront();
      
      pathSearchMode = prefs
          .getBoolean("preference_func_path_search_mode", false);
      pathSearchMode = false;
    }
  }
  
  /**
   * Searches from the first selected station to the station at index 1, or to index 2 through the
   * via station at mapState.getSelectedIndex(), and appends the path to the selection. The result
   * is returned so callers can read the travel time.
   */
  private PathResult searchPath(boolean viaSearch) {
	  // The wait dialog spans the whole search and the redraw.
	  WaitDialog dialog = new WaitDialog(context, R.string.message_searching_path);
	  dialog.start();
	  
	  Station start = mapState.getFirstStation();
	  // With a via station the selection is [start, via, target], so the target sits at index 2;
	  // otherwise it is [start, target].
	  Station target = mapState.getStations().get( (viaSearch)? 2: 1 );
		
      // Each station is turned into the index list of its same-line entries, so a transfer station
      // can start or end the search on any of its lines.
      ArrayList<String> startList = routeEngine.getSameLineIndices(start);
      ArrayList<String> endList = routeEngine.getSameLineIndices(target);
      // Without a via station the transit list stays empty.
      ArrayList<String> viaList = new  ArrayList<String>();
      if ( viaSearch) {
    	  viaList = routeEngine.getSameLineIndices( mapState.getSelectedIndex() );
      }

      PathSearcher searcher = ServiceLocator.getPathSearcher();
      // The shared searcher is reset so indices from an earlier search do not carry over.
      searcher.reset();
      searcher.setStartIndices(startList);
      searcher.setTransitIndices( viaList );
      searcher.setEndIndices(endList);
      
      PathResult res = searcher.searchNow( false );
      ArrayList<Integer> indices = res.getIndices();
      // Index 0 of the path is skipped and every later station is added, e.g. a path 4, 7, 9 adds
      // the stations at 7 and 9.
      for( int i = 1; i < indices.size(); i++) {
    	  Station s = routeEngine.getStation( indices.get(i) );
    	  mapState.addStation( s );
      }
      // initStations2 runs after all stations are added and before the redraw.
      mapState.initStations2();
      mapState.invalidate();
      dialog.dismissAndStop();
  	return res;
  }

  /**
   * Phone only: shows the name with the station suffix, added only when the name lacks it, then
   * the selected message; path search adds a second line about switching the transit selection.
   */
  private void showStationHelp(FunctionType source, String stationName) {
    if (!isTablet) {
    	String helpText = stationName;
    	if( !helpText.endsWith(resources.getString(R.string.common_station)))
    		helpText = stationName + resources.getString(R.string.common_station);
    	helpText = helpText + resources.getString(R.string.routemap_help_panel_station_selected);
    	if( source == FunctionType.PATH_SEARCH ) { 
    		helpText = helpText + "\n";
    		helpText = helpText + resources.getString(R.string.routemap_help_panel_change_transit_selection_mode);
    	}
    	
    	helpTextSwitcher.setText(helpText);
      helpPanel.setOpen(true, true);
    }
  }

  /**
   * Phone only: replaces the help text with "start → end" and a second line of the time title, a
   * colon and the time followed by the unit string, e.g. time 12 gives ": 12 " before the unit. It
   * does not open the help panel itself.
   */
  private void showPathInfo( String start, String end, int time) {
	  if (!isTablet) {
	    	String res = start + " \u2192 " + end + "\n";
	    	String timeTitle = resources.getString(R.string.path_info_panel_time_title);
	    	res += timeTitle + ":" + " ";
	    	String timeText = "" + time;
	    	res += timeText + " " + resources.getString(R.string.path_result_time_take);
	    	helpTextSwitcher.setText(res);
	    }
  }

  /**
   * Puts the map into mode 2 and vibrates for 50 ms as feedback.
   */
  @Override
  public void onLongPress(MotionEvent motionEvent) {
    Log.d("GestureListener", "onLongPress");
    mapState.setMode(2);
    vibrator.vibrate(50);

    super.onLongPress(motionEvent);
  }

  @Override
  public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
    // Every scroll moves the viewport by the reported distances and consumes the event.
    Viewport raster = mapState.getViewport();
    raster.scrollBy(distanceX, distanceY);
    return true;
  }

  @Override
  public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
    // Flings only move the map in mode 1; setReady(true) makes MapTouchListener.onUp clear the
    // flag instead of switching back to mode 1.
    if (mapState.getMode() == 1) {
      Viewport raster = mapState.getViewport();
      raster.flingBy(velocityX, velocityY);
      mapState.setReady(true);
    }
    return true;
  }

  @Override
  public boolean onDoubleTap(MotionEvent motionEvent) {
    Viewport raster = mapState.getViewport();
    float currentScale = raster.getScale();
    // Marked ready so the following release clears the flag rather than resetting the mode.
    mapState.setReady(true);

    // At or below 1x, or when raster.isAtFitScale() holds, the double tap zooms in to at least
    // 1.5x. Otherwise it zooms out, to at most 1.5x, e.g. 4x goes to 1.5x.
    if (currentScale <= 1 || raster.isAtFitScale()) {
      // E.g. 1.2x gives max(1.5, 1.8) = 1.8x, and 0.8x gives 1.5x.
      float destScale = Math.max(1.5F, currentScale * 1.5F);
      raster.zoomAt(motionEvent.getX(), motionEvent.getY(), destScale);
    } else {
      // E.g. 2x gives min(1.5, 1.33) = 1.33x.
      float destScale2 = Math.min(1.5F, currentScale / 1.5F);
      raster.zoomAt(motionEvent.getX(), motionEvent.getY(), destScale2);
    }

    return true;
  }

  /**
   * Handles a tap on the map and, with a null event, the re-entry from the line chooser. It
   * resolves the station, hides the keyboard, then clears everything when no station is found, or
   * runs the flow of the current function. Returns true in every branch but the marker-mode error
   * branch.
   */
  @Override
  public boolean onSingleTapUp(MotionEvent motionEvent) {
    Viewport raster = mapState.getViewport();
    Station pointed = null;
    if (motionEvent != null) {
      float scale;
      // The screen-to-map conversion uses a scale limit chosen by orientation, not the current
      // zoom.
      if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        scale = raster.getMinScaleLimit();
      } else {
        scale = raster.getMaxScaleLimit();
      }
      // Map point = viewport position + offset from the view centre / scale, e.g. raster x 300,
      // view width 1000, tap x 700, scale 2 gives 300 + 200 / 2 = 400.
      float x = raster.getX() + (motionEvent.getX() - mapState.getWidth() / 2f) / scale;
      float y = raster.getY() + (motionEvent.getY() - mapState.getHeight() / 2f) / scale;
      pointed = routeEngine.findNearestStation((int) x, (int) y, (float) Math.pow(raster.getScale(), 0) * scaleRatio);
    } else if (motionEvent == null && pendingLine != null) {
      pointed = routeEngine.findStationOnLineByName(lastStationName, pendingLine);
      pendingLine = null;
    }
    if (((Activity) context).getCurrentFocus() != null) {
      inputMethodManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);
    }
    final FunctionType currentFunction = mapState.getStationSource();
    final ArrayList<Station> selected = mapState.getStations();

    // A tap away from any station, or a chooser closed without a pick, resets panels, selection
    // and the tablet result fragment.
    if (pointed == null) {
      clearSearchFields();
      if (infoPanel != null) {
        infoPanel.setOpen(false, true);
      }
      if (helpPanel != null) {
        helpPanel.setOpen(false, true);
      }

      mapState.clearState();
      showFragment(null, false);
      return true;
    } else if (!pointed.isHidden()) {
      return true;
    }

    // path search
    if (currentFunction == FunctionType.PATH_SEARCH) {
    		// Path search flow: the first tap sets the departure. The second tap either cancels,
    		// when it is the same station or a transfer of the departure, or sets the destination
    		// and runs the search. A tap with two stations selected in mapState.isShowMarkers() mode adds or
    		// removes a via station; any other tap restarts with the tapped station.
    		if (selected.size() == 0) {
    			if (startStationInput != null) {
    				startStationInput.setText(pointed.getName());
    			}
            mapState.addStation( pointed );
            mapState.invalidate();
            showStationHelp(currentFunction, pointed.getName());
          } 
          else if( selected.size() == 1) {
        	  LinkType type = routeEngine.getLinkType( selected.get(0), pointed);
        	  if( type == LinkType.SAME || type == LinkType.TRANSFER ) {
        		// tapped on the departure: deselect
          		clearSearchFields();
                mapState.clearState();
                
                if (helpPanel != null) {
                  helpPanel.setOpen(false, true);
                }
                showFragment(null, false);
                
                return true;
          	}
        	  // In mapState.isShowMarkers() mode the second tap is stored as an index before searching;
        	  // selected.size() is always 1 here, so the else branch does not run.
        	  if( mapState.isShowMarkers() ) {
        		  if( selected.size() == 1) {
                      // The second station, kept as the selected index, later serves as the via
                      // station when a third is tapped.
                      int index = pointed.getIndex();
                      mapState.setSelectedIndex( index );
                      mapState.addStation( pointed );
              		  mapState.invalidate();             		  
                  	  helpPanel.setOpen(false, true);
                  } else if ( selected.size() < 1){ // error : first should be selected already
            		  mapState.clearState(); // return to initial state
            		  return false;
            	  } 
        	  } else {
        			  // Without markers the second tap completes the search at once: inputs are
        			  // filled, the search panel closes, the station is added at index 1 and
        			  // searchPath(false) runs.
        			  String startName = selected.get(0).getName();
                      String endName = pointed.getName(); // this could be different with selected
                      
        			  if (startStationInput != null) {
        				  startStationInput.setText(startName);
        			  }
        			  if (endStationInput != null) {
        				  endStationInput.setText(endName);
        			  }

        			  if (searchPanel != null && searchPanel.isOpen()) {
                          searchPanel.setOpen(false, true);
                        }

        			  // mapState.setDimmed(true) is set before the station is added.
        			  mapState.setDimmed(true);
        			  
                      mapState.addStation( pointed);
                      mapState.invalidate();

                      // The travel time feeds the help text; openDetail(false) then shows the path
                      // result.
                      int travelTime = this.searchPath(false).getTravelTime();
                      // open detail 
                      showPathInfo(startName, endName, travelTime);
                      openDetail(false);
                }
        } else if( selected.size() >= 2 ) {
        	if( selected.size() == 2 && mapState.isShowMarkers() ){
    			// Re-tapping one of the two stations removes it and clears the stored via index.
    			if( selected.contains(pointed)) { // deselect by re-tap
		       		 helpPanel.setOpen(false, true);
		       		 selected.remove( pointed );
		       		 mapState.invalidate();
		             mapState.setSelectedIndex( -1 );
		       		 
				} else { // case of adding via station
					// A third station is appended as the target, and searchPath(true) routes
					// through the stored index of the second station.
					String startName = selected.get(0).getName();
					String endName = pointed.getName(); // this could be different with selected
	      			mapState.setDimmed( true );
	                mapState.addStation( pointed );
	                mapState.invalidate();
	                
	                int travelTime = this.searchPath(true).getTravelTime();
	                showPathInfo(startName, endName, travelTime);
	                openDetail(false);
				}
        	} else {
		        	 // Any other tap with two or more selected starts a new search from the tapped
		        	 // station, undimming the map and closing the detail views.
		        	 clearSearchFields();

		      		 mapState.setDimmed( false );
		      		 mapState.clearAll();
		      		 
		              mapState.addStation( pointed );
		              mapState.invalidate();
		             
		             if (infoPanel != null) {
		               infoPanel.setOpen(false, true);
		             }
		             showFragment(null, false);
        	}
        }
    	
    	} else if( currentFunction == FunctionType.ARRIVAL_INFO) { // arrival info 
	      // A real tap on a transfer station with at least two lines asks for the line first; the
	      // chooser's dismissal calls back with a null event, which takes the else branch so the
	      // database check runs for the resolved station.
	      if (motionEvent != null
	          && pointed.isTransfer()) {
	        lastStationName = pointed.getName();
	        ArrayList<String> codes = routeEngine.getConnectedStationIds(pointed);
	        if (codes.size() >= 2) {
	          showLineChooser(codes);
	          return true;
	        }
	      } else {
	        // When checkDatabase fails the tap ends with the selection unchanged.
	        if (!DatabaseHelper.checkDatabase(context, database, pointed)) {
	          return true;
	        }
	      }
	      
	      // Tapping the selected station again deselects it.
	      if (selected.contains(pointed)) {
	        mapState.clearState();
	        showFragment(null, false);
	      } else {
	        // True when something was selected before; passed to openDetail as its slide flag.
	        boolean reopen = !selected.isEmpty();
	        clearSearchFields();
	        showFragment(null, false);
	
	        mapState.clearAll();
	        mapState.addStation(pointed);
	        mapState.setDimmed(true);
	        mapState.invalidate();
	
	        openDetail(reopen);
	      }
	    } else if (currentFunction == FunctionType.STATION_INFO) {
	    	// Same line-choice step as for arrival info.
	    	if (motionEvent != null && pointed.isTransfer()) {
	    		lastStationName = pointed.getName();
            	ArrayList<String> codes = routeEngine.getConnectedStationIds(pointed);

            	if (codes.size() >= 2) {
                	showLineChooser(codes);
                	return true;
            	}
        	} else {
            	if (!DatabaseHelper.checkDatabase(context, database, pointed)) {      		
            		return true;
	        	}
        	}
        
          if (selected.contains(pointed)) {
          	mapState.clearState();
            if (helpPanel != null) {
              helpPanel.setOpen(false, true);
            }
            showFragment(null, false);
          } else {
            // openDetail is not called here: the function dialog's dismissal opens the detail with
            // this reopen flag.
            boolean reopen = !selected.isEmpty();
            clearSearchFields();
            showFragment(null, false);

            mapState.clearAll();
            mapState.addStation(pointed);
            mapState.setDimmed(true);
            mapState.invalidate();

            showStationHelp(currentFunction, pointed.getName());

          // The function chooser starts with no item checked (-1); FunctionChoiceListener stores
          // the pick and ChoiceDismissListener acts on it.
          ArrayList<String> functionList = FragmentCatalog.getNames();
          AlertDialog.Builder builder = null;
          // Above API 20 the platform builder is used; older versions get ThemedDialogBuilder.
          if (VersionUtil.isAboveApi20()) {
          		builder = new AlertDialog.Builder(context);
    	  	} else {
    	  		builder = new ThemedDialogBuilder(context);
    	  	}
          builder.setTitle(R.string.title_function);
          builder
              .setSingleChoiceItems(functionList.toArray(new String[functionList.size()]), -1, new FunctionChoiceListener(this));

          final AlertDialog alert = builder.create();
          alert.setOnDismissListener(new ChoiceDismissListener(this, reopen));
          // Touching outside dismisses without a pick, leaving selectedFunction at -1 so the
          // dismiss listener clears the selection.
          alert.setCanceledOnTouchOutside(true);
          alert.show();
          }
        } else if( currentFunction == FunctionType.MAP_VIEW ) {
        	// Without a network only an error dialog is shown and the selection is left as it was.
        	if( !NetworkChecker.isNetworkAvailable(context)) {
        		
        		AlertDialog.Builder builder = null;
        		if (VersionUtil.isAboveApi20()) {
              		builder = new AlertDialog.Builder(context);
        	  	} else {
        	  		builder = new ThemedDialogBuilder(context);
        	  	}
        	  	builder.setTitle(R.string.title_error);
        	  
        		builder.setMessage(R.string.message_network_alert);
        		int id = R.string.common_ok;
        		builder.setPositiveButton( id , new NoOpClickListener(this));

        		builder.show();
        	} else {

        	
	        	// Unlike the other functions, map view has no database check.
	        	if (motionEvent != null
	            	&& pointed.isTransfer()) {
	          		lastStationName = pointed.getName();
	          		ArrayList<String> codes = routeEngine.getConnectedStationIds(pointed);
	          		if (codes.size() >= 2) {
	          			showLineChooser(codes);
	          			return true;
	          		}
	        	} 
	        	if (selected.contains(pointed)) {
	          		mapState.clearState();
	          		showFragment(null, false);
	        	} else {
		          	// With a station already shown, the selection is swapped without clearing
		          	// inputs or dimming, and openDetail(true) lets a tablet move the existing map
		          	// instead of replacing it.
		          	if(selected.size() > 0) {
		          		mapState.clearAll();
			            mapState.addStation( pointed );
				        mapState.invalidate();
				        openDetail(true);
		          	} else {
			            clearSearchFields();
			            showFragment(null, false);
			
			            mapState.clearAll();
			            mapState.addStation(pointed);
			            mapState.setDimmed(true);
			            mapState.invalidate();
			
			            openDetail(false);
		          	}
	        	}
        	}
        	
        }
        return true;
  }

  /**
   * Closes the search panel and empties the three station inputs; all are null on tablets, so
   * nothing happens there.
   */
  private void clearSearchFields() {
    if (searchPanel != null && searchPanel.isOpen()) {
      searchPanel.setOpen(false, true);
    }
    if (startStationInput != null) {
      startStationInput.setText("");
    }
    if (endStationInput != null) {
      endStationInput.setText("");
    }
    if (targetStationInput != null) {
      targetStationInput.setText("");
    }
  }

  /**
   * Lists the line codes by display name; LineChoiceListener maps the picked position back to its
   * code, and TapDismissListener re-runs onSingleTapUp(null) after every dismissal, with or
   * without a pick.
   */
  private void showLineChooser(ArrayList<String> codes) {
    String[] codeArray = new String[codes.size()];
    String[] nameArray = new String[codes.size()];
    for (int i = 0; i < codes.size(); i++) {
      codeArray[i] = codes.get(i);
      nameArray[i] = routeEngine.getLineDisplayName(codeArray[i]);
    }
    AlertDialog.Builder builder = null;
    if (VersionUtil.isAboveApi20()) {
          builder = new AlertDialog.Builder(context);
	  } else {
	  		builder = new ThemedDialogBuilder(context);
	  }
    
    builder.setSingleChoiceItems(nameArray, -1, new LineChoiceListener(this, codeArray));
    builder.setTitle(R.string.title_line);

    final AlertDialog alert = builder.create();
    alert.setOnDismissListener(new TapDismissListener(this));
    alert.setCanceledOnTouchOutside(true);
    alert.show();
  }

  /**
   * Shows the detail for the first selected station only when checkTimetable passes for its line
   * record; slide matters only on tablets.
   */
  final void openDetail(boolean slide) {
    StationRecord record = routeEngine.getLineOf(mapState.getFirstStation());
    if (DatabaseHelper.checkTimetable(context, database, record, mapState.getFirstStation())) {
      if (isTablet) {
        showDetailFragment(slide);
      } else {
        startDetailActivity();
      }
    }
  }

  private void startDetailActivity() {
    // Picks the activity from the current function; the station-info activity also gets the chosen
    // function, reset to -1 once passed on.
    FunctionType source = mapState.getStationSource();
    Intent intent = null;
    if (source == FunctionType.PATH_SEARCH) {
      intent = new Intent(context, PathInfoActivity.class);
    } else if (source == FunctionType.ARRIVAL_INFO) {
      intent = new Intent(context, ArrivalInfoActivity.class);
      intent.putExtra("Target", mapState.getFirstStationName());
    } else if (source == FunctionType.STATION_INFO) {
      intent = new Intent(context, StationInfoActivity.class);
      intent.putExtra("Target", mapState.getFirstStationName());
      intent.putExtra("Function", selectedFunction);
      selectedFunction = -1;
    } else if (source == FunctionType.MAP_VIEW) {
      intent = new Intent(context, MapViewActivity.class);
      intent.putExtra("Target", mapState.getFirstStationName());
    }
    ((Activity) context).startActivityForResult(intent, 0);
  }

  /**
   * Builds the result fragment for the current function. With slide false each function gets a new
   * fragment; with slide true only map view differs, moving the camera of the map already shown.
   */
  private void showDetailFragment(boolean slide) {
    FunctionType source = mapState.getStationSource();
    if (!slide) {
      if (source == FunctionType.PATH_SEARCH) {
        showFragment(new PathInfoFragment(context, PathMode.SHORTEST_PATH), true);
      } else if (source == FunctionType.ARRIVAL_INFO) {
        showFragment(new ArrivalInfoFragment(context, mapState.getFirstStation()), true);
      } else if (source == FunctionType.STATION_INFO) {
        // The catalogue picks the fragment from the chosen function, and the same value is passed
        // as the station index.
        StationInfoFragment fragment = FragmentCatalog.getStationInfo(context, selectedFunction);
        fragment.setStationCode(mapState.getFirstStationName());
        fragment.setStationIndex(selectedFunction);
        showFragment(fragment, true);
      } else if (source == FunctionType.MAP_VIEW) {
        Station firstStation = mapState.getFirstStation();
        SupportMapFragment nextFragment = null;
        // Camera centred on the station at zoom 16; zOrderOnTop places the map surface on top of
        // its window.
        CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(firstStation
            .getLat(), firstStation.getLng()), 16);
        GoogleMapOptions mapOptions = new GoogleMapOptions().camera(cameraPosition).zOrderOnTop(true)
            .zoomControlsEnabled(false);
        nextFragment = SupportMapFragment.newInstance(mapOptions);
        showFragment(nextFragment, true);
      }
    } else {
      if (source == FunctionType.PATH_SEARCH) {
        showFragment(new PathInfoFragment(context, PathMode.SHORTEST_PATH), true);
      } else if (source == FunctionType.ARRIVAL_INFO) {
        showFragment(new ArrivalInfoFragment(context, mapState.getFirstStation()), true);
      } else if (source == FunctionType.STATION_INFO) {
        StationInfoFragment fragment = FragmentCatalog.getStationInfo(context, selectedFunction);
        fragment.setStationCode(mapState.getFirstStationName());
        fragment.setStationIndex(selectedFunction);
        showFragment(fragment, true);
      } else if (source == FunctionType.MAP_VIEW) {
        // Reuses the map fragment already shown under the tag "fragment". If its map is not ready,
        // the fragment is re-shown instead of animated; with no map fragment shown, a new one is.
        Fragment shown = fragmentManager.findFragmentByTag("fragment");
        if (!(shown instanceof SupportMapFragment)) {
          showDetailFragment(false);
          return;
        }
        SupportMapFragment nextFragment = (SupportMapFragment) shown;
        Station firstStation = mapState.getFirstStation();
        LatLng latLng = new LatLng(firstStation.getLat(), firstStation.getLng());
        GoogleMap map = nextFragment.getMap();
        if (map != null) {
          // The camera moves over 1000 ms with no completion callback.
          map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16), 1000, null);
        } else {
          showFragment(nextFragment, true);
        }
      }
    }
  }

  /**
   * Tablet only. replace true puts the fragment into the result container under the tag "fragment"
   * and scrolls the map towards the first station; replace false removes whatever is there, and
   * callers pass null with it to close the detail.
   */
  private void showFragment(Fragment fragment, boolean replace) {
    if (fragmentManager == null || !isTablet) {
      return;
    }
    if (replace) {
      // With the database down an information dialog appears and nothing is replaced.
      if (!database.isAvailable()) {
        AlertDialogHelper helper = new AlertDialogHelper(context, R.string.title_information,
            R.string.message_db_down);
        helper.show();
        return;
      }
      
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(R.id.routemap_result, fragment, "fragment");
      transaction.commit();

      // With no selected station the scroll is skipped, and so is the touch-listener update below.
      String name = mapState.getFirstStationName();
      if (name == null) {
        return;
      }
      Point2 point = routeEngine.getCoordinates(name);
      mapState.scrollTo(point.getX() + 150, point.getY() - 100);

    } else {
      // With nothing shown the method returns before changing the container's touch listener.
      Fragment f = fragmentManager.findFragmentById(R.id.routemap_result);
      if (f == null) {
        return;
      }
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.remove(f);
      transaction.commit();
    }
    
    // prevent event propagation
    resultContainer.setOnTouchListener(new ConstantTouchListener(this, replace));
  }

  /**
   * Called by the help TextSwitcher for each of its views: bold white 15 sp text, at the top and
   * centred horizontally.
   */
  @Override
  public View makeView() {
    TextView textView = new TextView(context);
    textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    textView.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
    textView.setTextColor(Color.WHITE);
    textView.setTextSize(15);
    return textView;
  }

}
