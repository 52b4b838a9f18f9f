/*
 * Lists five end uses, each with the camelCase string that value() returns; for example
 * SPACE_HEATING gives spaceHeating.
 */
package eu.weldanor.ade.energy;

/**
 * The end uses of energy in a building.
 */
public enum EndUseType {

    SPACE_HEATING("spaceHeating"),
    SPACE_COOLING("spaceCooling"),
    DOMESTIC_HOT_WATER("domesticHotWater"),
    SPECIFIC_ELECTRICAL_APPLIANCES("specificElectricalAppliances"),
    LIGHTING("lighting");

    private final String value;

    EndUseType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
