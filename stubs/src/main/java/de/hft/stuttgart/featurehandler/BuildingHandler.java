// Stand-in for the maker's de.hft.stuttgart geometry library (written from its callers).
package de.hft.stuttgart.featurehandler;

import de.hft.stuttgart.citydoctor.datastructure.AbstractBuilding;

/**
 * Building measures.
 */
public final class BuildingHandler {

    private BuildingHandler() {
    }

    /**
     * Centre {x, y, z} of the bounding box of the building geometry; NaN entries when the building
     * has no geometry.
     */
    public static double[] getCenterOfAbstractBuilding(AbstractBuilding building) {
        if (building.getGeometry() == null) {
            return new double[] {Double.NaN, Double.NaN, Double.NaN};
        }
        return building.getGeometry().getCenter().getCoordinatesArray();
    }
}
