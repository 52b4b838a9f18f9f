package eu.weldanor.preprocessing.geometry;

import de.biomedical_imaging.edu.wlu.cs.levy.CG.KDTree;
import de.biomedical_imaging.edu.wlu.cs.levy.CG.KeyDuplicateException;
import de.biomedical_imaging.edu.wlu.cs.levy.CG.KeySizeException;
import de.hft.stuttgart.citydoctor.datastructure.AbstractBuilding;
import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface;
import de.hft.stuttgart.citydoctor.datastructure.CityObject;
import de.hft.stuttgart.citydoctor.datastructure.Geometry;
import de.hft.stuttgart.citydoctor.datastructure.Polygon;
import de.hft.stuttgart.citydoctor.datastructure.Vector3d;
import de.hft.stuttgart.citydoctor.datastructure.Vertex;
import de.hft.stuttgart.citydoctor.mapper.InternalIdGenerator;
import de.hft.stuttgart.featurehandler.GeometryHandler;
import de.hft.stuttgart.featurehandler.PolygonHandler;
import de.hft.stuttgart.linearalgebra.Matrix;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.BuildingUnit;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is responsible to calculate and add several properties to the facades of a certain extended CityDoctor or/and Citygml4j building.
 */

public class FacadeCalculator {

    /**
     * Generated surfaces get this prefix plus the polygon's gml id, or plus the new internal id
     * when the polygon has no gml id.
     */
    private static final String GML_ID_PREFIX = "BoundarySurface_";

    private static final Logger LOGGER = Logger.getLogger(FacadeCalculator.class.getName());

    /**
     * Two-dimensional tree keyed on the x/y centre of each object's geometry. Height is ignored,
     * so objects are found as neighbours by footprint position only.
     */
    private final KDTree<CityObject> cityObjectsKdTree;

    /**
     * How many nearest neighbour buildings are handed to SunWindExposedEngine for occlusion.
     */
    private final int neighbourBuildingsCountForOcclusion;

    /**
     * Objects without geometry are left out of the tree, so they never take part in occlusion as
     * neighbours. An object whose centre repeats an earlier one is logged and not inserted.
     */
    public FacadeCalculator(List<? extends CityObject> cityObjects, int neighbourBuildingsCount) {
        neighbourBuildingsCountForOcclusion = neighbourBuildingsCount;

        cityObjectsKdTree = new KDTree<>(2);

        for (CityObject cityObject : cityObjects) {
            if (cityObject.getGeometry() != null) {
                Vector3d center3d = cityObject.getGeometry().getCenter();
                // The key always has two entries, matching the tree dimension of 2. Two objects
                // stacked at the same x/y collide as duplicates even at different heights.
                double[] center2d = {center3d.getX(), center3d.getY()};
                try {
                    cityObjectsKdTree.insert(center2d, cityObject);
                } catch (KeyDuplicateException ex) {
                    LOGGER.log(Level.SEVERE, "Error in data, since two buildings may not have the same center!", ex);
                } catch (KeySizeException ex) {
                    LOGGER.log(Level.SEVERE, "Two dimensional coordinates expected!", ex);
                }
            }
        }
    }

    /**
     * Calls several methods of the facade calculator. It concentrates on FacadeClassification and calculation of Attributes. If there is no geometry
     * the further calculation is skipped.
     *
     * @param building
     */
    public void facadeCalc4Building(AbstractBuilding building, final Geometry.LOD lod) {
        // Without geometry the building is left untouched.
        Geometry geom = building.getGeometry();
        if (geom != null) {
            switch (lod) {
                // LOD1 gets a new surface for every polygon. LOD2 keeps the surfaces it came with
                // and only has gaps filled. Any other LOD throws before anything is changed.
                case LOD1:
                    generateBoundarySurfaces(building, geom);
                    break;
                case LOD2:
                    break;
                default:
                    throw new IllegalArgumentException(String.format("%s cannot be processed for facade properties computation!", lod));
            }
            // Must run before setAttributes, which only handles polygons that already belong to a
            // surface.
            generateMissingBoundarySurfaces(building);
            setAttributes(geom);

            SunWindExposedEngine.computeSunWindOcclusion(building.getInternalId(), geom, cityObjectsKdTree, neighbourBuildingsCountForOcclusion);

            if (LOGGER.isLoggable(Level.FINER))
                LOGGER.log(Level.FINER, "Facade calculation " + lod + " " + geom.getGeometryType() + "done.");
        }
    }

