// Stand-in for Google Play services Maps: CameraUpdate (a camera move; a null target or NaN zoom keeps that part).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        LatLng newTarget = target != null ? target : (current != null ? current.target : null);
        float newZoom = !Float.isNaN(zoom) ? zoom : (current != null ? current.zoom : 0f);
        return new CameraPosition(newTarget, newZoom);
    }
}
