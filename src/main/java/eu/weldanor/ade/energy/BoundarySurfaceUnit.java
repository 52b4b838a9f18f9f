/*
 * Attaches energy data to one boundary surface. The surface passes itself to setBoundarySurface,
 * and its type and CityGML element name are then read back from it. Area, angle and shell fields
 * start null and are filled through setters; boxed getters return null for a value not yet set, so
 * an unfilled value can be told apart from zero.
 */
package eu.weldanor.ade.energy;

import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface;
import de.hft.stuttgart.citydoctor.datastructure.SurfaceExtension;

import java.util.ArrayList;
import java.util.List;

/**
 * Energy ADE extension of a boundary surface: areas, orientation, shell properties and irradiance.
 */
public class BoundarySurfaceUnit implements SurfaceExtension {

    public static final String NAMESPACE_URI = "http://weldanor.eu/ade/energy/";

    /**
     * Null until setBoundarySurface runs; until then getBoundarySurfaceType and getLocalName
     * return null.
     */
    private BoundarySurface boundarySurface;
    private Double exteriorSurfaceArea;
    private Double sharedSurfaceArea;
    private Double thermalBoundaryAreaAboveGround;
    private Double thermalBoundaryAreaBelowGround;
    private Integer inclination;
    private Integer azimuth;
    private ShellProperties shellProperties;
    /**
     * Starts as an empty mutable list, so callers can append through the getter without a null
     * check; the getter returns this live list, not a copy.
     */
    private List<Integer> shortWaveIrradiance = new ArrayList<>();

    @Override
    public String getNamespaceUri() {
        return NAMESPACE_URI;
    }

    @Override
    public void setBoundarySurface(BoundarySurface surface) {
        this.boundarySurface = surface;
    }

    public BoundarySurface getBoundarySurface() {
        return boundarySurface;
    }

    public BoundarySurface.boundarySurfaceType getBoundarySurfaceType() {
        return boundarySurface == null ? null : boundarySurface.getType();
    }

    public String getLocalName() {
        BoundarySurface.boundarySurfaceType type = getBoundarySurfaceType();
        if (type == null) {
            return null;
        }
        // The switch expression names all six surface types, so adding a type to the enum stops
        // this from compiling until a case is added; for example ROOF gives RoofSurface.
        return switch (type) {
            case WALL -> "WallSurface";
            case GROUND -> "GroundSurface";
            case ROOF -> "RoofSurface";
            case OUTER_FLOOR -> "OuterFloorSurface";
            case OUTER_CEILING -> "OuterCeilingSurface";
            case CLOSURE -> "ClosureSurface";
        };
    }

    public Double getExteriorSurfaceArea() {
        return exteriorSurfaceArea;
    }

    public boolean isSetExteriorSurfaceArea() {
        return exteriorSurfaceArea != null;
    }

    /**
     * Takes a primitive, so once an area is set it cannot be cleared back to null through this
     * setter; the other area setters work the same way.
     */
    public void setExteriorSurfaceArea(double exteriorSurfaceArea) {
        this.exteriorSurfaceArea = exteriorSurfaceArea;
    }

    public Double getSharedSurfaceArea() {
        return sharedSurfaceArea;
    }

    public void setSharedSurfaceArea(double sharedSurfaceArea) {
        this.sharedSurfaceArea = sharedSurfaceArea;
    }

    public Double getThermalBoundaryAreaAboveGround() {
        return thermalBoundaryAreaAboveGround;
    }

    public void setThermalBoundaryAreaAboveGround(double thermalBoundaryAreaAboveGround) {
        this.thermalBoundaryAreaAboveGround = thermalBoundaryAreaAboveGround;
    }

    public Double getThermalBoundaryAreaBelowGround() {
        return thermalBoundaryAreaBelowGround;
    }

    public void setThermalBoundaryAreaBelowGround(double thermalBoundaryAreaBelowGround) {
        this.thermalBoundaryAreaBelowGround = thermalBoundaryAreaBelowGround;
    }

    public Integer getInclination() {
        return inclination;
    }

    public void setInclination(int inclination) {
        this.inclination = inclination;
    }

    /**
     * Unboxes the Integer field, so calling this before setAzimuth throws NullPointerException;
     * getInclination, by contrast, returns null when unset.
     */
    public int getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(int azimuth) {
        this.azimuth = azimuth;
    }

    public ShellProperties getShellProperties() {
        return shellProperties;
    }

    public void setShellProperties(ShellProperties shellProperties) {
        this.shellProperties = shellProperties;
    }

    public List<Integer> getShortWaveIrradiance() {
        return shortWaveIrradiance;
    }

    /**
     * Stores the given list itself; passing null makes getShortWaveIrradiance return null instead
     * of an empty list.
     */
    public void setShortWaveIrradiance(List<Integer> shortWaveIrradiance) {
        this.shortWaveIrradiance = shortWaveIrradiance;
    }
}
