/*
 * Fills in missing building physics parameters on a building and writes them back into its
 * spatial, physics and boundary-surface properties. These cover roof shape and attic type, storey
 * count, basement ceiling and average storey heights, basement type, heated volume, thermal
 * boundary areas per surface, category defaults, shell properties, heated area and mean U-value.
 * Defaults come from a category that the physics library resolves from building type, a year and a
 * variant. process runs the steps in a fixed order because each later step reads values that
 * earlier steps stored on the building. Preset values are mostly kept; the storey count is always
 * set and the thermal boundary areas are always recomputed.
 */
package eu.weldanor.preprocessing.buildingphysics;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.ExtraRoomHeatingType;
import eu.weldanor.ade.energy.PhysicsProperties;
import eu.weldanor.ade.energy.ShellProperties;
import eu.weldanor.ade.energy.SpatialProperties;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.library.BuildingPhysics;
import eu.weldanor.library.BuildingPhysicsCategoryResolved;
import eu.weldanor.library.ShellPropertiesResolved;
import eu.weldanor.library.jaxb.physics.WindowLib;
import eu.weldanor.preprocessing.geometry.FacadeCalculator;
import eu.weldanor.preprocessing.geometry.GeometryCalculator;

import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps only the physics library as instance state, so one instance can process many buildings;
 * all per-building results live in the building objects it mutates.
 */
public class BuildingPhysicsPreprocessor {

    /**
     * Upper clamp for a derived basement ceiling height, applied together with a lower clamp of 0:
     * a derived 1.1 m becomes 1.0 m and a derived -0.4 m becomes 0.0 m.
     */
    private final static double MAX_BASEMENT_CEILING_HEIGHT_ABOVE_GROUND_SURFACE = 1; // m
    private static final Logger LOGGER = Logger.getLogger(BuildingPhysicsPreprocessor.class.getName());

    /**
     * Source of the resolved categories and the window types; every default value used here comes
     * from it.
     */
    private final BuildingPhysics physicsLib;


    public BuildingPhysicsPreprocessor(final BuildingPhysics physicsLib) {
        this.physicsLib = physicsLib;
    }

    /**
     * A set refurbishment year wins over the construction year; if it is flagged as set but null,
     * yoc is empty and the construction year is not used as a fallback.
     */
    public BuildingPhysicsCategoryResolved categoryFor(final WeldaNorBuilding b) {
        final Optional<Integer> yoc = b.getPhysicsProperties().isSetYearOfRefurbishment()
                ? Optional.ofNullable(b.getPhysicsProperties().getYearOfRefurbishment())
                : Optional.ofNullable(b.getYearOfConstruction());
        final Optional<String> variant = Optional.ofNullable(b.getPhysicsProperties().getVariant());
        return this.physicsLib.resolvedCategory(b.getBuildingType(), yoc, variant);
    }

    /**
     * requireNonNull turns a null library lookup for the surface's window type id into a
     * NullPointerException instead of a silent null.
     */
    public WindowLib.WindowType windowTypeFor(final ShellProperties shellProps) {
        return Objects.requireNonNull(this.physicsLib.windowTypeById(shellProps.getWindowTypeId()));
    }

