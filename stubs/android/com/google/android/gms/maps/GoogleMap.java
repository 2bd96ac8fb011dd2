// Stand-in for Google Maps' GoogleMap: draws no map; it keeps the markers and the camera it is given and lists them in its fragment's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final List<MarkerOptions> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate cameraUpdate;
    /**
     * The SupportMapFragment's view, or null before it exists.
     */
    TextView view;

    public void addMarker(MarkerOptions markerOptions) {
        markers.add(markerOptions);
        show();
    }

    public void moveCamera(CameraUpdate cameraUpdate) {
        this.cameraUpdate = cameraUpdate;
        show();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    /**
     * The last camera move, or null.
     */
    public CameraUpdate getCameraUpdate() {
        return cameraUpdate;
    }

    void show() {
        if (view == null) return;
        StringBuilder text = new StringBuilder();
        for (MarkerOptions marker : markers) {
            text.append(marker.getTitle()).append('\n').append(marker.getPosition()).append('\n');
        }
        if (cameraUpdate != null) {
            text.append("camera ").append(cameraUpdate.getTarget()).append(" zoom ").append(cameraUpdate.getZoom());
        }
        view.setText(text.toString().trim());
    }
}
