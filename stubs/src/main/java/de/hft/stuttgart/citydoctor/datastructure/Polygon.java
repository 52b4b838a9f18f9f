// Stand-in for the maker's de.hft.stuttgart geometry library (written from its callers).
package de.hft.stuttgart.citydoctor.datastructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Planar polygon given by a closed exterior ring of vertex ids (last id = first id) into the
 * vertex table of its {@link Geometry}. Created by {@link Geometry#addPolygon(String, int...)}.
 */
public class Polygon {

    private static final AtomicInteger ID_COUNTER = new AtomicInteger();

    private final int internalId = ID_COUNTER.incrementAndGet();
    private final String gmlId;
    private final List<Integer> exteriorRing;
    private BoundarySurface partOfSurface;

    Polygon(String gmlId, List<Integer> exteriorRing) {
        this.gmlId = gmlId;
        this.exteriorRing = new ArrayList<>(exteriorRing);
    }

    /** Id unique across all polygons of all geometries. */
    public int getInternalId() {
        return internalId;
    }

    public String getGmlId() {
        return gmlId;
    }

    /** Vertex ids of the closed exterior ring (read-only). */
    public List<Integer> getExteriorRing() {
        return Collections.unmodifiableList(exteriorRing);
    }

    public void setBoundarySurface(BoundarySurface surface) {
        this.partOfSurface = surface;
    }

    public boolean isSetPartOfSurface() {
        return partOfSurface != null;
    }

    public BoundarySurface getPartOfSurface() {
        return partOfSurface;
    }

    /**
     * Unit normal by Newell's method; the ring's orientation gives the direction (right-hand rule).
     * A degenerate ring gives the zero vector.
     */
    public Vector3d calculateNormal(Geometry geom) {
        double[] n = newell(geom);
        double len = Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
        if (len == 0) {
            return new Vector3d(0, 0, 0);
        }
        return new Vector3d(n[0] / len, n[1] / len, n[2] / len);
    }

    /** Planar area (>= 0), half the length of the Newell vector. */
    public double getArea(Geometry geom) {
        double[] n = newell(geom);
        return Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]) / 2;
    }

    /** Newell vector (twice the area times the unit normal), computed relative to the first vertex. */
    private double[] newell(Geometry geom) {
        double[] n = new double[3];
        if (exteriorRing.isEmpty()) {
            return n;
        }
        Vertex o = geom.getVertexTable().get(exteriorRing.get(0));
        for (int i = 0; i < exteriorRing.size() - 1; i++) {
            Vertex a = geom.getVertexTable().get(exteriorRing.get(i));
            Vertex b = geom.getVertexTable().get(exteriorRing.get(i + 1));
            double ax = a.getX() - o.getX(), ay = a.getY() - o.getY(), az = a.getZ() - o.getZ();
            double bx = b.getX() - o.getX(), by = b.getY() - o.getY(), bz = b.getZ() - o.getZ();
            n[0] += (ay - by) * (az + bz);
            n[1] += (az - bz) * (ax + bx);
            n[2] += (ax - bx) * (ay + by);
        }
        return n;
    }

    @Override
    public String toString() {
        return "Polygon[" + internalId + ", " + gmlId + "]";
    }
}
