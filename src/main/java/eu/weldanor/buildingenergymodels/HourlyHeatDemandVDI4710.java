package eu.weldanor.buildingenergymodels;

import eu.weldanor.ade.energy.UsageZone;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.datamodel.attributes.BuildingAttribute;
import eu.weldanor.datamodel.attributes.ModelAttribute;
import eu.weldanor.preprocessing.buildingusage.BuildingUsagePreprocessor;
import eu.weldanor.utils.UTF8WithBOM;
import eu.weldanor.weather.data.WeatherData;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAmount;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class allows to distribute the monthly space heating demand,
 * calculated with {@link MonthlyBalanceDIN18599} into hourly values.
 * It is based on the VDI 4710 indications.
 *
 */
public class HourlyHeatDemandVDI4710 {

	private static final Logger LOGGER = Logger.getLogger(HourlyHeatDemandVDI4710.class.getName());

	/**
	 * The year is taken as 365 days of 24 hours; the constructor rejects any other span.
	 */
	private static final int HOURS_IN_YEAR = 8760;
	private static final int DAYS_IN_YEAR = 365;
	private static final int MONTHS_IN_YEAR = 12;
	private static final TemporalAmount TIMESTEP = Duration.ofHours(1);

	private final double[] dailyTemperatures = new double[DAYS_IN_YEAR];
	private final double[] hourlyTemperatures;
	private final LocalDateTime start;
	private final LocalDateTime end;
	/**
	 * Summed over every building; each simulate call starts a new array, so an earlier model keeps
	 * its own totals.
	 */
	private double[] totalHourlyDemand = new double[HOURS_IN_YEAR];
	/**
	 * Stays null until simulate has run, and writeModelCSV reads it.
	 */
	private double[] loadDurationCurveValues;

	/**
	 * An array of doubles containing the hourly space heating in every building node of the model.
	 */
	public static final BuildingAttribute<double[]> HOURLY_SPACE_HEATING = new BuildingAttribute<>(
			"HOURLY_SPACE_HEATING", double[].class);

	/**
	 * An array of doubles containing the sorted values of
	 * {@link HourlyHeatDemandVDI4710#HOURLY_SPACE_HEATING} for every  building node of the model.
	 */
	public static final BuildingAttribute<double[]> SPACE_HEATING_LOAD_DURATION_CURVE = new BuildingAttribute<>(
			"SPACE_HEATING_LOAD_DURATION_CURVE",
			double[].class);

	/**
	 * An array of doubles containing the hourly total space heating over the DEM model.
	 */
	public static final ModelAttribute<double[]> TOTAL_HOURLY_SPACE_HEATING= new ModelAttribute<>(
			"HOURLY_SPACE_HEATING", double[].class);

	/**
	 * An array of doubles containing the sorted values of
	 * {@link HourlyHeatDemandVDI4710#TOTAL_HOURLY_SPACE_HEATING} for the DEM.
	 */
	public static final ModelAttribute<double[]> TOTAL_SPACE_HEATING_LOAD_DURATION_CURVE = new ModelAttribute<>(
			"SPACE_HEATING_LOAD_DURATION_CURVE", double[].class);

	/**
	 * Create an instance of HourlyHeatDemandVDI4710.
	 *
	 * @param ambientTemperature An instance of the AmbientTemperature class containing the hourly ambient temperature
	 *                           data for a complete year.
	 */
	public HourlyHeatDemandVDI4710(WeatherData.AmbientTemperature ambientTemperature) {
		// The hourly values must be stored and checked before the daily averaging, which reads 365
		// * 24 = 8760 of them.
		this.hourlyTemperatures = ambientTemperature.getValues();
		checkAmbientTemperatureIsHourly(ambientTemperature);
		calculateDailyTemperatures(hourlyTemperatures);
		this.start = ambientTemperature.getDateStart();
		this.end = ambientTemperature.getDateEnd();
	}


