// Stand-in for the maker's de.hft.stuttgart geometry library (written from its callers).
package de.hft.stuttgart.citydoctor.datastructure;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Geometry of a city object: a vertex table and a polygon table (keyed by vertex id and polygon
 * internal id). Vertex ids are unique across all geometries, so tables can be merged.
 */
public class Geometry {

    /** Level of detail. */
    public enum LOD {
        LOD0, LOD1, LOD2, LOD3, LOD4
    }

    private static final AtomicInteger VERTEX_COUNTER = new AtomicInteger();

    private final LOD lod;
    private final String geometryType = "Solid";
    private final Map<Integer, Vertex> vertexTable = new LinkedHashMap<>();
    private final Map<Integer, Polygon> polygonTable = new LinkedHashMap<>();
    private CityObject cityObject;

    public Geometry(LOD lod) {
        this.lod = lod;
    }

    public LOD getLod() {
        return lod;
    }

    /** Kind of geometry, here always "Solid". */
    public String getGeometryType() {
        return geometryType;
    }

    /** Owner, set by {@link CityObject#setGeometry(Geometry)}; null if none. */
    public CityObject getCityObject() {
        return cityObject;
    }

    void setCityObject(CityObject cityObject) {
        this.cityObject = cityObject;
    }

    /** Live vertex table. */
    public Map<Integer, Vertex> getVertexTable() {
        return vertexTable;
    }

    /** Live polygon table. */
    public Map<Integer, Polygon> getPolygonTable() {
        return polygonTable;
    }

    /** Adds a vertex and returns its new id. */
    public int addVertex(double x, double y, double z) {
        int id = VERTEX_COUNTER.incrementAndGet();
        vertexTable.put(id, new Vertex(x, y, z));
        return id;
    }

    /**
     * Adds a polygon over existing vertex ids; the ring is closed by repeating the first id if
     * needed.
     *
     * @throws IllegalArgumentException if no ids are given or an id is not in the vertex table
     */
    public Polygon addPolygon(String gmlId, int... vertexIds) {
        if (vertexIds.length == 0) {
            throw new IllegalArgumentException("Polygon needs vertices");
        }
        List<Integer> ring = new ArrayList<>();
        for (int id : vertexIds) {
            if (!vertexTable.containsKey(id)) {
                throw new IllegalArgumentException("Unknown vertex id " + id);
            }
            ring.add(id);
        }
        if (vertexIds[vertexIds.length - 1] != vertexIds[0]) {
            ring.add(vertexIds[0]);
        }
        Polygon polygon = new Polygon(gmlId, ring);
        polygonTable.put(polygon.getInternalId(), polygon);
        return polygon;
    }

    /** Centre of the bounding box of all vertices; NaN coordinates when there are none. */
    public Vector3d getCenter() {
        if (vertexTable.isEmpty()) {
            return new Vector3d(Double.NaN, Double.NaN, Double.NaN);
        }
        double[] min = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY};
        double[] max = {Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
        for (Vertex v : vertexTable.values()) {
            double[] c = {v.getX(), v.getY(), v.getZ()};
            for (int i = 0; i < 3; i++) {
                min[i] = Math.min(min[i], c[i]);
                max[i] = Math.max(max[i], c[i]);
            }
        }
        return new Vector3d((min[0] + max[0]) / 2, (min[1] + max[1]) / 2, (min[2] + max[2]) / 2);
    }
}
