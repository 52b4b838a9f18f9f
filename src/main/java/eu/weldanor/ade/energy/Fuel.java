/*
 * Stores a fuel's description and two factors; each field starts null and has an isSet check.
 */
package eu.weldanor.ade.energy;

/**
 * A fuel with its primary energy and CO2-equivalent emission factors.
 */
public class Fuel {

    private String description;
    private Double primaryEnergyFactor;
    private Double co2EqEmissionFactor;

    public String getDescription() {
        return description;
    }

    public boolean isSetDescription() {
        return description != null;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Both factor getters unbox the stored Double, so they throw NullPointerException until the
     * matching setter has run; test isSetPrimaryEnergyFactor or isSetCo2EqEmissionFactor first.
     */
    public double getPrimaryEnergyFactor() {
        return primaryEnergyFactor;
    }

    public boolean isSetPrimaryEnergyFactor() {
        return primaryEnergyFactor != null;
    }

    /**
     * Takes a primitive, so a factor, once set, cannot be reset to null.
     */
    public void setPrimaryEnergyFactor(double primaryEnergyFactor) {
        this.primaryEnergyFactor = primaryEnergyFactor;
    }

    public double getCo2EqEmissionFactor() {
        return co2EqEmissionFactor;
    }

    public boolean isSetCo2EqEmissionFactor() {
        return co2EqEmissionFactor != null;
    }

    public void setCo2EqEmissionFactor(double co2EqEmissionFactor) {
        this.co2EqEmissionFactor = co2EqEmissionFactor;
    }
}
