/*
 * Holds the shared default Scorer, a ZeroCost built at class load.
 */
package com.mellevex.smrt.resource;

import com.mellevex.a.timetable.Scorer;

public class CostHolder {
  public static Scorer defaultCost;
  static { defaultCost = new ZeroCost(); }
}
