/*
 * Checks the step that fills a building's physics data from a shared library of categories, chosen
 * by building type, year and variant. Each test builds a box with the TestBuildings helper, sets
 * the type and the construction year on the citygml4j counterpart, runs process and then reads the
 * derived values from the building's physics and spatial properties. The first test traces the
 * numbers for an unheated basement and a flat roof. The second shows that preset values survive
 * while storeys and thermal areas are written again. The third checks category choice and the
 * library's lookups and errors.
 */
package eu.weldanor.preprocessing.buildingphysics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import eu.weldanor.TestBuildings;
import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.ExtraRoomHeatingType;
import eu.weldanor.ade.energy.PhysicsProperties;
import eu.weldanor.ade.energy.ShellProperties;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.library.BuildingPhysics;

import java.time.LocalDate;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class BuildingPhysicsPreprocessorTest {

    /**
     * Loaded once and shared by every test in the class; each test passes it to its own new
     * preprocessor.
     */
    private static final BuildingPhysics LIB = BuildingPhysics.load();

    @Test
    void flatBoxMfh1960() {
        // 10 x 10 x 9 m flat box, MFH until 1994: storey 2.8 m, walls U 1.2 with 22 % windows of U 2.8,
        // ground U 1.1, top ceiling U 0.7 without windows, thermal bridges 0.10.
        WeldaNorBuilding b = TestBuildings.box("mfh", 10, 10, 9);
        b.setBuildingType("MFH");
        // The construction year is read from the citygml4j counterpart; 1960 selects the MFH class
        // that runs until 1994.
        b.getCityDoctorBuilding().getCitygmlCounterpart().setYearOfConstruction(LocalDate.of(1960, 1, 1));
        new BuildingPhysicsPreprocessor(LIB).process(b);
        PhysicsProperties ph = b.getPhysicsProperties();
        // Eaves and ridge are both at 9 m on a box, so the roof counts as flat and there is no
        // attic room.
        assertEquals(ExtraRoomHeatingType.NO_ROOM, ph.getAtticHeating()); // ridge = eaves: flat
        assertEquals(3, b.getSpatialProperties().getStoreysAboveGround()); // round(9 / 2.8)
        // basement ceiling 9 - 3 * 2.8 = 0.6 m > 0: unheated basement; storey (9 - 0.6) / 3 = 2.8 m
        assertEquals(0.6, b.getSpatialProperties().getBasementCeilingHeightAboveGroundSurface(), 1e-9);
        // Because the 0.6 m remainder goes to the basement, the derived storey height comes back
        // to exactly the category's 2.8 m.
        assertEquals(2.8, b.getSpatialProperties().getAverageStoreyHeight(), 1e-9);
        assertEquals(ExtraRoomHeatingType.NOT_HEATED, ph.getBasementHeating());
        assertEquals(840, ph.getHeatedVolume(), 1e-9); // 900 - 100 * 0.6
        assertEquals(268.8, ph.getHeatedArea(), 1e-9); // 0.32 * 840
        assertEquals(0.42, ph.getInfiltrationRate(), 1e-9);
        // walls above the basement ceiling: 4 * 90 * 8.4 / 9 = 336 m²; ground 100 (fx 0.7), roof 100
        // hT = 100*1.1*0.7 + 100*0.7 + 336*(0.78*1.2 + 0.22*2.8) + 536*0.10 = 722.072; / 536 m²
        assertEquals(722.072 / 536, ph.getMeanUValue(), 1e-9);
        // Ground surfaces get no window type; every other surface gets the category's window type
        // id.
        for (BoundarySurfaceUnit s : b.getBoundarySurfaceUnits()) {
            assertEquals(s.getBoundarySurfaceType().name().equals("GROUND") ? null : "w-2p-insulating",
                    s.getShellProperties().getWindowTypeId());
        }
    }

    @Test
    void givenValuesKept() {
        WeldaNorBuilding b = TestBuildings.box("mfh", 10, 10, 9); // as flatBoxMfh1960
        b.setBuildingType("MFH");
        b.getCityDoctorBuilding().getCitygmlCounterpart().setYearOfConstruction(LocalDate.of(1960, 1, 1));
        PhysicsProperties ph = b.getPhysicsProperties();
        // Values set before process are kept as given: heated volume, infiltration, attic heating
        // and the roof's U value.
        ph.setHeatedVolume(700);
        ph.setInfiltrationRate(0.6);
        ph.setAtticHeating(ExtraRoomHeatingType.HEATED);
        // This preset is not kept: the storey count is always recomputed from the height.
        b.getSpatialProperties().setStoreysAboveGround(5);
        BoundarySurfaceUnit roof = b.getBoundarySurfaceUnits().get(1); // ground, roof, walls
        roof.setShellProperties(new ShellProperties());
        roof.getShellProperties().setUValue(0.3);
        // A deliberately wrong area, used to show that the roof's thermal boundary area is
        // recomputed to 100 m².
        roof.setThermalBoundaryAreaAboveGround(1);
        new BuildingPhysicsPreprocessor(LIB).process(b);
        assertEquals(700, ph.getHeatedVolume(), 1e-9);
        // Derived from the kept 700 m³, not from the geometric 840 m³.
        assertEquals(224, ph.getHeatedArea(), 1e-9); // 0.32 × the given volume
        assertEquals(0.6, ph.getInfiltrationRate(), 1e-9);
        assertEquals(ExtraRoomHeatingType.HEATED, ph.getAtticHeating());
        assertEquals(0.3, roof.getShellProperties().getUValue(), 1e-9);
        assertEquals("flat-roof-plain", roof.getShellProperties().getConstructionTypeId()); // unset: filled
        // always written: storeys floor(9 / 2.8) = 3 and the roof's thermal area
        assertEquals(3, b.getSpatialProperties().getStoreysAboveGround());
        assertEquals(100, roof.getThermalBoundaryAreaAboveGround(), 1e-9);
    }

    @Test
    void categorySelection() {
        // A smaller EFH box with the same 1960 year, used only for category lookups.
        WeldaNorBuilding b = TestBuildings.box("efh", 10, 8, 6);
        b.setBuildingType("EFH");
        b.getCityDoctorBuilding().getCitygmlCounterpart().setYearOfConstruction(LocalDate.of(1960, 1, 1));
        BuildingPhysicsPreprocessor bpp = new BuildingPhysicsPreprocessor(LIB);
        assertEquals(1.2, bpp.categoryFor(b).getOutWalls().getUValue());
        // The variant switches to the refurbished category of the same type and year class.
        b.getPhysicsProperties().setVariant("refurbished");
        assertEquals(0.24, bpp.categoryFor(b).getOutWalls().getUValue());
        b.getPhysicsProperties().setYearOfRefurbishment(2005); // replaces the year of construction
        assertEquals(0.18, bpp.categoryFor(b).getOutWalls().getUValue());
        // without a year: the newest class (from 1995)
        assertEquals(0.35, LIB.resolvedCategory("EFH", Optional.empty(), Optional.empty()).getOutWalls().getUValue());
        // No category exists for this type, so the lookup fails; the message shows the year in
        // effect (2005) and the variant.
        b.setBuildingType("XYZ");
        assertEquals("No building physics category for building type XYZ, year 2005, variant refurbished",
                assertThrows(IllegalArgumentException.class, () -> bpp.categoryFor(b)).getMessage());
        // An unknown window id throws instead of returning null.
        assertThrows(IllegalArgumentException.class, () -> LIB.windowTypeById("w-unknown"));
        // A material with no disposal energy gives null.
        assertEquals(null, LIB.materialById("gypsum-board").getDisposalEnergy());
        // The HH ground shell has no window type and yields an empty Optional.
        assertEquals(Optional.empty(), LIB.resolvedCategory("HH", Optional.of(2000), Optional.empty())
                .getGroundShell().getWindowType());
    }
}