    /**
     * Assigns a type to polygons that have no surface yet. For a unit normal, z < -0.7 is a face
     * tilted more than about 45.6 degrees downward. z > 0.3 means a slope of up to about 72.5
     * degrees still counts as roof. Example: normal z 0.5 gives ROOF, z 0.0 gives WALL.
     */
    private void generateMissingBoundarySurfaces(AbstractBuilding building) {
        Geometry geom = building.getGeometry();
        for (Polygon polygon : geom.getPolygonTable().values()) {
            // Already assigned polygons keep their surface, so input surfaces and LOD1 results are
            // never replaced.
            if (polygon.isSetPartOfSurface())
                continue;
            Vector3d normal = polygon.calculateNormal(geom);
            if (normal.getZ() < -0.7) {
                setSurfaceType(polygon, building, BoundarySurface.boundarySurfaceType.GROUND);
            } else if (normal.getZ() > 0.3) {
                setSurfaceType(polygon, building, BoundarySurface.boundarySurfaceType.ROOF);
            } else {
                setSurfaceType(polygon, building, BoundarySurface.boundarySurfaceType.WALL);
            }
        }
    }

    /**
     * Generates BoundarySurfaces depending on the given Geometry of the building. It assigns each polygon to a corresponding surface type.
     *
     * @param building
     * @param geom
     */
    private void generateBoundarySurfaces(AbstractBuilding building, Geometry geom) {

        // Every polygon gets a new surface, even one already assigned. Only faces within about
        // 25.8 degrees of horizontal (|z| >= 0.9 for a unit normal) become roof or ground. Exactly
        // 0.9 gives ROOF, exactly -0.9 gives GROUND.
        Map<Integer, Polygon> polygons = geom.getPolygonTable();
        for (Polygon polygon : polygons.values()) {
            double[] normal = polygon.calculateNormal(geom).getCoordinatesArray();
            if (normal[2] >= 0.9) {
                setSurfaceType(polygon, building, BoundarySurface.boundarySurfaceType.ROOF);
            } else if (normal[2] > -0.9) {
                setSurfaceType(polygon, building, BoundarySurface.boundarySurfaceType.WALL);
            } else {
                setSurfaceType(polygon, building, BoundarySurface.boundarySurfaceType.GROUND);
            }
        }
    }

    /**
     * Calculates various properties of a polygon like normal, tilt, azimuth in reference to the normal. Finally set properties to the polygon.
     *
     * @param geom
     */
    public void setAttributes(Geometry geom) {
        // Polygons without a surface get no attributes. Each polygon of a surface adds its own
        // area to that surface's area attribute.
        Map<Integer, Polygon> polygons = geom.getPolygonTable();
        for (Polygon polygon : polygons.values()) {
            double[] normal = polygon.calculateNormal(geom).getCoordinatesArray();

            if (polygon.isSetPartOfSurface()) {
                BoundarySurfaceUnit bsu = new BoundarySurfaceUnit();
                BoundarySurface bsur = polygon.getPartOfSurface();
                setArea(bsur, geom, polygon);
                setNormal(bsur, normal);
                // The casts truncate toward zero, e.g. a tilt of 44.9 becomes 44.
                bsu.setInclination((int) Matrix.calcTilt(normal));
                bsu.setAzimuth((int) Matrix.calcAzimuth(normal));
                bsur.addExtension(bsu);
            }
        }
    }

