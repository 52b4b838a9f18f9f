/*
 * Collects building physics values that start null and are filled one at a time. Getters follow
 * two patterns: those typed as a boxed value, a String or an enum return null when unset, while
 * those returning a primitive unbox the field and throw NullPointerException until it is set, so
 * callers check the isSet method first where one exists.
 */
package eu.weldanor.ade.energy;

/**
 * Building physics properties of a building.
 */
public class PhysicsProperties {

    private Integer yearOfRefurbishment;
    private String variant;
    /**
     * Null means not yet determined; NO_ROOM, NOT_HEATED and HEATED tell a missing attic apart
     * from an unheated or a heated one, and basementHeating uses the same values.
     */
    private ExtraRoomHeatingType atticHeating;
    private ExtraRoomHeatingType basementHeating;
    private Double heatedVolume;
    private Double buildingEffectiveThermalCapacity;
    private Double infiltrationRate;
    private Double thermalBridgeUValue;
    private Double indirectlyHeatedAreaRatio;
    private Double heatedArea;
    private Double meanUValue;
    private Double surfaceAreaToVolumeRatio;

    /**
     * Returns null when no refurbishment year has been set; isSetYearOfRefurbishment tells the two
     * cases apart.
     */
    public Integer getYearOfRefurbishment() {
        return yearOfRefurbishment;
    }

    public boolean isSetYearOfRefurbishment() {
        return yearOfRefurbishment != null;
    }

    public void setYearOfRefurbishment(Integer yearOfRefurbishment) {
        this.yearOfRefurbishment = yearOfRefurbishment;
    }

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public ExtraRoomHeatingType getAtticHeating() {
        return atticHeating;
    }

    public void setAtticHeating(ExtraRoomHeatingType atticHeating) {
        this.atticHeating = atticHeating;
    }

    public ExtraRoomHeatingType getBasementHeating() {
        return basementHeating;
    }

    public void setBasementHeating(ExtraRoomHeatingType basementHeating) {
        this.basementHeating = basementHeating;
    }

    public double getHeatedVolume() {
        return heatedVolume;
    }

    public boolean isSetHeatedVolume() {
        return heatedVolume != null;
    }

    /**
     * Takes a primitive, so the volume, like heatedArea and meanUValue, cannot be reset to null
     * once set; the other Double setters accept null.
     */
    public void setHeatedVolume(double heatedVolume) {
        this.heatedVolume = heatedVolume;
    }

    public double getBuildingEffectiveThermalCapacity() {
        return buildingEffectiveThermalCapacity;
    }

    public boolean isSetBuildingEffectiveThermalCapacity() {
        return buildingEffectiveThermalCapacity != null;
    }

    public void setBuildingEffectiveThermalCapacity(Double buildingEffectiveThermalCapacity) {
        this.buildingEffectiveThermalCapacity = buildingEffectiveThermalCapacity;
    }

    public Double getInfiltrationRate() {
        return infiltrationRate;
    }

    public boolean isSetInfiltrationRate() {
        return infiltrationRate != null;
    }

    public void setInfiltrationRate(Double infiltrationRate) {
        this.infiltrationRate = infiltrationRate;
    }

    public double getThermalBridgeUValue() {
        return thermalBridgeUValue;
    }

    public boolean isSetThermalBridgeUValue() {
        return thermalBridgeUValue != null;
    }

    public void setThermalBridgeUValue(Double thermalBridgeUValue) {
        this.thermalBridgeUValue = thermalBridgeUValue;
    }

    public double getIndirectlyHeatedAreaRatio() {
        return indirectlyHeatedAreaRatio;
    }

    public boolean isSetIndirectlyHeatedAreaRatio() {
        return indirectlyHeatedAreaRatio != null;
    }

    public void setIndirectlyHeatedAreaRatio(Double indirectlyHeatedAreaRatio) {
        this.indirectlyHeatedAreaRatio = indirectlyHeatedAreaRatio;
    }

    /**
     * Unlike getHeatedVolume and getMeanUValue, this returns the boxed Double, so an unset area
     * comes back as null rather than throwing.
     */
    public Double getHeatedArea() {
        return heatedArea;
    }

    public boolean isSetHeatedArea() {
        return heatedArea != null;
    }

    public void setHeatedArea(double heatedArea) {
        this.heatedArea = heatedArea;
    }

    public double getMeanUValue() {
        return meanUValue;
    }

    public boolean isSetMeanUValue() {
        return meanUValue != null;
    }

    public void setMeanUValue(double meanUValue) {
        this.meanUValue = meanUValue;
    }

    /**
     * No isSet method exists for this ratio, so it must be set before this is called; otherwise
     * unboxing throws NullPointerException.
     */
    public double getSurfaceAreaToVolumeRatio() {
        return surfaceAreaToVolumeRatio;
    }

    public void setSurfaceAreaToVolumeRatio(Double surfaceAreaToVolumeRatio) {
        this.surfaceAreaToVolumeRatio = surfaceAreaToVolumeRatio;
    }
}
