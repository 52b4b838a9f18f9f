package eu.weldanor.preprocessing.geometry;

import de.hft.stuttgart.citydoctor.datastructure.AbstractBuilding;
import de.hft.stuttgart.oobb.exceptions.BoundingBoxException;

import eu.weldanor.ade.energy.SpatialProperties;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Computes the geometric properties of the buildings of a model: boundary surfaces with exterior
 * and shared areas, footprint area, gross volume, heights, centre coordinates and the
 * surface-to-volume ratio. Buildings without geometry are left untouched.
 */
public class GeometryPreprocessor {

    private static final Logger LOGGER = Logger.getLogger(GeometryPreprocessor.class.getName());

    /**
     * How many nearest buildings are searched for walls shared with a building.
     */
    private static final int NEIGHBOUR_BUILDINGS_COUNT = 10;

    /**
     * All buildings go into one facade calculator first, so that a neighbour's wall is found as
     * shared; the volume, heights and envelope then use the boundary surfaces it generated.
     */
    public void process(final WeldaNorModel model) throws BoundingBoxException {
        List<AbstractBuilding> buildings = model.getWeldaNorBuildings().stream()
                .map(WeldaNorBuilding::getCityDoctorBuilding)
                .filter(building -> building.getGeometry() != null)
                .collect(Collectors.toList());
        FacadeCalculator facadeCalculator = new FacadeCalculator(buildings, Math.min(NEIGHBOUR_BUILDINGS_COUNT, buildings.size()));
        for (AbstractBuilding building : buildings) {
            facadeCalculator.facadeCalc4Building(building, building.getGeometry().getLod());
        }

        for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
            AbstractBuilding building = b.getCityDoctorBuilding();
            if (building.getGeometry() == null)
                continue;
            SpatialProperties spProps = b.getSpatialProperties();
            spProps.setFootprintArea(GeometryCalculator.calculateFootPrintArea(building));
            GeometryCalculator.BuildingVolume volume = GeometryCalculator.calculateVolume(building);
            spProps.setGrossVolume(volume.grossVolume);
            building.setAttribute("volumeIsApproximated", volume.volumeIsApproximated);
            GeometryCalculator.BuildingHeights heights = GeometryCalculator.calculateHeights(building);
            spProps.setMeanHeight(heights.meanHeight);
            spProps.setEavesHeight(heights.eavesHeight);
            spProps.setRidgeHeight(heights.ridgeHeight);
            spProps.setCenterGeoCoordinates(GeometryCalculator.calcCenterGeoCoordinates(building));
            b.getPhysicsProperties().setSurfaceAreaToVolumeRatio(
                    facadeCalculator.calculateBuildingEnvelopeArea(b) / volume.grossVolume);
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.fine(String.format("Building %s: footprint %.1f m2, gross volume %.1f m3",
                        b.getGmlId(), spProps.getFootprintArea(), spProps.getGrossVolume()));
        }
    }
}
