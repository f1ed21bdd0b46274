/*
 * Opens five raw resource streams and passes them to the RouteConfig constructor, together with
 * the hub tag, two SQLite file names, the first initial station id and the indicator bounds. None
 * of the streams is closed here; they go on to RouteConfig.
 */
package com.mellevex.smrt.resource;

import android.content.res.Resources;

import com.mellevex.data.RouteConfig;
import com.mellevex.model.StationTag;
import com.mellevex.smrt.R;

import java.io.InputStream;

public class StationDataLoader {
  public static RouteConfig load(StationTag hub, Resources res) {
    // Only the first id is used; an empty array throws.
    String initStationId = res.getStringArray(R.array.app_init_station_ids)[0];
    // getDimension returns the value scaled to pixels for the device density.
    float boundX = res.getDimension(R.dimen.app_station_indicator_bound_x);
    float boundY = res.getDimension(R.dimen.app_station_indicator_bound_y);

    InputStream lineData = res.openRawResource(R.raw.linedata);
    InputStream lineLocalData = res.openRawResource(R.raw.linelocaldata);
    InputStream stationData = res.openRawResource(R.raw.stationdata);
    InputStream stationLocalData = res.openRawResource(R.raw.stationlocaldata);
    InputStream timeData = res.openRawResource(R.raw.timedata);

    return new RouteConfig(lineData, lineLocalData, stationData, stationLocalData, timeData, hub,
        "time.sqlite", "station.sqlite", initStationId, boundX, boundY);
  }
}
