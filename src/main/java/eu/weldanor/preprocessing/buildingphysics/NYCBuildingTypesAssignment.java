package eu.weldanor.preprocessing.buildingphysics;

import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.SpatialProperties;
import eu.weldanor.ade.energy.UsageZone;
import eu.weldanor.datamodel.WeldaNorBuilding;

import java.util.Objects;

/**
 * Residential building types of New York City, after the building classes of its tax lots: one
 * and two family houses, walk-up and elevator apartment buildings.
 */
class NYCBuildingTypesAssignment extends BuildingTypeAssignment {
	public enum NYCBuildingType {
		ELEVATOR_APARTMENTS, WALK_UP_APARTMENTS, TWO_FAMILY, ONE_FAMILY_ATTACHED, ONE_FAMILY_DETACHED
	}

	@Override
	public String label() {
		return "BuildingTypesNYC";
	}

	@Override
	public String description() {
		return "Tries to guess the New York City building type according to building height, dwellings and shared walls.";
	}

	@Override
	public void determineBuildingType(WeldaNorBuilding building) throws BuildingTypeDeterminationFailedException {
		final SpatialProperties spProps = building.getSpatialProperties();
		double height;
		if (spProps.isSetRidgeHeight()) {
			height = spProps.getRidgeHeight();
		} else if (spProps.isSetMeanHeight()) {
			height = spProps.getMeanHeight();
		} else {
			throw new BuildingTypeDeterminationFailedException("Missing building height information");
		}

		int dwellings = 0;
		for (UsageZone uz : building.getUsageZoneList().getUsageZone()) {
			dwellings += Objects.requireNonNullElse(uz.getDwellingNumber(), 0);
		}

		// Buildings above six storeys (about 20 m) have elevators; walk-ups have three or more
		// dwellings or more than three storeys.
		NYCBuildingType buildingType;
		if (height > 20.0) {
			buildingType = NYCBuildingType.ELEVATOR_APARTMENTS;
		} else if (height > 11.0 || dwellings >= 3) {
			buildingType = NYCBuildingType.WALK_UP_APARTMENTS;
		} else if (dwellings == 2) {
			buildingType = NYCBuildingType.TWO_FAMILY;
		} else {
			// A house that shares a wall with a neighbour is attached (a row house).
			double sharedWallArea = 0;
			for (BoundarySurfaceUnit s : building.getBoundarySurfaceUnits()) {
				if (s.getBoundarySurfaceType() == BoundarySurface.boundarySurfaceType.WALL && s.getSharedSurfaceArea() != null)
					sharedWallArea += s.getSharedSurfaceArea();
			}
			buildingType = sharedWallArea > 0 ? NYCBuildingType.ONE_FAMILY_ATTACHED : NYCBuildingType.ONE_FAMILY_DETACHED;
		}
		building.setBuildingType(buildingType.name());
	}
}
