/*
 * Estimates, for one building, how many households it has, how its heated area splits among them,
 * and how many people live in each, then stores these on the building. Two tables of counts per
 * 1000, loaded once when the class initialises, drive the random draws: one gives household areas
 * in 20 m² bands, the other the occupant count for each band. process runs the steps in a fixed
 * order on one Random seeded from the building's gml id, so the same building always gets the same
 * result as long as the order of draws stays the same.
 */
package eu.weldanor.households;

import eu.weldanor.ade.energy.UsageZone;
import eu.weldanor.datamodel.WeldaNorBuilding;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Estimates the number of households and occupants of a residential building from its heated area and building type,
 * and randomly distributes the heated area and the occupants among the households (seeded by the building's gml id).
 */
public class NumberOfHouseholdsEstimator {

  private static final Logger LOGGER = Logger.getLogger(NumberOfHouseholdsEstimator.class.getName());

  /**
   * Ten bands, where entry i covers 20+20i up to 40+20i m²; values are counts out of 1000 and must
   * sum to 1000 for the draws to work.
   */
  private static int[] householdDistribution;
  /**
   * One row per area band, as above; column j counts households with j+1 occupants, with the last
   * column standing for 6 to 8.
   */
  private static int[][] occupantsDistribution;

  static {
    // get the distribution of household sizes
    householdDistribution = loadHouseholdSizeDistribution();

    // get the occupant distributions for the household sizes
    occupantsDistribution = loadOccupantsDistribution();
  }

  private static int[] loadHouseholdSizeDistribution() {
    // preload with standard setting, so that standard settings are used in case we cannot load the correct ones
    int[] dis = loadStandardHouseholdDistribution();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
        NumberOfHouseholdsEstimator.class.getResourceAsStream("resources/Distribution_Of_Household_Size.txt")))) {
      // ignore first line
      String line = reader.readLine();

      int counter = 0;
      // Holds up to ten data lines. An eleventh line throws an index exception that the catch
      // below handles, and fewer lines leave zeros that fail the sum check.
      dis = new int[10];
      while ((line = reader.readLine()) != null) {
        String[] split = line.split(",");
        dis[counter] = Integer.parseInt(split[1]);
        counter++;
      }
      int sum = 0;
      for (int value : dis) {
        sum += value;
      }
      // getNewHouseholdSize draws r.nextInt(1000) against running sums, so any other total could
      // leave draws unmatched or bands unreachable.
      if (sum != 1000) {
        LOGGER.severe("household distribution does not sum up to 1000, using standard values");
        dis = loadStandardHouseholdDistribution();
      }

    } catch (IOException | RuntimeException e) {
      // A missing resource, an unparsable number or a short line all end here and fall back to the
      // built-in table.
      LOGGER.log(Level.SEVERE, "Failed to load configuration of household distribution", e);
      dis = loadStandardHouseholdDistribution();
    }
    return dis;
  }

  private static int[][] loadOccupantsDistribution() {
    int[][] occuDis;
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
        NumberOfHouseholdsEstimator.class.getResourceAsStream("resources/Distribution_Of_Occupants_Per_Household.txt")))) {
      // ignore first line
      String line = reader.readLine();

      int counter = 0;
      // Column i holds field i+1 of a line, since the first field is skipped as in the household
      // file.
      occuDis = new int[10][6];
      while ((line = reader.readLine()) != null) {
        String[] split = line.split(",");

        for (int i = 0; i < 6; i++) {
          occuDis[counter][i] = Integer.parseInt(split[i + 1]);
        }
        counter++;
      }

      for (int i = 0; i < occuDis.length; i++) {
        int sum = 0;
        for (int j = 0; j < occuDis[i].length; j++) {
          sum += occuDis[i][j];
        }
        // One bad row replaces the whole table; the loop then goes on checking the built-in rows,
        // each of which sums to 1000.
        if (sum != 1000) {
          LOGGER.severe("household distribution does not sum up to 1000, using standard values");
          occuDis = loadStandardOccupantsDistribution();
        }
      }

    } catch (IOException | RuntimeException e) {
      LOGGER.log(Level.SEVERE, "Failed to load configuration of household distribution", e);
      occuDis = loadStandardOccupantsDistribution();
    }
    return occuDis;

  }

  private static int[][] loadStandardOccupantsDistribution() {
    return new int[][] { { 891, 85, 15, 6, 2, 1 },                // 20 - 40
                         { 694, 240, 45, 15, 4, 2 },                 // 40 - 60
                         { 418, 380, 126, 55, 15, 6 },                 // 60 - 80
                         { 284, 391, 172, 106, 32, 15 },                 // 80 - 100
                         { 204, 399, 200, 146, 41, 10 },                 // 100 - 120
                         { 153, 357, 218, 193, 56, 23 },                 // 120 - 140
                         { 129, 332, 218, 219, 72, 30 },                 // 140 - 160
                         { 117, 305, 216, 237, 86, 39 },                 // 160 - 180
                         { 112, 292, 212, 239, 97, 48 },                 // 180 - 200
                         { 111, 273, 199, 233, 112, 72 } };              // 200 - 220
  }

  /**
   * Heated area per household for each building type, divided into the building's heated area by
   * numberOfHouseholdsPerBuilding.
   */
  private static double defaultMFHHouseholdArea = 80.2;

  private static double defaultGMHHouseholdArea = 62.4;

  private static double defaultHHHouseholdArea = 54.3;

  /**
   * RH buildings above this heated area are treated as having several households at the MFH area
   * per household.
   */
  private static double minimumMFRHArea = 130.8;

  /**
   * Heated area per occupant used by numberOfOccupantsPerBuilding; RH shares the EFH value.
   */
  private static double defaultEFHOccupantArea = 63.5;

  private static double defaultRHOccupantArea = defaultEFHOccupantArea;

  private static double defaultMFHOccupantArea = 50.43;

  private static double defaultGMHOccupantArea = 44.0;

  private static double defaultHHOccupantArea = 40.3;

  private static int[] loadStandardHouseholdDistribution() {
    final int[] standard = new int[10];
    standard[0] = 50; // 20 - 40
    standard[1] = 175; // 40 - 60
    standard[2] = 235; // 60 - 80
    standard[3] = 173; // 80 - 100
    standard[4] = 124; // 100 - 120
    standard[5] = 107; // 120 - 140
    standard[6] = 61; // 140 - 160
    standard[7] = 29; // 160 - 180
    standard[8] = 18; // 180 - 200
    standard[9] = 28; // 200 - 220

    return standard;
  }

  public static void process(WeldaNorBuilding building) {
    final Double heatedArea = building.getPhysicsProperties().getHeatedArea();
    // Only the first usage zone decides whether the building counts as residential.
    final UsageZone usageZone = building.getUsageZoneList().getUsageZone().get(0);
    String buildingFunction = usageZone.getUsageType();
    String buildingType = building.getBuildingType();

    if (heatedArea != null) {
      // Both the area split and the occupant draws take values from this one generator, so moving
      // or adding a draw changes every later result for the building.
      Random r = new Random(hash(building.getGmlId()));

      int numberOfHouseholds = numberOfHouseholdsPerBuilding(buildingFunction, buildingType, heatedArea);
      List<Double> heatedAreaPerHH = heatedAreaPerHousehold(heatedArea, numberOfHouseholds, r);
      List<Integer> numberOfOccupantsPerHH = numberOfOccupantsPerHousehold(heatedAreaPerHH, r);

      // The building total is the sum of the per-household draws, not the area-based estimate of
      // numberOfOccupantsPerBuilding(String, String, double).
      int numberOfOccupants = numberOfOccupantsPerBuilding(numberOfOccupantsPerHH);

      // FIXME this is not uniformly handled with other city doctor attributes
      // FIXME probably just move the property to WeldaNorBuilding
      building.getCityDoctorBuilding().setAttribute("numberOfHouseholds", numberOfHouseholds);
      building.getCityDoctorBuilding().setAttribute("numberOfOccupants", numberOfOccupants);

      AreaPerHouseholdDistribution dis = new AreaPerHouseholdDistribution(heatedAreaPerHH);

      building.setAttribute(AreaPerHouseholdDistribution.HEATED_AREA_PER_HOUSEHOLD, dis);

      OccupantsDistribution occuDis = new OccupantsDistribution(numberOfOccupantsPerHH);
      building.setAttribute(OccupantsDistribution.OCCUPANTS_PER_HOUSEHOLD, occuDis);

      if (LOGGER.isLoggable(Level.FINE) && numberOfHouseholds > 0) {
        LOGGER.fine(String.format(
            "Building '%s' (%s, %s, %.0fm\u00b2) is estimated to have %d households.",
            building.getGmlId(),
            buildingFunction,
            buildingType,
            heatedArea,
            numberOfHouseholds));
      }
    } else {
      // Without a heated area no attributes are set on the building.
      LOGGER.warning("No heated area.");
    }
  }

  /**
   * Polynomial string hash like String.hashCode, but accumulated in a long from a fixed start
   * value; overflow just wraps, and equal ids give equal seeds.
   */
  private static long hash(final String string) {
    long h = 2347627834128L;
    int length = string.length();

    for (int i = 0; i < length; i++) {
      h = 31 * h + string.charAt(i);
    }
    return h;
  }

  private static int numberOfOccupantsPerBuilding(List<Integer> numberOfOccupantsPerHH) {
    int sum = 0;
    for (Integer occupants : numberOfOccupantsPerHH) {
      sum += occupants;
    }
    return sum;
  }

  // Number of households of a residential building, derived from the heated area per household of its building type
  static int numberOfHouseholdsPerBuilding(String buildingFunction,
                                           String buildingType,
                                           double heatedArea) {
    if (buildingFunction.equals("residential")) {
      switch (buildingType) {
        case "MFH":
          // Rounded to the nearest count, e.g. 400 m² / 80.2 = 4.99 gives 5; an area under half
          // the divisor gives 0, and process then stores empty lists.
          return (int) Math.round(heatedArea / defaultMFHHouseholdArea);
        case "GMH":
          return (int) Math.round(heatedArea / defaultGMHHouseholdArea);
        case "HH":
          return (int) Math.round(heatedArea / defaultHHHouseholdArea);
        case "RH":
          // For example 200 m² / 80.2 = 2.49 gives 2 households, while 120 m² gives 1.
          if (heatedArea > minimumMFRHArea) {
            return (int) Math.round(heatedArea / defaultMFHHouseholdArea);
          } else {
            return 1;
          }
        case "EFH":
          return 1;
        default:
          return 0;
      }
    } else {
      return 0;
    }
  }

  /**
   * Rounded heated area per occupant, e.g. EFH 150 m² / 63.5 = 2.36 gives 2; non-residential or
   * unknown types give 0.
   */
  static int numberOfOccupantsPerBuilding(String buildingFunction,
                                          String buildingType,
                                          double heatedArea) {
    if (buildingFunction.equals("residential")) {
      switch (buildingType) {
        case "MFH":
          return (int) Math.round(heatedArea / defaultMFHOccupantArea);
        case "GMH":
          return (int) Math.round(heatedArea / defaultGMHOccupantArea);
        case "HH":
          return (int) Math.round(heatedArea / defaultHHOccupantArea);
        case "RH":
          return (int) Math.round(heatedArea / defaultRHOccupantArea);
        case "EFH":
          return (int) Math.round(heatedArea / defaultEFHOccupantArea);
        default:
          return 0;
      }
    } else {
      return 0;
    }
  }

  // Randomly divides the heated area of the building among its households; the last one gets the remaining area.
  static List<Double> heatedAreaPerHousehold(Double heatedArea, Integer numberOfHouseholds, Random r) {
    // Zero households give an empty list, so no occupants are drawn either.
    if (numberOfHouseholds == 0) {
      return Collections.emptyList();
    }

    List<Double> heatedAreaPerHHList = new ArrayList<>();
    double remainingArea = heatedArea;
    int remainingHouseholds = numberOfHouseholds;

    for (int i = 0; i < numberOfHouseholds - 1; i++) {
      double newValue = getNewHouseholdSize(r);
      // A draw is kept only if the households still left after it would average strictly between
      // 40 and 160 m². For example, 160 m² with 2 households needs the first draw below 120 m², so
      // that more than 40 m² is left for the second.
      while (!isValid(newValue, remainingArea, remainingHouseholds - 1)) {
        newValue = getNewHouseholdSize(r);
      }

      remainingArea -= newValue;
      remainingHouseholds--;
      heatedAreaPerHHList.add(newValue);

      if (remainingArea < 0 || remainingHouseholds < 0) {
        throw new IllegalStateException("Remaining area is negative");
      }
    }
    // The last household takes the remainder, so the list always sums to the building's heated
    // area; the check above keeps that remainder above 40 m².
    heatedAreaPerHHList.add(remainingArea);

    return heatedAreaPerHHList;
  }

  private static boolean isValid(double newValue, double remainingArea, int remainingHouseholds) {
    return ((remainingArea - newValue) / remainingHouseholds) > 40 && ((remainingArea - newValue) / remainingHouseholds)
           < 160;
  }

  private static double getNewHouseholdSize(Random r) {
    // With the default table, a draw of 300 passes the running sums 50 and 225 and stops at 460,
    // so i = 2 and the area is uniform in 60 to 80 m².
    int nextInt = r.nextInt(1000);
    int tempSum = 0;
    for (int i = 0; i < householdDistribution.length; i++) {
      tempSum += householdDistribution[i];
      if (nextInt < tempSum) {
        double min = 20 + i * 20;
        return min + r.nextDouble() * 20;
      }
    }
    // Reached only if the table sums to less than 1000 and the draw exceeds it.
    throw new IllegalStateException("Could not generate new household size");
  }

  static List<Integer> numberOfOccupantsPerHousehold(List<Double> heatedAreaPerHH, Random r) {
    List<Integer> occus = new ArrayList<>();
    for (Double heatedArea : heatedAreaPerHH) {
      occus.add(getNrOfOccupantsForHeatedArea(r, heatedArea));
    }

    return occus;
  }

  private static int getNrOfOccupantsForHeatedArea(Random r, Double heatedArea) {
    // Picks the 20 m² band by truncation, e.g. 75 m² gives (75 - 20) / 20 = 2.75, so row 2 (60 to
    // 80 m²); areas of 220 m² and above are capped to the last row.
    int index = (int) ((heatedArea - 20) / 20);
    if (index > 9) {
      index = 9;
    }

    int nextInt = r.nextInt(1000);
    int tempSum = 0;
    for (int i = 0; i < occupantsDistribution[index].length; i++) {
      tempSum += occupantsDistribution[index][i];
      if (nextInt < tempSum) {
        int nrOfOccu = i + 1;

        // the last class stands for 6 to 8 occupants
        if (nrOfOccu == 6) {
          // Adds 0, 1 or 2, giving 6, 7 or 8 occupants with equal chance.
          nrOfOccu = 6 + r.nextInt(3);
        }

        return nrOfOccu;
      }
    }

    throw new IllegalStateException("Could not assign nr of occupants to household size: " + heatedArea);
  }
}
