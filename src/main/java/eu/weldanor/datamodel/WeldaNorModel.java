package eu.weldanor.datamodel;

import eu.weldanor.datamodel.attributes.ModelAttribute;
import eu.weldanor.geo.GeoCoordinatesAccessor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The buildings of a district, the values computed for the whole district and the coordinate
 * reference system of the building coordinates.
 */
public class WeldaNorModel {

    private final List<WeldaNorBuilding> buildings;
    private final String crs;
    private final Map<ModelAttribute<?>, Object> attributes = new HashMap<>();

    /**
     * @param crs coordinate reference system of the building coordinates, e.g. "EPSG:25832".
     */
    public WeldaNorModel(List<WeldaNorBuilding> buildings, String crs) {
        this.buildings = buildings;
        this.crs = crs;
    }

    public List<WeldaNorBuilding> getWeldaNorBuildings() {
        return buildings;
    }

    /**
     * @return an accessor that converts the building coordinates of this model to WGS84.
     */
    public GeoCoordinatesAccessor coordinatesComputedFromBuildingsIfNeeded() {
        return new GeoCoordinatesAccessor(crs);
    }

    public <T> void setAttribute(ModelAttribute<T> attribute, T value) {
        attributes.put(attribute, value);
    }

    /**
     * @return the value, or null when unset.
     */
    public <T> T getAttribute(ModelAttribute<T> attribute) {
        return attribute.getType().cast(attributes.get(attribute));
    }
}
