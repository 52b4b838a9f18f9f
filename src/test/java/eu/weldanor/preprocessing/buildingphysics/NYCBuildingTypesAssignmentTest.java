/*
 * Checks the NYC strategy for building types, which looks at height first, then the number of
 * dwellings summed over usage zones, and for a single dwelling whether any wall is shared. It also
 * checks that each NYC type has a physics category in the library, so a typed building can go
 * straight on to the physics step. Buildings come from the German test's box helper with a 10 x 10
 * m footprint.
 */
package eu.weldanor.preprocessing.buildingphysics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface;

import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.library.BuildingPhysics;
import eu.weldanor.preprocessing.buildingphysics.BuildingTypeAssignment.BuildingTypeStrategy;
import eu.weldanor.preprocessing.buildingphysics.NYCBuildingTypesAssignment.NYCBuildingType;

import java.time.LocalDate;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class NYCBuildingTypesAssignmentTest {

    /**
     * Fixes the footprint at 10 x 10 m so that only the height and the dwelling numbers vary
     * between cases.
     */
    private static WeldaNorBuilding box(double h, Integer... dwellings) {
        return GermanBuildingTypesAssignmentTest.box(10, 10, h, dwellings);
    }

    /**
     * The strategy writes the type into the building; it is read back here so each case can
     * compare a plain string.
     */
    private static String type(WeldaNorBuilding b) throws Exception {
        BuildingTypeStrategy.NYC_BUILDING_TYPES_ASSIGNMENT.determineBuildingType(b);
        return b.getBuildingType();
    }

    @Test
    void rules() throws Exception {
        // strict thresholds: > 20 elevator, > 11 or >= 3 dwellings (summed over zones) walk-up, 2 two-family
        assertEquals("ELEVATOR_APARTMENTS", type(box(20.5)));
        // Exactly 20 m is not above the threshold, so the walk-up rule applies next.
        assertEquals("WALK_UP_APARTMENTS", type(box(20)));
        // The zone with no number adds nothing: 2 + 1 = 3 dwellings, which reaches the walk-up
        // minimum.
        assertEquals("WALK_UP_APARTMENTS", type(box(11, 2, null, 1)));
        // At 11 m and 2 dwellings no earlier rule matches, giving two-family.
        assertEquals("TWO_FAMILY", type(box(11, 2)));
        // one dwelling: attached as soon as a wall shares any area
        WeldaNorBuilding b = box(11, 1);
        // A box has no shared wall area, so a single dwelling counts as detached.
        assertEquals("ONE_FAMILY_DETACHED", type(b));
        b.getBoundarySurfaceUnits().stream().filter(s -> s.getBoundarySurfaceType() == BoundarySurface.boundarySurfaceType.WALL)
                .findFirst().get().setSharedSurfaceArea(0.5);
        assertEquals("ONE_FAMILY_ATTACHED", type(b));
    }

    @Test
    void typedBuildingGetsPhysics() throws Exception {
        BuildingPhysics lib = BuildingPhysics.load();
        // Each type name must resolve even for a very early year; the check is only that no call
        // throws.
        for (NYCBuildingType t : NYCBuildingType.values()) {
            lib.resolvedCategory(t.name(), Optional.of(1800), Optional.empty()); // a default category for any year
        }
        // the box of BuildingPhysicsPreprocessorTest.flatBoxMfh1960 with three dwellings: a walk-up,
        // whose category has the shell values of MFH until 1994
        WeldaNorBuilding b = box(9, 3);
        assertEquals("WALK_UP_APARTMENTS", type(b));
        b.getCityDoctorBuilding().getCitygmlCounterpart().setYearOfConstruction(LocalDate.of(1930, 1, 1));
        new BuildingPhysicsPreprocessor(lib).process(b);
        // Same heated area and mean U value as the MFH 1960 box, which shows the walk-up category
        // for 1930 carries the same shell values.
        assertEquals(268.8, b.getPhysicsProperties().getHeatedArea(), 1e-9);
        assertEquals(722.072 / 536, b.getPhysicsProperties().getMeanUValue(), 1e-9);
    }

    @Test
    void noHeightFails() {
        WeldaNorBuilding b = box(6);
        b.getSpatialProperties().setMeanHeight(null);
        b.getSpatialProperties().setRidgeHeight(null);
        // With neither mean nor ridge height the strategy throws and leaves the building type
        // unset.
        assertThrows(BuildingTypeDeterminationFailedException.class, () -> type(b));
        assertNull(b.getBuildingType());
    }
}
