// Stand-in for the maker's de.hft.stuttgart geometry library (written from its callers).
package de.hft.stuttgart.featurehandler;

import de.hft.stuttgart.citydoctor.datastructure.AbstractBuilding;
import de.hft.stuttgart.oobb.exceptions.BoundingBoxException;
import de.hft.stuttgart.oobb.strategies.MinimalSurfaceStrategy;
import de.hft.stuttgart.volumecalculator.VolumeProvider;

/**
 * Entry point for building volume calculation.
 */
public final class FeatureUtils {

    private FeatureUtils() {
    }

    /**
     * Volume provider for the building geometry.
     *
     * @throws BoundingBoxException if the building has no geometry or the geometry no vertices
     */
    public static VolumeProvider getVolumeProvider(AbstractBuilding building, MinimalSurfaceStrategy strategy)
            throws BoundingBoxException {
        if (building.getGeometry() == null || building.getGeometry().getVertexTable().isEmpty()) {
            throw new BoundingBoxException("Building " + building.getGmlId() + " has no geometry");
        }
        return new VolumeProvider(building.getGeometry(), strategy);
    }
}
