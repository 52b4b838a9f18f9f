package eu.weldanor.datamodel;

import de.hft.stuttgart.citydoctor.datastructure.AbstractBuilding;
import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface;
import de.hft.stuttgart.citydoctor.datastructure.Geometry;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.BuildingUnit;
import eu.weldanor.ade.energy.EndUse;
import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.ade.energy.PhysicsProperties;
import eu.weldanor.ade.energy.SpatialProperties;
import eu.weldanor.ade.energy.UsageZoneList;
import eu.weldanor.datamodel.attributes.BuildingAttribute;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.citygml4j.model.citygml.building.Building;

/**
 * A building of the district: one CityDoctor building with the energy data computed for it.
 * Year of construction, function and roof type are read from its citygml4j counterpart.
 */
public class WeldaNorBuilding implements BuildingUnit {

    /**
     * Roof type code of a flat roof in the CityGML/ALKIS code list.
     */
    private static final String FLAT_ROOF = "1000";

    private final AbstractBuilding cityDoctorBuilding;
    private final SpatialProperties spatialProperties = new SpatialProperties();
    private final PhysicsProperties physicsProperties = new PhysicsProperties();
    private final UsageZoneList usageZoneList = new UsageZoneList();
    private final Map<EndUseType, EndUse> endUseMap = new EnumMap<>(EndUseType.class);
    private final Map<BuildingAttribute<?>, Object> attributes = new HashMap<>();
    private String buildingType;

    public WeldaNorBuilding(AbstractBuilding cityDoctorBuilding) {
        this.cityDoctorBuilding = cityDoctorBuilding;
    }

    public AbstractBuilding getCityDoctorBuilding() {
        return cityDoctorBuilding;
    }

    public String getGmlId() {
        return cityDoctorBuilding.getGmlId();
    }

    /**
     * @return the LOD of the building geometry, or null without geometry.
     */
    public Geometry.LOD getUsedLod() {
        return cityDoctorBuilding.getGeometry() == null ? null : cityDoctorBuilding.getGeometry().getLod();
    }

    /**
     * The energy extensions of the building's boundary surfaces, in the order of the surfaces.
     */
    @Override
    public List<BoundarySurfaceUnit> getBoundarySurfaceUnits() {
        List<BoundarySurfaceUnit> units = new ArrayList<>();
        for (BoundarySurface bs : cityDoctorBuilding.getBoundarySurfaceList()) {
            BoundarySurfaceUnit bsu = (BoundarySurfaceUnit) bs.getExtension(BoundarySurfaceUnit.NAMESPACE_URI);
            if (bsu != null)
                units.add(bsu);
        }
        return units;
    }

    public SpatialProperties getSpatialProperties() {
        return spatialProperties;
    }

    public PhysicsProperties getPhysicsProperties() {
        return physicsProperties;
    }

    public UsageZoneList getUsageZoneList() {
        return usageZoneList;
    }

    public Map<EndUseType, EndUse> getEndUseMap() {
        return endUseMap;
    }

    public String getBuildingType() {
        return buildingType;
    }

    public void setBuildingType(String buildingType) {
        this.buildingType = buildingType;
    }

    public Integer getYearOfConstruction() {
        Building gml = cityDoctorBuilding.getCitygmlCounterpart();
        return gml.isSetYearOfConstruction() ? gml.getYearOfConstruction().getYear() : null;
    }

    /**
     * @return the ALKIS building function code, the first function of the CityGML building.
     */
    public String getFunction() {
        Building gml = cityDoctorBuilding.getCitygmlCounterpart();
        return gml.isSetFunction() ? gml.getFunction().get(0).getValue() : null;
    }

    public boolean isFlatRoof() {
        Building gml = cityDoctorBuilding.getCitygmlCounterpart();
        return gml.isSetRoofType() && FLAT_ROOF.equals(gml.getRoofType().getValue());
    }

    /**
     * @return the energy demand of this end use, empty if it has none.
     */
    public Optional<Integer> energyDemand(EndUseType type) {
        EndUse endUse = endUseMap.get(type);
        return endUse == null ? Optional.empty() : Optional.ofNullable(endUse.getEnergyDemand());
    }

    /**
     * Sets the demand of an end use, creating the end use if needed. An empty demand removes a
     * known one.
     */
    public void setEndUse(EndUseType type, Optional<Integer> energyDemand) {
        EndUse endUse = endUseMap.computeIfAbsent(type, t -> {
            EndUse e = new EndUse();
            e.setType(t);
            return e;
        });
        endUse.setEnergyDemand(energyDemand.orElse(null));
    }

    public <T> void setAttribute(BuildingAttribute<T> attribute, T value) {
        attributes.put(attribute, value);
    }

    /**
     * @return the value, or null when unset.
     */
    public <T> T getAttribute(BuildingAttribute<T> attribute) {
        return attribute.getType().cast(attributes.get(attribute));
    }
}
