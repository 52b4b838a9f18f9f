package eu.weldanor.ade.energy;

import java.util.List;

/**
 * A building of the energy data model, seen as the holder of its boundary surface units.
 */
public interface BuildingUnit {

    List<BoundarySurfaceUnit> getBoundarySurfaceUnits();
}
