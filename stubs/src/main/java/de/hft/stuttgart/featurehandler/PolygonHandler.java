// Stand-in for the maker's de.hft.stuttgart geometry library (written from its callers).
package de.hft.stuttgart.featurehandler;

import de.hft.stuttgart.citydoctor.datastructure.Geometry;
import de.hft.stuttgart.citydoctor.datastructure.Polygon;

/**
 * Polygon measures.
 */
public final class PolygonHandler {

    private PolygonHandler() {
    }

    /** Planar area of the polygon (>= 0). */
    public static double getAreaOfPolygon(Polygon polygon, Geometry geom) {
        return polygon.getArea(geom);
    }
}
