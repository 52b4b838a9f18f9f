package eu.weldanor.households;

import eu.weldanor.datamodel.attributes.BuildingAttribute;

import java.util.List;

/**
 * The OccupantsDistribution contains the number of occupants of each household of a building.
 */
class OccupantsDistribution {

  /**
   * Key under which the occupants per household are stored on a building.
   */
  static final BuildingAttribute<OccupantsDistribution> OCCUPANTS_PER_HOUSEHOLD = new BuildingAttribute<>(
      "OCCUPANTS_PER_HOUSEHOLD", OccupantsDistribution.class);

  private final List<Integer> data;

  OccupantsDistribution(List<Integer> data) {
    this.data = data;
  }

  List<Integer> getData() {
    return data;
  }

  @Override
  public String toString() {
    return data.toString();
  }
}
