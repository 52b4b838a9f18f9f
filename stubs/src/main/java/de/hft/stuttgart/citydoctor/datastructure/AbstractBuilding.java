// Stand-in for the maker's de.hft.stuttgart geometry library (written from its callers).
package de.hft.stuttgart.citydoctor.datastructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.citygml4j.model.citygml.building.Building;

/**
 * Building with its geometry, boundary surfaces, attributes and citygml4j counterpart.
 */
public class AbstractBuilding extends CityObject {

    private static final AtomicInteger ID_COUNTER = new AtomicInteger();

    private final int internalId = ID_COUNTER.incrementAndGet();
    private final String gmlId;
    private final Building citygmlCounterpart = new Building();
    private String parentId;
    private final Map<String, Object> attributes = new HashMap<>();
    private final List<BoundarySurface> boundarySurfaces = new ArrayList<>();

    /** Creates the building and its citygml4j counterpart with the same gml id. */
    public AbstractBuilding(String gmlId) {
        this.gmlId = gmlId;
        citygmlCounterpart.setId(gmlId);
    }

    public int getInternalId() {
        return internalId;
    }

    public String getGmlId() {
        return gmlId;
    }

    /** The citygml4j building (year, function, roof type, storeys, terrain intersection). */
    public Building getCitygmlCounterpart() {
        return citygmlCounterpart;
    }

    /** Storeys above ground from the citygml4j counterpart, or null. */
    public Integer getStoreysAboveGround() {
        return citygmlCounterpart.getStoreysAboveGround();
    }

    /** Gml id of the parent building (e.g. of a building part), or null. */
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    /** The attribute, or null. */
    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    /** The attribute as int, or defaultValue when absent or not a number. */
    public int getIntegerAttribute(String key, int defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    /** True only when the attribute is Boolean.TRUE. */
    public boolean getBooleanAttribute(String key) {
        return Boolean.TRUE.equals(attributes.get(key));
    }

    /** The boundary surfaces (read-only). */
    public List<BoundarySurface> getBoundarySurfaceList() {
        return Collections.unmodifiableList(boundarySurfaces);
    }

    /** Adds the surface and makes this building its parent. */
    public void addBoundarySurface(BoundarySurface surface) {
        boundarySurfaces.add(surface);
        surface.setParent(this);
    }

    /**
     * Moves the vertices and polygons of the surfaces' own geometries into the building geometry
     * (created with the first surface geometry's LOD if missing), links each moved polygon to its
     * surface and clears the surface geometry.
     *
     * @return whether anything was moved
     */
    public boolean pullGeometryFromBoundarySurfaces() {
        boolean moved = false;
        for (BoundarySurface surface : boundarySurfaces) {
            Geometry source = surface.getGeometry();
            if (source == null || source == getGeometry()) {
                continue;
            }
            if (getGeometry() == null) {
                setGeometry(new Geometry(source.getLod()));
            }
            Geometry target = getGeometry();
            moved |= !source.getVertexTable().isEmpty() || !source.getPolygonTable().isEmpty();
            target.getVertexTable().putAll(source.getVertexTable());
            for (Polygon polygon : source.getPolygonTable().values()) {
                polygon.setBoundarySurface(surface);
                if (!surface.getPolygonReference().contains(polygon.getInternalId())) {
                    surface.addPolygonReference(polygon.getInternalId());
                }
                target.getPolygonTable().put(polygon.getInternalId(), polygon);
            }
            surface.setGeometry(null);
        }
        return moved;
    }
}
