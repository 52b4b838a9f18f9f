/*
 * Checks EnergyLoads.calculateMaxHeatingLoad on one box building against hand-worked loads. The
 * infiltration rate and storey count are varied to show which air change rate and which net volume
 * factor the expected values rely on.
 */
package eu.weldanor.buildingenergymodels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.weldanor.TestBuildings;
import eu.weldanor.ade.energy.PhysicsProperties;
import eu.weldanor.ade.energy.UsageZone;
import eu.weldanor.datamodel.WeldaNorBuilding;

import org.junit.jupiter.api.Test;

class EnergyLoadsTest {

    @Test
    void peakHeatingLoad() {
        // Expected values rest on the heated volume of 1000 m³ set below, not on the box's own 10
        // × 10 × 9 = 900 m³.
        WeldaNorBuilding b = TestBuildings.box("b", 10, 10, 9);
        PhysicsProperties ph = b.getPhysicsProperties();
        ph.setHeatedVolume(1000);
        ph.setMeanUValue(0.5);
        ph.setSurfaceAreaToVolumeRatio(0.6);
        ph.setInfiltrationRate(0.3);
        b.getSpatialProperties().setStoreysAboveGround(3);
        UsageZone zone = new UsageZone();
        zone.setZoneArea(300);
        // With the outdoor temperature of -12 °C passed below, every expected value uses a 32 K
        // difference.
        zone.setHeatingSetpointTemperature(20.0);
        zone.setHealthyAirChangeRate(0.5);
        b.getUsageZoneList().getUsageZone().add(zone);
        EnergyLoads loads = new EnergyLoads();
        // transmission 0.5 × 0.6 × 1000 = 300 W/K; 3 storeys: net volume 0.76 × 1000 = 760 m³;
        // healthy air change 0.5 > infiltration 0.3: 0.34 × 760 × 0.5 = 129.2 W/K;
        // 429.2 W/K × (20 - (-12)) K = 13734.4 W
        assertEquals(13734.4, loads.calculateMaxHeatingLoad(b, -12), 1e-6);
        ph.setInfiltrationRate(null); // healthy air change rate alone
        assertEquals(13734.4, loads.calculateMaxHeatingLoad(b, -12), 1e-6);
        ph.setInfiltrationRate(0.8); // higher infiltration: 0.34 × 760 × 0.8 = 206.72 W/K
        assertEquals((300 + 206.72) * 32, loads.calculateMaxHeatingLoad(b, -12), 1e-6);
        b.getSpatialProperties().setStoreysAboveGround(4); // net volume 0.8 × 1000: 0.34 × 800 × 0.8
        // Expected total: 517.6 W/K × 32 K = 16563.2 W.
        assertEquals((300 + 217.6) * 32, loads.calculateMaxHeatingLoad(b, -12), 1e-6);
    }
}
