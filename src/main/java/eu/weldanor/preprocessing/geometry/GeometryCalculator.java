package eu.weldanor.preprocessing.geometry;

import de.hft.stuttgart.citydoctor.datastructure.AbstractBuilding;
import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface;
import de.hft.stuttgart.citydoctor.datastructure.Geometry;
import de.hft.stuttgart.featurehandler.BuildingHandler;
import de.hft.stuttgart.featurehandler.FeatureUtils;
import de.hft.stuttgart.featurehandler.GeometryHandler;
import de.hft.stuttgart.oobb.exceptions.BoundingBoxException;
import de.hft.stuttgart.oobb.strategies.MinimalSurfaceStrategy;
import de.hft.stuttgart.volumecalculator.VolumeProvider;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.Coord3;

import java.util.logging.Logger;

import org.citygml4j.model.gml.geometry.aggregates.MultiCurve;

/**
 * This class is responsible to calculate and add several properties to a certain extended CityDoctor or/and Citygml4j
 * building.
 */
public final class GeometryCalculator {

    /**
     * Static helpers only; not instantiable.
     */
    private GeometryCalculator() {
        //Utility class
    }

    private static final Logger LOGGER = Logger.getLogger(GeometryCalculator.class.getName());

    /**
     * Values greater than this factor cannot be accepted as valid volume
     */
    private final static double VOLUME_TOLERANCE = 1.1;

    /**
     * holds building volumes and return type of volume calculation
     */
    public static class BuildingVolume {
        public double grossVolume;
        public boolean volumeIsApproximated;
    }


    /**
     * Order matters. Approximated volumes are retried once on geometry pulled from the boundary
     * surfaces. The underground share is subtracted before the cap, so the cap compares the
     * above-ground volume.
     */
    public static BuildingVolume calculateVolume(final AbstractBuilding building) throws BoundingBoxException {
        BuildingVolume results = simpleVolumeCalculation(building);
        if (results.volumeIsApproximated) {
            // The retried result replaces the first one even if it is still approximated.
            if (building.pullGeometryFromBoundarySurfaces()) results = simpleVolumeCalculation(building);
        }

        // reduces the gross floor volume by the underground share
        results.grossVolume -= undergroundVolume(building);

        // if the geometry is shifted inside the TIC, it happens that the gross volume is higher than the minimal
        // volume to enclose the building, so decrease it if needed
        final double enclosingLOD1Volume = enclosingLOD1Volume(building);
        // A zero enclosing volume (no footprint or zero height) skips the cap. Example: enclosing
        // 1000, gross 1150 > 1100 is set to 1000 and flagged; gross 1080 is kept.
        if (enclosingLOD1Volume > 0 && results.grossVolume > enclosingLOD1Volume * VOLUME_TOLERANCE) {
            results.volumeIsApproximated = true;
            // Logged before the assignment so that both the old and the new value appear.
            LOGGER.info(String.format("Building: %s: Corrected gross volume from %.1f to %.1f m3", building.getInternalId(), results.grossVolume, enclosingLOD1Volume));
            results.grossVolume = enclosingLOD1Volume;
        }

        return results;
    }


    private static BuildingVolume simpleVolumeCalculation(final AbstractBuilding building) throws BoundingBoxException {
        BuildingVolume results = new BuildingVolume();
        final VolumeProvider volumeProvider = FeatureUtils.getVolumeProvider(building, new MinimalSurfaceStrategy());
        results.grossVolume = volumeProvider.getCheckedVolume();
        results.volumeIsApproximated = volumeProvider.calculationErrorDetected();

        return results;
    }


    /**
     * Calculates the underground share of the building volume.
     */
    private static double undergroundVolume(final AbstractBuilding building) {
        double undergroundVolume = 0.0;
        // Without TIC nothing is subtracted.
        if (hasTerrainIntersectionCurves(building)) {
            final double undergroundHeight = calculateUndergroundHeight(building);
            final double footPrintArea = calculateFootPrintArea(building);
            // Prism below terrain level, e.g. 2 m * 80 m2 = 160 m3.
            undergroundVolume = undergroundHeight * footPrintArea;
        }

        return undergroundVolume;
    }

