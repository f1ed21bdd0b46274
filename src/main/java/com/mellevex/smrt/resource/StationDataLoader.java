package com.mellevex.smrt.resource;

import android.content.res.Resources;

import com.mellevex.data.RouteConfig;
import com.mellevex.model.StationTag;
import com.mellevex.smrt.R;

import java.io.InputStream;

public class StationDataLoader {
  public static RouteConfig load(StationTag hub, Resources res) {
    // Only the first entry of the initial station id array is used.
    String s = res.getStringArray(R.array.app_init_station_ids)[0];
    float sx = res.getDimension(R.dimen.app_station_indicator_bound_x);
    float sy = res.getDimension(R.dimen.app_station_indicator_bound_y);

    InputStream ls = res.openRawResource(R.raw.linedata);
    InputStream lls = res.openRawResource(R.raw.linelocaldata);
    InputStream ss = res.openRawResource(R.raw.stationdata);
    InputStream sls = res.openRawResource(R.raw.stationlocaldata);
    InputStream ts = res.openRawResource(R.raw.timedata);

    // The two file names are passed through to RouteConfig, together with the five raw streams,
    // which are opened here and not closed.
    return new RouteConfig(ls, lls, ss, sls, ts, hub, "time.sqlite", "station.sqlite", s, sx, sy);
  }
}
