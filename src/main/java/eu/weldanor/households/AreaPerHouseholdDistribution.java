package eu.weldanor.households;

import eu.weldanor.datamodel.attributes.BuildingAttribute;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The AreaPerHouseholdDistribution contains the information of how the heated area of a building is distributed among its households.
 */
public class AreaPerHouseholdDistribution {

  /**
   * Key under which the per-household heated areas are stored on a building.
   */
  public static final BuildingAttribute<AreaPerHouseholdDistribution> HEATED_AREA_PER_HOUSEHOLD = new BuildingAttribute<>(
      "HEATED_AREA_PER_HOUSEHOLD", AreaPerHouseholdDistribution.class);

  private final List<Double> data;

  public AreaPerHouseholdDistribution(List<Double> data) {
    this.data = data;
  }

  public List<Double> getData() {
    return data;
  }

  @Override
  public String toString() {
    // Areas are printed rounded to whole numbers, e.g. 62.4 and 85.6 give [62,86].
    return "[" + data.stream().map(x -> String.format("%.0f", x)).collect(Collectors.joining(",")) + "]";
  }
}
