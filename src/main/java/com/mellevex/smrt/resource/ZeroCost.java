/*
 * A Scorer that gives every id list and wait time a score of 0.
 */
package com.mellevex.smrt.resource;

import java.util.ArrayList;

import com.mellevex.a.timetable.Scorer;

final class ZeroCost implements Scorer {

  @Override
  public int score(ArrayList ids, float twait) {
    return 0;
  }

}
