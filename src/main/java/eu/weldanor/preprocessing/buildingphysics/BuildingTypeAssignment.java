/*
 * Defines building classification strategies that write a type onto the building. The nested enum
 * holds one shared instance of each concrete strategy and forwards determineBuildingType to it, so
 * callers choose a strategy by constant.
 */
package eu.weldanor.preprocessing.buildingphysics;

import eu.weldanor.datamodel.WeldaNorBuilding;

public abstract class BuildingTypeAssignment {

	public enum BuildingTypeStrategy {
		GERMAN_BUILDING_TYPES_ASSIGNMENT(new GermanBuildingTypesAssignment()),
		NYC_BUILDING_TYPES_ASSIGNMENT(new NYCBuildingTypesAssignment());

		/**
		 * This is built once when the enum loads, so every use of a constant shares this same
		 * instance.
		 */
		private BuildingTypeAssignment strategy;

		BuildingTypeStrategy(BuildingTypeAssignment strategy) {
			this.strategy = strategy;
		}

		public void determineBuildingType(WeldaNorBuilding building) throws BuildingTypeDeterminationFailedException {
			strategy.determineBuildingType(building);
		}
	}

	public abstract String label();

	public abstract String description();

	public abstract void determineBuildingType(WeldaNorBuilding building)
			throws BuildingTypeDeterminationFailedException;

	@Override
	public String toString() {
		return "BuildingTypeAssignmentStrategy of type " + this.getClass().getSimpleName();
	}
}