	/**
	 * Calculates the hourly space heating values for each building node in the model and saves them as attributes in
	 * the buildings.
	 * It also calculates the hourly space heating model values of the entire DEM and saves it as a model attribute.
	 *
	 * @param model - the model.
	 */
	public void simulate(WeldaNorModel model) {
		totalHourlyDemand = new double[HOURS_IN_YEAR];
		for(WeldaNorBuilding building : model.getWeldaNorBuildings()) {
			calculateAndSaveHourlyDemand(building);
		}
		model.setAttribute(TOTAL_HOURLY_SPACE_HEATING, totalHourlyDemand);
		// The model curve is sorted only after every building has added its share to
		// totalHourlyDemand.
		loadDurationCurveValues = sortInDescendingOrder(totalHourlyDemand);
		model.setAttribute(TOTAL_SPACE_HEATING_LOAD_DURATION_CURVE, loadDurationCurveValues);
	}

	/**
	 * Calculate the hourly space heating demand for the building and save it as an attribute.
	 * It also adds the hourly demand to the array of total hourly demand for the complete set of buildings.
	 * If the building is not heated, both the hourly demand and load duration curve are set to zero.
	 * @param building WeldaNor Building.
	 */
	private void calculateAndSaveHourlyDemand(WeldaNorBuilding building) {
		double[] monthlyHeatDemand = building.getAttribute(MonthlyBalanceDIN18599.MONTHLY_SPACE_HEATING);

		// If buildings are not heated we simply store all values to zero
		if (BuildingUsagePreprocessor.isNotHeated(building)) {

			building.setAttribute(HOURLY_SPACE_HEATING, new double[HOURS_IN_YEAR]);
			building.setAttribute(SPACE_HEATING_LOAD_DURATION_CURVE, new double[HOURS_IN_YEAR]);

		} else {

			// NOTE: this assumes there is one unique building usage unit and one usage zone per building.
			// If this changes, the approach for "calculateDegreeHours" should be revised.
			UsageZone primaryUsageZone = building.getUsageZoneList().getUsageZone().get(0);

      // Only the first usage zone's set point and setback temperatures drive the degree hours.
      double[] degreeHours = calculateDegreeHours(primaryUsageZone.getHeatingSetpointTemperature(),primaryUsageZone.getHeatingSetbackTemperature());
      double[] degreeMonths = calculateDegreeMonths(degreeHours);
      double[] hourlyDemand = calculateHourlyDemand(monthlyHeatDemand, degreeMonths, degreeHours);

			building.setAttribute(HOURLY_SPACE_HEATING, hourlyDemand);
			building.setAttribute(SPACE_HEATING_LOAD_DURATION_CURVE, sortInDescendingOrder(hourlyDemand));

		}
		
	}

	/**
	 * Check if the provided ambient temperature has an hourly resolution for a whole year (8760 h).
	 *
	 * @param ambientTemperature - the ambient temperature to be checked.
	 * @throws IllegalArgumentException if the provided ambient temperature has no hourly resolution for a whole year (8760 h).
	 */
	private void checkAmbientTemperatureIsHourly(WeatherData.AmbientTemperature ambientTemperature) {
		if(ambientTemperature.getTimeStepUnit() != ChronoUnit.HOURS){
			throw new IllegalArgumentException("Ambient temperature should be hourly.");
		}

		if(ambientTemperature.getTimeSpanDuration().toHours() != HOURS_IN_YEAR){
			throw new IllegalArgumentException("Ambient temperature should be for a complete year.");
		}
	}

	/**
	 * Calculates daily mean temperatures based on the provided hourly values.
	 * @param hourlyTemperatures - an array containing the hourly ambient temperature values.
	 */
	private void calculateDailyTemperatures(double[] hourlyTemperatures){
		for (int i = 0; i < DAYS_IN_YEAR; i++) {
			for (int j = 0; j < 24; j++) {
				// Day i averages hours i*24 to i*24+23, adding each value divided by 24.
				dailyTemperatures[i] = dailyTemperatures[i] +  hourlyTemperatures[i*24 + j] / 24;
			}
		}
	}

	/**
	 * Calculates the degree months values based on the hourly values.
	 * @param degreeHours - an array containing the degree hours of every hour of the year.
	 * @return an array of doubles containing the degree months of every month of the year.
	 */
	private double[] calculateDegreeMonths(double[] degreeHours) {
		double[] degreeMonths = new double[MONTHS_IN_YEAR];
		int hourOfTheYear = 0;
		// One step per hour from start up to but excluding end, so the index stays in line with
		// degreeHours.
		for(LocalDateTime time = start; time.isBefore(end); time = time.plus(TIMESTEP)) {
			degreeMonths[time.getMonthValue() - 1] += degreeHours[hourOfTheYear];
			hourOfTheYear++;
		}
		return degreeMonths;
	}