    /**
     * Method sets the type of a given BoundarySurface.
     *
     * @param polygon The polygon, with which the BoundarySurface is assoziated.
     * @param building   The AbstractBuilding, in which the BoundarySurface should be added.
     * @param bst        The BoundarySurfaceType, which contains all BoundarySurfaceTypes.
     */
    void setSurfaceType(Polygon polygon, AbstractBuilding building, BoundarySurface.boundarySurfaceType bst) {

        //Generate BoundarySurface and set attributes.
        BoundarySurface bs = new BoundarySurface();
        // The id is drawn before the gml id because it is the fallback suffix, e.g.
        // "BoundarySurface_17".
        int id = InternalIdGenerator.generateBoundarySurfaceId();
        bs.setInternalId(id);
        // A null or empty polygon gml id falls back to the internal id.
        if (Objects.nonNull(polygon.getGmlId()) && !polygon.getGmlId().isEmpty())
            bs.setGmlId(GML_ID_PREFIX + polygon.getGmlId());
        else
            bs.setGmlId(GML_ID_PREFIX + id);

        // Links both ways: the surface references the polygon and the polygon points back. The
        // building is set as parent, which getMinZ/getMaxZ use to reach the geometry.
        bs.setType(bst);
        bs.addPolygonReference(polygon.getInternalId());
        bs.setParent(building);
        polygon.setBoundarySurface(bs);

        //Add surface to AbstractBuilding.
        building.addBoundarySurface(bs);

    }

    static void setArea(BoundarySurface bsur, Geometry geom, Polygon polygon) {
        // Accumulates across polygons of the same surface. The first call sets the value, later
        // calls add to it, e.g. 12.5 then 7.5 gives 20.0.
        Double area = bsur.getDoubleAttribute("area");
        if (area == null)
            bsur.setAttribute("area", PolygonHandler.getAreaOfPolygon(polygon, geom));
        else
            bsur.setAttribute("area", area + PolygonHandler.getAreaOfPolygon(polygon, geom));
    }

    static void setNormal(BoundarySurface bsur, double[] normal) {
        // Stored as text, e.g. "[0.0, 0.0, 1.0]".
        bsur.setAttribute("normal", "[" + normal[0] + ", " + normal[1] + ", " + normal[2] + "]");
    }

    /**
     * Calculates the lowest vertex, which is assoziated with a certain boundary Surface.
     * @param bs BoundarySurface containing at least one polygon.
     * @return Lowest z-coordinate of all BoundarySurface vertices. Can be not a number, if BoundarySurface does not contain any polygon.
     */
    private static double getMinZ(BoundarySurface bs) {
        // NaN makes every comparison in the callers false. The area methods then take the
        // proportional branch and return NaN.
        if (bs.getPolygonReference().isEmpty()) return Double.NaN;
        Geometry geom = bs.getParent().getGeometry();
        Map<Integer, Vertex> vertexTable = geom.getVertexTable();
        // If no polygon points back to bs, the result stays Double.MAX_VALUE.
        double minZ = Double.MAX_VALUE;
        // Matches by each polygon's back-link, not by the reference list. Only exterior-ring
        // vertices count.
        for (Polygon polygon : geom.getPolygonTable().values()) {
            if (polygon.isSetPartOfSurface() && polygon.getPartOfSurface().equals(bs)) {
                List<Integer> vertexIds = polygon.getExteriorRing();
                for (Integer vertexId : vertexIds) {
                    Vertex vertex = vertexTable.get(vertexId);
                    minZ = Math.min(minZ, vertex.getZ());
                }
            }
        }
        return minZ;
    }

    /**
     * Calculates the highest vertex, which is assoziated with a certain boundary Surface.
     * @param bs
     * @return Highest z-coordinate of all BoundarySurface vertices. Can be not a number, if BoundarySurface does not contain any polygon.
     */
    private static double getMaxZ(BoundarySurface bs) {
        if (bs.getPolygonReference().isEmpty()) return Double.NaN;
        Geometry geom = bs.getParent().getGeometry();
        Map<Integer, Vertex> vertexTable = geom.getVertexTable();
        // If no polygon points back to bs, the result stays -Double.MAX_VALUE.
        double maxZ = -Double.MAX_VALUE;
        for (Polygon polygon : geom.getPolygonTable().values()) {
            if (polygon.isSetPartOfSurface() && polygon.getPartOfSurface().equals(bs)) {
                List<Integer> vertexIds = polygon.getExteriorRing();
                for (Integer vertexId : vertexIds) {
                    Vertex vertex = vertexTable.get(vertexId);
                    maxZ = Math.max(maxZ, vertex.getZ());
                }
            }
        }
        return maxZ;
    }


