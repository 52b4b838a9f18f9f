// Stand-in for the maker's de.hft.stuttgart geometry library (written from its callers).
package de.hft.stuttgart.oobb.strategies;

import de.hft.stuttgart.citydoctor.datastructure.Geometry;
import de.hft.stuttgart.citydoctor.datastructure.Vertex;

import org.locationtech.jts.algorithm.MinimumDiameter;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * Enclosing box with the minimum-area footprint rectangle and the full height range.
 */
public class MinimalSurfaceStrategy {

    private static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory();

    /**
     * Volume of the box: area of the minimum-area rectangle around the x/y of all vertices times
     * the z extent. 0 for a geometry without vertices or with a degenerate footprint.
     */
    public double getEnclosingVolume(Geometry geom) {
        if (geom.getVertexTable().isEmpty()) {
            return 0;
        }
        Coordinate[] points = new Coordinate[geom.getVertexTable().size()];
        // Relative to the first vertex, for precision with large map coordinates.
        Vertex first = geom.getVertexTable().values().iterator().next();
        double minZ = Double.POSITIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;
        int i = 0;
        for (Vertex v : geom.getVertexTable().values()) {
            points[i++] = new Coordinate(v.getX() - first.getX(), v.getY() - first.getY());
            minZ = Math.min(minZ, v.getZ());
            maxZ = Math.max(maxZ, v.getZ());
        }
        double footprint = MinimumDiameter.getMinimumRectangle(GEOMETRY_FACTORY.createMultiPointFromCoords(points)).getArea();
        return footprint * (maxZ - minZ);
    }
}
