/*
 * Maps a door code to the string resource for its right, left, dual or no-door label.
 */
package com.mellevex.smrt.resource;

public enum DoorType {
  R, L, D, N;
  
  public static int getLabelResId(String door) {
    // Any code other than R, L, D or N makes valueOf throw; N falls through to the none label.
    DoorType type = DoorType.valueOf(door);
    
    return (type == R) ? com.mellevex.smrt.R.string.station_info_door_right :
        (type == L) ? com.mellevex.smrt.R.string.station_info_door_left :
          (type == D) ? com.mellevex.smrt.R.string.station_info_door_dual :
              com.mellevex.smrt.R.string.station_info_door_none;
  }
}
