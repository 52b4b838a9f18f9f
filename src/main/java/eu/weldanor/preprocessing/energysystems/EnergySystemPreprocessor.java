/*
 * Fills the unset fields of a building's energy generation systems from an energy system and fuel
 * library, then checks that each end use's systems together cover the whole demand. The
 * constructor stores the library in a static field, so all instances share whichever library was
 * passed in last, and process relies on that field being set first. process walks every end use
 * and its systems, looks up the library entry by system id, and copies name, description,
 * efficiencies and fuel factors only where the building gives no value of its own. It then sums
 * the cover ratios for a final check.
 */
package eu.weldanor.preprocessing.energysystems;

import eu.weldanor.ade.energy.EndUse;
import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.ade.energy.EnergyGenerationSystem;
import eu.weldanor.ade.energy.Fuel;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.library.jaxb.energysystemandfuel.EnergySystem;
import eu.weldanor.library.jaxb.energysystemandfuel.EnergySystemAndFuelLibrary;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class EnergySystemPreprocessor {

    // --------------- Member variables ---------------

    private static EnergySystemAndFuelLibrary esfLib;
    private static final Logger LOGGER = Logger.getLogger(EnergySystemPreprocessor.class.getName());

    // --------------- Constructors ---------------
    /**
     * Constructor
     *
     * @param esfLib Library of energy systems and fuels
     */
    public EnergySystemPreprocessor(final EnergySystemAndFuelLibrary esfLib) {
        // Assigns the shared static field, so constructing a second preprocessor replaces the
        // library used by every existing instance as well.
        EnergySystemPreprocessor.esfLib = esfLib;
    }

    // --------------- Public methods ---------------
    /**
     * Apply energy system and fuel parameters to one building's energy model, based on id
     *
     * @param b The WeldaNorBuilding object
     */
    public void process(final WeldaNorBuilding b) {

        Map<EndUseType, EndUse> endUseMap = b.getEndUseMap();
        EnergySystem systemOfLib;
        Fuel fuel, fuelOfLib;

        for (EndUseType endUseType : endUseMap.keySet()) {
            // Reset for each end use. For example, two systems with ratios 0.6 and 0.3 sum to 0.9
            // and trigger the warning below.
            Double totalCoverRatio = 0.0;
            List<EnergyGenerationSystem> systemList = endUseMap.get(endUseType).getEnergyGenerationSystems();
            for (EnergyGenerationSystem system : systemList) {
                // Without an id the system cannot be matched in the library, so it is skipped and
                // adds nothing to the total. A lone system without an id therefore leaves the
                // total at 0.0 and also causes the coverage warning.
                if (!system.isSetId()) {
                    LOGGER.warning(String.format("Building %s / End Use %s : "
                            + "Energy Generation System without id", b.getGmlId(), endUseType.value()));
                    continue;
                }
                systemOfLib = esfLib.getEnergySystemById(system.getId());
                fuelOfLib = esfLib.getFuel(systemOfLib);
                
                // EnergySystem name
                if (!system.isSetName()) {
                    system.setName(systemOfLib.getName());
                }
                
                // EnergySystem description
                if (!system.isSetDescription()) {
                    system.setDescription(systemOfLib.getDescription());
                }
                
                // EnergySystem nominal efficiency
                if (!system.isSetNominalEfficiency()) {
                    system.setNominalEfficiency(systemOfLib.getNominalEfficiency());
                }
                
                // EnergySystem nominal efficiency unit
                if (!system.isSetEfficiencyUnit()) {
                    system.setEfficiencyUnit(systemOfLib.getEfficiencyUnit());
                }
                
                // EnergySystem yearly global efficiency
                if (!system.isSetYearlyGlobalEfficiency()) {
                    // The yearly value is looked up per end use type, so the same library system
                    // can receive different efficiencies under different end uses.
                    system.setYearlyGlobalEfficiency(systemOfLib.getYearlyGlobalEfficiency(endUseType));
                }
                
                // EnergySystem fuel
                if (!system.isSetFuel()) {
                    // An empty fuel is created so the library's fuel factors below have an object
                    // to fill.
                    system.setFuel(new Fuel());
                }
                fuel = system.getFuel();
                
                // EnergySystem fuel description
                if (!fuel.isSetDescription()) {
                    fuel.setDescription(fuelOfLib.getDescription());
                }
                
                // EnergySystem primary energy factor
                if (!fuel.isSetPrimaryEnergyFactor()) {
                    fuel.setPrimaryEnergyFactor(fuelOfLib.getPrimaryEnergyFactor());
                }
                
                // EnergySystem CO2 Eq emission factor
                if (!fuel.isSetCo2EqEmissionFactor()) {
                    fuel.setCo2EqEmissionFactor(fuelOfLib.getCo2EqEmissionFactor());
                }
                
                // A single system is taken to cover the whole demand, so any ratio it already had
                // is overwritten with 1.0.
                if (systemList.size() == 1) {   // only one energy system
                    system.setEnergyDemandCoverRatio(1.0);
                    totalCoverRatio = 1.0;
                } else {
                    // Energy Demand cover ratio
                    if (!system.isSetEnergyDemandCoverRatio()) {
                        // A missing ratio adds nothing to the total, so the coverage check after
                        // the loop will usually warn as well.
                        LOGGER.warning(String.format("Building %s / End Use %s / Energy System %s "
                                + ": missing energy demand cover ratio", b.getGmlId(), endUseType.value(), system.getDescription()));
                    } else {
                        totalCoverRatio += system.getEnergyDemandCoverRatio();
                    }
                }
            }
            
            // The tolerance absorbs floating-point rounding; for example, 0.1 + 0.2 + 0.7 does not
            // have to sum to exactly 1.0.
            if (Math.abs(totalCoverRatio - 1.0) > 1e-9) {
                LOGGER.warning(String.format("Building %s / End Use %s : Energy systems do not cover 100%% of the energy demand", b.getGmlId(), endUseType.value()));
            }
        }
    }
}
