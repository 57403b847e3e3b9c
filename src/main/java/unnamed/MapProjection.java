/*
 * Converts between map coordinates and screen points, and reports which map region is currently
 * visible.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.PointF;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.VisibleRegion;

public interface MapProjection {

    VisibleRegion getVisibleRegion();

    Point toScreenLocation(LatLng location);

    PointF toMapLocation(LatLng location);

    LatLng fromScreenLocation(Point point);
}
