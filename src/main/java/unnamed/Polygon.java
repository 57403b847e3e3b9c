/*
 * Declares a map Shape outlined by LatLng points, with fill and stroke colors, a stroke width and
 * a test for whether it contains a point.
 */
package unnamed;

import com.amap.api.maps2d.model.LatLng;

import java.util.List;

public interface Polygon extends Shape {
    boolean contains(LatLng point);

    int getFillColor();

    List<LatLng> getPoints();

    int getStrokeColor();

    float getStrokeWidth();

    void setFillColor(int fillColor);

    void setPoints(List<LatLng> points);

    void setStrokeColor(int strokeColor);

    void setStrokeWidth(float strokeWidth);
}
