// Stand-in for the maker's de.hft.stuttgart geometry library (written from its callers).
package de.hft.stuttgart.citydoctor.datastructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Typed part of a building's outer shell. Its polygons normally live in the building geometry and
 * point back to it; a surface may also hold a geometry of its own until
 * {@link AbstractBuilding#pullGeometryFromBoundarySurfaces()} moves it to the building.
 */
public class BoundarySurface extends CityObject {

    /** Surface types. */
    public enum boundarySurfaceType {
        WALL, GROUND, ROOF, OUTER_FLOOR, OUTER_CEILING, CLOSURE
    }

    private int internalId;
    private String gmlId;
    private boundarySurfaceType type;
    private AbstractBuilding parent;
    private final List<Integer> polygonReference = new ArrayList<>();
    private final Map<String, Object> attributes = new HashMap<>();
    private final Map<String, SurfaceExtension> extensions = new HashMap<>();

    public int getInternalId() {
        return internalId;
    }

    public void setInternalId(int internalId) {
        this.internalId = internalId;
    }

    public String getGmlId() {
        return gmlId;
    }

    public void setGmlId(String gmlId) {
        this.gmlId = gmlId;
    }

    public boundarySurfaceType getType() {
        return type;
    }

    public void setType(boundarySurfaceType type) {
        this.type = type;
    }

    /** The building this surface belongs to. */
    public AbstractBuilding getParent() {
        return parent;
    }

    public void setParent(AbstractBuilding parent) {
        this.parent = parent;
    }

    /** Adds the internal id of a polygon of this surface. */
    public void addPolygonReference(int polygonInternalId) {
        polygonReference.add(polygonInternalId);
    }

    /** Internal ids of the referenced polygons (read-only). */
    public List<Integer> getPolygonReference() {
        return Collections.unmodifiableList(polygonReference);
    }

    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    /** The attribute as Double, or null when absent or not a number. */
    public Double getDoubleAttribute(String key) {
        Object value = attributes.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    /**
     * Stores the extension under its namespace URI (replacing one with the same namespace) and
     * tells it its surface.
     */
    public void addExtension(SurfaceExtension extension) {
        extensions.put(extension.getNamespaceUri(), extension);
        extension.setBoundarySurface(this);
    }

    /** The extension stored under the namespace URI, or null. */
    public SurfaceExtension getExtension(String namespaceUri) {
        return extensions.get(namespaceUri);
    }
}
