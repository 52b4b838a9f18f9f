package eu.weldanor.preprocessing.buildingusage;

import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.ade.energy.UsageZone;
import eu.weldanor.ade.energy.UsageZoneList;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.library.AlkisMappingResolved;
import eu.weldanor.library.BuildingUsagesAlkisAccessor;
import eu.weldanor.library.ZoneUsageTypeResolved;

import java.util.Optional;

/**
 * This PreProcessor takes as input a WeldaNorBuilding data structure. The
 * {@link #process(WeldaNorBuilding)} method adds the usage zones of the
 * building and fills in their missing parameters from the usage library.
 */
public class BuildingUsagePreprocessor {
	
	/**
	 * Compared against the usage type id of the first zone.
	 */
	private final static String NON_HEATED = "non-heated";
	private final static int MINIMUM_HEATED_AREA = 1;
	
	/**
	 * Maps the ALK code to a list of UsageZone constants. Allows dispatching
	 * {@link #process(WeldaNorBuilding)} per different mixed-use/single-use
	 * buildings.
	 */
	private final BuildingUsagesAlkisAccessor usagesLibAccessor;

	/**
	 * Creates an instance of BuildingUsagePreprocessor
	 * 
	 * @param usagesLibAccessor: the usages' library accessor.
	 */
	public BuildingUsagePreprocessor(BuildingUsagesAlkisAccessor usagesLibAccessor) {
		this.usagesLibAccessor = usagesLibAccessor;
	}

	/**
	 * The following steps are performed:
	 * <ol>
	 * <li>Add zones for all usages implied by the ALK code of the building
	 * <li>For each zone, assign missing parameters from library
	 * (internal gains, occupants, dhw demand, heating and cooling set
	 * points/back temperatures, usage hours/days, air change rate)
	 * <li>If the building total dhw or appliance demand is unknown, assign it
	 * from the sum of the zone demands
	 * </ol>
	 * 
	 * @param building:
	 *            fully populated {@link WeldaNorBuilding}
	 */
	public void process(WeldaNorBuilding building) {
		// get heated area
		double buildingHeatedArea = building.getPhysicsProperties().getHeatedArea();

		// A heated area equal to the minimum is rejected as well.
		if (buildingHeatedArea <= MINIMUM_HEATED_AREA) {
			throw new IllegalArgumentException("Heated area is too small");
		}

		// Zones must be added first: the second step fills every zone in the list, including any
		// already present before this call.
		UsageZoneList uzList = addUsageZonesFromAlkisCode(building, buildingHeatedArea);
		assignUsageZoneParametersFromLibraryIfMissing(building, uzList);
	}

