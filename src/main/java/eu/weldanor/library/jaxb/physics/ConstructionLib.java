/*
 * Maps the construction and material part of a building physics library XML file onto plain
 * objects through JAXB field access. Construction categories hold construction types, each an
 * ordered list of layers, and material categories hold materials. A layer names its material only
 * by materialId, which is meant to match a Material id; nothing here resolves that link or checks
 * that it exists. Getters hand out the live lists and values, so every reader sees what the
 * unmarshaller filled in.
 */
package eu.weldanor.library.jaxb.physics;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Construction types (layers of materials) and materials of the building physics library.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ConstructionLib {

    /**
     * Each repeated ConstructionCategory element becomes one entry, in document order; the
     * initializer keeps the list empty rather than null when no such element is present.
     */
    @XmlElement(name = "ConstructionCategory")
    private List<ConstructionCategory> constructionCategory = new ArrayList<>();
    @XmlElement(name = "MaterialCategory")
    private List<MaterialCategory> materialCategory = new ArrayList<>();

    /**
     * Returns the live list, so changes made by a caller alter this library object itself.
     */
    public List<ConstructionCategory> getConstructionCategory() {
        return constructionCategory;
    }

    public List<MaterialCategory> getMaterialCategory() {
        return materialCategory;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ConstructionCategory {
        @XmlAttribute
        private String name;
        @XmlElement(name = "ConstructionType")
        private List<ConstructionType> constructionType = new ArrayList<>();

        public List<ConstructionType> getConstructionType() {
            return constructionType;
        }

        /**
         * A construction, from outside to inside.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        public static class ConstructionType {
            @XmlAttribute(required = true)
            private String id;
            @XmlAttribute
            private String name;
            @XmlElement(name = "Layer")
            private List<Layer> layer = new ArrayList<>();

            public String getId() {
                return id;
            }

            public List<Layer> getLayer() {
                return layer;
            }

            /**
             * Thickness is a primitive, so a Layer without the attribute reads as 0 m; multiplied
             * by a material's density it gives mass per area, e.g. 0.2 m × 1800 kg/m³ = 360 kg/m².
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            public static class Layer {
                /**
                 * Refers to the id of a Material in some MaterialCategory; a value that matches no
                 * material is not detected here.
                 */
                @XmlAttribute(required = true)
                private String materialId;
                /** Thickness in m. */
                @XmlAttribute
                private double thickness;

                public String getMaterialId() {
                    return materialId;
                }

                public double getThickness() {
                    return thickness;
                }
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class MaterialCategory {
        @XmlAttribute
        private String name;
        @XmlElement(name = "Material")
        private List<Material> material = new ArrayList<>();

        public List<Material> getMaterial() {
            return material;
        }

        /**
         * A material. Embodied and disposal values are per kg; null when unknown.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        public static class Material {
            @XmlAttribute(required = true)
            private String id;
            @XmlAttribute
            private String name;
            /** kg/m³. */
            @XmlAttribute
            private double density;
            /** Non-renewable primary energy in kWh/kg. */
            @XmlAttribute
            private Double embodiedEnergy;
            /** kg CO2-eq/kg. */
            @XmlAttribute
            private Double embodiedCarbon;
            /** kWh/kg. */
            @XmlAttribute
            private Double disposalEnergy;
            /** kg CO2-eq/kg. */
            @XmlAttribute
            private Double disposalCarbon;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            /**
             * Density is primitive, so a material without the attribute reports 0 kg/m³, not null.
             */
            public double getDensity() {
                return density;
            }

            /**
             * The impact getters return a boxed Double that may be null; unboxing it into a double
             * without a check throws NullPointerException.
             */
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
}
