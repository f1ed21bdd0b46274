/*
 * Reads the enabled function names from app_functions, turns each into a FunctionType, and takes
 * its label from function_entries at the enum ordinal. function_entries must therefore follow
 * FunctionType order, while the indices used by getFunction and indexOfFunction follow
 * app_functions order. load must run before any getter.
 */
package com.mellevex.smrt.resource;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.mellevex.smrt.R;

import java.util.ArrayList;

public class FunctionResolver {
  private static ArrayList<FunctionType> functions;
  private static ArrayList<String> functionLabels;

  public static void load(Context context) {
    functions = new ArrayList<FunctionType>();
    functionLabels = new ArrayList<String>();

    Resources res = context.getResources();
    String[] functionNames = res.getStringArray(R.array.app_functions);
    String[] functionEntries = res.getStringArray(R.array.function_entries);
    for(String f : functionNames) {
      // A name that is not an enum constant makes valueOf throw, and the load stops.
      FunctionType type = FunctionType.valueOf(f);
      functions.add(type);
      // The label is found by ordinal, not by position: MAP_VIEW (ordinal 3) always takes
      // functionEntries[3].
      functionLabels.add(functionEntries[type.ordinal()]);
    }
    
    Log.d("SmrtExpress", "FunctionResolver: "+functions);
  }

  public static ArrayList<FunctionType> getFunctions() {
    return functions;
  }
  
  public static ArrayList<String> getFunctionLabels() {
      return functionLabels;
  }

  public static FunctionType getFunction(int index) {
    return (FunctionType) functions.get(index);
  }
  public static int indexOfFunction(FunctionType f) {
    // Returns -1 for a function not listed in app_functions.
    return functions.indexOf(f);
  }
}