    /**
     * Order matters: attic type feeds the storey count, the storey count feeds the basement and
     * storey heights, those feed the basement type and heated volume, and shell properties must
     * exist before the mean U-value is computed.
     */
    public void process(final WeldaNorBuilding b) {
        LOGGER.fine(String.format("Processing building physics parameters of building %s", b.getGmlId()));
        // Coordinates are only logged when present, so a building without them still processes.
        if (b.getSpatialProperties().getCenterGeoCoordinates() != null) {
            LOGGER.fine(String.format("Building Geocoordinates = (%.1f, %.1f, %.1f)",
                    b.getSpatialProperties().getCenterGeoCoordinates().getX(),
                    b.getSpatialProperties().getCenterGeoCoordinates().getY(),
                    b.getSpatialProperties().getCenterGeoCoordinates().getZ()));
        }

        BuildingPhysicsCategoryResolved category = categoryFor(b);
        PhysicsProperties phProps = b.getPhysicsProperties();
        SpatialProperties spProps = b.getSpatialProperties();
        ExtraRoomHeatingType atticHeating = phProps.getAtticHeating();
        boolean isFlatRoof;
        // assess roof shape and attic type from eaves and ridge heights if available
        if (spProps.isSetEavesHeight() && spProps.isSetRidgeHeight()) {
            // A ridge less than 0.1 m above the eaves counts as flat even when the building is not
            // flagged flat, e.g. ridge 9.05 m and eaves 9.00 m.
            double ridgeEavesHeightDiff = spProps.getRidgeHeight()  - spProps.getEavesHeight();
            isFlatRoof = b.isFlatRoof() || ridgeEavesHeightDiff < 0.1;
            if (isFlatRoof) {
                // Aligning eaves with ridge keeps later height-based steps consistent, e.g. the
                // roof-wedge volume term in calculateHeatedVolume becomes zero.
                spProps.setEavesHeight(spProps.getRidgeHeight());
            }
            // A preset attic type is kept; only a missing one is assessed and stored.
            if (atticHeating == null) {
                if (isFlatRoof) {
                    atticHeating = ExtraRoomHeatingType.NO_ROOM;
                }
                else if (ridgeEavesHeightDiff < 2) { // 2 m is an estimation
                    atticHeating = ExtraRoomHeatingType.NOT_HEATED;
                }
                else {
                    atticHeating = ExtraRoomHeatingType.HEATED;
                }
                phProps.setAtticHeating(atticHeating);
                LOGGER.fine(String.format("assessed attic type: %s", atticHeating.toString()));
            }
        }
        else {
            // Without both heights only the building's flat-roof flag decides, and any pitched
            // roof is assumed to have a heated attic.
            isFlatRoof = b.isFlatRoof();
            if (atticHeating == null) {
                if (isFlatRoof) {
                    atticHeating = ExtraRoomHeatingType.NO_ROOM;
                }
                else {
                    atticHeating = ExtraRoomHeatingType.HEATED;
                }
                phProps.setAtticHeating(atticHeating);
                LOGGER.fine(String.format("assessed attic type: %s", atticHeating.toString()));
            }
        }
        // The attic type is settled at this point, which assessStoreysAboveGround needs for its
        // switch.
        if (b.getCityDoctorBuilding().getStoreysAboveGround() != null) {
            spProps.setStoreysAboveGround(b.getCityDoctorBuilding().getStoreysAboveGround());
        }
        else {
            spProps.setStoreysAboveGround(assessStoreysAboveGround(b, category.getAverageStoreyHeight()));
        }
        // Runs only if at least one of the two heights is missing, and reads the storey count
        // stored just above.
        if (!spProps.isSetAverageStoreyHeight() || !spProps.isSetBasementCeilingHeightAboveGroundSurface()) {
            assessBasementAndAverageStoreyHeights(b, category.getAverageStoreyHeight());
        }
        // The basement type is assessed after the heights, so
        // assessBasementAndAverageStoreyHeights only sees a preset basement type; an assessed one
        // never becomes HEATED.
        ExtraRoomHeatingType basementHeating = phProps.getBasementHeating();
        if (basementHeating == null) {
            // Example: an assessed basement ceiling of 0.8 m gives NOT_HEATED; 0.0 m, as for a
            // slab on ground, gives NO_ROOM.
            if (spProps.getBasementCeilingHeightAboveGroundSurface() > 0)
            {
                phProps.setBasementHeating(ExtraRoomHeatingType.NOT_HEATED);
            }
            else {
                phProps.setBasementHeating(ExtraRoomHeatingType.NO_ROOM);
            }
            LOGGER.fine(String.format("assessed basement type: %s", phProps.getBasementHeating().toString()));
        }
        // A missing heated volume is computed from attic type, basement type and both heights, all
        // settled above.
        if (!phProps.isSetHeatedVolume()) {
            calculateHeatedVolume(b);
        }
        // Always recomputed, even when areas are present, because they depend on the basement type
        // and heights settled above.
        calculateThermalBoundaryAreas(b);
        // Category values only fill gaps; a building's own values are never overwritten.
        if (!phProps.isSetBuildingEffectiveThermalCapacity()) {
            phProps.setBuildingEffectiveThermalCapacity(category.getBuildingEffectiveThermalCapacity());
        }
        if (!phProps.isSetInfiltrationRate()) {
            phProps.setInfiltrationRate(category.getInfiltrationRate());
        }
        if (!phProps.isSetThermalBridgeUValue()) {
            phProps.setThermalBridgeUValue(category.getThermalBridgeUValue());
        }
        if (!phProps.isSetIndirectlyHeatedAreaRatio()) {
            phProps.setIndirectlyHeatedAreaRatio(category.getIndirectlyHeatedAreaRatio());
        }
        // Must precede calculateMeanUValue, which reads U-values, window ratios and window type
        // ids of every surface.
        assignShellPropertiesFromLibraryIfMissing(b, isFlatRoof, category);
        // Derived from the heated volume, whether preset or calculated above.
        if (!phProps.isSetHeatedArea()) {
            calculateEnEVHeatedArea(b);
        }
        if (!phProps.isSetMeanUValue()) {
            calculateMeanUValue(b);
        }
    }

