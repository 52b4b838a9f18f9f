/*
 * Estimates, for each near-vertical boundary-surface polygon of a building, the fraction of its
 * area covered by nearly parallel, touching polygons of nearby buildings. It then splits the
 * polygon's area into exterior and shared parts. Neighbours come from a 2D k-d tree query around
 * the building's centre. Candidate polygons are filtered by normal direction and then by distance
 * to the subject's plane. The remaining polygons are projected into the subject's frame,
 * intersected with JTS, and their overlap ratios are summed onto the surface's BoundarySurfaceUnit
 * extension.
 */
package eu.weldanor.preprocessing.geometry;

import de.biomedical_imaging.edu.wlu.cs.levy.CG.KDTree;
import de.biomedical_imaging.edu.wlu.cs.levy.CG.KeySizeException;
import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface;
import de.hft.stuttgart.citydoctor.datastructure.CityObject;
import de.hft.stuttgart.citydoctor.datastructure.Geometry;
import de.hft.stuttgart.citydoctor.datastructure.Polygon;
import de.hft.stuttgart.citydoctor.datastructure.Vector3d;
import de.hft.stuttgart.citydoctor.datastructure.Vertex;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.operation.overlay.OverlayOp;
import org.locationtech.jts.operation.overlay.snap.SnapIfNeededOverlayOp;

public class SunWindExposedEngine {
    /**
     * Largest plane-to-vertex offset, in coordinate units, at which a neighbour polygon still
     * counts as touching the subject.
     */
    private static final double FILTER_DISTANCE = 0.01;
    /**
     * Threshold of about 0.1754, applied both to a normal's absolute z-component and to the length
     * of the cross product of two normals.
     */
    private static final double ASIN_10_DEGREES = Math.asin(0.17453292519943295);
    private static final Logger LOGGER = Logger.getLogger(SunWindExposedEngine.class.getName());
    private static final double EPS = 0.001;

    private SunWindExposedEngine() {
    }

    /**
     * Each qualifying polygon adds area*(1-res) to the exterior area and area*res to the shared
     * area, on top of whatever is already stored. For example, area 20 with res 0.25 adds 15 and
     * 5.
     */
    public static void computeSunWindOcclusion(int buildingId, Geometry geom, KDTree<CityObject> cityObjectsKdTree, int neighbourBuildingsToConsider) {
        List<CityObject> neighbours = findNearestNeighbours(geom, cityObjectsKdTree, neighbourBuildingsToConsider);

        for (Polygon p : geom.getPolygonTable().values()) {
            // Polygons without a boundary surface have nowhere to store results, so they are
            // skipped, as are rings with fewer than four entries.
            if (!p.isSetPartOfSurface() || p.getExteriorRing().size() < 4) {
                continue;
            }
            double res = sunWindExposedPolygon(p, geom, neighbours);
            if (res > 0 && LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine("Polygon " + p + " of building " + buildingId + " is occluded by " + (res * 100.0) + " %");
            }
            BoundarySurface bsur = p.getPartOfSurface();
            BoundarySurfaceUnit bsu = (BoundarySurfaceUnit) bsur.getExtension(BoundarySurfaceUnit.NAMESPACE_URI);
            // The extension is created on first use, and null stored areas count as 0.0 below.
            if (bsu == null) {
                bsu = new BoundarySurfaceUnit();
                bsur.addExtension(bsu);
            }
            final double area = p.getArea(geom);
            double exteriorSurfaceArea = Objects.nonNull(bsu.getExteriorSurfaceArea()) ? bsu.getExteriorSurfaceArea() : 0.0;
            bsu.setExteriorSurfaceArea(exteriorSurfaceArea + area * (1 - res));
            double sharedSurfaceArea = Objects.nonNull(bsu.getSharedSurfaceArea()) ? bsu.getSharedSurfaceArea() : 0.0;
            bsu.setSharedSurfaceArea(sharedSurfaceArea + (area * res));
        }
    }

