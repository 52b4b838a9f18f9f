/*
 * Describes one usage zone of a building, with values that start null and are filled through
 * setters. The boxed getters, for the dwelling number and the usage type, return null when unset;
 * the others unbox and throw NullPointerException, so callers test the isSet method first where
 * one exists.
 */
package eu.weldanor.ade.energy;

/**
 * A part of a building with one usage type and its usage parameters.
 */
public class UsageZone {

    private Integer dwellingNumber;
    private String usageType;
    private Double healthyAirChangeRate;
    private Integer dhwDemand;
    private Double zoneArea;
    private Double averageInternGains;
    private Double coolingSetpointTemperature;
    private Double heatingSetpointTemperature;
    private Double heatingSetbackTemperature;
    private Integer usageHoursPerDay;
    private Integer usageDaysPerYear;
    private Double occupantNumber;

    /**
     * Returns the boxed Integer and has no isSet method, so null is how an unset dwelling number
     * shows.
     */
    public Integer getDwellingNumber() {
        return dwellingNumber;
    }

    public void setDwellingNumber(Integer dwellingNumber) {
        this.dwellingNumber = dwellingNumber;
    }

    public String getUsageType() {
        return usageType;
    }

    public void setUsageType(String usageType) {
        this.usageType = usageType;
    }

    public double getHealthyAirChangeRate() {
        return healthyAirChangeRate;
    }

    public boolean isSetHealthyAirChangeRate() {
        return healthyAirChangeRate != null;
    }

    /**
     * Setters that take a primitive, here and for dhwDemand, zoneArea, usageHoursPerDay,
     * usageDaysPerYear and occupantNumber, cannot clear a value; the Double setters for gains and
     * temperatures accept null.
     */
    public void setHealthyAirChangeRate(double healthyAirChangeRate) {
        this.healthyAirChangeRate = healthyAirChangeRate;
    }

    public int getDhwDemand() {
        return dhwDemand;
    }

    public boolean isSetDhwDemand() {
        return dhwDemand != null;
    }

    public void setDhwDemand(int dhwDemand) {
        this.dhwDemand = dhwDemand;
    }

    /**
     * No isSet method guards the zone area, so it must be set before it is read.
     */
    public double getZoneArea() {
        return zoneArea;
    }

    public void setZoneArea(double zoneArea) {
        this.zoneArea = zoneArea;
    }

    public double getAverageInternGains() {
        return averageInternGains;
    }

    public boolean isSetAverageInternGains() {
        return averageInternGains != null;
    }

    public void setAverageInternGains(Double averageInternGains) {
        this.averageInternGains = averageInternGains;
    }

    public double getCoolingSetpointTemperature() {
        return coolingSetpointTemperature;
    }

    public boolean isSetCoolingSetpointTemperature() {
        return coolingSetpointTemperature != null;
    }

    public void setCoolingSetpointTemperature(Double coolingSetpointTemperature) {
        this.coolingSetpointTemperature = coolingSetpointTemperature;
    }

    /**
     * The heating setpoint and setback are stored separately, each with its own isSet check, so a
     * zone may have a setpoint without a setback.
     */
    public double getHeatingSetpointTemperature() {
        return heatingSetpointTemperature;
    }

    public boolean isSetHeatingSetpointTemperature() {
        return heatingSetpointTemperature != null;
    }

    public void setHeatingSetpointTemperature(Double heatingSetpointTemperature) {
        this.heatingSetpointTemperature = heatingSetpointTemperature;
    }

    public double getHeatingSetbackTemperature() {
        return heatingSetbackTemperature;
    }

    public boolean isSetHeatingSetbackTemperature() {
        return heatingSetbackTemperature != null;
    }

    public void setHeatingSetbackTemperature(Double heatingSetbackTemperature) {
        this.heatingSetbackTemperature = heatingSetbackTemperature;
    }

    public int getUsageHoursPerDay() {
        return usageHoursPerDay;
    }

    public boolean isSetUsageHoursPerDay() {
        return usageHoursPerDay != null;
    }

    public void setUsageHoursPerDay(int usageHoursPerDay) {
        this.usageHoursPerDay = usageHoursPerDay;
    }

    public int getUsageDaysPerYear() {
        return usageDaysPerYear;
    }

    public boolean isSetUsageDaysPerYear() {
        return usageDaysPerYear != null;
    }

    public void setUsageDaysPerYear(int usageDaysPerYear) {
        this.usageDaysPerYear = usageDaysPerYear;
    }

    public boolean isSetOccupantNumber() {
        return occupantNumber != null;
    }

    public void setOccupantNumber(double occupantNumber) {
        this.occupantNumber = occupantNumber;
    }
}
