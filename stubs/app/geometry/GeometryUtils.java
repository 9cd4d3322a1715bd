// Stands in for Lottie's MiscUtils: the shared scratch point its parsers use.
package app.geometry;

import android.graphics.PointF;

public final class GeometryUtils {
    public static final PointF tempPoint = new PointF();

    private GeometryUtils() {
    }
}