    /** Calculates the exterior area of a linear constant boundary surface above the TIC. This is:
     * - 0, if a wall surface is completelyunder the TIC.
     * - exterior area of wall * (maxZ - TIC) / (maxZ - minZ) otherwise.
     *
     * When there is no TIC, this method returns the whole exterior area.
     *
     * This is useful if the neighbouring building is already inside the TIC/ground surface. In this case, the
     * shared surface area is smaller than in the LOD2 model.
     */
    public static double getExteriorAreaAboveTIC(BoundarySurfaceUnit bsu) {
        // Throws before any geometry is read if the exterior area is unset.
        checkExteriorSurfaceExists(bsu);
        double surfaceArea = bsu.getExteriorSurfaceArea();

        BoundarySurface bs = bsu.getBoundarySurface();
        AbstractBuilding building = bs.getParent();

        // check if a tic exists
        if (GeometryCalculator.hasTerrainIntersectionCurves(building)) {
            double surfaceMinZ = getMinZ(bs);
            double surfaceMaxZ = getMaxZ(bs);
            // Terrain level is the lowest geometry z plus the underground height, i.e. the higher
            // of the TIC minimum and the building minimum. Example: building min 100, TIC min 102
            // gives 102.
            double minTerrainHeight = GeometryHandler.getMinZ(building.getGeometry()) + GeometryCalculator.calculateUndergroundHeight(building);
            // A surface starting exactly at terrain level falls through to the last branch, which
            // then yields the full area.
            if (surfaceMinZ > minTerrainHeight) {
                // wall is completely above terrain height
                return surfaceArea;
            } else if (surfaceMaxZ < minTerrainHeight) {
                // wall is completely below terrain height
                return 0;
            } else {
                // wall is partially above terrain height
                return surfaceArea * (surfaceMaxZ - minTerrainHeight) / (surfaceMaxZ - surfaceMinZ);
            }
        } else {
            // no tic --> whole wall is above ground
            return surfaceArea;
        }
    }


    /**
     * Calculates the exterior area of a linear constant boundary surface below the TIC.
     * @return 0, if a wall surface is completely above the TIC. If the wall is completely under the TIC it
     * returns the whole surface area, otherwise the share below the TIC. If there is no TIC the surface area is 0.
     */
    public static double getExteriorAreaBelowTIC(BoundarySurfaceUnit bsu) {
        checkExteriorSurfaceExists(bsu);
        double surfaceArea = bsu.getExteriorSurfaceArea();

        BoundarySurface bs = bsu.getBoundarySurface();
        AbstractBuilding building = bs.getParent();

        // check if a tic exists
        if (GeometryCalculator.hasTerrainIntersectionCurves(building)) {
            double surfaceMinZ = getMinZ(bs);
            double surfaceMaxZ = getMaxZ(bs);
            double minTerrainHeight = GeometryHandler.getMinZ(building.getGeometry()) + GeometryCalculator.calculateUndergroundHeight(building);
            // The branches mirror getExteriorAreaAboveTIC, so above plus below equals the exterior
            // area in every case, including without TIC.
            if (surfaceMinZ > minTerrainHeight) {
                // wall is completely above terrain height
                return 0;
            } else if (surfaceMaxZ < minTerrainHeight) {
                // wall is completely below terrain height
                return surfaceArea;
            } else {
                // wall is partially below terrain height
                return surfaceArea * (minTerrainHeight - surfaceMinZ) / (surfaceMaxZ - surfaceMinZ);
            }
        } else {
            // no tic --> whole wall is above ground
            return 0;
        }
    }

