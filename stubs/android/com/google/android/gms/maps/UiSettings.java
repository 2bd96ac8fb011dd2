// Stand-in for Google Maps' UiSettings: zoom controls are off.
package com.google.android.gms.maps;

public final class UiSettings {

    public boolean isZoomControlsEnabled() {
        return false;
    }
}
