// Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services Maps (not a dependency
// here: the real map needs Google Play services on the device). It keeps its markers and camera,
// draws a plain view with the markers as dots, and reports a tap on that view as a marker click
// (on a dot) or a map click with the LatLng under the tap. Projection: the view's centre is the
// camera target, and one dp is 360 / (256 * 2^zoom) degrees of latitude and of longitude.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private View view;

    GoogleMap() {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public void clear() {
        markers.clear();
        redraw();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        redraw();
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once, unlike the real map, which animates the camera over time.
        moveCamera(update);
    }

    View newView(Context context) {
        view = new Surface(context);
        return view;
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }

    private final class Surface extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Surface(Context context) {
            super(context);
            paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        }

        private double degreesPerPixel() {
            return 360 / (256 * Math.pow(2, zoom) * getResources().getDisplayMetrics().density);
        }

        private float x(LatLng p) {
            return (float) (getWidth() / 2.0 + (p.longitude - target.longitude) / degreesPerPixel());
        }

        private float y(LatLng p) {
            return (float) (getHeight() / 2.0 - (p.latitude - target.latitude) / degreesPerPixel());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
            float r = 8 * getResources().getDisplayMetrics().density;
            for (Marker m : markers) {
                float x = x(m.getPosition()), y = y(m.getPosition());
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, r, paint);
                if (m.isInfoWindowShown() && m.getTitle() != null) {
                    paint.setColor(Color.BLACK);
                    canvas.drawText(m.getTitle(), x + 1.5f * r, y, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
            float r = 16 * getResources().getDisplayMetrics().density;
            for (int i = markers.size() - 1; i >= 0; i--) {
                Marker m = markers.get(i);
                if (Math.hypot(event.getX() - x(m.getPosition()), event.getY() - y(m.getPosition())) <= r) {
                    // When no listener consumes the click, this stub only shows the info window;
                    // the real map also moves the camera to the marker.
                    if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) {
                        m.showInfoWindow();
                    }
                    invalidate();
                    return true;
                }
            }
            if (mapClickListener != null) {
                double d = degreesPerPixel();
                // Latitude is linear in this stub, unlike the real map's Mercator projection, so
                // taps far from the target give other points than a real map would.
                mapClickListener.onMapClick(new LatLng(target.latitude - (event.getY() - getHeight() / 2.0) * d,
                        target.longitude + (event.getX() - getWidth() / 2.0) * d));
            }
            return true;
        }
    }
}
