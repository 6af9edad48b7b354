// A stand-in for Google Maps, which can't be used with this support-library app (every served
// play-services-maps build is made for AndroidX fragments); it draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
