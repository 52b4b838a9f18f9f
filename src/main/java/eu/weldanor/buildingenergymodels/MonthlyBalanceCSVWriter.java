/*
 * Writes a semicolon-separated CSV report of building geometry, physics properties and energy
 * demands: two header lines (column names, then units), followed by one row per building.
 * reportBuildingInformation drives the output, writing the header first and then calling
 * writeBuildingCSVRow for each building of the model. Each row is built in two parts. A fixed
 * block of common cells is printed through COMMON_CELLS_FORMAT, then optional heating and cooling
 * blocks are appended and the line is ended. The two flags given to the constructor decide which
 * of these optional blocks appear, in both the header and the rows, so that the columns line up.
 */
package eu.weldanor.buildingenergymodels;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.Coord3;
import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.ade.energy.PhysicsProperties;
import eu.weldanor.ade.energy.SpatialProperties;
import eu.weldanor.ade.energy.UsageZone;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.geo.GeoCoordinatesAccessor;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.locationtech.proj4j.ProjCoordinate;

public class MonthlyBalanceCSVWriter {

	private final PrintWriter writer;
	/**
	 * These flags are read both by writeHeaderAndUnits and by writeBuildingCSVRow. Because both
	 * methods use the same values, the optional 14-column blocks appear either in the header and
	 * in every row, or nowhere.
	 */
	private final boolean isHeatingConsidered;
	private final boolean isCoolingConsidered;

	private static final String CSV_SEPARATOR = ";";
	private static final String SPECIFIC_DEMAND = "[kWh/(m\u00B2\u00B7a)]";
	private static final String KILOWATT_HOUR = "[kWh]";
	/**
	 * Specific demands are written with one decimal, e.g. 20.0. Both this DecimalFormat and the
	 * printf patterns use the default locale's decimal separator.
	 */
	private static final DecimalFormat DF1 = new DecimalFormat("0.0");

	private static final String NON_CALCULATED = "non calculated";
	/**
	 * The format has one placeholder per entry of headerCells, in the same order, so a column
	 * added or moved here must also be added or moved in both header lists. It has no trailing
	 * separator and no newline: the optional blocks supply their own leading separator, and the
	 * final println ends the row.
	 */
	private static final String COMMON_CELLS_FORMAT = String.join(CSV_SEPARATOR, Arrays.asList("%s", // GMLId
			"%s", // parent GMLId
			"%.5f", // latitude in decimal degrees
			"%.5f", // longitude in decimal degrees
			"%.2f", // x-coordinate
			"%.2f", // y-coordinate
			"%s", // LOD
			"%d", // year of construction
			"%s", // Refurbishment Year
			"%s", // refurbishment Variant
			"%s", // alkis code
			"%s", // primary Usage Zone Type
			"%.1f", // primary Usage Zone Area
			"%s", // secondary UsageZoneType
			"%.1f", // SecondaryUsageZoneArea
			"%s", // Building Type
			"%.1f", // Footprint Area
			"%.1f", // Total wall thermal area above ground
			"%.1f", // Total wall thermal area below ground
			"%.1f", // Total outwall area
			"%.1f", // Total shared wall area
			"%.1f", // Total roof area
			"%.1f", // Gross volume
			"%s", // Is gross volume approximated
			"%.1f", // heated volume
			"%.1f", // Ridge Height
			"%.2f", // Eaves Height
			"%s", // storey number
			"%.1f", // average storey height
			"%d", // numberOfHouseholds
			"%d", // numberOfOccupants
			"%s", // attic heating
			"%s", // basement heating
			"%.1f", // basement ceiling height above ground
			"%.3f", // surface area to volume ratio
			"%.1f", // heated area
			"%.2f", // mean U-value
			"%s" // specific domestic hot water demand
	));

