/*
 * JAXB binding of the BuildingPhysicsLibrary root element, read by LibraryXml and wrapped by
 * BuildingPhysics. BuildingPhysics indexes the window types, construction types and materials by
 * id. It filters the category list by building type, variant and year to pick one Category, and
 * wraps that category's four Shell elements in ShellPropertiesResolved. Field access means JAXB
 * fills the annotated fields directly and the getters only read them.
 */
package eu.weldanor.library.jaxb.physics;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of the building physics library file: window types, constructions and materials, and the
 * building categories.
 */
@XmlRootElement(name = "BuildingPhysicsLibrary")
@XmlAccessorType(XmlAccessType.FIELD)
public class BuildingPhysicsLib {

    /**
     * A file without this element keeps this empty instance instead of null.
     */
    @XmlElement(name = "WindowLib")
    private WindowLib windowLib = new WindowLib();
    @XmlElement(name = "ConstructionLib")
    private ConstructionLib constructionLib = new ConstructionLib();
    /**
     * Kept in file order. When several categories match in resolvedCategory, the one with the
     * greatest fromYear wins; on a tie the earlier one in the file wins.
     */
    @XmlElement(name = "Category")
    private List<Category> category = new ArrayList<>();

    public WindowLib getWindowLib() {
        return windowLib;
    }

    public ConstructionLib getConstructionLib() {
        return constructionLib;
    }

    public List<Category> getCategory() {
        return category;
    }

    /**
     * The physics of one building type in one construction-year class (fromYear..toYear, both
     * inclusive, null for an open end), for the default (variant null) or a refurbishment variant.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Category {
        @XmlAttribute(required = true)
        private String buildingType;
        /**
         * Boxed so an absent bound is null, an open end. Example: a class 1969..1978 matches 1975,
         * and 1979..null matches 2020. With no year every class of the type and variant matches,
         * and the highest fromYear wins.
         */
        @XmlAttribute
        private Integer fromYear;
        @XmlAttribute
        private Integer toYear;
        /**
         * Compared with Objects.equals against variant.orElse(null), so an empty variant selects
         * only categories that have no variant attribute.
         */
        @XmlAttribute
        private String variant;
        /** m */
        @XmlAttribute
        private double averageStoreyHeight;
        /** Wh/(m²K) per m² of heated floor area. */
        @XmlAttribute
        private double effectiveThermalCapacity;
        /** 1/h */
        @XmlAttribute
        private double infiltrationRate;
        /** W/(m²K) */
        @XmlAttribute
        private double thermalBridgeUValue;
        /**
         * Like the other primitive doubles here, stays 0.0 when its attribute is missing from the
         * file.
         */
        @XmlAttribute
        private double indirectlyHeatedAreaRatio;
        /**
         * Null when the element is absent; BuildingPhysicsCategoryResolved wraps whatever is
         * stored here, null included.
         */
        @XmlElement(name = "OutWalls")
        private Shell outWalls;
        @XmlElement(name = "Ground")
        private Shell groundShell;
        @XmlElement(name = "TopCeiling")
        private Shell topCeiling;
        @XmlElement(name = "PitchedRoof")
        private Shell pitchedRoof;

        public String getBuildingType() {
            return buildingType;
        }

        public Integer getFromYear() {
            return fromYear;
        }

        public Integer getToYear() {
            return toYear;
        }

        public String getVariant() {
            return variant;
        }

        public double getAverageStoreyHeight() {
            return averageStoreyHeight;
        }

        public double getEffectiveThermalCapacity() {
            return effectiveThermalCapacity;
        }

        public double getInfiltrationRate() {
            return infiltrationRate;
        }

        public double getThermalBridgeUValue() {
            return thermalBridgeUValue;
        }

        public double getIndirectlyHeatedAreaRatio() {
            return indirectlyHeatedAreaRatio;
        }

        public Shell getOutWalls() {
            return outWalls;
        }

        public Shell getGroundShell() {
            return groundShell;
        }

        public Shell getTopCeiling() {
            return topCeiling;
        }

        public Shell getPitchedRoof() {
            return pitchedRoof;
        }
    }

    /**
     * Default properties of one part of the building shell.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Shell {
        /**
         * Only stored here; resolving the id is left to BuildingPhysics.constructionTypeById,
         * which throws IllegalArgumentException for an unknown id.
         */
        @XmlAttribute
        private String constructionTypeId;
        /** W/(m²K) */
        @XmlAttribute
        private double uValue;
        @XmlAttribute
        private double shortWaveReflectance;
        @XmlAttribute
        private double windowRatio;
        /**
         * Null for a shell without windows. ShellPropertiesResolved.getWindowType then returns
         * empty; otherwise it resolves the id through BuildingPhysics.windowTypeById, which throws
         * for an unknown id.
         */
        @XmlAttribute
        private String windowTypeId;

        public String getConstructionTypeId() {
            return constructionTypeId;
        }

        public double getUValue() {
            return uValue;
        }

        public double getShortWaveReflectance() {
            return shortWaveReflectance;
        }

        public double getWindowRatio() {
            return windowRatio;
        }

        public String getWindowTypeId() {
            return windowTypeId;
        }
    }
}
