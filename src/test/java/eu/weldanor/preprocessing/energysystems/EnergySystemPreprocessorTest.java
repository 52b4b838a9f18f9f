/*
 * Checks the step that completes a building's energy generation systems from the energy system and
 * fuel library, looked up by each system's id. Empty fields such as description, efficiencies and
 * fuel factors are filled in, while fields already set are kept. For each end use the cover ratios
 * are checked: a lone system is set to 1.0, and a missing ratio or a sum short of 100 % is only
 * logged as a warning. An unknown id throws. The warnings are captured by adding a handler to the
 * preprocessor's logger.
 */
package eu.weldanor.preprocessing.energysystems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.hft.stuttgart.citydoctor.datastructure.AbstractBuilding;

import eu.weldanor.ade.energy.EndUse;
import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.ade.energy.EnergyGenerationSystem;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.library.jaxb.energysystemandfuel.EnergySystemAndFuelLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class EnergySystemPreprocessorTest {

    /**
     * Gets or creates the end use of the given type and appends a system with the given id and
     * cover ratio, which may be null.
     */
    private static EnergyGenerationSystem system(WeldaNorBuilding b, EndUseType type, String id, Double coverRatio) {
        EndUse endUse = b.getEndUseMap().computeIfAbsent(type, t -> new EndUse());
        EnergyGenerationSystem s = new EnergyGenerationSystem();
        s.setId(id);
        s.setEnergyDemandCoverRatio(coverRatio);
        endUse.getEnergyGenerationSystems().add(s);
        return s;
    }

    @Test
    void fillsFromLibraryAndChecksCoverRatios() {
        List<String> warnings = new ArrayList<>();
        // Collects the message of each log record so the warnings can be compared as a list.
        Handler handler = new Handler() {
            public void publish(LogRecord r) { warnings.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        // The logger is global, so the handler is removed in the finally block below even when
        // process throws; otherwise it would stay attached for later tests.
        Logger.getLogger(EnergySystemPreprocessor.class.getName()).addHandler(handler);
        WeldaNorBuilding b = new WeldaNorBuilding(new AbstractBuilding("b1"));
        // Its 0.5 is replaced by 1.0 because it is the only space heating system.
        EnergyGenerationSystem boiler = system(b, EndUseType.SPACE_HEATING, "GAS_CONDENSING_BOILER", 0.5);
        boiler.setName("My boiler");
        EnergyGenerationSystem pump = system(b, EndUseType.DOMESTIC_HOT_WATER, "AIR_SOURCE_HEAT_PUMP", 0.6);
        // With two hot water systems, a missing ratio here and a total of only 0.6 give the two
        // warnings checked below.
        EnergyGenerationSystem district = system(b, EndUseType.DOMESTIC_HOT_WATER, "DISTRICT_HEATING", null);
        try {
            new EnergySystemPreprocessor(EnergySystemAndFuelLibrary.load()).process(b);
        } finally {
            Logger.getLogger(EnergySystemPreprocessor.class.getName()).removeHandler(handler);
        }

        assertEquals("My boiler", boiler.getName()); // set values are kept
        assertEquals("Natural gas condensing boiler with low-temperature radiators", boiler.getDescription());
        // Efficiency is above 100 because the unit given below is a percentage of the net
        // calorific value.
        assertEquals(106.0, boiler.getNominalEfficiency());
        assertEquals("% of net calorific value", boiler.getEfficiencyUnit());
        assertEquals(0.9, boiler.getYearlyGlobalEfficiency());
        assertEquals("Natural gas", boiler.getFuel().getDescription());
        assertEquals(1.1, boiler.getFuel().getPrimaryEnergyFactor());
        assertEquals(0.24, boiler.getFuel().getCo2EqEmissionFactor());
        assertEquals(1.0, boiler.getEnergyDemandCoverRatio()); // a single system covers all
        assertEquals(2.5, pump.getYearlyGlobalEfficiency()); // DHW value of the heat pump
        assertEquals(0.56, pump.getFuel().getCo2EqEmissionFactor());
        // Kept as set, because the end use has more than one system.
        assertEquals(0.6, pump.getEnergyDemandCoverRatio());
        // The library values are filled in even though the system has no cover ratio.
        assertEquals(0.85, district.getYearlyGlobalEfficiency());
        // The warning for the single system comes before the warning for the end use's total.
        assertEquals(List.of(
                "Building b1 / End Use domesticHotWater / Energy System District heating substation, heat from fossil"
                        + " combined heat and power : missing energy demand cover ratio",
                "Building b1 / End Use domesticHotWater : Energy systems do not cover 100% of the energy demand"),
                warnings);

        WeldaNorBuilding unknown = new WeldaNorBuilding(new AbstractBuilding("b2"));
        // The id is not in the library, so process throws instead of logging a warning.
        system(unknown, EndUseType.SPACE_HEATING, "oil-boiler", null);
        assertEquals("Unknown energy system id: oil-boiler", assertThrows(IllegalArgumentException.class,
                () -> new EnergySystemPreprocessor(EnergySystemAndFuelLibrary.load()).process(unknown)).getMessage());
    }
}
