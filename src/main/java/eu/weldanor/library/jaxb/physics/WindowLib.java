package eu.weldanor.library.jaxb.physics;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Window types of the building physics library.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class WindowLib {

    @XmlElement(name = "WindowType")
    private List<WindowType> windowType = new ArrayList<>();

    public List<WindowType> getWindowType() {
        return windowType;
    }

    /**
     * A window type. Embodied and disposal values are per m² of window; null when unknown.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WindowType {
        @XmlAttribute(required = true)
        private String id;
        @XmlAttribute
        private String name;
        /** Thermal transmittance of the whole window in W/(m²K). */
        @XmlAttribute
        private double uValue;
        /** Total solar energy transmittance of the glazing. */
        @XmlAttribute
        private double gValue;
        /** Share of the frame in the window area. */
        @XmlAttribute
        private double frameRatio;
        /** Non-renewable primary energy in kWh/m². */
        @XmlAttribute
        private Double embodiedEnergy;
        /** kg CO2-eq/m². */
        @XmlAttribute
        private Double embodiedCarbon;
        /** kWh/m². */
        @XmlAttribute
        private Double disposalEnergy;
        /** kg CO2-eq/m². */
        @XmlAttribute
        private Double disposalCarbon;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public double getUValue() {
            return uValue;
        }

        public double getGValue() {
            return gValue;
        }

        public double getFrameRatio() {
            return frameRatio;
        }

        public Double getEmbodiedEnergy() {
            return embodiedEnergy;
        }

        public Double getEmbodiedCarbon() {
            return embodiedCarbon;
        }

        public Double getDisposalEnergy() {
            return disposalEnergy;
        }

        public Double getDisposalCarbon() {
            return disposalCarbon;
        }
    }
}