    /**
     * @param bsu
     * @param planZ
     * @return 0, if a wall surface is completely under the planZ. If the wall is over the planZ it
     * returns the remaining surface area.
     * @throws IllegalArgumentException when the boundary Surface of the building has no exterior area yet.
     */
    public static double getExteriorAreaAbovePlan(final BoundarySurfaceUnit bsu, double planZ) {
        // Same linear split as getExteriorAreaAboveTIC, but against a given height with no TIC
        // check. Example: area 30, z 100 to 106, planZ 103 gives 15.
        checkExteriorSurfaceExists(bsu);

        BoundarySurface bs = bsu.getBoundarySurface();
        double surfaceArea = bsu.getExteriorSurfaceArea();
        double surfaceMinZ = getMinZ(bs);
        double surfaceMaxZ = getMaxZ(bs);

        if (surfaceMinZ > planZ) {
            return surfaceArea;
        } else if (surfaceMaxZ < planZ) {
            return 0;
        } else {
            return surfaceArea * (surfaceMaxZ - planZ) / (surfaceMaxZ - surfaceMinZ);
        }
    }

    /**
     * Returns the height of a wall over the ground (minus underground height if needed).
     */
    public static double getWallHeightAboveTIC(BoundarySurface bs) {
        AbstractBuilding building = bs.getParent();
        double surfaceMinZ = getMinZ(bs);
        double surfaceMaxZ = getMaxZ(bs);

        // Without TIC the full vertical extent of the surface is returned.
        if (GeometryCalculator.hasTerrainIntersectionCurves(building)) {
            // segment is under or over ground: add/remove underground height
            double minTerrainHeight = GeometryHandler.getMinZ(building.getGeometry()) + GeometryCalculator.calculateUndergroundHeight(building);
            if (surfaceMinZ > minTerrainHeight) {
                // segment completely over ground
                return surfaceMaxZ - surfaceMinZ;
            } else {
                // segment partially under ground
                return surfaceMaxZ - minTerrainHeight;
            }
        } else {
            // no tic i.e. semgent over ground
            return surfaceMaxZ - surfaceMinZ;
        }
    }

    public static boolean isGroundCoupled(BoundarySurface bs) {
        // Same units as the vertex z values. A surface whose lowest point is at most 0.1 above
        // terrain level counts as ground coupled. Example: min 100.05, terrain 100 gives true.
        final double toleranceZ = 0.1;
        double surfaceMinZ = getMinZ(bs);

        double minTerrainHeight;
        AbstractBuilding building = bs.getParent();
        // Without TIC the terrain level is the lowest point of the building geometry.
        if (GeometryCalculator.hasTerrainIntersectionCurves(building))
            minTerrainHeight = GeometryHandler.getMinZ(building.getGeometry()) + GeometryCalculator.calculateUndergroundHeight(building);
        else
            minTerrainHeight = GeometryHandler.getMinZ(building.getGeometry());
        return surfaceMinZ <= minTerrainHeight + toleranceZ;
    }


    /**
     * Computes the sum of the exterior (hence no shared area) area of all boundary surfaces of {@code building}.
     * Wall surfaces are cut by the TIC.
     */
    public double calculateBuildingEnvelopeArea(final BuildingUnit building) {
        // Walls contribute only their share above the TIC. Every other type contributes its full
        // exterior area, which must be set. The first closure surface throws, and the partial sum
        // is discarded.
        double shellArea = 0.0;
        for (final BoundarySurfaceUnit bsu : building.getBoundarySurfaceUnits()) {
            if (bsu.getBoundarySurfaceType() == BoundarySurface.boundarySurfaceType.WALL) {
                shellArea += getExteriorAreaAboveTIC(bsu);
            } else if (bsu.getBoundarySurfaceType() == BoundarySurface.boundarySurfaceType.CLOSURE) {
                throw new IllegalArgumentException("Closure surfaces should not be taken into account for the envelope area.");
            } else {
                checkExteriorSurfaceExists(bsu);
                shellArea += bsu.getExteriorSurfaceArea();
            }
        }
        return shellArea;
    }


    /**
     * Tests the existence of exterior area in the surface unit. Otherwise, an `IllegalArgumentException` is thrown.
     */
    private static void checkExteriorSurfaceExists(final BoundarySurfaceUnit bsu) {
        final BoundarySurface bs = bsu.getBoundarySurface();
        // Thrown as IllegalArgumentException naming the surface and building gml ids.
        if (!bsu.isSetExteriorSurfaceArea())
            throw new IllegalArgumentException(String.format("Boundary Surface Unit %s of Building %s miss exterior area", bs.getGmlId(), bs.getParent().getGmlId()));
    }
}