    /**
     * Takes the storey height from the building if set, otherwise the category's statistical
     * value. With ridge 10 m and a 2.8 m storey height, 3.57 becomes 4 storeys for NO_ROOM but 3
     * for HEATED, because floor drops the partial attic storey. NOT_HEATED rounds eaves height
     * instead, so 7 m gives 2.5, which rounds up to 3. With only a mean height, rounding is used
     * for NO_ROOM and floor otherwise. With no usable height, an IllegalArgumentException is
     * thrown.
     */
    private Integer assessStoreysAboveGround(WeldaNorBuilding b, double statisticalStoreyHeight) {
        SpatialProperties spProps = b.getSpatialProperties();
        ExtraRoomHeatingType atticHeating = b.getPhysicsProperties().getAtticHeating();
        double averageStoreyHeight; // [m]
        if (spProps.isSetAverageStoreyHeight()) {
            averageStoreyHeight = spProps.getAverageStoreyHeight().doubleValue();
        }
        else {
            averageStoreyHeight = statisticalStoreyHeight;
        }
        double eavesHeight;
        double ridgeHeight;
        if (spProps.isSetEavesHeight() && spProps.isSetRidgeHeight()) {
            eavesHeight = spProps.getEavesHeight();
            ridgeHeight = spProps.getRidgeHeight();
            switch (atticHeating) {
                case NO_ROOM:
                    return (int) Math.round(ridgeHeight / averageStoreyHeight);
                case NOT_HEATED:
                    return (int) Math.round(eavesHeight / averageStoreyHeight);
                case HEATED:
                    return (int) Math.floor(ridgeHeight / averageStoreyHeight);
                default:
                    throw new IllegalArgumentException(String.format("Unexpected enum value for atticHeating attribute of Building %s",
                            b.getGmlId()));
            }
        }
        else if (spProps.isSetMeanHeight()) {
            double meanHeight = spProps.getMeanHeight();
            switch (atticHeating) {
                case NO_ROOM:
                    return (int) Math.round(meanHeight / averageStoreyHeight);
                case NOT_HEATED:
                case HEATED:
                    return (int) Math.floor(meanHeight / averageStoreyHeight);
                default:
                    throw new IllegalArgumentException(String.format("Unexpected enum value for atticHeating attribute of Building %s",
                            b.getGmlId()));
            }
        }
        else {
            throw new IllegalArgumentException(String.format("Missing height information of Building %s",
                    b.getGmlId()));
        }
    }

