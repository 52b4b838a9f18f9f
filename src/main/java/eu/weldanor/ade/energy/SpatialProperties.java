/*
 * Stores the geometric figures of one building, and every field starts null. Most getters return a
 * primitive and so throw NullPointerException on an unset field, while getCenterGeoCoordinates and
 * getAverageStoreyHeight return null instead.
 */
package eu.weldanor.ade.energy;

/**
 * Geometric properties of a building: location, heights, storeys, volume and footprint.
 */
public class SpatialProperties {

    /**
     * Holds a reference to the Coord3 object passed in, so later changes to that object show
     * through here.
     */
    private Coord3 centerGeoCoordinates;
    private Double ridgeHeight;
    private Double meanHeight;
    private Double eavesHeight;
    private Integer storeysAboveGround;
    private Double averageStoreyHeight;
    private Double basementCeilingHeightAboveGroundSurface;
    private Double grossVolume;
    private Double footprintArea;

    public Coord3 getCenterGeoCoordinates() {
        return centerGeoCoordinates;
    }

    public void setCenterGeoCoordinates(Coord3 centerGeoCoordinates) {
        this.centerGeoCoordinates = centerGeoCoordinates;
    }

    public double getRidgeHeight() {
        return ridgeHeight;
    }

    public boolean isSetRidgeHeight() {
        return ridgeHeight != null;
    }

    public void setRidgeHeight(Double ridgeHeight) {
        this.ridgeHeight = ridgeHeight;
    }

    public double getMeanHeight() {
        return meanHeight;
    }

    public boolean isSetMeanHeight() {
        return meanHeight != null;
    }

    public void setMeanHeight(Double meanHeight) {
        this.meanHeight = meanHeight;
    }

    public double getEavesHeight() {
        return eavesHeight;
    }

    public boolean isSetEavesHeight() {
        return eavesHeight != null;
    }

    public void setEavesHeight(Double eavesHeight) {
        this.eavesHeight = eavesHeight;
    }

    /**
     * No isSet method guards the storey count, so callers must set it before reading it; the same
     * holds for getGrossVolume and getFootprintArea.
     */
    public int getStoreysAboveGround() {
        return storeysAboveGround;
    }

    public void setStoreysAboveGround(Integer storeysAboveGround) {
        this.storeysAboveGround = storeysAboveGround;
    }

    public Double getAverageStoreyHeight() {
        return averageStoreyHeight;
    }

    public boolean isSetAverageStoreyHeight() {
        return averageStoreyHeight != null;
    }

    public void setAverageStoreyHeight(double averageStoreyHeight) {
        this.averageStoreyHeight = averageStoreyHeight;
    }

    public double getBasementCeilingHeightAboveGroundSurface() {
        return basementCeilingHeightAboveGroundSurface;
    }

    public boolean isSetBasementCeilingHeightAboveGroundSurface() {
        return basementCeilingHeightAboveGroundSurface != null;
    }

    /**
     * Takes a primitive, as does setAverageStoreyHeight, so these two cannot be reset to null; the
     * other setters accept null.
     */
    public void setBasementCeilingHeightAboveGroundSurface(double basementCeilingHeightAboveGroundSurface) {
        this.basementCeilingHeightAboveGroundSurface = basementCeilingHeightAboveGroundSurface;
    }

    public double getGrossVolume() {
        return grossVolume;
    }

    public void setGrossVolume(Double grossVolume) {
        this.grossVolume = grossVolume;
    }

    public double getFootprintArea() {
        return footprintArea;
    }

    public void setFootprintArea(Double footprintArea) {
        this.footprintArea = footprintArea;
    }
}
