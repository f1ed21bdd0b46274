package com.mellevex.smrt.preference;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.smrt.R;
import com.mellevex.smrt.util.AppRestarter;

import java.util.List;

/**
 * Tablet preferences in landscape. Static fields hold shared values for the header fragments.
 */
public class PrefTabletActivity extends PreferenceActivity {
    static RouteMap2 stationDb;
    static int dialogLayoutId;
    static String stationPrefKey;
    static String defaultStation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        stationDb = ServiceLocator.getRouteMap();
        // Without the station service the app restarts and the static fields stay unset, so the
        // fragments that read them depend on this setup.
        if (stationDb == null) {
            AppRestarter.restartApp(this);
        } else {
            stationPrefKey = "preference_app_station";
            defaultStation = stationDb.getDefaultStation();
            dialogLayoutId = Resources.getSystem().getIdentifier("preference_dialog", "layout", "android");
        }
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

    /**
     * Only these three fragment classes may be loaded from headers; any other name is refused.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        String[] fragments = new String[] {
                PrefTabletActivity$PrefAppInfoFragment.class.getName(),
                PrefTabletActivity$PrefAppSettingFragment.class.getName(),
                PrefTabletActivity$PrefFuncSettingFragment.class.getName()
        };
        boolean isValid = false;
        String[] flag = fragments;
        int length = fragments.length;

        for(int i = 0; i < length; ++i) {
            String fragment = flag[i];
            if(fragment.equals(fragmentName)) {
                isValid = true;
                break;
            }
        }

        return isValid;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back always finishes this activity and consumes the key; other keys return false and are
        // not passed on.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            flag = true;
        }

        return flag;
    }
}
