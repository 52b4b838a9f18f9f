/*
 * Tests the monthly heating and cooling balance on the example district and provides the setup
 * that the hourly test reuses. simulated builds and preprocesses a new district with the
 * irradiance row of the weather year, then runs the given balance on every building. balance
 * builds a balance with standard consumer behaviour from the ambient and sky temperature rows. The
 * @BeforeAll district uses both heating and cooling. The tests check the monthly arrays against
 * annual end-use demands, the semicolon report layout, the weather length checks, indirectly
 * heated area and heating-only mode.
 */
package eu.weldanor.buildingenergymodels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.buildingenergymodels.MonthlyBalanceDIN18599.CalculationMode;
import eu.weldanor.buildingenergymodels.MonthlyBalanceDIN18599.ConsumerBehaviourType;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.example.DistrictExample;
import eu.weldanor.library.BuildingPhysics;
import eu.weldanor.weather.data.WeatherData;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Optional;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MonthlyBalanceDIN18599Test {

    /**
     * Loaded once for the class; the hourly test reaches it through simulated and balance.
     */
    private static final BuildingPhysics LIB = BuildingPhysics.load();
    /**
     * Weather year rows as used here: 0 ambient temperature, 1 sky temperature, 2 global
     * horizontal irradiance.
     */
    private static final double[][] W = DistrictExample.weatherYear();
    private static WeldaNorModel district;

    /** The preprocessed district, each building simulated by the given balance. */
    static WeldaNorModel simulated(MonthlyBalanceDIN18599 monthly) throws Exception {
        // Each call builds a new district, so models simulated in different tests share no
        // buildings.
        WeldaNorModel model = DistrictExample.district();
        DistrictExample.preprocess(model, LIB,
                new WeatherData.GlobalHorizontalIrradiance(DistrictExample.START, ChronoUnit.HOURS, W[2]));
        // The same balance instance runs on each building in list order.
        model.getWeldaNorBuildings().forEach(monthly::simulate);
        return model;
    }

    /**
     * Both temperature series are hourly from the same START; only the mode differs between
     * callers.
     */
    static MonthlyBalanceDIN18599 balance(CalculationMode mode) {
        return new MonthlyBalanceDIN18599(mode, ConsumerBehaviourType.STANDARD, LIB,
                new WeatherData.AmbientTemperature(DistrictExample.START, ChronoUnit.HOURS, W[0]),
                new WeatherData.SkyTemperature(DistrictExample.START, ChronoUnit.HOURS, W[1]));
    }

    @BeforeAll
    static void simulateDistrict() throws Exception {
        district = simulated(balance(CalculationMode.HEATING_AND_COOLING));
    }

    /**
     * Plain sum used to derive the expected annual values from the monthly arrays.
     */
    private static double sum(double[] monthly) {
        double s = 0;
        for (double v : monthly) {
            s += v;
        }
        return s;
    }

    @Test
    void heatingAndCoolingOnEndUsesAndMonths() {
        for (WeldaNorBuilding b : district.getWeldaNorBuildings()) {
            double[] qh = b.getAttribute(MonthlyBalanceDIN18599.MONTHLY_SPACE_HEATING);
            double[] qc = b.getAttribute(MonthlyBalanceDIN18599.MONTHLY_SPACE_COOLING);
            assertEquals(12, qh.length);
            assertEquals(12, qc.length);
            // the annual demand is the monthly sum, truncated to whole kWh
            assertEquals(Optional.of((int) sum(qh)), b.energyDemand(EndUseType.SPACE_HEATING), b.getGmlId());
            assertEquals(Optional.of((int) sum(qc)), b.energyDemand(EndUseType.SPACE_COOLING), b.getGmlId());
            // Index 0 is January and 6 is July: heating must peak in winter, cooling in summer.
            assertTrue(qh[0] > qh[6] && qh[0] > 0, b.getGmlId());
            assertTrue(qc[6] > qc[0], b.getGmlId());
            for (int m = 0; m < 12; m++) {
                assertTrue(qh[m] >= 0 && qc[m] >= 0, b.getGmlId() + " month " + m);
            }
        }
    }

    @Test
    void reportWithBothFlags() {
        StringWriter out = new StringWriter();
        balance(CalculationMode.HEATING_AND_COOLING).reportBuildingInformation(district, new PrintWriter(out, true));
        // \R splits on any line break, so the count does not depend on the writer's line
        // separator.
        String[] lines = out.toString().split("\\R");
        // A names row, a units row and one row per building, four buildings.
        assertEquals(2 + 4, lines.length);
        // 38 common columns, then 2 + 12 for heating and 2 + 12 for cooling
        assertEquals(66, lines[0].split(";").length);
        assertEquals(66, lines[1].split(";").length);
        assertTrue(lines[0].startsWith("GMLId;ParentGMLId;Latitude;"));
        assertTrue(lines[0].endsWith(";November Cooling Demand;December Cooling Demand"));
        assertTrue(lines[1].startsWith("[-];[-];[°];[°];"));

        WeldaNorBuilding a = district.getWeldaNorBuildings().get(0);
        // Limit -1 keeps trailing empty fields, so the count of 66 also holds when the last values
        // are empty.
        String[] row = lines[2].split(";", -1);
        assertEquals(66, row.length);
        assertEquals("BLOCK_A", row[0]);
        assertEquals("LOD1", row[6]);
        // Formatted with the default locale, as the report writes it.
        assertEquals(String.format("%.1f", 120.0), row[16]); // footprint 10 x 12
        double heatedArea = a.getPhysicsProperties().getHeatedArea();
        int heating = a.energyDemand(EndUseType.SPACE_HEATING).get();
        // Specific heating is the annual kWh divided by heated area, with one decimal in the
        // default locale.
        assertEquals(new DecimalFormat("0.0").format(heating / heatedArea), row[38]);
        // Column 39 adds hot water demand to the annual heating.
        assertEquals(String.valueOf(heating + a.energyDemand(EndUseType.DOMESTIC_HOT_WATER).get()), row[39]);
        double[] qh = a.getAttribute(MonthlyBalanceDIN18599.MONTHLY_SPACE_HEATING);
        double[] qc = a.getAttribute(MonthlyBalanceDIN18599.MONTHLY_SPACE_COOLING);
        // Monthly columns are rounded with Math.round, while annual values are truncated ints;
        // index 40 is January heating.
        assertEquals(String.valueOf(Math.round(qh[0])), row[40]);
        // Index 53 is the second column of the cooling block, 38 + 14 + 1, which holds annual
        // cooling; 65 is December cooling.
        assertEquals(String.valueOf(a.energyDemand(EndUseType.SPACE_COOLING).get()), row[53]);
        assertEquals(String.valueOf(Math.round(qc[11])), row[65]);

        String[] house = lines[4].split(";", -1);
        assertEquals("HOUSE", house[0]);
        assertEquals("LOD2", house[6]);
        // HOUSE has an 80 m² footprint.
        assertEquals(String.format("%.1f", 80.0), house[16]);
    }

    @Test
    void weatherShorterThanAYearRejected() {
        // The full-year series serve as the valid partner, so each assertion below fails on one
        // short input only.
        WeatherData.AmbientTemperature year = new WeatherData.AmbientTemperature(DistrictExample.START, ChronoUnit.HOURS, W[0]);
        WeatherData.SkyTemperature sky = new WeatherData.SkyTemperature(DistrictExample.START, ChronoUnit.HOURS, W[1]);
        // 720 hourly values are 30 days.
        assertEquals("Ambient temperature does not cover one year", assertThrows(IllegalArgumentException.class,
                () -> new MonthlyBalanceDIN18599(CalculationMode.HEATING, ConsumerBehaviourType.STANDARD, LIB,
                        new WeatherData.AmbientTemperature(DistrictExample.START, ChronoUnit.HOURS, Arrays.copyOf(W[0], 720)),
                        sky)).getMessage());
        assertEquals("Sky temperature does not cover one year", assertThrows(IllegalArgumentException.class,
                () -> new MonthlyBalanceDIN18599(CalculationMode.HEATING, ConsumerBehaviourType.STANDARD, LIB, year,
                        new WeatherData.SkyTemperature(DistrictExample.START, ChronoUnit.HOURS, Arrays.copyOf(W[1], 720))))
                .getMessage());
    }

    @Test
    void indirectlyHeatedAreaLowersHeatingAtFrostProtection() {
        // The garage is kept at 5 °C. The correction fTB scales with 1 - exp(-H·(5 °C - (-12 °C))/(35·A)),
        // so a share of indirectly heated area lowers the mean inside temperature and the demand.
        MonthlyBalanceDIN18599 heating = balance(CalculationMode.HEATING);
        WeldaNorBuilding garage = district.getWeldaNorBuildings().get(3);
        // The original ratio is kept as a boxed Double, so a null value is restored too.
        Double atb = garage.getPhysicsProperties().getIndirectlyHeatedAreaRatio();
        try {
            garage.getPhysicsProperties().setIndirectlyHeatedAreaRatio(0.0);
            heating.simulate(garage);
            int without = garage.energyDemand(EndUseType.SPACE_HEATING).get();
            garage.getPhysicsProperties().setIndirectlyHeatedAreaRatio(0.5);
            heating.simulate(garage);
            int with = garage.energyDemand(EndUseType.SPACE_HEATING).get();
            // The existing comment's correction shrinks the demand once half the area is
            // indirectly heated.
            assertTrue(without > 0 && with < without, with + " of " + without);
        } finally {
            // Restoring the ratio and simulating again with both flags puts the shared district
            // back to the @BeforeAll results that other tests read.
            garage.getPhysicsProperties().setIndirectlyHeatedAreaRatio(atb);
            balance(CalculationMode.HEATING_AND_COOLING).simulate(garage);
        }
    }

    @Test
    void heatingOnly() throws Exception {
        MonthlyBalanceDIN18599 heating = balance(CalculationMode.HEATING);
        // A separate model, so the shared district keeps its cooling results.
        WeldaNorModel model = simulated(heating);
        WeldaNorBuilding a = model.getWeldaNorBuildings().get(0);
        // the same heating as with both flags, and no cooling at all
        assertEquals(district.getWeldaNorBuildings().get(0).energyDemand(EndUseType.SPACE_HEATING),
                a.energyDemand(EndUseType.SPACE_HEATING));
        assertEquals(Optional.empty(), a.energyDemand(EndUseType.SPACE_COOLING));
        // Heating-only mode leaves no cooling attribute at all, not a zero array.
        assertNull(a.getAttribute(MonthlyBalanceDIN18599.MONTHLY_SPACE_COOLING));

        StringWriter out = new StringWriter();
        heating.reportBuildingInformation(model, new PrintWriter(out, true));
        String[] lines = out.toString().split("\\R");
        // Two header lines plus four buildings.
        assertEquals(6, lines.length);
        for (String line : lines) {
            // 38 common columns plus 2 + 12 for heating = 52; limit -1 keeps empty fields.
            assertEquals(52, line.split(";", -1).length, line);
        }
        assertTrue(lines[0].endsWith(";December Heating Demand"));
        // The units row ends with specific and annual heating, then twelve monthly kWh units.
        assertTrue(lines[1].endsWith(";[kWh/(m²·a)];[kWh/a]" + ";[kWh]".repeat(12)));
        assertEquals("GARAGE", lines[5].split(";")[0]);
    }
}
