// Stand-in for the maker's de.hft.stuttgart geometry library (written from its callers).
package de.hft.stuttgart.volumecalculator;

import de.hft.stuttgart.citydoctor.datastructure.Geometry;
import de.hft.stuttgart.citydoctor.datastructure.Polygon;
import de.hft.stuttgart.citydoctor.datastructure.Vector3d;
import de.hft.stuttgart.citydoctor.datastructure.Vertex;
import de.hft.stuttgart.oobb.strategies.MinimalSurfaceStrategy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Volume of a geometry's closed shell by the divergence theorem (outward-oriented rings give a
 * positive volume). If the shell is not closed or the volume is not positive, the error flag is
 * set and the volume of the strategy's enclosing box is used instead.
 */
public class VolumeProvider {

    private static final Logger LOGGER = Logger.getLogger(VolumeProvider.class.getName());

    private final double volume;
    private final boolean calculationError;

    /** Computes the volume at once. */
    public VolumeProvider(Geometry geom, MinimalSurfaceStrategy strategy) {
        double shellVolume = isClosed(geom) ? shellVolume(geom) : Double.NaN;
        calculationError = !(shellVolume > 0);
        if (calculationError) {
            volume = strategy.getEnclosingVolume(geom);
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine("Shell not closed or volume not positive (" + shellVolume + "), enclosing box volume " + volume);
            }
        } else {
            volume = shellVolume;
        }
    }

    /** Shell volume, or the enclosing box volume when {@link #calculationErrorDetected()}. */
    public double getCheckedVolume() {
        return volume;
    }

    /** True when the enclosing box volume had to be used. */
    public boolean calculationErrorDetected() {
        return calculationError;
    }

    /** Sum of signed tetrahedron volumes over fan triangles, relative to the geometry centre. */
    private static double shellVolume(Geometry geom) {
        Vector3d c = geom.getCenter();
        double sum = 0;
        for (Polygon polygon : geom.getPolygonTable().values()) {
            List<Integer> ring = polygon.getExteriorRing();
            double[] a = relative(geom, ring.get(0), c);
            for (int i = 1; i < ring.size() - 2; i++) {
                double[] b = relative(geom, ring.get(i), c);
                double[] d = relative(geom, ring.get(i + 1), c);
                sum += a[0] * (b[1] * d[2] - b[2] * d[1]) + a[1] * (b[2] * d[0] - b[0] * d[2]) + a[2] * (b[0] * d[1] - b[1] * d[0]);
            }
        }
        return sum / 6;
    }

    private static double[] relative(Geometry geom, int vertexId, Vector3d c) {
        Vertex v = geom.getVertexTable().get(vertexId);
        return new double[] {v.getX() - c.getX(), v.getY() - c.getY(), v.getZ() - c.getZ()};
    }

    /**
     * Closed when every directed edge (vertices compared by coordinates) occurs as often as its
     * reverse. Zero-length edges are ignored; no polygons means not closed.
     */
    private static boolean isClosed(Geometry geom) {
        Map<Edge, Integer> edges = new HashMap<>();
        for (Polygon polygon : geom.getPolygonTable().values()) {
            List<Integer> ring = polygon.getExteriorRing();
            for (int i = 0; i < ring.size() - 1; i++) {
                Point from = Point.of(geom.getVertexTable().get(ring.get(i)));
                Point to = Point.of(geom.getVertexTable().get(ring.get(i + 1)));
                if (!from.equals(to)) {
                    edges.merge(new Edge(from, to), 1, Integer::sum);
                }
            }
        }
        if (edges.isEmpty()) {
            return false;
        }
        for (Map.Entry<Edge, Integer> e : edges.entrySet()) {
            if (!e.getValue().equals(edges.get(new Edge(e.getKey().to(), e.getKey().from())))) {
                return false;
            }
        }
        return true;
    }

    private record Point(double x, double y, double z) {
        /** Adding 0.0 turns -0.0 into 0.0 so both compare equal. */
        static Point of(Vertex v) {
            return new Point(v.getX() + 0.0, v.getY() + 0.0, v.getZ() + 0.0);
        }
    }

    private record Edge(Point from, Point to) {
    }
}