	/**
	 * Iterate over all UsageZone objects, assign their missing parameters from
	 * the library and sum up their dhw and appliance demand. If the building
	 * total dhw or appliance demand is not present, assign the respective sum
	 * (or nothing, if any zone's demand is unknown).
	 * 
	 * @param building:
	 *            the building the usage zones belong to.
	 * @param uzList:
	 *            the list of {@link UsageZone} presents in the building.
	 */
	private void assignUsageZoneParametersFromLibraryIfMissing(WeldaNorBuilding building, UsageZoneList uzList) {
		// Integer rather than int, so null can mark an unknown total; once null, the total stays
		// null.
		Integer buildingDhwDemand = 0; // dhw demand
		Integer buildingElecDemand = 0; // app demand

		for (UsageZone uz : uzList.getUsageZone()) {
			ZoneUsageTypeResolved uzLib = usagesLibAccessor.getBuildingUsages().zoneUsageType(uz.getUsageType());
			assignInternalGainsAndTemperaturesAndOccupancyAndDomesticHotWater(uz, uzLib);

			if (!uz.isSetHealthyAirChangeRate()) {
				uz.setHealthyAirChangeRate(calculateAverageAirChangeRate(uzLib, building));
			}

			// Add computed contributions of all usage zones to building total dhw demand
			if (buildingDhwDemand != null && uz.isSetDhwDemand()) {
				buildingDhwDemand += uz.getDhwDemand();
			} else { // give up if any single uz has unknown demand
				buildingDhwDemand = null;
			}
			
			// Add computed contributions of all usage zones to building total elec demand
			if (buildingElecDemand != null && uzLib.getElecAppliancesConsumptionPerSqmAndYear().isPresent()) {
				// Recomputed from the library rate times zone area and truncated per zone,
				// ignoring any demand already set on the zone. Example: 30.5 × 100.3 = 3059.15
				// gives 3059.
				buildingElecDemand += (int) (uzLib.getElecAppliancesConsumptionPerSqmAndYear().get() * uz.getZoneArea());
			} else { // give up if any single uz has unknown demand
				buildingElecDemand = null;
			}
		}

		// A demand already on the building is kept; otherwise an unknown sum stores an empty
		// Optional.
		if (!building.energyDemand(EndUseType.DOMESTIC_HOT_WATER).isPresent()) {
			building.setEndUse(EndUseType.DOMESTIC_HOT_WATER, Optional.ofNullable(buildingDhwDemand));
		}
		if (!building.energyDemand(EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES).isPresent()) {
			building.setEndUse(EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES, Optional.ofNullable(buildingElecDemand));
		}
	}

	private void assignInternalGainsAndTemperaturesAndOccupancyAndDomesticHotWater(UsageZone uz,
			ZoneUsageTypeResolved uzLib) {
		if (!uz.isSetAverageInternGains() && uzLib.getAverageInternGains().isPresent()) {
			uz.setAverageInternGains(uzLib.getAverageInternGains().get());
		}
		if (!uz.isSetCoolingSetpointTemperature() && uzLib.getCoolingSetPointTemperature().isPresent()) {
			uz.setCoolingSetpointTemperature(uzLib.getCoolingSetPointTemperature().get());
		}
		if (!uz.isSetHeatingSetpointTemperature() && uzLib.getHeatingSetPointTemperature().isPresent()) {
			uz.setHeatingSetpointTemperature(uzLib.getHeatingSetPointTemperature().get());
		}
		// Only filled when a set point is known; without a library setback, the set point is used
		// instead.
		if (!uz.isSetHeatingSetbackTemperature() && uzLib.getHeatingSetPointTemperature().isPresent()) {
			uz.setHeatingSetbackTemperature(uzLib.getHeatingSetBackTemperature().orElse(uzLib.getHeatingSetPointTemperature().get()));
		}
		
		if (!uz.isSetUsageHoursPerDay() && uzLib.getUsageHoursPerDay().isPresent()) {
			uz.setUsageHoursPerDay(Math.round(uzLib.getUsageHoursPerDay().get()));
		}
		if (!uz.isSetUsageDaysPerYear() && uzLib.getUsageDaysPerYear().isPresent()) {
			uz.setUsageDaysPerYear(Math.round(uzLib.getUsageDaysPerYear().get()));
		}

		if (!uz.isSetOccupantNumber() && uzLib.getOccupancyDensity().isPresent()) {
			// Density times area, rounded to one decimal: 0.02 × 153 = 3.06 gives 3.1.
			double occNumber = Math.round(uzLib.getOccupancyDensity().get() * uz.getZoneArea() * 10) / 10d;
			uz.setOccupantNumber(occNumber);
		}
		if (!uz.isSetDhwDemand() && uzLib.getDhwDemandPerSqmAndYear().isPresent()) {
			uz.setDhwDemand((int) Math.round(uzLib.getDhwDemandPerSqmAndYear().get() * uz.getZoneArea()));
		}
		
	}

