package eu.weldanor.library.jaxb.energysystemandfuel;

import eu.weldanor.ade.energy.EndUseType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * A heat generator of the energy system library, with its fuel id.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class EnergySystem {

    @XmlAttribute(required = true)
    private String id;
    @XmlAttribute
    private String name;
    @XmlAttribute
    private String description;
    @XmlAttribute
    private Double nominalEfficiency;
    @XmlAttribute
    private String efficiencyUnit;
    @XmlAttribute(required = true)
    private String fuelId;
    @XmlElement(name = "YearlyGlobalEfficiency")
    private List<YearlyGlobalEfficiency> yearlyGlobalEfficiency = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Double getNominalEfficiency() {
        return nominalEfficiency;
    }

    public String getEfficiencyUnit() {
        return efficiencyUnit;
    }

    public String getFuelId() {
        return fuelId;
    }

    /**
     * Useful energy delivered per final energy over a year, for this end use.
     *
     * @throws IllegalArgumentException naming the system and end use when the library has no value
     */
    public double getYearlyGlobalEfficiency(final EndUseType endUseType) {
        return yearlyGlobalEfficiency.stream().filter(e -> e.endUse.equals(endUseType.value())).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(String.format(
                        "Energy system %s has no yearly global efficiency for end use %s", id, endUseType.value())))
                .value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    static class YearlyGlobalEfficiency {
        /** EndUseType.value() of the end use */
        @XmlAttribute(required = true)
        private String endUse;
        @XmlValue
        private double value;
    }
}