	/**
	 * Calculates the degree hours values.
	 * @param setPointTemperature - the heating set point temperature [°C]
	 * @param setBackTemperature - the heating set back temperature [°C]
	 * @return  an array of doubles containing the degree hours of every hour of the year.
	 */
	private double[] calculateDegreeHours(double setPointTemperature, double setBackTemperature) {
		double[] degreeHours = new double[HOURS_IN_YEAR];
		int hourOfTheYear = 0;
		for(LocalDateTime time = start; time.isBefore(end); time = time.plus(TIMESTEP)) {

			double dailyTemperature = dailyTemperatures[time.getDayOfYear() - 1];

			// A day whose mean is above the setback temperature, or any day from May to September,
			// gets zero degree hours, even in cold hours.
			if (dailyTemperature > setBackTemperature || !isHeatingSeason(time)) {
				degreeHours[hourOfTheYear] = 0.0;
			} else {
				// From 07:00 to 23:00 the set point applies; from 00:00 to 06:00 the setback
				// applies. Hours warmer than the target count as zero.
				if (isHeatingOn(time.getHour())) {
					degreeHours[hourOfTheYear] = Math.max(0.0, (setPointTemperature - hourlyTemperatures[hourOfTheYear]));
				} else {
					degreeHours[hourOfTheYear] = Math.max(0.0, (setBackTemperature - hourlyTemperatures[hourOfTheYear]));
				}
			}
			hourOfTheYear++;
		}

		return degreeHours;
	}

	/**
	 * Calculates the hourly demand.
	 * @param monthlyDemand - an array containing the monthly space heating demand.
	 * @param degreeMonths - an array containing the degree months of every month of the year.
	 * @param degreeHours - an array containing the degree hours of every hour of the year.
	 * @return an array of doubles containing the hourly space heating demand.
	 */
	private double[] calculateHourlyDemand(double[] monthlyDemand, double[] degreeMonths, double[] degreeHours) {
		int hourOfTheYear = 0;
		double demand = 0.0;
		double[] hourlyDemand = new double[HOURS_IN_YEAR];

		for(LocalDateTime time = start; time.isBefore(end); time = time.plus(TIMESTEP)) {
			// Hours outside the heating season keep the array's initial zero and add nothing to
			// the total.
			if (isHeatingSeason(time)) {
				int month = time.getMonthValue() - 1;
				// a month without degree hours gets no hourly demand
				if (degreeMonths[month] == 0.0) {
					demand = 0.0;
				} else {
					// Each hour gets its month's demand in proportion to its degree hours. For
					// example, 3000 kWh over 1500 Kh gives 2 kWh per Kh, so an hour with 5 Kh gets
					// 10 kWh.
					demand = (monthlyDemand[month] / degreeMonths[month]) * degreeHours[hourOfTheYear];
				}
				hourlyDemand[hourOfTheYear] = demand;
				totalHourlyDemand[hourOfTheYear] += demand;
			}
			hourOfTheYear++;
		}
		return hourlyDemand;
	}

	/**
	 * Sort an array in descending order.
	 * @param hourlyDemand - an array of doubles to be sorted.
	 * @return a sorted array of doubles.
	 */
	private double[] sortInDescendingOrder(double[] hourlyDemand) {
		// Values are boxed because a DoubleStream cannot be sorted with a comparator.
		return Arrays.stream(hourlyDemand)
				.boxed()
				.sorted(Collections.reverseOrder())
				.mapToDouble(Double::doubleValue)
				.toArray();
	}

	/**
	 * Is the given month value in the winter season?
	 * @param time - the time to be checked.
	 * @return True if it is in the winter season (October to April, both included).
	 */
	private boolean isHeatingSeason(LocalDateTime time){
		// Months 1 to 4 and 10 to 12.
		return time.getMonthValue() <= 4 || time.getMonthValue() >= 10;
	}

	/**
	 * Based on the hour, is the heating on?
	 * @param hour - the hour of the day for a specific date.
	 * @return True if the heating is on .
	 */
	private boolean isHeatingOn(int hour) {
		return hour > 6;
	}