    /**
     * The search uses x and y only, so the tree must hold two-dimensional keys. A KeySizeException
     * yields an empty list, which leaves every polygon unoccluded.
     */
    private static List<CityObject> findNearestNeighbours(Geometry geom, KDTree<CityObject> kdNodes, int nneighbours) {
        //find the kd-tree nodes (geometries) which possibly shadow geom

        Vector3d center3d = geom.getCenter();
        //Compute the neighbours only in the 2D (x,y) space
        double[] center2d = new double[]{center3d.getX(), center3d.getY()};
        try {
            List<CityObject> tempCandidates = kdNodes.nearest(center2d, nneighbours);
            // The building's own city object is removed in place so its polygons are not clipped
            // against themselves.
            tempCandidates.remove(geom.getCityObject());
            return tempCandidates;
        } catch (KeySizeException ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            return Collections.emptyList();
        }
    }

    /**
     * Returns 0 when the normal's z-component exceeds the threshold, i.e. the polygon is far from
     * vertical. Otherwise it returns the summed overlap ratios, rounded to two places.
     */
    private static double sunWindExposedPolygon(Polygon subject, Geometry subjectGeometry, List<CityObject> neighbours) {
        Vector3d subjectNormal = subject.calculateNormal(subjectGeometry);
        //polygons that are not close to vertical are not considered
        if (Math.abs(subjectNormal.getZ()) > ASIN_10_DEGREES) {
            return 0;
        }

        //filter out the polygons that are not nearly parallel or not close to the plane of the subject
        Set<Integer> removedPolygons = new HashSet<>();

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine(String.format("Inspect polygon %s", subject));
        }
        filterNonCoplanarPolygons(subjectNormal, neighbours, removedPolygons);
        filterDistantPolygons(subject, subjectGeometry, neighbours, removedPolygons);

        double ratio = 0;

        ProjectedPolygon projectedSubjectPolygon = null;
        for (CityObject otherCityObject : neighbours) {
            for (Polygon p : otherCityObject.getGeometry().getPolygonTable().values()) {
                if (!removedPolygons.contains(p.getInternalId())) {
                    // The subject is projected only once some candidate survives both filters, and
                    // that frame is reused for every clip.
                    if (projectedSubjectPolygon == null) {
                        projectedSubjectPolygon = ProjectedPolygon.of(subject, subjectGeometry);
                    }
                    double occ = occlusion(projectedSubjectPolygon, p, otherCityObject.getGeometry());
                    // Failed clips return -1, so only positive ratios are summed.
                    if (occ > 0) {
                        ratio += occ;
                    }
                }
            }
        }

