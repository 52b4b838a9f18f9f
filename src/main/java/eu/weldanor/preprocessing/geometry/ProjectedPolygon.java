/*
 * Flattens a CityDoctor polygon's exterior ring into a 2D JTS polygon by writing each vertex,
 * relative to an origin vertex, in two in-plane axes derived from the polygon's normal. The first
 * factory builds this frame from the polygon itself. The second reuses another instance's axes and
 * origin, so several polygons share one 2D frame and JTS overlays between them are meaningful.
 * Each instance keeps its source polygon and geometry so areas can later be measured in 3D.
 */
package eu.weldanor.preprocessing.geometry;

import de.hft.stuttgart.citydoctor.datastructure.Geometry;
import de.hft.stuttgart.citydoctor.datastructure.Vector3d;
import de.hft.stuttgart.citydoctor.datastructure.Vertex;
import de.hft.stuttgart.linearalgebra.Matrix;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;

public class ProjectedPolygon {
    private static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory(new PrecisionModel());
    private static final double EPS = 0.001;
    private double[] xVector;
    private double[] yVector;
    private Vertex origin;
    private org.locationtech.jts.geom.Polygon polygon;
    private de.hft.stuttgart.citydoctor.datastructure.Polygon originalPolygon;
    private Geometry geometry;

    public static ProjectedPolygon of(de.hft.stuttgart.citydoctor.datastructure.Polygon cdPoly, Geometry geom) {
        //rotate around  subject polygon to set up the basis for a 2D projection
        Vector3d normalOfSubject = cdPoly.calculateNormal(geom);
        double[] reference = {1, 0, 0};
        double[] normal = normalOfSubject.getCoordinatesArray();
        // Both axes come from cross products with the normal, so each lies in the polygon's plane,
        // and xAxis is also perpendicular to yAxis. After normalizing they are orthonormal, so
        // projected areas match the polygon's own area.
        double[] yAxis = Matrix.getVectorCrossMultiplication(normal, reference);
        double[] xAxis = Matrix.getVectorCrossMultiplication(normal, yAxis);
        xAxis = Matrix.normalize(xAxis);
        yAxis = Matrix.normalize(yAxis);

        //if polygon normal is (1 0 0) or (-1 0 0 ), compute the projected polygon on the (y,z)-plane
        if (Math.abs(normal[0] - 1) < EPS) {
            yAxis[0] = 0;
            yAxis[1] = 1;
            yAxis[2] = 0;
            xAxis[0] = 0;
            xAxis[1] = 0;
            xAxis[2] = -1;
        }
        // Same case for a normal near (-1,0,0), with both axes negated.
        if (Math.abs(normal[0] + 1) < EPS) {
            yAxis[0] = 0;
            yAxis[1] = -1;
            yAxis[2] = 0;
            xAxis[0] = 0;
            xAxis[1] = 0;
            xAxis[2] = 1;
        }

        // The subject's first exterior-ring vertex maps to (0,0); the second factory reuses it for
        // clip polygons.
        final Vertex origin = geom.getVertexTable().get(cdPoly.getExteriorRing().get(0));
        Polygon jtsPolygon = createJtsProjectedPolygon(cdPoly, geom, xAxis, yAxis, origin);
        return new ProjectedPolygon(xAxis, yAxis, jtsPolygon, origin, cdPoly, geom);
    }

    /**
     * Projects cdPoly with other's axes and origin instead of its own normal; vertices off other's
     * plane are flattened orthogonally onto it.
     */
    public static ProjectedPolygon of(ProjectedPolygon other, de.hft.stuttgart.citydoctor.datastructure.Polygon cdPoly, Geometry geom) {
        Polygon jtsPolygon = createJtsProjectedPolygon(cdPoly, geom, other.xVector, other.yVector, other.origin);
        return new ProjectedPolygon(other.xVector, other.yVector, jtsPolygon, other.origin, cdPoly, geom);
    }

    /**
     * Only the exterior ring is projected, and holes are null, so the result has no holes. Each
     * coordinate is the dot product of the vertex's offset from origin with each axis: with xAxis
     * (0,0,-1), yAxis (0,1,0) and origin (2,0,0), vertex (2,3,4) maps to (-4,3).
     */
    private static Polygon createJtsProjectedPolygon(de.hft.stuttgart.citydoctor.datastructure.Polygon cdPoly, Geometry geom, double[] x1, double[] y1, Vertex origin) {
        Coordinate[] coord = new Coordinate[cdPoly.getExteriorRing().size()];
        double[] posVector = new double[3];
        for (int i = 0; i < cdPoly.getExteriorRing().size(); i++) {
            Vertex v = geom.getVertexTable().get(cdPoly.getExteriorRing().get(i));
            posVector[0] = v.getX() - origin.getX();
            posVector[1] = v.getY() - origin.getY();
            posVector[2] = v.getZ() - origin.getZ();
            double x1Coord = posVector[0] * x1[0] + posVector[1] * x1[1] + posVector[2] * x1[2];
            double y1Coord = posVector[0] * y1[0] + posVector[1] * y1[1] + posVector[2] * y1[2];
            coord[i] = new Coordinate(x1Coord, y1Coord, 0);
        }
        CoordinateArraySequence coordinates = new CoordinateArraySequence(coord);

        // JTS throws IllegalArgumentException for a ring whose first and last coordinates differ,
        // and occlusion in the engine catches that exception.
        LinearRing shell = new LinearRing(coordinates, GEOMETRY_FACTORY);
        LinearRing[] holesArray = null;
        return new org.locationtech.jts.geom.Polygon(shell, holesArray, GEOMETRY_FACTORY);
    }

    /**
     * The axis arrays are kept by reference and shared with instances made by the second factory.
     */
    private ProjectedPolygon(double[] xVector, double[] yVector, Polygon polygon, Vertex origin, de.hft.stuttgart.citydoctor.datastructure.Polygon originalPolygon, Geometry geometry) {
        this.xVector = xVector;
        this.yVector = yVector;
        this.polygon = polygon;
        this.origin = origin;
        this.originalPolygon = originalPolygon;
        this.geometry = geometry;
    }

    public org.locationtech.jts.geom.Polygon getPolygon() {
        return polygon;
    }

    public de.hft.stuttgart.citydoctor.datastructure.Polygon getOriginalPolygon() {
        return originalPolygon;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
