// Stand-in for the maker's de.hft.stuttgart geometry library (written from its callers).
package de.hft.stuttgart.featurehandler;

import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface;
import de.hft.stuttgart.citydoctor.datastructure.Geometry;
import de.hft.stuttgart.citydoctor.datastructure.Polygon;

import java.util.function.DoubleBinaryOperator;
import java.util.stream.DoubleStream;

/**
 * Height extents of geometries.
 */
public final class GeometryHandler {

    private GeometryHandler() {
    }

    /** Lowest z of all vertices; NaN if there are none. */
    public static double getMinZ(Geometry geom) {
        return allZ(geom).min().orElse(Double.NaN);
    }

    /** Highest z of all vertices; NaN if there are none. */
    public static double getMaxZ(Geometry geom) {
        return allZ(geom).max().orElse(Double.NaN);
    }

    /** Lowest z of the vertices of ROOF polygons; NaN if there are none. */
    public static double getMinZRoof(Geometry geom) {
        return roofZ(geom, Math::min);
    }

    /** Highest z of the vertices of ROOF polygons; NaN if there are none. */
    public static double getMaxZRoof(Geometry geom) {
        return roofZ(geom, Math::max);
    }

    private static DoubleStream allZ(Geometry geom) {
        return geom.getVertexTable().values().stream().mapToDouble(v -> v.getZ());
    }

    private static double roofZ(Geometry geom, DoubleBinaryOperator op) {
        double result = Double.NaN;
        for (Polygon polygon : geom.getPolygonTable().values()) {
            if (polygon.isSetPartOfSurface()
                    && polygon.getPartOfSurface().getType() == BoundarySurface.boundarySurfaceType.ROOF) {
                for (int id : polygon.getExteriorRing()) {
                    double z = geom.getVertexTable().get(id).getZ();
                    result = Double.isNaN(result) ? z : op.applyAsDouble(result, z);
                }
            }
        }
        return result;
    }
}
