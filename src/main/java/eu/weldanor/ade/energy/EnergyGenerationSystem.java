/*
 * Describes one generator serving an end use, such as the heat generator whose id is set and which
 * is added to the space-heating end use of each heated building. Every field starts null and has a
 * matching isSet check; most getters return the boxed value, so null passes through, while
 * getFinalEnergy unboxes.
 */
package eu.weldanor.ade.energy;

/**
 * A system that generates energy for an end use, with its efficiency and fuel.
 */
public class EnergyGenerationSystem {

    private String id;
    private String name;
    private String description;
    private Double nominalEfficiency;
    private String efficiencyUnit;
    private Double yearlyGlobalEfficiency;
    private Fuel fuel;
    private Double energyDemandCoverRatio;
    private Integer finalEnergy;

    public String getId() {
        return id;
    }

    public boolean isSetId() {
        return id != null;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public boolean isSetName() {
        return name != null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSetDescription() {
        return description != null;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getNominalEfficiency() {
        return nominalEfficiency;
    }

    public boolean isSetNominalEfficiency() {
        return nominalEfficiency != null;
    }

    public void setNominalEfficiency(Double nominalEfficiency) {
        this.nominalEfficiency = nominalEfficiency;
    }

    public String getEfficiencyUnit() {
        return efficiencyUnit;
    }

    public boolean isSetEfficiencyUnit() {
        return efficiencyUnit != null;
    }

    public void setEfficiencyUnit(String efficiencyUnit) {
        this.efficiencyUnit = efficiencyUnit;
    }

    public Double getYearlyGlobalEfficiency() {
        return yearlyGlobalEfficiency;
    }

    public boolean isSetYearlyGlobalEfficiency() {
        return yearlyGlobalEfficiency != null;
    }

    public void setYearlyGlobalEfficiency(Double yearlyGlobalEfficiency) {
        this.yearlyGlobalEfficiency = yearlyGlobalEfficiency;
    }

    public Fuel getFuel() {
        return fuel;
    }

    public boolean isSetFuel() {
        return fuel != null;
    }

    public void setFuel(Fuel fuel) {
        this.fuel = fuel;
    }

    public Double getEnergyDemandCoverRatio() {
        return energyDemandCoverRatio;
    }

    public boolean isSetEnergyDemandCoverRatio() {
        return energyDemandCoverRatio != null;
    }

    public void setEnergyDemandCoverRatio(Double energyDemandCoverRatio) {
        this.energyDemandCoverRatio = energyDemandCoverRatio;
    }

    /**
     * Unboxes the Integer field, so it throws NullPointerException while finalEnergy is null;
     * check isSetFinalEnergy first.
     */
    public int getFinalEnergy() {
        return finalEnergy;
    }

    public boolean isSetFinalEnergy() {
        return finalEnergy != null;
    }

    /**
     * Accepts null, which clears the value so that isSetFinalEnergy returns false again.
     */
    public void setFinalEnergy(Integer finalEnergy) {
        this.finalEnergy = finalEnergy;
    }
}
