/*
 * A checked exception that a strategy throws when the building lacks data it needs for
 * classification, such as any height.
 */
package eu.weldanor.preprocessing.buildingphysics;

class BuildingTypeDeterminationFailedException extends Exception {
	private static final long serialVersionUID = 6074292173604338707L;

	public BuildingTypeDeterminationFailedException(String message) {
		super(message);
	}
}
