/*
 * Checks the hourly space heating profile that HourlyHeatDemandVDI4710 builds from the monthly
 * heating balance of the example district. One @BeforeAll run simulates the district with the
 * monthly balance in heating mode and then spreads it over the 8760 hours of the example weather
 * year. The tests read the attributes that run stored on the shared buildings and model. They
 * cover monthly sums, the load duration curve, the model total, a repeated run, an unheated
 * building, the CSV and PRN exports, and the constructor's weather checks.
 */
package eu.weldanor.buildingenergymodels;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.weldanor.buildingenergymodels.MonthlyBalanceDIN18599.CalculationMode;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.example.DistrictExample;
import eu.weldanor.weather.data.WeatherData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HourlyHeatDemandVDI4710Test {

    /**
     * Row 0 of the example weather year is the hourly ambient temperature; it builds the hourly
     * model and also recomputes the expected export values.
     */
    private static final double[] TA = DistrictExample.weatherYear()[0];
    private static WeldaNorModel district;
    private static HourlyHeatDemandVDI4710 hourly;

    @BeforeAll
    static void simulateDistrict() throws Exception {
        // The monthly heating balance runs first: the hourly run spreads each building's monthly
        // results over the hours, as the first test checks against MONTHLY_SPACE_HEATING.
        district = MonthlyBalanceDIN18599Test.simulated(MonthlyBalanceDIN18599Test.balance(CalculationMode.HEATING));
        hourly = new HourlyHeatDemandVDI4710(new WeatherData.AmbientTemperature(DistrictExample.START, ChronoUnit.HOURS, TA));
        hourly.simulate(district);
    }

    /**
     * Index into the district's building list; the report tests show index 2 is HOUSE and index 3
     * is GARAGE.
     */
    private static WeldaNorBuilding building(int i) {
        return district.getWeldaNorBuildings().get(i);
    }

    @Test
    void hourlyValuesSumToMonthlyDemandInHeatingSeason() {
        WeldaNorBuilding house = building(2);
        double[] monthly = house.getAttribute(MonthlyBalanceDIN18599.MONTHLY_SPACE_HEATING);
        double[] h = house.getAttribute(HourlyHeatDemandVDI4710.HOURLY_SPACE_HEATING);
        assertEquals(8760, h.length);
        double[] sums = new double[12];
        for (int hour = 0; hour < 8760; hour++) {
            // Adding the hour to START gives the calendar month; 8760 hours end at 2023-12-31
            // 23:00, as the CSV test confirms.
            sums[DistrictExample.START.plusHours(hour).getMonthValue() - 1] += h[hour];
            assertTrue(h[hour] >= 0);
        }
        for (int m = 0; m < 12; m++) {
            // October to April spread the month's demand by degree hours; May to September stay 0
            // even where the monthly balance has some heating (the HOUSE has some in September)
            double expected = m <= 3 || m >= 9 ? monthly[m] : 0;
            // The tolerance is relative: 1e-6 for a zero month, about 0.001 kWh for a 1000 kWh
            // month.
            assertEquals(expected, sums[m], 1e-6 * (1 + expected), "month " + (m + 1));
        }
        // Makes sure May or September really has monthly heating, so the zero sums above show
        // dropped demand and not merely an empty month.
        assertTrue(monthly[4] + monthly[8] > 0);
        // the load duration curve is the hourly demand sorted from highest to lowest
        double[] sorted = h.clone();
        // Arrays.sort is ascending, so sorted[8759 - i] is the i-th largest hour, which is what
        // ldc[i] must hold exactly.
        Arrays.sort(sorted);
        double[] ldc = house.getAttribute(HourlyHeatDemandVDI4710.SPACE_HEATING_LOAD_DURATION_CURVE);
        for (int i = 0; i < 8760; i++) {
            assertEquals(sorted[8759 - i], ldc[i]);
        }
        // the model total adds up the buildings hour by hour
        double[] total = district.getAttribute(HourlyHeatDemandVDI4710.TOTAL_HOURLY_SPACE_HEATING);
        // Hour 100 is a single sample; the sum over buildings includes the garage's zero.
        double at100 = 0;
        for (WeldaNorBuilding b : district.getWeldaNorBuildings()) {
            at100 += b.getAttribute(HourlyHeatDemandVDI4710.HOURLY_SPACE_HEATING)[100];
        }
        assertEquals(at100, total[100], 1e-9);
    }

    @Test
    void secondRunStartsAfresh() {
        // A fresh instance with the same weather, run twice on the already simulated district.
        HourlyHeatDemandVDI4710 again = new HourlyHeatDemandVDI4710(
                new WeatherData.AmbientTemperature(DistrictExample.START, ChronoUnit.HOURS, TA));
        again.simulate(district);
        double[] first = district.getAttribute(HourlyHeatDemandVDI4710.TOTAL_HOURLY_SPACE_HEATING);
        // The clone keeps the values in case the second run changes the first array in place.
        double[] copy = first.clone();
        again.simulate(district);
        // the same totals again, and the first run's array is left as it was
        assertArrayEquals(copy, district.getAttribute(HourlyHeatDemandVDI4710.TOTAL_HOURLY_SPACE_HEATING));
        // first was fetched before the second run; being equal to copy shows the second run did
        // not change its contents.
        assertArrayEquals(copy, first);
    }

    @Test
    void zeroForNonHeatedGarage() {
        WeldaNorBuilding garage = building(3);
        // new double[8760] is all zeros, so both the profile and its curve must be zero in every
        // hour.
        assertArrayEquals(new double[8760], garage.getAttribute(HourlyHeatDemandVDI4710.HOURLY_SPACE_HEATING));
        assertArrayEquals(new double[8760], garage.getAttribute(HourlyHeatDemandVDI4710.SPACE_HEATING_LOAD_DURATION_CURVE));
    }

    @Test
    void modelCsvAndBuildingPrn(@TempDir Path dir) throws Exception {
        hourly.writeModelCSV(dir.resolve("model.csv"));
        List<String> csv = Files.readAllLines(dir.resolve("model.csv"));
        // Two header lines (names and units), then one row per hour.
        assertEquals(2 + 8760, csv.size());
        assertEquals("\uFEFFTime;Hour of the year;Hour;Ambient temperature;Daily temperature;Hourly demand;Load Duration Curve",
                csv.get(0));
        assertEquals("[yyyy-MM-dd HH:mm:ss];[hoy];[h];[°C];[°C];[kWh/h];[kWh/h]", csv.get(1));
        double[] total = district.getAttribute(HourlyHeatDemandVDI4710.TOTAL_HOURLY_SPACE_HEATING);
        double[] ldc = district.getAttribute(HourlyHeatDemandVDI4710.TOTAL_SPACE_HEATING_LOAD_DURATION_CURVE);
        // The daily temperature column is the mean of the day's 24 hourly values; indices 24 to 47
        // are 2 January.
        double day2 = Arrays.stream(TA, 24, 48).average().getAsDouble();
        // 2 January 07:00, hour 31 of the year
        assertEquals(String.format("2023-01-02 07:00:00;31;7;%.1f;%.1f;%.1f;%.1f", TA[31], day2, total[31], ldc[31]),
                csv.get(2 + 31));
        assertTrue(csv.get(8761).startsWith("2023-12-31 23:00:00;8759;23;"));

        WeldaNorBuilding house = building(2);
        hourly.writeBuildingHourlyResults(house, dir.resolve("house.prn"));
        List<String> prn = Files.readAllLines(dir.resolve("house.prn"));
        assertEquals(2 + 8760, prn.size());
        assertEquals("# HOY\tHeat Demand\tLoad duration curve", prn.get(0));
        assertEquals("# [h]\t[kWh / h]\t[kWh / h]", prn.get(1));
        double[] h = house.getAttribute(HourlyHeatDemandVDI4710.HOURLY_SPACE_HEATING);
        double[] hl = house.getAttribute(HourlyHeatDemandVDI4710.SPACE_HEATING_LOAD_DURATION_CURVE);
        // The PRN hour column is one-based, so index 31 appears as 32; Locale.US fixes a point as
        // the decimal separator.
        assertEquals(String.format(Locale.US, "32\t%.1f\t%.1f", h[31], hl[31]), prn.get(2 + 31));
        assertTrue(prn.get(8761).startsWith("8760\t"));
    }

    @Test
    void weatherNotHourlyOrNotAYearRejected() {
        // A daily series of 365 values fails on its time unit.
        assertEquals("Ambient temperature should be hourly.", assertThrows(IllegalArgumentException.class,
                () -> new HourlyHeatDemandVDI4710(new WeatherData.AmbientTemperature(DistrictExample.START,
                        ChronoUnit.DAYS, new double[365]))).getMessage());
        // 8759 hourly values, one short of a year, fail the length check.
        assertEquals("Ambient temperature should be for a complete year.", assertThrows(IllegalArgumentException.class,
                () -> new HourlyHeatDemandVDI4710(new WeatherData.AmbientTemperature(DistrictExample.START,
                        ChronoUnit.HOURS, Arrays.copyOf(TA, 8759)))).getMessage());
    }
}