    /**
     * Only a preset NO_ROOM basement counts as having no cellar here, because the basement type is
     * assessed later in process. A zero storey count throws. Of the two heights, the one that is
     * set is used to derive the other; if neither is set, the category storey height fills in. The
     * top ceiling height is read before the storey check, so missing height data throws first.
     */
    private void assessBasementAndAverageStoreyHeights(WeldaNorBuilding b, double statisticalStoreyHeight) {
        SpatialProperties spProps = b.getSpatialProperties();
        PhysicsProperties phProps = b.getPhysicsProperties();
        ExtraRoomHeatingType basementHeatingCertificate = phProps.getBasementHeating();
        boolean certifiedWithoutCellar = (basementHeatingCertificate == ExtraRoomHeatingType.NO_ROOM);
        int nStoreys = spProps.getStoreysAboveGround();
        double basementCeilingHeightAboveGround; // [m]
        double averageStoreyHeight; // [m]
        double topCeilingHeight = assessTopCeilingHeightAboveGround(b); // [m]
        if (nStoreys == 0) {
            throw new IllegalArgumentException(String.format("Building seems to be too low and has 0 storey."));
        }
        if (spProps.isSetAverageStoreyHeight()) {
            if (certifiedWithoutCellar) {
                basementCeilingHeightAboveGround = 0.0; // no cellar: slab-on-ground
            }
            else {
                // Example: top ceiling 9.5 m, 3 storeys of 2.8 m gives 9.5 - 8.4 = 1.1 m, clamped
                // to 1.0 m.
                basementCeilingHeightAboveGround = topCeilingHeight - nStoreys * spProps.getAverageStoreyHeight();
                basementCeilingHeightAboveGround = Math.min(MAX_BASEMENT_CEILING_HEIGHT_ABOVE_GROUND_SURFACE,
                        Math.max(0.0, basementCeilingHeightAboveGround));
            }
            spProps.setBasementCeilingHeightAboveGroundSurface(basementCeilingHeightAboveGround);
            LOGGER.fine(String.format("assessed basement ceiling height above ground: %.1f m", basementCeilingHeightAboveGround));
        }
        else if (spProps.isSetBasementCeilingHeightAboveGroundSurface()) {
            // Example: top ceiling 9.5 m, basement ceiling 0.5 m, 3 storeys gives 3.0 m per
            // storey.
            averageStoreyHeight = (topCeilingHeight - spProps.getBasementCeilingHeightAboveGroundSurface())
                    / nStoreys;
            spProps.setAverageStoreyHeight(averageStoreyHeight);
            LOGGER.fine(String.format("assessed average storey height = %.1f m", averageStoreyHeight));
            // The plausibility band is 70 to 130 percent of the statistical height, e.g. 1.96 to
            // 3.64 m for 2.8 m; a value outside it only warns and is still stored.
            if (averageStoreyHeight > 1.3 * statisticalStoreyHeight
                    || averageStoreyHeight < 0.7 * statisticalStoreyHeight) {
                LOGGER.warning(String.format("Building %s: Storey numbers (%d) and building model height (%.1f m) don't fit together",
                        b.getGmlId(), nStoreys, averageStoreyHeight));
            }
        }
        else {
            if (certifiedWithoutCellar) {
                basementCeilingHeightAboveGround = 0.0; // no cellar: slab-on-ground
                averageStoreyHeight = topCeilingHeight / nStoreys;
            }
            else {
                // Example: top ceiling 9.5 m, 3 storeys, statistical 2.8 m gives a 1.1 m basement
                // ceiling, clamped to 1.0 m, and then (9.5 - 1.0) / 3 = 2.83 m per storey.
                basementCeilingHeightAboveGround = topCeilingHeight - nStoreys * statisticalStoreyHeight;
                basementCeilingHeightAboveGround = Math.min(MAX_BASEMENT_CEILING_HEIGHT_ABOVE_GROUND_SURFACE,
                        Math.max(0.0, basementCeilingHeightAboveGround));
                averageStoreyHeight = (topCeilingHeight - basementCeilingHeightAboveGround) / nStoreys;
            }
            spProps.setBasementCeilingHeightAboveGroundSurface(basementCeilingHeightAboveGround);
            LOGGER.fine(String.format("assessed basement ceiling height above ground: %.1f m", basementCeilingHeightAboveGround));

            spProps.setAverageStoreyHeight(averageStoreyHeight);
            LOGGER.fine(String.format("assessed average storey height = %.1f m", averageStoreyHeight));
            if (averageStoreyHeight > 1.3 * statisticalStoreyHeight
                    || averageStoreyHeight < 0.7 * statisticalStoreyHeight) {
                LOGGER.warning(String.format("Building %s: Storey numbers (%d) and building model height (%.1f m) don't fit together",
                        b.getGmlId(), nStoreys, averageStoreyHeight));
            }
        }
    }

    /**
     * With an unheated attic the top heated ceiling is at the eaves; otherwise, including flat
     * roofs whose eaves equal the ridge, it is at the ridge. A mean height is the fallback. With
     * no height data an IllegalArgumentException is thrown.
     */
    private double assessTopCeilingHeightAboveGround(WeldaNorBuilding b) {
        SpatialProperties spProps = b.getSpatialProperties();
        PhysicsProperties phProps = b.getPhysicsProperties();
        boolean unheatedAttic = (phProps.getAtticHeating() == ExtraRoomHeatingType.NOT_HEATED);
        double topCeilingHeight; // [m]
        if (spProps.isSetEavesHeight() && spProps.isSetRidgeHeight()) {
            if (unheatedAttic) {
                topCeilingHeight = spProps.getEavesHeight();
            }
            else {
                topCeilingHeight = spProps.getRidgeHeight();
            }
        }
        else if (spProps.isSetMeanHeight()) {
            topCeilingHeight = spProps.getMeanHeight();
        }
        else {
            throw new IllegalArgumentException(String.format("Missing height information of Building %s",
                    b.getGmlId()));
        }
        return topCeilingHeight;
    }

