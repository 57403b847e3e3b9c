/*
 * Forwards each activity lifecycle callback to the map view so the map keeps its state and
 * rendering in step with the screen. Subclasses get this by extending the class and supplying a
 * layout that holds the map view.
 */
package com.norratra.fire.base;

import android.os.Bundle;

import com.amap.api.maps2d.MapView;
import com.norratra.fire.R;

public abstract class BaseMapActivity extends BaseActivity {
    protected MapView mapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold a MapView with id R.id.mapView; it gets the activity's lifecycle.
        mapView = (MapView) findViewById(R.id.mapView);
        // The lookup depends on super.onCreate having set the layout; otherwise mapView is null
        // and every later callback here throws. The same bundle lets the map restore its saved
        // state.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once the map has released its resources, no other callback in this class touches mapView
        // again.
        mapView.onDestroy();
    }
}
