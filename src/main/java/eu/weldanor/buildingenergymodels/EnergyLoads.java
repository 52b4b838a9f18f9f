package eu.weldanor.buildingenergymodels;

import eu.weldanor.ade.energy.PhysicsProperties;
import eu.weldanor.ade.energy.SpatialProperties;
import eu.weldanor.ade.energy.UsageZone;
import eu.weldanor.datamodel.WeldaNorBuilding;

public class EnergyLoads {

    /*
     * Specific heat capacity rho c (constant pressure) for air
     * with volumetric mass density rho for air.
     */
    private static final double C_RHO_AIR = 0.34;

    /**
     * Peak heating load in W: (transmission + ventilation loss in W/K) times the gap between the
     * zone-averaged set point and the design temperature. For example, 250 W/K with 20 °C inside
     * and -12 °C outside gives 250 * 32 = 8000 W.
     */
    public double calculateMaxHeatingLoad(WeldaNorBuilding building, double winterDesignTemperature) {

        double sumZoneArea = 0; // all areas are zone areas -> sum
        double airChangeRate = 0; // area-weighted over all zones -> average
        double setPointTemperature = 0; // area-weighted over all zones -> average

        SpatialProperties spProp = building.getSpatialProperties();
        PhysicsProperties phProp = building.getPhysicsProperties();
        double vBrutto = phProp.getHeatedVolume();
        double meanUValue = phProp.getMeanUValue();
        double surfaceToVolumeRatio = phProp.getSurfaceAreaToVolumeRatio();

        for (UsageZone u : building.getUsageZoneList().getUsageZone()) {
            double zoneArea = u.getZoneArea();
            sumZoneArea += zoneArea;
            setPointTemperature += u.getHeatingSetpointTemperature() * zoneArea;
            airChangeRate += u.getHealthyAirChangeRate() * zoneArea;
        }

        // With no usage zones, sumZoneArea stays 0 and both averages become NaN.
        double averageSetPointTemperature = setPointTemperature / sumZoneArea;
        double averageAirChangeRate = airChangeRate / sumZoneArea;

        double nair;
        if (phProp.getInfiltrationRate() == null) {
            nair = averageAirChangeRate;
        } else {
            // Infiltration replaces the healthy air change rate only when it is higher.
            nair = Math.max(averageAirChangeRate, phProp.getInfiltrationRate());
        }

        // net volume as a fraction of the gross volume, depending on the number of storeys
        final double vNetto;
        // Four or more storeys above ground.
        if (spProp.getStoreysAboveGround() > 3) {
            vNetto = 0.8 * vBrutto;
        } else {
            vNetto = 0.76 * vBrutto;
        }

        // enthalpy transfer by air
        double hv = C_RHO_AIR * vNetto * nair; // [W/K]

        // transmission heat transfer
        double ht = meanUValue * surfaceToVolumeRatio * vBrutto;
        // Surface-to-volume ratio times gross volume is the envelope area, so ht is U times area
        // in W/K.
        double heta = ht + hv;
        double maxHeatingLoad = heta * (averageSetPointTemperature - winterDesignTemperature);

        return maxHeatingLoad; // [W]
    }

}
