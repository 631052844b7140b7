// Stand-in in stubs/ for Google's maps, not a map renderer: keeps the markers and the camera
// and shows them as text in the fragment's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private CameraUpdate camera;
    TextView view;

    public void clear() {
        markers.clear();
        show();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    void show() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder("Map\n");
        for (MarkerOptions marker : markers) {
            text.append(marker).append('\n');
        }
        if (camera != null) {
            text.append("Camera: ").append(camera.target).append(" zoom ").append(camera.zoom);
        }
        view.setText(text);
    }
}
