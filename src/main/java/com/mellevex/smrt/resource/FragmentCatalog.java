/*
 * Builds parallel static lists of function names, read from a string array, and tablet fragment
 * instances, chosen by two boolean resources. The express variant gives seven fragments, the
 * timetable variant five, and otherwise three. init must run before getNames, getName and
 * isExpress, which read those lists. getStationInfo calls init on every use, so each call rebuilds
 * every fragment. Below API 11 both lists stay empty.
 */
package com.mellevex.smrt.resource;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.mellevex.smrt.R;
import com.mellevex.smrt.fragment.tablet.FirstLastTrainFragment;
import com.mellevex.smrt.fragment.tablet.StationExitFragment;
import com.mellevex.smrt.fragment.tablet.StationInfoFragment;
import com.mellevex.smrt.fragment.tablet.StationLayoutFragment;
import com.mellevex.smrt.fragment.tablet.TimetableFragment;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentCatalog {
  private static ArrayList names;
  private static ArrayList fragments;
  
  public static void init(Context context) {
    Resources res = context.getResources();

    names = new ArrayList();
    fragments = new ArrayList();
    
    // Below API 11 nothing is added, so any indexed getter throws.
    if(Build.VERSION.SDK_INT >= 11) {
		if(res.getBoolean(R.bool.app_express_exist)) {
			Collections.addAll(names, res.getStringArray(R.array.function_list_1));

			// The first five positions are separate TimetableFragment instances, one per position.
			fragments.add(new TimetableFragment(context));
			fragments.add(new TimetableFragment(context));
			fragments.add(new TimetableFragment(context));
			fragments.add(new TimetableFragment(context));
			fragments.add(new TimetableFragment(context));
			fragments.add(new FirstLastTrainFragment(context));
			fragments.add(new StationExitFragment(context));
		}
		else {
			if(res.getBoolean(R.bool.app_timetable_exist)) {
				Collections.addAll(names, res.getStringArray(R.array.function_list_2));
				
				fragments.add(new TimetableFragment(context));
				fragments.add(new TimetableFragment(context));
				fragments.add(new TimetableFragment(context));
				fragments.add(new FirstLastTrainFragment(context));
				fragments.add(new StationExitFragment(context));
			}
			else {
				Collections.addAll(names, res.getStringArray(R.array.function_list_3));

				fragments.add(new StationLayoutFragment(context));
				fragments.add(new FirstLastTrainFragment(context));
				fragments.add(new StationExitFragment(context));
			}
		}
	}
  }

  public static ArrayList getNames() {
    return names;
  }
  
  public static String getName(int position) {
    return (String) names.get(position);
  }
  
  public static boolean isExpress(int position) {
	  // The match is a case-sensitive substring test on the name text.
	  return ((String) names.get(position)).contains("EXPRESS");
  }

  public static StationInfoFragment getStationInfo(Context context, int position) {
    Resources res  = context.getResources();
    // Shifts only when neither flag is set and position is above 5; position 6 becomes 4.
    if(!res.getBoolean(R.bool.app_timetable_exist) &&
       !res.getBoolean(R.bool.app_express_exist) && position > 5) position -= 2;
    
    // Rebuilding here means the returned fragment is a fresh instance each call, and earlier ones
    // are dropped from the list.
    init(context);
    
    return (StationInfoFragment) fragments.get(position);
  }
}