	/**
	 * Add as many zones (at most 2) as present ALK functions for this building.
	 * The secondary usage covers the net ground floor area (80% of the
	 * footprint area), the primary usage covers the rest of the heated area.
	 * 
	 * @param building:
	 *            the large data structure with the {@link UsageZoneList}
	 * @param buildingHeatedArea:
	 *            the check-worthy building heated area.
	 * @return uzList
	 */
	private UsageZoneList addUsageZonesFromAlkisCode(WeldaNorBuilding building, double buildingHeatedArea) {
		UsageZoneList uzList = building.getUsageZoneList();
		String alkisCodeString = building.getFunction();

		AlkisMappingResolved alkMap = usagesLibAccessor.usageZones(alkisCodeString);
		boolean mixUsage = alkMap.getSecondaryZoneUsageType().isPresent();

		// normal case: one usage zone added to the uzList
		ZoneUsageTypeResolved primZoneUsage = alkMap.getPrimaryZoneUsageType().get();
		UsageZone uz1 = new UsageZone();
		// New zones are appended, so the primary zone is first only if the list was empty.
		uzList.getUsageZone().add(uz1);
		uz1.setUsageType(primZoneUsage.getId());
		
		if (mixUsage) {
			// special case: we have two usage zones
			ZoneUsageTypeResolved secondZoneUsage = alkMap.getSecondaryZoneUsageType().get();

			// add the second usage type to the uzList
			UsageZone uz2 = new UsageZone();
			uzList.getUsageZone().add(uz2);
			uz2.setUsageType(secondZoneUsage.getId());

			// set corresponding areas for the usage zones
			double netGroundFloorArea = 0.8
					* building.getSpatialProperties().getFootprintArea();
			// Example: heated area 500 and footprint 100 give a secondary zone of 80 and a primary
			// zone of 420.
			uz2.setZoneArea(netGroundFloorArea);
			uz1.setZoneArea(buildingHeatedArea - netGroundFloorArea);
		} else {
			// set zone area for uz1
			uz1.setZoneArea(buildingHeatedArea);
		}
		return uzList;
	}

	/**
	 * Calculate the mean air change rate of a usage zone, weighting the
	 * ventilation rate during usage hours and the infiltration rate otherwise.
	 * 
	 * @param usageType
	 *            the library usage type of the zone
	 * @param building
	 *            the building the zone belongs to
	 * @return the mean air change rate, rounded to three decimals
	 */
	private double calculateAverageAirChangeRate(ZoneUsageTypeResolved usageType, WeldaNorBuilding building) {
		double averageCeilingHeight = building.getSpatialProperties().getAverageStoreyHeight();
		double infiltrationRate = building.getPhysicsProperties().getInfiltrationRate();
		// Share of the year in use, assuming all days and 24 hours when unknown. Example: 250 days
		// and 12 h give 250/365 × 12/24 ≈ 0.342.
		double usageHoursProp = usageType.getUsageDaysPerYear().orElse(365L) / 365d
				* usageType.getUsageHoursPerDay().orElse(24L) / 24d;
		// Uses the mechanical rate if given; otherwise the per-person rate (default 40) times
		// occupancy density over storey height. It is never below infiltration.
		double nVentil = Math.max(infiltrationRate,
				usageType.getMechanicalAirChangeRate()
						.orElse(usageType.getHealthyAirChangeRatePerPerson().orElse(40d)
								* usageType.getOccupancyDensity().orElse(0d)
								/ averageCeilingHeight));
		// Example: ventilation 1.0, infiltration 0.2 and share 0.5 give 0.6.
		double nMean = nVentil * usageHoursProp + infiltrationRate * (1 - usageHoursProp);
		return Math.round(nMean * 1000) / 1000d;
	}
	
	public static boolean isNotHeated(WeldaNorBuilding building) {
		// Throws if the building has no zones, and checks only the first zone in the list.
		UsageZone primaryUsageZone = building.getUsageZoneList().getUsageZone().get(0);
		return primaryUsageZone.getUsageType().equals(NON_HEATED);
	}
}