    /**
     * Starts from the gross volume and corrects it for attic and basement. Example: footprint 100
     * m², ridge 10 m, eaves 7 m, gross 900 m³ and an unheated attic give 900 - 150 = 750 m³. A
     * NOT_HEATED basement with a 0.8 m ceiling above ground then gives 750 - 80 = 670 m³.
     */
    private void calculateHeatedVolume(WeldaNorBuilding b) {
        boolean unheatedAttic = (b.getPhysicsProperties().getAtticHeating() == ExtraRoomHeatingType.NOT_HEATED);
        SpatialProperties spProps = b.getSpatialProperties();
        double heatedVolume;
        double grossVolume = spProps.getGrossVolume();
        double footPrintArea = spProps.getFootprintArea();
        double ridgeHeight;
        double eavesHeight;
        double undergroundHeight;
        heatedVolume = grossVolume;
        if (spProps.isSetEavesHeight() && spProps.isSetRidgeHeight()) {
            ridgeHeight = spProps.getRidgeHeight();
            eavesHeight = spProps.getEavesHeight();
            if (unheatedAttic) {
                // The roof wedge is estimated as half of footprint times roof height.
                heatedVolume -= footPrintArea * (ridgeHeight - eavesHeight) / 2.0;
            }
            // A NOT_HEATED basement removes its above-ground part; a HEATED basement adds its
            // below-ground part, one average storey minus the part above ground.
            switch (b.getPhysicsProperties().getBasementHeating()) {
                case NOT_HEATED:
                    heatedVolume -= footPrintArea * spProps.getBasementCeilingHeightAboveGroundSurface();
                    break;
                case HEATED:
                    undergroundHeight = spProps.getAverageStoreyHeight() - spProps.getBasementCeilingHeightAboveGroundSurface();
                    heatedVolume += footPrintArea * undergroundHeight;
                    break;
                case NO_ROOM:
                    break;
            }
        }
        else {
            // Without ridge and eaves heights, an unheated attic removes half a storey of volume
            // and a heated basement adds a full storey; an unheated basement changes nothing.
            if (unheatedAttic) {
                heatedVolume -= footPrintArea * spProps.getAverageStoreyHeight() * 0.5;
            }
            if (b.getPhysicsProperties().getBasementHeating() == ExtraRoomHeatingType.HEATED) {
                heatedVolume += footPrintArea * spProps.getAverageStoreyHeight();
            }
        }
        b.getPhysicsProperties().setHeatedVolume(heatedVolume);
        LOGGER.fine(String.format("heated volume = %.1f m3", heatedVolume));
    }

    /**
     * Inside the 2.5 to 3.0 m band (inclusive) the factor is fixed at 0.32, so 670 m³ gives 214.4
     * m². Outside it, the factor is 1/h - 0.04: h = 3.5 m gives about 0.246, or 164.6 m² for the
     * same volume.
     */
    private void calculateEnEVHeatedArea(WeldaNorBuilding b) {
        double averageStoreyHeight = b.getSpatialProperties().getAverageStoreyHeight();
        double volume = b.getPhysicsProperties().getHeatedVolume();
        double heatedArea;
        // heated area estimated from the heated volume
        if (averageStoreyHeight >= 2.5 && averageStoreyHeight <= 3.0) {
            heatedArea = 0.32 * volume;
        }
        else {
            heatedArea = (1 / averageStoreyHeight - 0.04) * volume;
        }
        b.getPhysicsProperties().setHeatedArea(heatedArea);
        LOGGER.fine(String.format("heated area = %.1f m2", heatedArea));
    }

