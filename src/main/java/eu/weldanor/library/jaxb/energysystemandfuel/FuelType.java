/*
 * JAXB binding of one Fuel element of the energy system and fuel library.
 * EnergySystemAndFuelLibrary.getFuel finds it by matching an energy system's fuelId and copies its
 * description and both factors into a new ADE fuel.
 */
package eu.weldanor.library.jaxb.energysystemandfuel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A fuel of the energy system library.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FuelType {

    /**
     * Matched with equals against EnergySystem.getFuelId; if the file repeats an id, the first
     * fuel wins.
     */
    @XmlAttribute(required = true)
    private String id;
    @XmlAttribute
    private String description;
    /** Non-renewable primary energy factor. */
    @XmlAttribute
    private double primaryEnergyFactor;
    /** kg CO2-eq/kWh of final energy. */
    @XmlAttribute
    private double co2EqEmissionFactor;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Both factors are primitive doubles, so a missing attribute reads as 0.0.
     */
    public double getPrimaryEnergyFactor() {
        return primaryEnergyFactor;
    }

    public double getCo2EqEmissionFactor() {
        return co2EqEmissionFactor;
    }
}