    /**
     * Calculate the volume of the minimal LOD1 model that enclose the building.
     */
    private static double enclosingLOD1Volume(final AbstractBuilding building) {
        final double footPrintArea = calculateFootPrintArea(building);
        // Only warns. The enclosing volume is then 0, which disables the cap in calculateVolume.
        if (footPrintArea == 0)
            LOGGER.warning(String.format("Building %s: No footprint area!", building.getGmlId()));

        final GeometryCalculator.BuildingHeights heights = calculateHeights(building);
        // LOD1 only sets meanHeight and LOD2 only sets ridgeHeight, so the one that is present is
        // used.
        final double buildingMaxHeight = (heights.ridgeHeight == null) ? heights.meanHeight : heights.ridgeHeight;

        return footPrintArea * buildingMaxHeight;
    }


    /**
     * Holds different kinds of building heights.<br>
     * All values are relative to the TIC (if one exists, otherwise relative to geometry)
     */
    public static class BuildingHeights {
        /**
         * Null means not computed for this LOD or no geometry. LOD1 fills meanHeight; LOD2 fills
         * eavesHeight and ridgeHeight.
         */
        public Double meanHeight = null;
        public Double eavesHeight = null;
        public Double ridgeHeight = null;
    }

    /**
     * Retrieves various building heights, which will depend on LoD of geometry
     * @param building
     * @return the heights of the building relative to the lower terrain intersection z-coordinate.
     */
    public static BuildingHeights calculateHeights(final AbstractBuilding building) {
        final BuildingHeights results = new BuildingHeights();

        final Geometry geom = building.getGeometry();
        if (geom != null) {
            double minTerrainHeight;
            // With TIC this equals the higher of the TIC minimum and the building minimum, as in
            // FacadeCalculator.
            if (hasTerrainIntersectionCurves(building))
                minTerrainHeight = GeometryHandler.getMinZ(geom) + calculateUndergroundHeight(building);
            else
                // NB: Building top is always outside the ground
                minTerrainHeight = GeometryHandler.getMinZ(geom);

            switch (geom.getLod()) {
                case LOD1:
                    results.meanHeight = GeometryHandler.getMaxZ(geom) - minTerrainHeight;
                    break;
                case LOD2:
                    results.eavesHeight = GeometryHandler.getMinZRoof(geom) - minTerrainHeight;
                    results.ridgeHeight = GeometryHandler.getMaxZRoof(geom) - minTerrainHeight;
                    break;
                default:
                    // Any LOD other than 1 or 2 throws. A building without geometry returns all
                    // nulls instead.
                    throw new IllegalArgumentException(String.format("%s cannot be processed for spatial properties computation!", geom));
            }
        }
        return results;
    }

    /**
     * Calculates the footprint area of a building as the sum of
     * the groundsurface areas.
     * @param building which extends the citygml4j building.
     * @return the sum for all areas of ground surfaces.
     */
    public static double calculateFootPrintArea(final AbstractBuilding building) {
        double footPrintArea = 0.0;
        // filter groundsurfaces
        for (BoundarySurface bs : building.getBoundarySurfaceList()) {
            // Only GROUND surfaces with the energy extension and a set exterior area count; the
            // rest add 0.
            if (bs.getType() == BoundarySurface.boundarySurfaceType.GROUND) {
                BoundarySurfaceUnit bsu = (BoundarySurfaceUnit) bs.getExtension(BoundarySurfaceUnit.NAMESPACE_URI);
                if (bsu == null) footPrintArea += 0.0; // NPE safety FIXME: this is a workaround
                else if(bsu.getExteriorSurfaceArea() == null) footPrintArea += 0.0; // NPE safety FIXME: this is a workaround
                else footPrintArea += bsu.getExteriorSurfaceArea();
            }
        }
        return footPrintArea;
    }