        return round(ratio, 2);
    }

    /**
     * Scales, rounds half up and scales back: 0.12345 with places 2 becomes 12.345, then 12, then
     * 0.12.
     */
    private static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * For unit normals the cross-product length is the sine of the angle between them. It is small
     * both for parallel normals and for opposite ones, so neighbour walls facing the subject are
     * kept.
     */
    private static void filterNonCoplanarPolygons(Vector3d n0Subject, List<CityObject> others, Set<Integer> removedPolygons) {
        final double CROSS_PRODUCT_LIMIT_MIN = ASIN_10_DEGREES;

        for (CityObject other : others) {
            Geometry highestLODGeometry = other.getGeometry();
            for (Polygon p : highestLODGeometry.getPolygonTable().values()) {
                Vector3d pNormal = p.calculateNormal(highestLODGeometry);
                final Vector3d cross = n0Subject.cross(pNormal);
                double lengthOfCrossProductVector = cross.getLength();
                if (lengthOfCrossProductVector > CROSS_PRODUCT_LIMIT_MIN) {
                    removedPolygons.add(p.getInternalId());
                }
            }
        }

    }

    private static void filterDistantPolygons(Polygon subject, Geometry subjectGeometry, List<CityObject> neighbours, Set<Integer> removedPolygons) {
        double dst = 0;
        for (int i = 0; i < neighbours.size(); i++) {
            Geometry otherGeometry = neighbours.get(i).getGeometry();
            for (Polygon p : otherGeometry.getPolygonTable().values()) {
                if (!removedPolygons.contains(p.getInternalId())) {
                    dst = minDistance(subject, subjectGeometry, p, otherGeometry);
                    if (Math.abs(dst) > FILTER_DISTANCE) {
                        removedPolygons.add(p.getInternalId());
                    }
                }
            }
        }
    }

    /**
     * Computes the smallest absolute offset of other's ring vertices from subject's plane n·x = d,
     * with d taken from subject's first vertex; the last ring entry is not checked. The start
     * value 1 caps the result but not below the 0.01 filter. Example: normal (1,0,0) and a subject
     * vertex at x=5 give d=5; vertices at x=5.005 and x=7 then give 0.005.
     */
    private static double oneWayDistance(Polygon subject, Geometry subjectGeometry, Polygon other, Geometry otherGeometry) {
        Vector3d subjectNormal = subject.calculateNormal(subjectGeometry);
        Vertex v1 = subjectGeometry.getVertexTable().get(subject.getExteriorRing().get(0));
        double d = calculatePlaneConstant(subjectNormal, v1);
        double distance = 1;
        for (int i = 0; i < other.getExteriorRing().size() - 1; i++) {
            Vertex v = otherGeometry.getVertexTable().get(other.getExteriorRing().get(i));
            double result = v.getX() * subjectNormal.getX() + v.getY() * subjectNormal.getY() + v.getZ() * subjectNormal.getZ();
            result -= d;
            result = Math.abs(result);
            distance = Math.min(distance, result);
        }
        return distance;
    }

    /**
     * Taking the smaller direction keeps a pair when any checked vertex of either polygon is near
     * the other's plane.
     */
    private static double minDistance(Polygon p1, Geometry p1Geometry, Polygon p2, Geometry p2Geometry) {
        return Math.min(oneWayDistance(p1, p1Geometry, p2, p2Geometry), oneWayDistance(p2, p2Geometry, p1, p1Geometry));
    }

    private static double calculatePlaneConstant(Vector3d subjectNormal, Vertex v) {
        return (v.getX() * subjectNormal.getX() + v.getY() * subjectNormal.getY() + v.getZ() * subjectNormal.getZ());
    }

    /**
     * Divides the projected overlap area by the subject's 3D area; the orthonormal frame makes the
     * two comparable. Returns 0 for a null overlap or one within EPS, and -1 when projecting the
     * clip throws IllegalArgumentException.
     */
    private static double occlusion(ProjectedPolygon projectedSubjectPolygon, Polygon clipPolygon, Geometry clipGeometry) {
        try {
            ProjectedPolygon projectedClipPolygon = ProjectedPolygon.of(projectedSubjectPolygon, clipPolygon, clipGeometry);
            org.locationtech.jts.geom.Polygon subjectJTS = projectedSubjectPolygon.getPolygon();
            org.locationtech.jts.geom.Polygon clipJTS = projectedClipPolygon.getPolygon();

            org.locationtech.jts.geom.Geometry resultJTS = executeIntersectionCalculation(subjectJTS, clipJTS);

            double ratio = 0;
            if (resultJTS != null) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("Intersection with polygon " + clipPolygon + "\nresultJTS " + resultJTS);
                }
                double occludedArea = resultJTS.getArea();
                if (Math.abs(occludedArea) > EPS) {
                    Polygon subject = projectedSubjectPolygon.getOriginalPolygon();
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.fine("area of " + subject + " occluded by " + clipPolygon + "=" + resultJTS.getArea());
                    }
                    Geometry subjectGeometry = projectedSubjectPolygon.getGeometry();
                    double subjectArea = Math.abs(subject.getArea(subjectGeometry));
                    ratio = resultJTS.getArea() / subjectArea;
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.fine("ratio is:  " + ratio);
                    }
                }
            }
            return ratio;
        } catch (IllegalArgumentException ex) {
            //we swallow the exception deliberately
            Polygon subject = projectedSubjectPolygon.getOriginalPolygon();
            LOGGER.log(Level.WARNING, "Error in occlusion calculation - Polygon (" + subject.getGmlId() + ") clip failed (" + ex.getMessage() + ")", ex);
            return -1d;
        }

    }

    /**
     * SnapIfNeededOverlayOp retries with snapped inputs if the plain overlay fails. Any exception
     * that still escapes is logged and becomes null, which occlusion treats as no overlap.
     */
    private static org.locationtech.jts.geom.Geometry executeIntersectionCalculation(org.locationtech.jts.geom.Polygon subjectJTS, org.locationtech.jts.geom.Polygon clipJTS) {
        try {
            return SnapIfNeededOverlayOp.overlayOp(subjectJTS, clipJTS, OverlayOp.INTERSECTION);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception in JTS - problem with polygon clip (" + ex.getMessage() + ")", ex);
            return null;
        }
    }
}
