/*
 * Wraps one library category picked by BuildingPhysics.resolvedCategory and passes its values
 * through unchanged. Each shell getter builds a new ShellPropertiesResolved over the same
 * BuildingPhysics, so a shell's window type id is looked up in that library's window index only
 * when getWindowType is called.
 */
package eu.weldanor.library;

import eu.weldanor.library.jaxb.physics.BuildingPhysicsLib;

/**
 * A building physics category with its shells resolved against the library.
 */
public class BuildingPhysicsCategoryResolved {

    private final BuildingPhysicsLib.Category category;
    /**
     * The BuildingPhysics that created this object; resolvedCategory passes itself here, so shells
     * resolve against the same window index.
     */
    private final BuildingPhysics lib;

    BuildingPhysicsCategoryResolved(final BuildingPhysicsLib.Category category, final BuildingPhysics lib) {
        this.category = category;
        this.lib = lib;
    }

    /** m */
    public double getAverageStoreyHeight() {
        return category.getAverageStoreyHeight();
    }

    /** Wh/(m²K) per m² of heated floor area. */
    public double getBuildingEffectiveThermalCapacity() {
        return category.getEffectiveThermalCapacity();
    }

    /** 1/h */
    public double getInfiltrationRate() {
        return category.getInfiltrationRate();
    }

    /** W/(m²K) */
    public double getThermalBridgeUValue() {
        return category.getThermalBridgeUValue();
    }

    public double getIndirectlyHeatedAreaRatio() {
        return category.getIndirectlyHeatedAreaRatio();
    }

    /**
     * A new wrapper on every call; when the category element has no OutWalls child, the wrapped
     * shell is null.
     */
    public ShellPropertiesResolved getOutWalls() {
        return new ShellPropertiesResolved(category.getOutWalls(), lib);
    }

    public ShellPropertiesResolved getGroundShell() {
        return new ShellPropertiesResolved(category.getGroundShell(), lib);
    }

    public ShellPropertiesResolved getTopCeiling() {
        return new ShellPropertiesResolved(category.getTopCeiling(), lib);
    }

    public ShellPropertiesResolved getPitchedRoof() {
        return new ShellPropertiesResolved(category.getPitchedRoof(), lib);
    }
}
