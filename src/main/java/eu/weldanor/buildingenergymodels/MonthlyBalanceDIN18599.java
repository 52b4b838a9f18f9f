package eu.weldanor.buildingenergymodels;

import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.EndUse;
import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.ade.energy.PhysicsProperties;
import eu.weldanor.ade.energy.ShellProperties;
import eu.weldanor.ade.energy.SpatialProperties;
import eu.weldanor.ade.energy.UsageZone;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.datamodel.attributes.BuildingAttribute;
import eu.weldanor.library.BuildingPhysics;
import eu.weldanor.library.jaxb.physics.WindowLib;
import eu.weldanor.weather.data.WeatherData;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Monthly energy balance for space heating and cooling after DIN 18599-2. Monthly ambient and sky
 * temperatures are fixed at construction and shared by every simulated building.
 */
public class MonthlyBalanceDIN18599 {
    private static final Logger LOGGER = Logger.getLogger(MonthlyBalanceDIN18599.class.getName());

    public enum ConsumerBehaviourType {
        STANDARD,
        IWU_NUTZUNG
        // add manual behaviour factor?
    }

    private ConsumerBehaviourType consumerBehaviourType = ConsumerBehaviourType.STANDARD;

    public enum CalculationMode {
        HEATING,
        COOLING,
        HEATING_AND_COOLING
    }

    private CalculationMode calculationMode = CalculationMode.HEATING_AND_COOLING;

    static final double C_RHO_AIR = 0.34; // heat capacity of air (Wh/(m³·K))
    static final int[] DAYS_PER_MONTH = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Design minimum temperature in °C, used only in the indirect-heating correction fTB.
     */
    static final double T_MIN_DESIGN = -12.0;

    /**
     * Exterior surface heat transfer coefficient in W/(m²K), a surface resistance of 1/25 = 0.04
     * m²K/W. It divides U·A in the opaque-surface gains.
     */
    static final double H_EXT = 25.0;
    static final double IR_EMISSION = 0.9; // Infrared emission
    static final double FW = 0.9; //share of glass in window area
    static final double FS = 0.9; // shading factor

    private double[] monthlyTamb;
    private double[] monthlyTsky;

    private BuildingPhysics physicsLib;

    // ToDo add some logging when no ambient data is provided
    // Maybe create a dummy ambient temperature object or something like that...
    public MonthlyBalanceDIN18599(CalculationMode calcMode, ConsumerBehaviourType cbType, BuildingPhysics physicsLib, WeatherData.AmbientTemperature ta, WeatherData.SkyTemperature tsky) {
        // Monthly averages are taken only for a span of at least 365 days. A shorter span is
        // rejected.
        if(ta.getTimeSpanDuration().toDays() < 365) {
            throw new IllegalArgumentException("Ambient temperature does not cover one year");
        } else {
            monthlyTamb = ta.getMonthlyAverages();
        }
        if(tsky.getTimeSpanDuration().toDays() < 365) {
            throw new IllegalArgumentException("Sky temperature does not cover one year");
        } else {
            monthlyTsky = tsky.getMonthlyAverages();
        }
        consumerBehaviourType = cbType;
        calculationMode = calcMode;
        if (isCoolingConsidered())
            LOGGER.warning("DIN18599 might not give reliable results for space cooling.");
        this.physicsLib = physicsLib;

    }//MonthlyBalanceDIN18599()