    /**
     * Both areas are reset to zero for each surface and always written, so stale values never
     * remain. A null exterior area counts as 0. Ground surfaces count only below ground. Unknown
     * surface or basement types throw IllegalArgumentException.
     */
    private void calculateThermalBoundaryAreas(WeldaNorBuilding b) {
        ExtraRoomHeatingType cellar = b.getPhysicsProperties().getBasementHeating();
        ExtraRoomHeatingType attic = b.getPhysicsProperties().getAtticHeating();
        double exteriorSurfaceArea;
        double thermAreaAboveG,thermAreaBelowG; //thermal envelope area above ground and below ground of a building surface
        double groundFloorZ,undergroundCellarWallHeight,terrainZ;
        for (BoundarySurfaceUnit s : b.getBoundarySurfaceUnits()) {
            exteriorSurfaceArea = Objects.nonNull(s.getExteriorSurfaceArea()) ? s.getExteriorSurfaceArea().doubleValue() : 0.0;
            thermAreaAboveG=0.0;
            thermAreaBelowG=0.0;
            switch (s.getBoundarySurfaceType()) {
                case GROUND:
                    thermAreaBelowG = exteriorSurfaceArea;
                    break;
                case OUTER_FLOOR:
                case ROOF:
                    // The inclination is truncated to whole degrees before the cosine: 100 m² at
                    // 30° gives 86.6 m², and 35.7° is treated as 35°.
                    if (attic == ExtraRoomHeatingType.NOT_HEATED) {
                        // projected area of the roof onto the attic floor
                        thermAreaAboveG = exteriorSurfaceArea * Math.cos(Math.toRadians(s.getInclination().intValue()));
                    }
                    else {
                        thermAreaAboveG = exteriorSurfaceArea;
                    }
                    break;
                case OUTER_CEILING:
                case WALL:
                    switch (cellar) {
                        case NO_ROOM:
                            // Without a cellar, the whole wall area above the terrain intersection
                            // lies in the envelope.
                            thermAreaAboveG = FacadeCalculator.getExteriorAreaAboveTIC(s);
                            break;
                        case NOT_HEATED:
                            // For an unheated cellar only the wall above the ground-floor plane
                            // counts, at terrain height plus basement ceiling height; terrain
                            // height comes from the terrain intersection or else the building's
                            // lowest point.
                            if (GeometryCalculator.getTICminZ(b.getCityDoctorBuilding())!=null)
                                terrainZ = GeometryCalculator.getTICminZ(b.getCityDoctorBuilding());
                            else
                                terrainZ = GeometryCalculator.getBuildingMinZ(b.getCityDoctorBuilding()); // fallback if no terrain intersection is available
                            groundFloorZ = terrainZ + b.getSpatialProperties().getBasementCeilingHeightAboveGroundSurface();
                            thermAreaAboveG = FacadeCalculator.getExteriorAreaAbovePlan(s,groundFloorZ);
                            break;
                        case HEATED:
                            if (GeometryCalculator.getTICminZ(b.getCityDoctorBuilding())!=null)
                                terrainZ = GeometryCalculator.getTICminZ(b.getCityDoctorBuilding());
                            else
                                terrainZ = GeometryCalculator.getBuildingMinZ(b.getCityDoctorBuilding()); // fallback if no terrain intersection is available
                            groundFloorZ = terrainZ + b.getSpatialProperties().getBasementCeilingHeightAboveGroundSurface();
                            thermAreaAboveG = FacadeCalculator.getExteriorAreaAboveTIC(s);
                            // Only ground-coupled walls get a below-ground part, scaled from the
                            // above-ground area by height. Example: 30 m² above ground, 6 m wall
                            // above the terrain intersection, 2.8 m storey and a 0.8 m basement
                            // ceiling give 30 × 2.0 / 6 = 10 m².
                            if (FacadeCalculator.isGroundCoupled(s.getBoundarySurface())) {
                                undergroundCellarWallHeight = b.getSpatialProperties().getAverageStoreyHeight() - b.getSpatialProperties().getBasementCeilingHeightAboveGroundSurface();
                                thermAreaBelowG = thermAreaAboveG * undergroundCellarWallHeight
                                        / FacadeCalculator.getWallHeightAboveTIC(s.getBoundarySurface());
                            }
                            break;
                        default:
                            throw new IllegalArgumentException(String.format("Unexpected enum value for basementHeating attribute of Building %s",
                                    b.getGmlId()));
                    }
                    break;
                default:
                    throw new IllegalArgumentException(String.format("Unknown Boundary Surface Type (%s) in Building %s",
                            s.getBoundarySurfaceType(), s.getBoundarySurface().getParent().getGmlId()));
            }
            s.setThermalBoundaryAreaAboveGround(thermAreaAboveG);
            s.setThermalBoundaryAreaBelowGround(thermAreaBelowG);
            LOGGER.fine(String.format("Boundary Surface Area %s (type %s): exterior surface area = %.1f m2, thermal area above ground = %1f m2, thermal area below ground = %1f m2",
                    s.getLocalName(), s.getBoundarySurfaceType().toString(), exteriorSurfaceArea, thermAreaAboveG, thermAreaBelowG));
        }
    }

