// Stand-in for the maker's de.hft.stuttgart geometry library (written from its callers).
package de.hft.stuttgart.citydoctor.datastructure;

/**
 * Object of a city model that may own a {@link Geometry}.
 */
public abstract class CityObject {

    private Geometry geometry;

    /** The geometry, or null. */
    public Geometry getGeometry() {
        return geometry;
    }

    /** Sets the geometry (may be null) and makes this object its owner. */
    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
        if (geometry != null) {
            geometry.setCityObject(this);
        }
    }
}
