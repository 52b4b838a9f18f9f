/*
 * Checks the step that turns a building's ALKIS function code into usage zones, using the usage
 * library. It checks zone areas and setpoints, the healthy air change rate and the per-area energy
 * demands. Residential code 1000 gives one zone, mixed code 1120 splits the heated area into
 * residential and retail, and garage code 2463 is marked not heated. It also checks the errors for
 * a tiny heated area and an unknown code.
 */
package eu.weldanor.preprocessing.buildingusage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.hft.stuttgart.citydoctor.datastructure.AbstractBuilding;

import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.ade.energy.UsageZone;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.library.BuildingUsagesAlkisAccessor;

import java.util.List;
import java.util.Optional;

import org.citygml4j.model.gml.basicTypes.Code;
import org.junit.jupiter.api.Test;

class BuildingUsagePreprocessorTest {

    /**
     * One preprocessor with the loaded usage library serves all tests.
     */
    private static final BuildingUsagePreprocessor BUP = new BuildingUsagePreprocessor(BuildingUsagesAlkisAccessor.load());

    /** A building as the physics step leaves it: heated area, storey height 2.8 m, infiltration 0.14 1/h. */
    private static WeldaNorBuilding building(String alkisCode, double heatedArea) {
        // The code goes on the citygml4j counterpart as a function; the other values stand in for
        // what the physics step writes.
        WeldaNorBuilding b = new WeldaNorBuilding(new AbstractBuilding("b" + alkisCode));
        b.getCityDoctorBuilding().getCitygmlCounterpart().addFunction(new Code(alkisCode));
        b.getPhysicsProperties().setHeatedArea(heatedArea);
        b.getPhysicsProperties().setInfiltrationRate(0.14);
        b.getSpatialProperties().setAverageStoreyHeight(2.8);
        // The 100 m² footprint sets the retail share in the mixed-use split.
        b.getSpatialProperties().setFootprintArea(100.0);
        return b;
    }

    @Test
    void residentialOneZone() {
        WeldaNorBuilding b = building("1000", 200);
        BUP.process(b);
        UsageZone z = b.getUsageZoneList().getUsageZone().get(0);
        assertEquals(1, b.getUsageZoneList().getUsageZone().size());
        assertEquals("residential", z.getUsageType());
        assertEquals(200, z.getZoneArea());
        assertEquals(20, z.getHeatingSetpointTemperature());
        assertEquals(16, z.getHeatingSetbackTemperature());
        assertEquals(17, z.getUsageHoursPerDay());
        // Only checks that an occupant number is set, not its value.
        assertTrue(z.isSetOccupantNumber());
        // 30 m³/(h person) * 0.02 / 2.8 = 0.2143 1/h during 17/24 of the time, 0.14 otherwise
        assertEquals(0.193, z.getHealthyAirChangeRate());
        assertEquals(Optional.of(2500), b.energyDemand(EndUseType.DOMESTIC_HOT_WATER)); // 12.5 * 200
        assertEquals(Optional.of(6000), b.energyDemand(EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES)); // 30 * 200
    }

    @Test
    void mixedUseTwoZones() {
        WeldaNorBuilding b = building("1120", 500);
        BUP.process(b);
        List<UsageZone> zones = b.getUsageZoneList().getUsageZone();
        assertEquals("residential", zones.get(0).getUsageType());
        // The retail zone takes 0.8 of the 100 m² footprint and the residential zone takes the
        // rest of the heated area.
        assertEquals(420, zones.get(0).getZoneArea()); // 500 - 0.8 * 100
        assertEquals("retail", zones.get(1).getUsageType());
        assertEquals(80, zones.get(1).getZoneArea());
        // mechanical 1.5 1/h during 300/365 * 12/24 of the time, 0.14 otherwise
        assertEquals(0.699, zones.get(1).getHealthyAirChangeRate());
        assertEquals(Optional.of(5330), b.energyDemand(EndUseType.DOMESTIC_HOT_WATER)); // 12.5*420 + 1.0*80
        assertEquals(Optional.of(14600), b.energyDemand(EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES)); // 30*420 + 25*80
    }

    @Test
    void garageAndErrors() {
        WeldaNorBuilding garage = building("2463", 30);
        BUP.process(garage);
        assertTrue(BuildingUsagePreprocessor.isNotHeated(garage));
        // An unheated building gets no appliance demand at all.
        assertEquals(Optional.empty(), garage.energyDemand(EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES));
        // A heated area of 1 m² is rejected before any zone is made.
        assertEquals("Heated area is too small",
                assertThrows(IllegalArgumentException.class, () -> BUP.process(building("1000", 1))).getMessage());
        assertEquals("Unknown ALKIS building function code: 9999",
                assertThrows(IllegalArgumentException.class, () -> BUP.process(building("9999", 100))).getMessage());
    }
}
