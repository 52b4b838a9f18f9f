/*
 * Holds one end use of a building: its type, its demand, emission and primary energy figures as
 * nullable Integers that stay null until set, and a live list of the generation systems that cover
 * it, which callers fill by adding to the list returned by getEnergyGenerationSystems.
 */
package eu.weldanor.ade.energy;

import java.util.ArrayList;
import java.util.List;

/**
 * The energy demand of one end use of a building, with the systems that cover it.
 */
public class EndUse {

    private EndUseType type;
    private Integer energyDemand;
    private Integer co2EqEmission;
    private Integer primaryEnergy;
    /**
     * Final and created empty, so the list is never null and its contents change only through the
     * returned reference.
     */
    private final List<EnergyGenerationSystem> energyGenerationSystems = new ArrayList<>();

    public void setType(EndUseType type) {
        this.type = type;
    }

    public Integer getEnergyDemand() {
        return energyDemand;
    }

    public void setEnergyDemand(Integer energyDemand) {
        this.energyDemand = energyDemand;
    }

    public Integer getCo2EqEmission() {
        return co2EqEmission;
    }

    public void setCo2EqEmission(Integer co2EqEmission) {
        this.co2EqEmission = co2EqEmission;
    }

    public Integer getPrimaryEnergy() {
        return primaryEnergy;
    }

    public void setPrimaryEnergy(Integer primaryEnergy) {
        this.primaryEnergy = primaryEnergy;
    }

    public List<EnergyGenerationSystem> getEnergyGenerationSystems() {
        return energyGenerationSystems;
    }
}
