package eu.weldanor.library;

import eu.weldanor.library.jaxb.physics.BuildingPhysicsLib;
import eu.weldanor.library.jaxb.physics.WindowLib;

import java.util.Optional;

/**
 * Default properties of one part of the building shell, with its window type looked up.
 */
public class ShellPropertiesResolved {

    private final BuildingPhysicsLib.Shell shell;
    private final BuildingPhysics lib;

    ShellPropertiesResolved(final BuildingPhysicsLib.Shell shell, final BuildingPhysics lib) {
        this.shell = shell;
        this.lib = lib;
    }

    public String getConstructionTypeId() {
        return shell.getConstructionTypeId();
    }

    /** W/(m²K) */
    public double getUValue() {
        return shell.getUValue();
    }

    public double getShortWaveReflectance() {
        return shell.getShortWaveReflectance();
    }

    public double getWindowRatio() {
        return shell.getWindowRatio();
    }

    /** Null when the shell has no window type. */
    public String getWindowTypeId() {
        return shell.getWindowTypeId();
    }

    /** Empty when the shell has no window type. */
    public Optional<WindowLib.WindowType> getWindowType() {
        return Optional.ofNullable(shell.getWindowTypeId()).map(lib::windowTypeById);
    }
}
