/*
 * Classifies a building into one of five German type codes and writes the chosen code's name onto
 * the building. It uses the building's height, the dwelling counts summed over its usage zones
 * and, only for low buildings with few dwellings, the shared-wall share and ground area. The
 * height thresholds are tested from tallest down, so the first match wins.
 */
package eu.weldanor.preprocessing.buildingphysics;

import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.SpatialProperties;
import eu.weldanor.ade.energy.UsageZone;
import eu.weldanor.ade.energy.UsageZoneList;
import eu.weldanor.datamodel.WeldaNorBuilding;

import java.util.Objects;

class GermanBuildingTypesAssignment extends BuildingTypeAssignment {
	public enum GermanBuildingType {
		HH, GMH, MFH, RH, EFH
	}

	@Override
	public String label() {
		return "BuildingTypesGermany";
	}

	@Override
	public String description() {
		return "Tries to guess building type according to building height, shared surfaces and number of households.";
	}

	@Override
	public void determineBuildingType(WeldaNorBuilding building) throws BuildingTypeDeterminationFailedException {
		final SpatialProperties spProps = building.getSpatialProperties();

		// Ridge height is preferred over mean height. With neither set, nothing is written to the
		// building.
		double height;
		if (spProps.isSetRidgeHeight()) {
			height = spProps.getRidgeHeight();
		} else if (spProps.isSetMeanHeight()) {
			height = spProps.getMeanHeight();
		} else {
			throw new BuildingTypeDeterminationFailedException("Missing building height information");
		}

		// A missing zone list, or zones without a dwelling number, count as zero dwellings.
		int dwellings = 0;
		UsageZoneList uzBuildList = building.getUsageZoneList();
		if ((Objects.nonNull(uzBuildList)) && (uzBuildList.isSetUsageZone())) {
			for (UsageZone uz : uzBuildList.getUsageZone()) {
				dwellings += (Objects.nonNull(uz.getDwellingNumber()) ? uz.getDwellingNumber() : 0);
			}
		}

		GermanBuildingType buildingType;

		if (height > 23.0) {
			buildingType = GermanBuildingType.HH;
		} else if (height > 16.0) {
			buildingType = GermanBuildingType.GMH;
		} else if (height > 11.0 || dwellings >= 6) {
			buildingType = GermanBuildingType.MFH;
		} else { // height <= 11 && dwellings < 6

			assert (height <= 11.0);

			// calculate share of shared walls
			double sumSharedWallArea = 0, sumOutWallArea = 0, groundArea = 0;
			for (BoundarySurfaceUnit s : building.getBoundarySurfaceUnits()) {
				double exteriorSurfaceArea = (Objects.nonNull(s.getExteriorSurfaceArea()))
						? s.getExteriorSurfaceArea()
						: 0;

				if (s.getBoundarySurfaceType() == BoundarySurface.boundarySurfaceType.WALL) {
					sumSharedWallArea += (Objects.nonNull(s.getSharedSurfaceArea()))
							? s.getSharedSurfaceArea()
							: 0;
					sumOutWallArea += exteriorSurfaceArea;
				} else if (s.getBoundarySurfaceType() == BoundarySurface.boundarySurfaceType.GROUND)
					groundArea += exteriorSurfaceArea;
			}

			// EFH needs a shared-to-outer wall ratio of at most 0.2, at most 200 ground area and
			// at most two dwellings. For example, 30 shared over 100 outer wall area is 0.3, which
			// gives RH. Zero outer wall area with zero shared area gives NaN, which the negated
			// test counts as EFH.
			if (!(sumSharedWallArea / sumOutWallArea > 0.2) && !(groundArea > 200) && dwellings <= 2)
				buildingType = GermanBuildingType.EFH;
			else
				buildingType = GermanBuildingType.RH;
		}

		building.setBuildingType(buildingType.name());
	}
}
