/*
 * Tests how PrimaryEnergyAndCo2Balance turns end-use demands into final energy, primary energy and
 * CO2-equivalent emissions, and the life-cycle totals of the building shell. Each test builds its
 * own box building or the example district and attaches generation systems through the system
 * helper; results are read back from the end-use map. The worked numbers in the comments show that
 * final energy is rounded while primary energy and emissions are truncated to int. The tests cover
 * fixed electrical factors and totals, hot water taking the space heating systems, skipped
 * systems, embodied and disposal values, and the district report.
 */
package eu.weldanor.buildingenergymodels;

import static eu.weldanor.ade.energy.EndUseType.DOMESTIC_HOT_WATER;
import static eu.weldanor.ade.energy.EndUseType.LIGHTING;
import static eu.weldanor.ade.energy.EndUseType.SPACE_COOLING;
import static eu.weldanor.ade.energy.EndUseType.SPACE_HEATING;
import static eu.weldanor.ade.energy.EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import eu.weldanor.TestBuildings;
import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.EndUse;
import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.ade.energy.EnergyGenerationSystem;
import eu.weldanor.ade.energy.Fuel;
import eu.weldanor.ade.energy.ShellProperties;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.example.DistrictExample;
import eu.weldanor.library.BuildingPhysics;
import eu.weldanor.weather.data.WeatherData;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class PrimaryEnergyAndCo2BalanceTest {

    private static final BuildingPhysics LIB = BuildingPhysics.load();
    /**
     * An instance field, so with JUnit's default lifecycle each test method gets its own balance.
     */
    private final PrimaryEnergyAndCo2Balance balance = new PrimaryEnergyAndCo2Balance(LIB);

    /**
     * Builds a system with a nullable cover ratio, a yearly efficiency and a fuel carrying a
     * primary energy and a CO2 factor, then appends it to the end use's system list. It is
     * returned so tests can adjust or inspect it.
     */
    private static EnergyGenerationSystem system(WeldaNorBuilding b, EndUseType t, Double cover, double eff, double pef, double co2f) {
        EnergyGenerationSystem s = new EnergyGenerationSystem();
        s.setEnergyDemandCoverRatio(cover);
        s.setYearlyGlobalEfficiency(eff);
        Fuel f = new Fuel();
        f.setPrimaryEnergyFactor(pef);
        f.setCo2EqEmissionFactor(co2f);
        s.setFuel(f);
        // Relies on the building's end-use map already holding an entry for t.
        b.getEndUseMap().get(t).getEnergyGenerationSystems().add(s);
        return s;
    }

    /**
     * Integer parameters let a null expectation check that a result was never set.
     */
    private static void assertResult(WeldaNorBuilding b, EndUseType t, Integer primaryEnergy, Integer co2) {
        assertEquals(primaryEnergy, b.getEndUseMap().get(t).getPrimaryEnergy(), t.value());
        assertEquals(co2, b.getEndUseMap().get(t).getCo2EqEmission(), t.value());
    }

    @Test
    void directElectricalFactorsAndTotals() {
        WeldaNorBuilding b = TestBuildings.box("b", 10, 10, 6);
        b.setEndUse(LIGHTING, Optional.of(1234));
        b.setEndUse(SPECIFIC_ELECTRICAL_APPLIANCES, Optional.of(2001));
        // Lighting's numbers give the fixed factors: 2.5 for primary energy, 0.521 for CO2.
        system(b, SPECIFIC_ELECTRICAL_APPLIANCES, 1.0, 0.5, 1.1, 0.24); // ignored: fixed factors
        b.setEndUse(SPACE_COOLING, Optional.empty()); // no demand: skipped, keeps its value
        b.getEndUseMap().get(SPACE_COOLING).setPrimaryEnergy(7);
        balance.calculatePrimaryEnergyAndCo2(b);
        assertResult(b, LIGHTING, 3085, 642); // 1234 × 2.5; 1234 × 0.521 = 642.9 truncated
        assertResult(b, SPECIFIC_ELECTRICAL_APPLIANCES, 5002, 1042); // 5002.5 and 1042.5 truncated
        assertResult(b, SPACE_COOLING, 7, null);
        // The 7 set on cooling counts in the total even though cooling was skipped.
        assertEquals(3085 + 5002 + 7, balance.totalPrimaryEnergy(b));
        assertEquals(642 + 1042, balance.totalCo2EqEmission(b)); // unset cooling skipped
        List<EndUseType> cooling = List.of(SPACE_COOLING, LIGHTING);
        assertEquals(3085 + 7, balance.totalPrimaryEnergy(b, cooling));
        assertEquals(642, balance.totalCo2EqEmission(b, cooling));
        // An empty list of end uses totals 0.
        assertEquals(0, balance.totalPrimaryEnergy(b, List.of()));
    }

    @Test
    void hotWaterTakesTheSpaceHeatingSystems() {
        WeldaNorBuilding b = TestBuildings.box("b", 10, 10, 6);
        b.setEndUse(SPACE_HEATING, Optional.of(10000));
        b.setEndUse(DOMESTIC_HOT_WATER, Optional.of(2000));
        // The cover ratios 0.8 and 0.2 split the 10000 kWh demand between the two systems.
        EnergyGenerationSystem boiler = system(b, SPACE_HEATING, 0.8, 0.9, 1.1, 0.24);
        EnergyGenerationSystem pump = system(b, SPACE_HEATING, 0.2, 3.2, 1.8, 0.56);
        pump.setFinalEnergy(1000); // a stored final energy is used, not 10000 × 0.2 / 3.2 = 625
        balance.calculatePrimaryEnergyAndCo2(b);
        // boiler: 10000 × 0.8 / 0.9 = 8888.9 -> 8889; × 1.1 = 9777.9 -> 9777, × 0.24 = 2133.4 -> 2133
        assertEquals(8889, boiler.getFinalEnergy());
        // The pump adds 1000 × 1.8 = 1800 primary energy and 1000 × 0.56 = 560 CO2.
        assertResult(b, SPACE_HEATING, 9777 + 1800, 2133 + 560);
        // copies with the heating ratios and efficiencies: 2000 × 0.8 / 0.9 = 1777.8 -> 1778
        // (1955.8, 426.7 truncated) and 2000 × 0.2 / 3.2 = 125 (225, 70)
        List<EnergyGenerationSystem> dhw = b.getEndUseMap().get(DOMESTIC_HOT_WATER).getEnergyGenerationSystems();
        // One copy per heating system, in the same order.
        assertEquals(2, dhw.size());
        // Copies, so hot water results do not overwrite the heating systems' final energy.
        assertNotSame(boiler, dhw.get(0));
        assertEquals(1778, dhw.get(0).getFinalEnergy()); // the boiler keeps 8889
        assertResult(b, DOMESTIC_HOT_WATER, 1955 + 225, 426 + 70);
    }

    @Test
    void systemWithoutCoverRatioSkipped() {
        WeldaNorBuilding b = TestBuildings.box("b", 10, 10, 6);
        b.setEndUse(SPACE_HEATING, Optional.of(10000));
        b.setEndUse(SPACE_COOLING, Optional.of(500));
        system(b, SPACE_HEATING, 0.8, 0.9, 1.1, 0.24);
        EnergyGenerationSystem noRatio = system(b, SPACE_HEATING, null, 0.9, 1.1, 0.24);
        system(b, SPACE_COOLING, null, 3.0, 1.8, 0.56);
        balance.calculatePrimaryEnergyAndCo2(b);
        assertResult(b, SPACE_HEATING, 9777, 2133); // the other system still counts
        // A skipped system gets no final energy stored.
        assertFalse(noRatio.isSetFinalEnergy());
        assertResult(b, SPACE_COOLING, 0, 0); // every system skipped: 0, not unset
        // hot water takes both heating systems; the copy without a ratio is skipped the same way
        b.setEndUse(DOMESTIC_HOT_WATER, Optional.of(2000));
        balance.calculatePrimaryEnergyAndCo2(b);
        // Only the boiler's copy counts: 1778 × 1.1 = 1955.8 gives 1955 and 1778 × 0.24 = 426.7
        // gives 426.
        assertResult(b, DOMESTIC_HOT_WATER, 1955, 426);

        WeldaNorBuilding noHeating = TestBuildings.box("n", 10, 10, 6);
        noHeating.setEndUse(DOMESTIC_HOT_WATER, Optional.of(2000));
        balance.calculatePrimaryEnergyAndCo2(noHeating); // no system to take: left without results
        assertResult(noHeating, DOMESTIC_HOT_WATER, null, null);

        // a heating system without a fuel: hot water takes a copy without one, and both are skipped
        WeldaNorBuilding noFuel = TestBuildings.box("f", 10, 10, 6);
        noFuel.setEndUse(SPACE_HEATING, Optional.of(10000));
        noFuel.setEndUse(DOMESTIC_HOT_WATER, Optional.of(2000));
        // The fuel is removed after the helper has added the system.
        system(noFuel, SPACE_HEATING, 1.0, 0.9, 1.1, 0.24).setFuel(null);
        balance.calculatePrimaryEnergyAndCo2(noFuel);
        // A system without a fuel contributes nothing, yet the result is 0 rather than unset, like
        // an end use whose systems all lack a ratio.
        assertResult(noFuel, SPACE_HEATING, 0, 0);
        assertResult(noFuel, DOMESTIC_HOT_WATER, 0, 0);
    }

    @Test
    void embodiedAndDisposalWithMissingValues() {
        // 10 × 10 × 5 box: ground 100, roof 100, walls 4 × 50 m², all "pitched-roof-plain" with 25 %
        // windows "w-2p-insulating" (no disposal carbon), the ground without a window type.
        WeldaNorBuilding b = TestBuildings.box("b", 10, 10, 5);
        for (BoundarySurfaceUnit s : b.getBoundarySurfaceUnits()) {
            ShellProperties sp = new ShellProperties();
            sp.setConstructionTypeId("pitched-roof-plain");
            sp.setWindowRatio(0.25);
            // The name comparison picks out the ground surface, which keeps the window ratio but
            // gets no window type.
            sp.setWindowTypeId(s.getBoundarySurfaceType().name().equals("GROUND") ? null : "w-2p-insulating");
            s.setShellProperties(sp);
        }
        // per m² opaque: softwood 0.024 × 500 = 12 kg, mineral wool 0.04 × 40 = 1.6 kg, gypsum board
        // (no disposal energy) 0.0125 × 850 = 10.625 kg; opaque 300 m², windows with a type 75 m²
        // embodied energy 12 × 0.9 + 1.6 × 5 + 10.625 × 0.9 = 28.3625; × 300 + 75 × 280
        // embodied carbon 12 × -1.55 + 1.6 × 1.3 + 10.625 × 0.13 = -15.13875; × 300 + 75 × 70
        // disposal energy 12 × 0.05 + 1.6 × 0.05 = 0.68; × 300 + 75 × 10
        // disposal carbon 12 × 1.65 + 1.6 × 0.02 + 10.625 × 0.01 = 19.93825; × 300, windows none
        Map<String, Double> lca = balance.calculateEmbodiedAndDisposalPrimaryEnergyAndCarbon(b);
        // The ratio takes 25 % of all 400 m², ground included, so opaque is 300 m²; only the 75 m²
        // on walls and roof carry window values. 28.3625 × 300 = 8508.75, plus 75 × 280 = 21000.
        assertEquals(29508.75, lca.get("EmbodiedEnergy"), 1e-6);
        // -15.13875 × 300 = -4541.625, plus 75 × 70 = 5250, gives 708.375.
        assertEquals(708.375, lca.get("EmbodiedCarbon"), 1e-6);
        // 0.68 × 300 = 204, plus 75 × 10 = 750, gives 954.
        assertEquals(954, lca.get("DisposalEnergy"), 1e-6);
        // 19.93825 × 300 = 5981.475, with no window disposal carbon to add.
        assertEquals(5981.475, lca.get("DisposalCarbon"), 1e-6);
    }

    @Test
    void reportOfTheDistrict() throws Exception {
        WeldaNorModel model = DistrictExample.district();
        double[][] w = DistrictExample.weatherYear();
        // The same preprocessing as the monthly balance test, using the irradiance row.
        DistrictExample.preprocess(model, LIB, new WeatherData.GlobalHorizontalIrradiance(DistrictExample.START, ChronoUnit.HOURS, w[2]));
        MonthlyBalanceDIN18599 monthly = new MonthlyBalanceDIN18599(MonthlyBalanceDIN18599.CalculationMode.HEATING,
                MonthlyBalanceDIN18599.ConsumerBehaviourType.STANDARD, LIB,
                new WeatherData.AmbientTemperature(DistrictExample.START, ChronoUnit.HOURS, w[0]),
                new WeatherData.SkyTemperature(DistrictExample.START, ChronoUnit.HOURS, w[1]));
        for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
            // The monthly balance runs first so the end uses have demands to convert.
            monthly.simulate(b);
            balance.calculatePrimaryEnergyAndCo2(b);
        }
        StringWriter sw = new StringWriter();
        balance.reportBuildingInformation(model, new PrintWriter(sw));
        String[] lines = sw.toString().split("\\R");
        assertEquals(5, lines.length); // header and one row per building
        // The pattern also splits where a space follows the separator in the header.
        String[] header = lines[0].split("; ?");
        assertEquals(26, header.length);
        assertEquals("CO2_Disposal [kgCO2eq]", header[20]);
        String[] a = lines[1].split(";", -1);
        // An unset value is printed as the text "null".
        assertEquals(List.of("BLOCK_A", "", "LOD1", "1965", "null", "RH", "1000"), List.of(a).subList(0, 7));
        assertEquals("1", a[10]); // flat roof
        // BLOCK_A (RH until 1994, 20 % windows of "w-2p-insulating" on the walls): walls 2 × 22 × 12 = 528
        // m², of which 9 × 12 = 108 shared with BLOCK_B; exterior 420 -> outwall 336, windows 84
        double[] areas = {120, 120, 336, 108, 84};
        for (int i = 0; i < 5; i++)
            assertEquals(areas[i], Double.parseDouble(a[11 + i].replace(',', '.')), 1e-9);
        // disposal carbon per m²: walls (0.02 + 0.015) × 1600 × 0.005 + 0.38 × 1800 × 0.004 = 3.016,
        // ground 0.16 × 2400 × 0.006 + 0.02 × 40 × 0.02 + 0.045 × 2000 × 0.006 = 2.86, roof 0.04 × 20
        // × 2.9 + 0.16 × 2400 × 0.006 + 0.01 × 1600 × 0.005 = 4.704; walls count shared area too:
        // 528 × 0.8 × 3.016 + 120 × 2.86 + 120 × 4.704 = 2181.6; the windows add nothing
        assertEquals(2181.6, Double.parseDouble(a[20].replace(',', '.')), 0.05);
        Map<EndUseType, EndUse> endUses = model.getWeldaNorBuildings().get(0).getEndUseMap();
        int elec = endUses.get(SPECIFIC_ELECTRICAL_APPLIANCES).getEnergyDemand();
        // Appliances use the fixed factors, each truncated by the int cast: CO2 in column 18,
        // primary energy in column 23.
        assertEquals(List.of("" + (int) (elec * 0.521), "" + (int) (elec * 2.5)), List.of(a[18], a[23]));
        // hot water takes the gas boiler of space heating with its heating efficiency 0.9
        int dhwFinal = (int) Math.round(endUses.get(DOMESTIC_HOT_WATER).getEnergyDemand() / 0.9);
        assertEquals(List.of("" + (int) (dhwFinal * 0.24), "" + (int) (dhwFinal * 1.1)), List.of(a[17], a[22]));
        assertEquals("" + endUses.get(SPACE_HEATING).getCo2EqEmission(), a[16]);
        String[] garage = lines[4].split(";");
        // The unheated garage has no heating results, so its heating CO2 and primary energy
        // columns read null.
        assertEquals(List.of("GARAGE", "null", "null"), List.of(garage[0], garage[16], garage[21])); // non-heated
    }
}
