/*
 * Wraps one zone usage type read by JAXB and turns each field into an Optional, so a value missing
 * from the library reads as empty rather than null. BuildingUsages builds one instance per type
 * and keys it by id. Each ALKIS mapping that names that id then shares the same instance.
 */
package eu.weldanor.library;

import eu.weldanor.library.jaxb.usages.BuildingUsagesLib;

import java.util.Optional;

/**
 * A zone usage type of the usages library. A value the type does not have is empty.
 */
public class ZoneUsageTypeResolved {

    /**
     * The JAXB object; its fields are read directly rather than through getters.
     */
    private final BuildingUsagesLib.ZoneUsageType t;

    ZoneUsageTypeResolved(final BuildingUsagesLib.ZoneUsageType t) {
        this.t = t;
    }

    public String getId() {
        // The key in the BuildingUsages map; if the library repeats an id, the type read later
        // replaces the earlier one.
        return t.id;
    }

    /** W/m² */
    public Optional<Double> getAverageInternGains() {
        return Optional.ofNullable(t.averageInternGains);
    }

    /** °C */
    public Optional<Double> getHeatingSetPointTemperature() {
        return Optional.ofNullable(t.heatingSetPointTemperature);
    }

    /** °C */
    public Optional<Double> getHeatingSetBackTemperature() {
        return Optional.ofNullable(t.heatingSetBackTemperature);
    }

    /** °C */
    public Optional<Double> getCoolingSetPointTemperature() {
        return Optional.ofNullable(t.coolingSetPointTemperature);
    }

    /**
     * Read together with getUsageDaysPerYear: both are whole counts (Long), unlike the Double
     * rates and temperatures.
     */
    public Optional<Long> getUsageHoursPerDay() {
        return Optional.ofNullable(t.usageHoursPerDay);
    }

    public Optional<Long> getUsageDaysPerYear() {
        return Optional.ofNullable(t.usageDaysPerYear);
    }

    /** persons/m² */
    public Optional<Double> getOccupancyDensity() {
        return Optional.ofNullable(t.occupancyDensity);
    }

    /** kWh/(m²a) */
    public Optional<Double> getDhwDemandPerSqmAndYear() {
        return Optional.ofNullable(t.dhwDemandPerSqmAndYear);
    }

    /** kWh/(m²a) */
    public Optional<Double> getElecAppliancesConsumptionPerSqmAndYear() {
        return Optional.ofNullable(t.elecAppliancesConsumptionPerSqmAndYear);
    }

    /** 1/h */
    public Optional<Double> getMechanicalAirChangeRate() {
        return Optional.ofNullable(t.mechanicalAirChangeRate);
    }

    /** m³/(h person) */
    public Optional<Double> getHealthyAirChangeRatePerPerson() {
        return Optional.ofNullable(t.healthyAirChangeRatePerPerson);
    }
}
