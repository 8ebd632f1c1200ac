// This project's stand-in for Google Maps (OnMapReadyCallback): receives the stand-in GoogleMap.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
