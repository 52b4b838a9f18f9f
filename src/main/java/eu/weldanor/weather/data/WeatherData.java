package eu.weldanor.weather.data;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalUnit;

/**
 * Weather series of a site. Each series is regular: a start time, a time step and one value a
 * step.
 */
public class WeatherData {

    /**
     * A regular series. The end is exclusive: start plus one step a value.
     */
    public static class Series {
        private final LocalDateTime dateStart;
        private final TemporalUnit timeStepUnit;
        private final double[] values;

        public Series(LocalDateTime dateStart, TemporalUnit timeStepUnit, double[] values) {
            this.dateStart = dateStart;
            this.timeStepUnit = timeStepUnit;
            this.values = values;
        }

        public LocalDateTime getDateStart() {
            return dateStart;
        }

        public LocalDateTime getDateEnd() {
            return dateStart.plus(values.length, timeStepUnit);
        }

        public Duration getTimeSpanDuration() {
            return Duration.between(getDateStart(), getDateEnd());
        }

        public TemporalUnit getTimeStepUnit() {
            return timeStepUnit;
        }

        public double[] getValues() {
            return values;
        }

        /**
         * @return the mean of the values in each calendar month, January first; NaN for a month
         * without values.
         */
        public double[] getMonthlyAverages() {
            double[] sums = new double[12];
            int[] counts = new int[12];
            for (int i = 0; i < values.length; i++) {
                int month = dateStart.plus(i, timeStepUnit).getMonthValue() - 1;
                sums[month] += values[i];
                counts[month]++;
            }
            for (int m = 0; m < 12; m++)
                sums[m] /= counts[m];
            return sums;
        }
    }

    /**
     * Ambient air temperature in °C.
     */
    public static class AmbientTemperature extends Series {
        public AmbientTemperature(LocalDateTime dateStart, ChronoUnit timeStepUnit, double[] values) {
            super(dateStart, timeStepUnit, values);
        }
    }

    /**
     * Sky temperature in °C.
     */
    public static class SkyTemperature extends Series {
        public SkyTemperature(LocalDateTime dateStart, ChronoUnit timeStepUnit, double[] values) {
            super(dateStart, timeStepUnit, values);
        }
    }

    /**
     * Global short-wave irradiance on a horizontal plane in W/m².
     */
    public static class GlobalHorizontalIrradiance extends Series {
        public GlobalHorizontalIrradiance(LocalDateTime dateStart, ChronoUnit timeStepUnit, double[] values) {
            super(dateStart, timeStepUnit, values);
        }
    }
}
