package eu.weldanor.library.jaxb.energysystemandfuel;

import eu.weldanor.ade.energy.Fuel;
import eu.weldanor.library.LibraryXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Library of heat generators and their fuels.
 */
@XmlRootElement(name = "EnergySystemAndFuelLibrary")
@XmlAccessorType(XmlAccessType.FIELD)
public class EnergySystemAndFuelLibrary {

    private static final String RESOURCE = "/eu/weldanor/library/EnergySystemAndFuelLibrary.xml";

    @XmlElement(name = "EnergySystem")
    private List<EnergySystem> energySystem = new ArrayList<>();
    @XmlElement(name = "Fuel")
    private List<FuelType> fuel = new ArrayList<>();

    /**
     * Reads the library shipped as the classpath resource eu/weldanor/library/EnergySystemAndFuelLibrary.xml.
     */
    public static EnergySystemAndFuelLibrary load() {
        return LibraryXml.read(EnergySystemAndFuelLibrary.class, RESOURCE);
    }

    /**
     * @throws IllegalArgumentException naming the id when it is unknown
     */
    public EnergySystem getEnergySystemById(final String id) {
        return energySystem.stream().filter(s -> s.getId().equals(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown energy system id: " + id));
    }

    /**
     * A new ADE fuel filled from the library fuel of the system.
     *
     * @throws IllegalArgumentException naming the fuel id when it is unknown
     */
    public Fuel getFuel(final EnergySystem system) {
        final FuelType f = fuel.stream().filter(x -> x.getId().equals(system.getFuelId())).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown fuel id: " + system.getFuelId()));
        final Fuel result = new Fuel();
        result.setDescription(f.getDescription());
        result.setPrimaryEnergyFactor(f.getPrimaryEnergyFactor());
        result.setCo2EqEmissionFactor(f.getCo2EqEmissionFactor());
        return result;
    }
}