	/**
	 * Nothing in this class flushes or closes the writer; the caller keeps ownership of it.
	 */
	public MonthlyBalanceCSVWriter(PrintWriter printWriter, boolean isHeatingConsidered, boolean isCoolingConsidered)
	{
		writer = printWriter;
		this.isHeatingConsidered = isHeatingConsidered;
		this.isCoolingConsidered = isCoolingConsidered;

	}

	/**
	 * Writes the header before any row, so calling this twice on the same writer repeats the
	 * header in the middle of the file. The returned accessor converts each building's centre
	 * coordinates to WGS84.
	 */
	public void reportBuildingInformation(WeldaNorModel model)
	{
		writeHeaderAndUnits();
		GeoCoordinatesAccessor coordinatesAccessor = model.coordinatesComputedFromBuildingsIfNeeded();
		for(WeldaNorBuilding building : model.getWeldaNorBuildings())
			writeBuildingCSVRow(building, coordinatesAccessor);
	}

	private void writeBuildingCSVRow(WeldaNorBuilding building, GeoCoordinatesAccessor coordinatesAccessor)
	{
		SpatialProperties spProps = building.getSpatialProperties();
		PhysicsProperties phProps = building.getPhysicsProperties();

		String parentGMLId = building.getCityDoctorBuilding().getParentId();

		// Index 0 assumes the building has at least one usage zone; an empty list throws
		// IndexOutOfBoundsException here.
		String primaryUsageZoneType = building.getUsageZoneList().getUsageZone().get(0).getUsageType();
		Double primaryUsageZoneArea = building.getUsageZoneList().getUsageZone().get(0).getZoneArea();
		// Only the first two usage zones are reported and any further zones are ignored. With a
		// single zone, the secondary columns read "none" and 0.0.
		String secondaryUsageZoneType = building.getUsageZoneList().getUsageZone().size() > 1 ? building.getUsageZoneList().getUsageZone().get(1).getUsageType() : "none";
		Double secondaryUsageZoneArea = building.getUsageZoneList().getUsageZone().size() > 1 ? building.getUsageZoneList().getUsageZone().get(1).getZoneArea() : 0.0;

		// 0 is passed as the fallback value for these attributes.
		int numberOfHouseholds = building.getCityDoctorBuilding().getIntegerAttribute("numberOfHouseholds", 0);
		int numberOfOccupants = building.getCityDoctorBuilding().getIntegerAttribute("numberOfOccupants", 0);

		double totThermalAreaAboveGround = 0;
		double totThermalAreaBelowGround = 0;
		double totOutwallArea = 0;
		double totSharedWallArea = 0;
		double totRoofArea = 0;

		// The arrow cases do not fall through. OUTER_CEILING and WALL surfaces feed the four wall
		// totals, OUTER_FLOOR and ROOF feed only the roof total, and any other type adds nothing.
		// For example, walls with exterior areas of 30 and 20 m² give a total outwall area of 50.
		for(BoundarySurfaceUnit s : building.getBoundarySurfaceUnits())
		{
		    switch (s.getBoundarySurfaceType())
            {
                case OUTER_CEILING, WALL -> {
					totThermalAreaAboveGround += s.getThermalBoundaryAreaAboveGround();
					totThermalAreaBelowGround += s.getThermalBoundaryAreaBelowGround();
                    totOutwallArea += s.getExteriorSurfaceArea();
                    totSharedWallArea += s.getSharedSurfaceArea();
				}
                case OUTER_FLOOR, ROOF -> {
					totRoofArea += s.getExteriorSurfaceArea();
				}
            }
		}

		boolean volumeIsApproximated = building.getCityDoctorBuilding().getBooleanAttribute("volumeIsApproximated");

		// When ridge or eaves height is not set, the mean height is used instead, which is why the
		// header reads "Ridge/mean Height".
		double ridgeheight = spProps.isSetRidgeHeight() ? spProps.getRidgeHeight() : spProps.getMeanHeight();
		double eavesHeight = spProps.isSetEavesHeight() ? spProps.getEavesHeight() : spProps.getMeanHeight();

		double heatedArea = phProps.getHeatedArea();

		Coord3 buildingOriginalCoordinates = building.getSpatialProperties().getCenterGeoCoordinates();
		double buildingX = buildingOriginalCoordinates.getX();
		double buildingY = buildingOriginalCoordinates.getY();

		// In the returned coordinate, x is longitude and y is latitude, so the printf arguments
		// take y first to fill the Latitude column.
		ProjCoordinate buildingWGS84Coordinates = coordinatesAccessor.toWGS84(new ProjCoordinate(buildingX, buildingY));
		// This single lookup serves two columns: the specific DHW column, where e.g. 3000 kWh over
		// 150 m² gives 20.0, and the heating block's yearly total. The Integer is divided by a
		// double, so the division is floating-point, and a heated area of zero produces a
		// non-finite value rather than an exception.
		Optional<Integer> dhwDemand = building.energyDemand(EndUseType.DOMESTIC_HOT_WATER);
		// Prints without a newline, so the row stays open for the optional blocks.
		writer.printf(COMMON_CELLS_FORMAT,
				building.getGmlId(), // building id
				Objects.toString(parentGMLId, ""), // parent id
				buildingWGS84Coordinates.y,// latitude,
				buildingWGS84Coordinates.x,// longitude,
				buildingOriginalCoordinates.getX(), // easting
				buildingOriginalCoordinates.getY(), // northing
				building.getUsedLod(), // LOD
				building.getYearOfConstruction(), // Year of construction
				Objects.toString(phProps.getYearOfRefurbishment(), ""), // Refurbishment
				// Year
				building.getPhysicsProperties().getVariant(), // refurbishment variant
				building.getFunction(), // alkis code
				primaryUsageZoneType, // Primary Usage Zone Type
				primaryUsageZoneArea,
				secondaryUsageZoneType, // Secondary Usage Zone Type
				secondaryUsageZoneArea, // Secondary Usage Zone Area
				building.getBuildingType(), // Building Type
				spProps.getFootprintArea(), // FootprintArea
				totThermalAreaAboveGround, // Total wall thermal area above ground
				totThermalAreaBelowGround, // Total wall thermal area below ground
				totOutwallArea, // Total wall area
				totSharedWallArea, //Total Shared Wall area (with neighbouring building)
				totRoofArea, // Total roof area
				spProps.getGrossVolume(), // gross volume
				volumeIsApproximated, // Is gross volume approximated
				building.getPhysicsProperties().getHeatedVolume(), // heated volume
				ridgeheight, // Ridge height (or mean if missing)
				eavesHeight, // Eaves height (or mean if missing)
				spProps.getStoreysAboveGround(), // storey number
				spProps.getAverageStoreyHeight(), // average storey height
				numberOfHouseholds, // numberOfHouseholds
				numberOfOccupants, // numberOfOccupants
				phProps.getAtticHeating(), // attic heating
				phProps.getBasementHeating(), // basement heating
				spProps.getBasementCeilingHeightAboveGroundSurface(), // basement ceiling height
				phProps.getSurfaceAreaToVolumeRatio(), // Surface area to volume ratio in [m-1]
				heatedArea, // heated area
				phProps.getMeanUValue(), // mean U-value
				dhwDemand
						.map(ed -> DF1.format(ed / heatedArea))
						.orElse(NON_CALCULATED)
		);

		// Each block begins with its own separator, so the blocks are concatenated with an empty
		// joiner.
		List<String> heatingAndCoolingValues = new ArrayList<>();
		if (isHeatingConsidered) {
			Optional<Integer> spaceHeatingDemand = building.energyDemand(EndUseType.SPACE_HEATING);
			// A missing demand counts as 0, so the total adds whatever is present. For example,
			// 12000 kWh of space heating plus 3000 kWh of DHW gives 15000, and with no DHW demand
			// it gives 12000.
			Integer totalHeatDemand = spaceHeatingDemand.orElse(0) + dhwDemand.orElse(0);
			// Each monthly value is rounded to a whole kWh. The header declares twelve monthly
			// columns, so the row lines up only when this array holds twelve entries.
			double[] monthlySpaceHeating = building.getAttribute(MonthlyBalanceDIN18599.MONTHLY_SPACE_HEATING);
			String monthlySpaceHeatingList = Arrays.stream(monthlySpaceHeating)
					.mapToObj(d -> String.valueOf(Math.round(d)))
					.collect(Collectors.joining(CSV_SEPARATOR));
			// The explicit index 1$ reuses the separator, while the plain %s specifiers keep
			// consuming the arguments in order. The result is ";specific;total;m1;...;m12", i.e.
			// 14 cells.
			heatingAndCoolingValues.add(String.format("%s%s%1$s%s%1$s%s",
					CSV_SEPARATOR,
					spaceHeatingDemand
							.map(ed -> DF1.format(ed / heatedArea))
							.orElse(NON_CALCULATED), //end use space heating
					totalHeatDemand,
					monthlySpaceHeatingList
			));

		}
		if (isCoolingConsidered)
		{
			Optional<Integer> spaceCoolingDemand = building.energyDemand(EndUseType.SPACE_COOLING);
			double[] monthlySpaceCooling = building.getAttribute(MonthlyBalanceDIN18599.MONTHLY_SPACE_COOLING);
			String monthlySpaceCoolingList;
			// With no monthly cooling data, twelve "non calculated" cells are written so that the
			// row still has as many columns as the header.
			if (monthlySpaceCooling != null)
			{
				monthlySpaceCoolingList = Arrays.stream(monthlySpaceCooling)
						.mapToObj(d -> String.valueOf(Math.round(d)))
						.collect(Collectors.joining(CSV_SEPARATOR));
			}
			else
			{
				monthlySpaceCoolingList = String.join(CSV_SEPARATOR, Collections.nCopies(12, NON_CALCULATED));
			}

			// Same layout as the heating block. Here, however, the yearly cell falls back to 0,
			// while the specific cell falls back to "non calculated".
			heatingAndCoolingValues.add(String.format("%s%s%1$s%s%1$s%s",
					CSV_SEPARATOR,
					spaceCoolingDemand
							.map(ed -> DF1.format(ed / heatedArea))
							.orElse(NON_CALCULATED), //end use space cooling
					spaceCoolingDemand.orElse(0), //end use space cooling
					monthlySpaceCoolingList
			));
		}
		// Ends the row. When both flags are off, this prints an empty string, which only
		// terminates the line.
		writer.println(String.join("", heatingAndCoolingValues));
	}