    /**
     * An empty ShellProperties object is created and attached when a surface has none. Each unset
     * field is then filled separately, so partially given shell data keeps its own values.
     */
    private void assignShellPropertiesFromLibraryIfMissing(final WeldaNorBuilding building,
                                                           final boolean isFlatRoof,
                                                           final BuildingPhysicsCategoryResolved category) {
        for (final BoundarySurfaceUnit s : building.getBoundarySurfaceUnits()) {

            final ShellPropertiesResolved defaultShellProps = getDefaultShellProperty(s, category, isFlatRoof);

            ShellProperties shellProps = s.getShellProperties();
            if (shellProps == null) {
                shellProps = new ShellProperties();
                s.setShellProperties(shellProps);
            }

            // Replace with default library values if missing
            if (!shellProps.isSetConstructionTypeId()) {
                shellProps.setConstructionTypeId(defaultShellProps.getConstructionTypeId());
            }
            if (!shellProps.isSetUValue()) {
                shellProps.setUValue(defaultShellProps.getUValue());
            }
            if (!shellProps.isSetShortWaveReflectance()) {
                shellProps.setShortWaveReflectance(defaultShellProps.getShortWaveReflectance());
            }
            if (!shellProps.isSetWindowRatio()) {
                shellProps.setWindowRatio(defaultShellProps.getWindowRatio());
            }
            if (!shellProps.isSetWindowTypeId()) {
                shellProps.setWindowTypeId(defaultShellProps.getWindowTypeId());
            }
            if (!shellProps.isSetWindowFrameRatio()) {
                // The frame ratio comes from the default's window type, and stays null if that
                // default has no window type.
                final Optional<WindowLib.WindowType> wt = defaultShellProps.getWindowType();
                shellProps.setWindowFrameRatio(wt.isPresent() ? Double.valueOf(wt.get().getFrameRatio()) : null);
            }
        }
    }

    /**
     * A flat roof takes the category's top-ceiling shell, a pitched roof its pitched-roof shell;
     * outer floors share the roof default and outer ceilings share the wall default.
     */
    public ShellPropertiesResolved getDefaultShellProperty(final BoundarySurfaceUnit s,
                                                           final BuildingPhysicsCategoryResolved category,
                                                           final boolean isFlatRoof) {
        final ShellPropertiesResolved outWalls = category.getOutWalls();
        final ShellPropertiesResolved ground = category.getGroundShell();
        final ShellPropertiesResolved roof = isFlatRoof ? category.getTopCeiling() : category.getPitchedRoof();
        final ShellPropertiesResolved defaultShellProps;
        switch (s.getBoundarySurfaceType()) {
            case GROUND:
                defaultShellProps = ground;
                break;
            case OUTER_FLOOR:
            case ROOF:
                defaultShellProps = roof;
                break;
            case OUTER_CEILING:
            case WALL:
                defaultShellProps = outWalls;
                break;
            default:
                throw new IllegalArgumentException(String.format("Unknown Boundary Surface Type (%s) in Building %s",
                        s.getBoundarySurfaceType(), s.getBoundarySurface().getParent().getGmlId()));
        }
        return defaultShellProps;
    }