    /**
     * Calculates the center point of an {@link AbstractBuilding building}.
     *
     * @param building
     * @return Coordinates of center point of this {@code building}.
     */
    public static Coord3 calcCenterGeoCoordinates(final AbstractBuilding building) {

        double [] center = BuildingHandler.getCenterOfAbstractBuilding(building);
        Coord3 centerCoords = new Coord3();
        centerCoords.setX(center[0]);
        centerCoords.setY(center[1]);
        // With TIC, z is raised by the underground height; without it, z is the handler's value.
        if (hasTerrainIntersectionCurves(building))
            centerCoords.setZ(center[2] + calculateUndergroundHeight(building));
        else
            centerCoords.setZ(center[2]);
        return centerCoords;
    }

    /**
     * Tests if a {@code building} has terrain intersection curves.
     * @param building
     * @return true if {@code building} has TIC.
     */
    public static boolean hasTerrainIntersectionCurves(final AbstractBuilding building) {
        // Only the LOD2 terrain intersection is checked.
        return building.getCitygmlCounterpart().isSetLod2TerrainIntersection();
    }

    /**
     * Calculate the underground Height of this {@link AbstractBuilding}.
     * @param building
     * @return if available the UndergroundHeight. Otherwise null.
     */
    public static Double calculateUndergroundHeight(final AbstractBuilding building) {
        // Returns null without TIC. Callers in these files check hasTerrainIntersectionCurves
        // before unboxing. Example: TIC min 102, building min 100 gives 2.0; TIC min 99 gives 0.0.
        if (hasTerrainIntersectionCurves(building)) {
            double tICMinZ = getTICminZ(building);
            double buildingMinZ = GeometryHandler.getMinZ(building.getGeometry());
            if(tICMinZ > buildingMinZ)
                return tICMinZ - buildingMinZ;
            else  // building entirely outside the terrain
                return 0.0;
        }
        return null;
    }

    /**
     * Retrieves height of lowest vertex of TIC.
     * @param building
     * @return if available, the height of lowest vertex of the TIC otherwise null
     */
    public static Double getTICminZ(final AbstractBuilding building){
        if (hasTerrainIntersectionCurves(building)){
            org.citygml4j.model.citygml.building.AbstractBuilding abstractGMLBuilding = building.getCitygmlCounterpart();
            // Expects the TIC geometry to be a MultiCurve and uses the z of its bounding-box lower
            // corner.
            return ((MultiCurve) abstractGMLBuilding.getLod2TerrainIntersection().getGeometry())
                    .calcBoundingBox().getLowerCorner().getZ();
        }
        return null;
    }

    /**
     * Retrieves height of highest vertex of TIC.
     * @param building
     * @return if available, the height of highest vertex of the TIC otherwise null
     */
    public static Double getTICmaxZ(final AbstractBuilding building){
        if (hasTerrainIntersectionCurves(building)){
            org.citygml4j.model.citygml.building.AbstractBuilding abstractGMLBuilding = building.getCitygmlCounterpart();
            return ((MultiCurve) abstractGMLBuilding.getLod2TerrainIntersection().getGeometry())
                    .calcBoundingBox().getUpperCorner().getZ();
        }
        return null;
    }

    /**
     * Retrieves height between minimal and maximal value of TIC.
     * @param building
     * @return if available, the median z-coordinate of the TIC otherwise null
     */
    public static Double getTICmedianZ(final AbstractBuilding building){
        if (hasTerrainIntersectionCurves(building)){
            org.citygml4j.model.citygml.building.AbstractBuilding abstractGMLBuilding = building.getCitygmlCounterpart();
            double tICMinZ = ((MultiCurve) abstractGMLBuilding.getLod2TerrainIntersection().getGeometry())
                    .calcBoundingBox().getLowerCorner().getZ();
            double tICMaxZ = ((MultiCurve) abstractGMLBuilding.getLod2TerrainIntersection().getGeometry())
                    .calcBoundingBox().getUpperCorner().getZ();
            // Midpoint of the bounding-box z range, not a median of the vertices, e.g. 100 and 104
            // give 102.
            return (tICMinZ + tICMaxZ)/2.0;
        }
        return null;

    }
    public static double getBuildingMinZ(final AbstractBuilding building){
        Geometry geom = building.getGeometry();
        // Throws rather than returning null, unlike the TIC getters.
        if (geom == null)
            throw new IllegalArgumentException(String.format("Building %s does not have a geometry", building.getGmlId()));
        return GeometryHandler.getMinZ(geom);
    }
}
