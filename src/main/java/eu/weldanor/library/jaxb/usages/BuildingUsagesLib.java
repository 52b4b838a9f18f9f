package eu.weldanor.library.jaxb.usages;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of the building usages library file: zone usage types and the mapping of ALKIS building
 * function codes to them.
 */
@XmlRootElement(name = "BuildingUsagesLibrary")
@XmlAccessorType(XmlAccessType.FIELD)
public class BuildingUsagesLib {

    @XmlElement(name = "ZoneUsageType")
    private List<ZoneUsageType> zoneUsageType = new ArrayList<>();
    @XmlElement(name = "AlkisMapping")
    private List<AlkisMapping> alkisMapping = new ArrayList<>();

    public List<ZoneUsageType> getZoneUsageType() {
        return zoneUsageType;
    }

    public List<AlkisMapping> getAlkisMapping() {
        return alkisMapping;
    }

    /**
     * Usage conditions of a zone. Null values are unknown for the type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ZoneUsageType {
        @XmlAttribute(required = true)
        public String id;
        @XmlAttribute
        public String name;
        /** W/m², mean over the whole year */
        @XmlAttribute
        public Double averageInternGains;
        /** °C */
        @XmlAttribute
        public Double heatingSetPointTemperature;
        /** °C */
        @XmlAttribute
        public Double heatingSetBackTemperature;
        /** °C */
        @XmlAttribute
        public Double coolingSetPointTemperature;
        @XmlAttribute
        public Long usageHoursPerDay;
        @XmlAttribute
        public Long usageDaysPerYear;
        /** persons/m² */
        @XmlAttribute
        public Double occupancyDensity;
        /** kWh/(m²a) */
        @XmlAttribute
        public Double dhwDemandPerSqmAndYear;
        /** kWh/(m²a) */
        @XmlAttribute
        public Double elecAppliancesConsumptionPerSqmAndYear;
        /** 1/h */
        @XmlAttribute
        public Double mechanicalAirChangeRate;
        /** m³/(h person) */
        @XmlAttribute
        public Double healthyAirChangeRatePerPerson;
    }

    /**
     * An ALKIS building function code with the usage type id of its primary zone and, for mixed
     * use, of its secondary zone.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class AlkisMapping {
        @XmlAttribute(required = true)
        public String code;
        @XmlAttribute(required = true)
        public String primary;
        @XmlAttribute
        public String secondary;
    }
}
