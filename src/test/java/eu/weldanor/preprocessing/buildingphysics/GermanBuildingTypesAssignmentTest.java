package eu.weldanor.preprocessing.buildingphysics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface;

import eu.weldanor.TestBuildings;
import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.UsageZone;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.example.DistrictExample;
import eu.weldanor.preprocessing.buildingphysics.BuildingTypeAssignment.BuildingTypeStrategy;
import eu.weldanor.preprocessing.geometry.GeometryPreprocessor;

import org.junit.jupiter.api.Test;

class GermanBuildingTypesAssignmentTest {

    /**
     * A box with one usage zone per dwelling number given (null: a zone without a number).
     */
    static WeldaNorBuilding box(double w, double d, double h, Integer... dwellings) {
        WeldaNorBuilding b = TestBuildings.box("b", w, d, h);
        for (Integer n : dwellings) {
            UsageZone uz = new UsageZone();
            uz.setDwellingNumber(n);
            b.getUsageZoneList().getUsageZone().add(uz);
        }
        return b;
    }

    private static String type(WeldaNorBuilding b) throws Exception {
        BuildingTypeStrategy.GERMAN_BUILDING_TYPES_ASSIGNMENT.determineBuildingType(b);
        return b.getBuildingType();
    }

    @Test
    void heightAndDwellings() throws Exception {
        // strict thresholds: > 23 HH, > 16 GMH, > 11 or >= 6 dwellings (summed over zones) MFH, > 2 RH
        assertEquals("HH", type(box(10, 10, 23.5)));
        assertEquals("GMH", type(box(10, 10, 23)));
        assertEquals("MFH", type(box(10, 10, 16)));
        assertEquals("MFH", type(box(10, 10, 11, 3, null, 3)));
        assertEquals("RH", type(box(10, 10, 11, 5)));
        assertEquals("EFH", type(box(10, 10, 11, 2)));
        // the ridge height goes before the mean height
        WeldaNorBuilding b = box(10, 10, 24);
        b.getSpatialProperties().setRidgeHeight(9.0);
        assertEquals("EFH", type(b));
    }

    @Test
    void sharedWallsAndGroundArea() throws Exception {
        // Block B (9 m) after the geometry step: 108 m² shared over 90 + 108 + 90 m² exterior wall = 0.375
        WeldaNorModel model = DistrictExample.district();
        new GeometryPreprocessor().process(model);
        assertEquals("RH", type(model.getWeldaNorBuildings().get(1)));
        // 10 x 10 x 6 box, 240 m² exterior wall: shared 48 / 240 = 0.2 is not above 0.2, 49 is
        WeldaNorBuilding b = box(10, 10, 6);
        BoundarySurfaceUnit wall = b.getBoundarySurfaceUnits().stream()
                .filter(s -> s.getBoundarySurfaceType() == BoundarySurface.boundarySurfaceType.WALL).findFirst().get();
        wall.setSharedSurfaceArea(48);
        assertEquals("EFH", type(b));
        wall.setSharedSurfaceArea(49);
        assertEquals("RH", type(b));
        // ground area above 200 m²
        assertEquals("EFH", type(box(10, 20, 6)));
        assertEquals("RH", type(box(15, 14, 6)));
    }

    @Test
    void noHeightFails() {
        WeldaNorBuilding b = box(10, 10, 6);
        b.getSpatialProperties().setMeanHeight(null);
        b.getSpatialProperties().setRidgeHeight(null); // the eaves height alone is not used
        assertEquals("Missing building height information",
                assertThrows(BuildingTypeDeterminationFailedException.class, () -> type(b)).getMessage());
        assertNull(b.getBuildingType());
    }
}