    public static final BuildingAttribute<double[]> MONTHLY_SPACE_HEATING = new BuildingAttribute<>("MONTHLY_SPACE_HEATING", double[].class);
    public static final BuildingAttribute<double[]> MONTHLY_SPACE_COOLING = new BuildingAttribute<>("MONTHLY_SPACE_COOLING", double[].class);
    /**
     * Simulates space heating and/or cooling demand for the given WeldaNorBuilding based on the monthly balance
     * method outlined in DIN 18599-2 Chapter 6.3 (winter). The iterative approach described in Chapter 6.2 is not implemented.
     *
     * Simulation results are stored as EndUse entries in the building's end use map and as monthly building attributes.
     *
     * */
    public void simulate(WeldaNorBuilding b) {

        // generally following DIN 18599-2 Bilanzverfahren

        // space heating demands for each month, in kWh
        double annualHeatingDemand =0.0; // in kWh/yr
        double annualCoolingDemand =0.0;
        double[] qc = new double[12]; // monthly space cool requirement
        double[] qh = new double[12]; // monthly space heat requirement

        SpatialProperties spProp = b.getSpatialProperties();
        PhysicsProperties phProp = b.getPhysicsProperties();

        // sum up floor areas for all usage zones
        // (to be used for weighted average when the location within the building is irrelevant)
        // area-weighted averages are calculated for all parameters of usage zones
        double totalFloorArea = 0.0;
        for(UsageZone u: b.getUsageZoneList().getUsageZone()) {
            totalFloorArea+=u.getZoneArea();
        }

        double vBrutto = phProp.getHeatedVolume();

        double meanUValue = phProp.getMeanUValue(); // in W/(m².K)
        double specificCp = phProp.getBuildingEffectiveThermalCapacity(); // in Wh/(m2.K).
        // 55.5 for light structure (eq. 3 in DIN 18599-2)
        // 111.5 for medium heavy structure
        // 165.0 for heavy structure
        double atb = phProp.getIndirectlyHeatedAreaRatio();

        double qi = 0.0; // internal heat gains of the building in W
                         // (area-weighted sum of the usage zones' average internal gains)
        double tSetHeat = 0.0; // usage condition: temperature heating setpoint [degC]
        double tSetbackHeat = 0.0; // usage condition: temperature heating setback [degC] // Absenkbetrieb (tSetbackHeat < tSetHeat)
        double tSetCool = 0.0; // usage condition: temperature cooling setpoint [degC]
        double usageHoursPerDay = 0.0; // usage condition, DIN V 18599-10: operating hours per day
        double usageDaysPerYear = 0.0;   // usage condition, DIN V 18599-10: operation days per year
        double minAirChangeRate = 0.0; // from the usage zones' healthy air change rate

        for(UsageZone u: b.getUsageZoneList().getUsageZone()) {

            double zoneArea = u.getZoneArea();
            qi+=u.getAverageInternGains() * zoneArea;
            // Setpoints and usage values are area-weighted means. Internal gains above are summed
            // in W, not averaged.
            tSetHeat+=u.getHeatingSetpointTemperature()*zoneArea/totalFloorArea;
            tSetbackHeat += u.getHeatingSetbackTemperature() * zoneArea / totalFloorArea;
            tSetCool+=u.getCoolingSetpointTemperature()*zoneArea/totalFloorArea;
            usageHoursPerDay+=u.getUsageHoursPerDay() * zoneArea/totalFloorArea;
            usageDaysPerYear+=u.getUsageDaysPerYear() * zoneArea/totalFloorArea;
            minAirChangeRate+=u.getHealthyAirChangeRate()*zoneArea/totalFloorArea;
        }

        // Air change rate: the usage zones' healthy rate, raised to the infiltration rate when
        // that is set and higher.
        double nair = phProp.getInfiltrationRate()==null ? minAirChangeRate : Math.max(minAirChangeRate, phProp.getInfiltrationRate());

        double shellArea = 0.0;
        for(BoundarySurfaceUnit s: b.getBoundarySurfaceUnits()) {
            shellArea+=s.getThermalBoundaryAreaAboveGround()+s.getThermalBoundaryAreaBelowGround();
        }
        double ht = meanUValue * shellArea; // heat flow to exterior and ground[W/K]
        // Net air volume from gross heated volume. For example, 1000 m³ gives 760 m³, or 800 m³
        // above three storeys.
        double vNetto = spProp.getStoreysAboveGround()>3 ? 0.80 * vBrutto : 0.76 * vBrutto;
        // For example, 760 m³ at 0.5 1/h gives 0.34·760·0.5 = 129.2 W/K.
        double hv = C_RHO_AIR * vNetto * nair; // heat flow through ventilation [W/K]

        double heta = ht + hv; // transmission + ventilation losses
        double cp = totalFloorArea * specificCp; // effective thermal capable mass (Wh/K)
        // Time constant in hours: Wh/K divided by W/K.
        double tau = cp / heta; // building time constant
        // Numerical parameter of the utilisation factor. For example, tau = 80 h gives alpha = 1 +
        // 80/16 = 6.
        double alpha = 1 + tau / 16;


        // ---------- ITERATION OVER EVERY MONTH, START HERE! ------------
        for (int m = 0; m< 12; m++) {
            // ------------------------------------------
            // Step 1: calculation of Energy Demand and Losses

            // heat sources
            // 6.3.1 Heat sinks and heat Sources
            // 6.3.1.1 Heat Sources
            // Heat from internal loads
            double qiSource = (qi * DAYS_PER_MONTH[m]*24/1000); // Heat from internal loads [kWh/mon]

            // Heat Sources Transmission: solar irradiation through windows
            double qsTrSource = 0.0; // Heat from transmissive irradiation [kWh/mon]
            // Heat Sources/Sinks Operation: solar irradiation through cms
            double qsOpSource =0.0; // [kWh/mon]
            double qsOpSink = 0.0;

            for(BoundarySurfaceUnit s: b.getBoundarySurfaceUnits()) {
                // Ground and closure surfaces get no solar or sky exchange. Other types fall
                // through to the default case and add only window gains.
                if (s.getBoundarySurfaceType()!= BoundarySurface.boundarySurfaceType.GROUND &&
                        s.getBoundarySurfaceType()!= BoundarySurface.boundarySurfaceType.CLOSURE) {
                    // bsus do not have orientation info, so the surfaces used in calculation
                    // will be selected in a later version,
                    // to compare bsu orientation data

                    // ToDo: In Wh/m² mean or max? Wh/m² vs W/m² inconsistent?
                    double irradiance = s.getShortWaveIrradiance().get(m); // in Wh/m²;
                    double surfaceArea = s.getThermalBoundaryAreaAboveGround();
                    ShellProperties shProp = s.getShellProperties();
                    double windowArea = surfaceArea * shProp.getWindowRatio();
                    WindowLib.WindowType winProp = Objects.requireNonNull(physicsLib.windowTypeById(shProp.getWindowTypeId())); // Check if there is always a thermal transmittance for every window gmlId

                    // Effective total energy transmittance of the glazing. For example, g = 0.6
                    // and frame ratio 0.3 give 0.6·0.7·0.9·0.9 ≈ 0.34.
                    double gT = winProp.getGValue() * (1 - winProp.getFrameRatio()) * FW * FS ; // h (Formel 6.3-1)


                    qsTrSource+=windowArea*irradiance* gT *DAYS_PER_MONTH[m]*24/1000.0; // kWh/mon

                    double hr = 4.5; // W/(m² K)-> effective heat transfer coefficient for infrared
                    double swr = shProp.getShortWaveReflectance();

                    // need a smarter skyViewFactor calculation for buildings with surrounding buildings
                    // initial heat sink will act as de facto ground heat sink
                    switch (s.getBoundarySurfaceType()) {
                        case OUTER_CEILING:
                        case WALL:
                            // Walls and outer ceilings see half the sky. Roofs and outer floors
                            // use 1.0 below.
                            double skyViewFactor = 0.5;
                            // Absorbed short-wave gain is compared with long-wave loss to the sky.
                            // The surplus counts as a source and the deficit as a sink, so each
                            // surface adds to only one of the two sums.
                            if ((1-swr)*irradiance > skyViewFactor*hr*(monthlyTamb[m] - monthlyTsky[m])) {
                                // U·A_opaque/H_EXT is the share of the absorbed flux reaching the
                                // interior. Window area is subtracted because windows are covered
                                // by qsTrSource.
                                qsOpSource+=((1-swr)*irradiance - skyViewFactor*hr*(monthlyTamb[m] - monthlyTsky[m]))*shProp.getUValue()*(surfaceArea-windowArea)/H_EXT*DAYS_PER_MONTH[m]*24/1000;
                            } else {
                                qsOpSink+=(skyViewFactor*hr*(monthlyTamb[m] - monthlyTsky[m])-(1-swr)*irradiance )*shProp.getUValue()*(surfaceArea-windowArea)/H_EXT*DAYS_PER_MONTH[m]*24/1000;
                            }
                            break;
                        case OUTER_FLOOR:
                        case ROOF:
                            skyViewFactor = 1.0;
                            if ((1-swr)*irradiance > skyViewFactor*hr*(monthlyTamb[m] - monthlyTsky[m])) {
                                qsOpSource+=((1-swr)*irradiance - skyViewFactor*hr*(monthlyTamb[m] - monthlyTsky[m]))*shProp.getUValue()*(surfaceArea-windowArea)/H_EXT*DAYS_PER_MONTH[m]*24/1000;
                            } else {
                                qsOpSink+=(skyViewFactor*hr*(monthlyTamb[m] - monthlyTsky[m])-(1-swr)*irradiance )*shProp.getUValue()*(surfaceArea-windowArea)/H_EXT*DAYS_PER_MONTH[m]*24/1000;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            if(isHeatingConsidered()) {
                // Reduction for night setback, shrinking as the time constant grows. With 24 usage
                // hours it is 0.
                double fNa = 0.13*(24-usageHoursPerDay)/24 * Math.exp(-tau/250);
                // The larger of the two candidates is kept, so the reduced setpoint never falls
                // below the time-weighted setback temperature.
                double tSetHeatRedNa = Math.max(tSetHeat - fNa*(tSetHeat-monthlyTamb[m]), tSetHeat - (tSetHeat-tSetbackHeat)*(24-usageHoursPerDay)/24);
                double fWE = 0.2f*(1-0.4f* tau/250);
                double tSetHeatRedWE = Math.max(tSetHeat - fWE*(tSetHeat-monthlyTamb[m]), tSetbackHeat);
                // Weekday and weekend/holiday values are weighted by usage days. 365 days leaves
                // only tSetHeatRedNa.
                double tSetHeatRedNaWE = tSetHeatRedNa * usageDaysPerYear/365 + tSetHeatRedWE * (365-usageDaysPerYear)/365;
                // Correction for indirectly heated areas. It grows with the square of atb and is 0
                // when atb is 0.
                double fTB = 0.8*(1-Math.exp(-heta*(tSetHeat-T_MIN_DESIGN)/(35*totalFloorArea)))*Math.pow(atb, 2);
                double tSetHeatRed = tSetHeatRedNaWE - fTB*(tSetHeatRedNaWE-monthlyTamb[m]);
                if (this.consumerBehaviourType == ConsumerBehaviourType.IWU_NUTZUNG)
                {
                    // For example, heta/totalFloorArea = 2 W/(m²K) gives 0.5 + 2/4.2 ≈ 0.976,
                    // lowering the setpoint about 2.4 %.
                    double consumerBehaviourFactor = 0.5 + 2.0 / (3.0 + 0.6 * heta/totalFloorArea);
                    // see IWU Institut Wohnen und Umwelt GmbH - Expertendialog Modell Nutzung (Tabula)
                    tSetHeatRed *= consumerBehaviourFactor;
                }
                // space heating
                double qTSinkH, qtSourceH;
                // When ambient is above the reduced setpoint, transmission turns from a sink into
                // a source. The sink and source are never both non-zero.
                if(monthlyTamb[m]<=tSetHeatRed) {
                    qTSinkH = ht * (tSetHeatRed - monthlyTamb[m])*DAYS_PER_MONTH[m]*24/1000;
                    qtSourceH = 0;
                }
                else {
                    qTSinkH = 0;
                    qtSourceH = ht * (monthlyTamb[m] - tSetHeatRed)*DAYS_PER_MONTH[m]*24/1000;
                }

                double qvSinkH, qvSourceH;
                if(monthlyTamb[m]<=tSetHeatRed) {
                    qvSinkH = hv * (tSetHeatRed - monthlyTamb[m])*DAYS_PER_MONTH[m]*24/1000;
                    qvSourceH = 0;
                }
                else {
                    qvSinkH = 0;
                    qvSourceH = hv * (monthlyTamb[m] - tSetHeatRed)*DAYS_PER_MONTH[m]*24/1000;
                }

                double qSinkH = qTSinkH + qvSinkH + qsOpSink;
                double qSourceH = qtSourceH + qvSourceH + qsTrSource + qsOpSource + qiSource;
                double etaH;
                if (qSinkH ==0) {
                    // With no sinks, no gain is usable. eta = 0 then makes qh = 0 - 0 = 0.
                    etaH =0.0;
                }
                else {
                    double gammaH = qSourceH/qSinkH;
                    if(gammaH==1) {
                        // At gamma = 1 the general formula is 0/0, so its limit alpha/(alpha+1) is
                        // used. For example, tau = 80 h gives alpha = 6 and eta = 6/7 ≈ 0.857.
                        etaH = alpha/(alpha+1);
                    }
                    else {
                        // Utilisation factor for gains: gamma is the gain/loss ratio and alpha = 1
                        // + tau/16. Since eta·gamma stays below 1 for positive gamma, qh cannot go
                        // below zero while the sources are non-negative.
                        etaH = (1-Math.pow(gammaH, alpha))/(1-Math.pow(gammaH, alpha+1));
                    }
                }
                qh[m] = qSinkH-etaH*qSourceH;
                annualHeatingDemand+=qh[m];
            }
            if(isCoolingConsidered()) {
                // The cooling balance uses a setpoint 2 K below the zones' cooling setpoint.
                double tSetCoolRed = tSetCool-2;

                // space cooling
                double qtSinkC, qtSourceC;
                if(monthlyTamb[m]<=tSetCoolRed) {
                    qtSinkC = ht * (tSetCoolRed - monthlyTamb[m])*DAYS_PER_MONTH[m]*24/1000;
                    qtSourceC = 0;
                }
                else {
                    qtSinkC = 0;
                    qtSourceC = ht * (monthlyTamb[m] - tSetCoolRed)*DAYS_PER_MONTH[m]*24/1000;
                }

                double qvSinkC, qvSourceC;
                if(monthlyTamb[m]<=tSetCoolRed) {
                    qvSinkC = hv * (tSetCoolRed - monthlyTamb[m])* DAYS_PER_MONTH[m]*24/1000;
                    qvSourceC = 0;
                }
                else {
                    qvSinkC = 0;
                    qvSourceC = hv * (monthlyTamb[m] - tSetCoolRed)* DAYS_PER_MONTH[m]*24/1000;
                }
                double qSinkC = qtSinkC + qvSinkC + qsOpSink;
                double qSourceC = qtSourceC + qvSourceC + qsTrSource + qsOpSource + qiSource;
                double etaC;
                if(qSinkC==0) {
                    etaC=0.0;
                }
                else {
                    double gammaC = qSourceC/qSinkC;
                    if(gammaC == 1) {
                    etaC = alpha/(alpha+1);
                    }
                    else {
                        etaC = (1-Math.pow(gammaC, alpha))/(1-Math.pow(gammaC, alpha+1));
                    }
                }
                // Cooling demand is the unusable share of the gains. If qSinkC is 0, eta is 0 and
                // every source counts as cooling load.
                qc[m] = (1-etaC)*qSourceC;
                annualCoolingDemand+=qc[m];
            }
        }

        Map<EndUseType, EndUse> endUseMap = b.getEndUseMap();
        String buildingId = b.getGmlId();

        if (isHeatingConsidered()) {
            // An existing entry is reused, so running again overwrites its demand instead of
            // adding a second entry.
            EndUse heating = endUseMap.computeIfAbsent(EndUseType.SPACE_HEATING, (endUseType) -> {
                EndUse h = new EndUse();
                h.setType(endUseType);
                return h;
            });
            // The int cast truncates the fractional kWh.
            heating.setEnergyDemand((int) annualHeatingDemand);
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine(String.format(
                        "Building %s : heating demand = %.1f kWh/m2.yr",
                        buildingId, annualHeatingDemand / totalFloorArea));
                LOGGER.fine(String.format(
                        "Building %s : Monthly heating demand : %s",
                        buildingId, Arrays.toString(qh)));
            }
            // A new array is created per call, so each building keeps its own monthly values in
            // kWh.
            b.setAttribute(MONTHLY_SPACE_HEATING,qh);
        }

        if (isCoolingConsidered()) {
            EndUse cooling = endUseMap.computeIfAbsent(EndUseType.SPACE_COOLING, (endUseType) -> {
                EndUse c = new EndUse();
                c.setType(endUseType);
                return c;
            });
            cooling.setEnergyDemand((int) annualCoolingDemand);
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine(String.format(
                        "Building %s : cooling demand = %.1f kWh/m2.yr",
                        buildingId, annualCoolingDemand / totalFloorArea));
            }
            b.setAttribute(MONTHLY_SPACE_COOLING,qc);
        }
    }//simulate()

    /**
     * Writes building information for the considered demands into the given printwriter using a MonthlyBalanceCSVWriter.
     */
    public void reportBuildingInformation(WeldaNorModel model, PrintWriter pw) {
        // The writer gets the same heating/cooling flags as simulate, so it reports only the
        // demands this mode produced.
        MonthlyBalanceCSVWriter csvWriter = new MonthlyBalanceCSVWriter(pw, isHeatingConsidered(), isCoolingConsidered());
        csvWriter.reportBuildingInformation(model);
    }

    public boolean isHeatingConsidered() {
        return calculationMode == CalculationMode.HEATING || calculationMode == CalculationMode.HEATING_AND_COOLING;
    }
    public boolean isCoolingConsidered() {
        return calculationMode == CalculationMode.COOLING || calculationMode == CalculationMode.HEATING_AND_COOLING;
    }

}