	/**
	 * The two header lines are parallel lists: the unit at each index belongs to the column name
	 * at the same index.
	 */
	private void writeHeaderAndUnits()
	{
		List<String> headerCells = new ArrayList<>(Arrays.asList(
				"GMLId",
				"ParentGMLId",
				"Latitude",
				"Longitude",
				"X-coordinate",
				"Y-coordinate",
				"LOD",
				"Year of construction",
				"Year of refurbishment",
				"Refurbishment Variant",
				"ALKIS code",
				"PrimaryUsageZoneType",
				"PrimaryUsageZoneArea",
				"SecondaryUsageZoneType",
				"SecondaryUsageZoneArea",
				"BuildingType",
				"Footprint area",
				"Total wall thermal area above ground",
				"Total wall thermal area below ground",
				"Total outwall area",
				"Total sharedwall area",
				"Total roof area",
				"Gross volume",
				"Is Gross volume approximated?",
				"Heated volume",
				"Ridge/mean Height",
				"Eaves/mean Height",
				"Storey number",
				"Average Storey Height",
				"Number of households",
				"Number of occupants",
				"Attic Heating",
				"Basement Heating",
				"Basement ceiling height above ground",
				"Surface area to volume ratio",
				"Heated area",
				"Mean Uvalue",
				"Specific domestic hot water demand"));
		// Must keep the same length and order as headerCells. Each position describes the cell at
		// that index in COMMON_CELLS_FORMAT.
		List<String> headerUnits = new ArrayList<>(Arrays.asList(
				"[-]",
				"[-]",
				"[\u00B0]",
				"[\u00B0]",
				"[?]",
				"[?]",
				"LOD",
				"[YYYY]",
				"[YYYY]",
				"[-]",
				"[-]",
				"[-]",
				"[m\u00B2]",
				"[-]",
				"[m\u00B2]",
				"[-]",
				"[m\u00B2]",
				"[m\u00B2]",
				"[m\u00B2]",
				"[m\u00B2]",
				"[m\u00B2]",
				"[m\u00B2]",
				"[m\u00B3]",
				"[0/1]",
				"[m\u00B3]",
				"[m]",
				"[m]",
				"[-]",
				"[m]",
				"[-]",
				"[-]",
				"[-]",
				"[-]",
				"[m]",
				"[m\u207B\u00B9]",
				"[m\u00B2]",
				"[W/(m\u00B2\u00B7K)]",
				SPECIFIC_DEMAND));
		// Heating columns are appended before cooling columns, the same order in which
		// writeBuildingCSVRow adds its blocks.
		if (isHeatingConsidered)
		{
			headerCells.addAll(Arrays.asList("Specific space heating demand",
					"Total Yearly Heat+DHW demand",
					"January Heating Demand",
					"February Heating Demand",
					"March Heating Demand",
					"April Heating Demand",
					"May Heating Demand",
					"June Heating Demand",
					"July Heating Demand",
					"August Heating Demand",
					"September Heating Demand",
					"October Heating Demand",
					"November Heating Demand",
					"December Heating Demand"
			)
			);
			headerUnits.addAll(Arrays.asList(
					SPECIFIC_DEMAND,
					"[kWh/a]",
					KILOWATT_HOUR,
					KILOWATT_HOUR,
					KILOWATT_HOUR,
					KILOWATT_HOUR,
					KILOWATT_HOUR,
					KILOWATT_HOUR,
					KILOWATT_HOUR,
					KILOWATT_HOUR,
					KILOWATT_HOUR,
					KILOWATT_HOUR,
					KILOWATT_HOUR,
					KILOWATT_HOUR
			)
			);
		}
		if (isCoolingConsidered)
		{
			headerCells.addAll(Arrays.asList("Specific space Cooling demand",
					"Yearly Cooling demand",
					"January Cooling Demand",
					"February Cooling Demand",
					"March Cooling Demand",
					"April Cooling Demand",
					"May Cooling Demand",
					"June Cooling Demand",
					"July Cooling Demand",
					"August Cooling Demand",
					"September Cooling Demand",
					"October Cooling Demand",
					"November Cooling Demand",
					"December Cooling Demand"
			)
			);
			headerUnits.addAll(Arrays.asList(
					SPECIFIC_DEMAND,
					"[kWh/a]",
					KILOWATT_HOUR,
					KILOWATT_HOUR,
					KILOWATT_HOUR,
					KILOWATT_HOUR,
					KILOWATT_HOUR,
					KILOWATT_HOUR,
					KILOWATT_HOUR,
					KILOWATT_HOUR,
					KILOWATT_HOUR,
					KILOWATT_HOUR,
					KILOWATT_HOUR,
					KILOWATT_HOUR
			)
			);
		}
		// Joining the lists puts separators only between cells, matching the rows, which have no
		// leading or trailing separator.
		writer.println(String.join(CSV_SEPARATOR, headerCells));
		writer.println(String.join(CSV_SEPARATOR, headerUnits));
	}


}