	/**
	 * Write results in CSV file.
	 * @param hourlyResultsCsvPath - path of the CSV file to be written.
	 */
	public void writeModelCSV(Path hourlyResultsCsvPath) {
		String desiredStringFormat = "yyyy-MM-dd HH:mm:ss";
		DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(desiredStringFormat);
		// simulate must have run first, or loadDurationCurveValues is null. Write errors are
		// logged and not rethrown.
		try (PrintWriter csv = new UTF8WithBOM(hourlyResultsCsvPath)) {
			writeModelCSVHeader(csv, desiredStringFormat);
			writeModelCSVRows(csv, dateTimeFormatter);
		} catch (IOException ex) {
			LOGGER.log(Level.SEVERE, String.format("Couldn’t write hourly values in '%s'", hourlyResultsCsvPath), ex);
		}
	}

	/**
	 * Write each row of the results CSV content.
	 * @param csv - the PrintWriter for the CSV file.
	 * @param dateTimeFormatter - the date time format.
	 */
	private void writeModelCSVRows(PrintWriter csv, DateTimeFormatter dateTimeFormatter) {
		int hourOfTheYear = 0;
		for (LocalDateTime time = start; time.isBefore(end); time = time.plus(TIMESTEP)) {
			// With no Locale given, printf takes the decimal separator from the default locale,
			// unlike the PRN output, which forces Locale.US.
			csv.printf("%s;%d;%d;%.1f;%.1f;%.1f;%.1f%n",
					dateTimeFormatter.format(time),
					hourOfTheYear,
					time.getHour(),
					hourlyTemperatures[hourOfTheYear],
					dailyTemperatures[time.getDayOfYear() - 1],
					totalHourlyDemand[hourOfTheYear],
					loadDurationCurveValues[hourOfTheYear]);
			hourOfTheYear++;
		}
	}

	/**
	 * Write each row of the results CSV header.
	 * @param csv - the PrintWriter for the CSV file.
	 * @param desiredStringFormat - the date time pattern.
	 */
	private void writeModelCSVHeader(PrintWriter csv, String desiredStringFormat) {
		csv.printf("%s;%s;%s;%s;%s;%s;%s%n",
				"Time",
				"Hour of the year",
				"Hour",
				"Ambient temperature",
				"Daily temperature",
				"Hourly demand",
				"Load Duration Curve"
		);
		csv.printf("%s;%s;%s;%s;%s;%s;%s%n",
				"[" + desiredStringFormat + "]",
				"[hoy]",
				"[h]",
				"[°C]",
				"[°C]",
				"[kWh/h]",
				"[kWh/h]"
		);
	}

	/**
	 * Write building's results in a PRN file.
	 * @param building - the WeldaNorBuilding.
	 * @param hourlyResultsPRNPath - path of the PRN file to be written.
	 */
	public void writeBuildingHourlyResults(WeldaNorBuilding building, Path hourlyResultsPRNPath) {
		// Both attributes are set by simulate, and each needs HOURS_IN_YEAR entries.
		double[] hourlyDemand = building.getAttribute(HOURLY_SPACE_HEATING);
		double[] loadDurationCurve = building.getAttribute(SPACE_HEATING_LOAD_DURATION_CURVE);
		try (BufferedWriter bw = Files.newBufferedWriter(hourlyResultsPRNPath)){
			bw.write("# HOY\tHeat Demand\tLoad duration curve"); bw.newLine();
			bw.write("# [h]\t[kWh / h]\t[kWh / h]");
			bw.newLine();
			for (int hourOfTheYear = 0; hourOfTheYear < HOURS_IN_YEAR; hourOfTheYear++) {
				
				// The hour is written 1-based here, while the CSV writes a 0-based hour of the
				// year.
				bw.write(String.format(Locale.US, "%d\t%.1f\t%.1f%n", hourOfTheYear+1, hourlyDemand[hourOfTheYear], loadDurationCurve[hourOfTheYear]));
			}
		} catch (IOException ex) {
			LOGGER.log(Level.SEVERE, String.format("Couldn’t write hourly values in '%s'", hourlyResultsPRNPath), ex);
		}
	}

}