    /**
     * hT sums transmission in W/K and shellArea sums envelope area in m²; their ratio is the mean
     * U-value. With no surfaces, or only zero areas, the result is 0/0, i.e. NaN.
     */
    protected void calculateMeanUValue(final WeldaNorBuilding building) {
        // These constants are subtracted from 1/U to get a construction resistance, which then
        // selects the temperature adjustment factor.
        final double Rse_soilWall = 0.04;
        final double Rsi_soilWall = 0.13;
        final double Rse_basement = 0.04;
        final double Rsi_basement = 0.17;

        double windowRatio;
        double surfArea;
        double thermalBoundaryAreaAboveGround;
        double thermalBoundaryAreaBelowGround;
        double soilWallArea;
        double rSoilWall;
        double rBase;

        double fx; //temperature adjustment factor
        double fsw; //soil wall temperature adjustment factor

        double hT = 0;
        double shellArea = 0;
        final PhysicsProperties phProps = building.getPhysicsProperties();

        final ExtraRoomHeatingType cellar = phProps.getBasementHeating();

        final boolean unheatedAttic = (phProps.getAtticHeating() == ExtraRoomHeatingType.NOT_HEATED);

        for (final BoundarySurfaceUnit s : building.getBoundarySurfaceUnits()) {
            final ShellProperties shellProps = s.getShellProperties();
            windowRatio = shellProps.getWindowRatio();
            thermalBoundaryAreaAboveGround = Objects.nonNull(s.getThermalBoundaryAreaAboveGround()) ? s.getThermalBoundaryAreaAboveGround().doubleValue() : 0.0;
            thermalBoundaryAreaBelowGround = Objects.nonNull(s.getThermalBoundaryAreaBelowGround()) ? s.getThermalBoundaryAreaBelowGround().doubleValue() : 0.0;
            switch (s.getBoundarySurfaceType()) {
                case GROUND:
                    surfArea = thermalBoundaryAreaBelowGround;
                    // Example: U = 0.8 gives rBase = 1.25 - 0.21 = 1.04 > 1, so fx = 0.6 without a
                    // cellar or 0.45 with a heated one.
                    rBase = 1 / shellProps.getUValue() - Rse_basement - Rsi_basement;
                    switch (cellar) {
                        case NO_ROOM:
                            fx = rBase > 1 ? 0.6 : 0.45;
                            break;
                        case NOT_HEATED:
                            fx = 0.7;
                            break;
                        case HEATED:
                            fx = rBase > 1 ? 0.45 : 0.3;
                            break;
                        default:
                            throw new IllegalArgumentException(String.format("Unexpected enum value for basementHeating attribute of Building %s",
                                    building.getGmlId()));
                    }
                    // Any above-ground ground area is counted at full U, without fx and without a
                    // window share.
                    shellArea += thermalBoundaryAreaAboveGround;
                    hT += thermalBoundaryAreaAboveGround * shellProps.getUValue();
                    break;
                case OUTER_FLOOR:
                case ROOF:
                    surfArea = thermalBoundaryAreaAboveGround;
                    if (unheatedAttic) {
                        fx = 0.8;
                        windowRatio = 0;  // windows are not considered for roofs over an unheated attic
                    } else {
                        fx = 1;
                    }
                    break;
                case OUTER_CEILING:
                case WALL:
                    surfArea = thermalBoundaryAreaAboveGround;
                    fx = 1;
                    // wall part below ground with soil wall adjustment
                    if (thermalBoundaryAreaBelowGround > 0) {
                        // The soil-wall part has no windows. Example: U = 0.5 gives rSoilWall = 2
                        // - 0.17 = 1.83 > 1, so fsw = 0.6.
                        soilWallArea = thermalBoundaryAreaBelowGround;
                        rSoilWall = 1 / shellProps.getUValue() - Rse_soilWall - Rsi_soilWall;
                        fsw = rSoilWall > 1 ? 0.6 : 0.4;

                        shellArea += soilWallArea;
                        hT += soilWallArea * shellProps.getUValue() * fsw;
                    }
                    break;
                default:
                    throw new IllegalArgumentException(String.format("Unknown Boundary Surface Type (%s) in Building %s",
                            s.getBoundarySurfaceType(), s.getBoundarySurface().getParent().getGmlId()));
            }
            shellArea += surfArea;
            // Only the opaque part gets fx; windows use their own U-value unadjusted. Example: a
            // 100 m² wall with a 0.3 window ratio, U 1.0 and window U 2.8 adds 70 + 84 = 154 W/K.
            hT += surfArea * (1 - windowRatio) * shellProps.getUValue() * fx;
            if (windowRatio > 0) {
                // The window type is only looked up when the ratio is positive, so a surface
                // without windows needs no valid window type id.
                hT += surfArea * windowRatio * windowTypeFor(shellProps).getUValue();
            }
        }


        // Adding thermal-bridge U times the total area raises the mean by exactly that value: 500
        // W/K over 400 m² with 0.05 gives 1.25 + 0.05 = 1.30.
        hT += shellArea * phProps.getThermalBridgeUValue();
        phProps.setMeanUValue(hT / shellArea);
        // The guard skips the string formatting when FINE logging is off.
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine(String.format("mean U-Value = %.2f W/m2.K", hT / shellArea));
        }
    }

}
