package eu.weldanor.preprocessing.buildingphysics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface;

import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.preprocessing.buildingphysics.BuildingTypeAssignment.BuildingTypeStrategy;

import org.junit.jupiter.api.Test;

class NYCBuildingTypesAssignmentTest {

    private static WeldaNorBuilding box(double h, Integer... dwellings) {
        return GermanBuildingTypesAssignmentTest.box(10, 10, h, dwellings);
    }

    private static String type(WeldaNorBuilding b) throws Exception {
        BuildingTypeStrategy.NYC_BUILDING_TYPES_ASSIGNMENT.determineBuildingType(b);
        return b.getBuildingType();
    }

    @Test
    void rules() throws Exception {
        // strict thresholds: > 20 elevator, > 11 or >= 3 dwellings (summed over zones) walk-up, 2 two-family
        assertEquals("ELEVATOR_APARTMENTS", type(box(20.5)));
        assertEquals("WALK_UP_APARTMENTS", type(box(20)));
        assertEquals("WALK_UP_APARTMENTS", type(box(11, 2, null, 1)));
        assertEquals("TWO_FAMILY", type(box(11, 2)));
        // one dwelling: attached as soon as a wall shares any area
        WeldaNorBuilding b = box(11, 1);
        assertEquals("ONE_FAMILY_DETACHED", type(b));
        b.getBoundarySurfaceUnits().stream().filter(s -> s.getBoundarySurfaceType() == BoundarySurface.boundarySurfaceType.WALL)
                .findFirst().get().setSharedSurfaceArea(0.5);
        assertEquals("ONE_FAMILY_ATTACHED", type(b));
    }

    @Test
    void noHeightFails() {
        WeldaNorBuilding b = box(6);
        b.getSpatialProperties().setMeanHeight(null);
        b.getSpatialProperties().setRidgeHeight(null);
        assertThrows(BuildingTypeDeterminationFailedException.class, () -> type(b));
        assertNull(b.getBuildingType());
    }
}
