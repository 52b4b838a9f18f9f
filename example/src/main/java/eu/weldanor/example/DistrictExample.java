package eu.weldanor.example;

import de.hft.stuttgart.citydoctor.datastructure.AbstractBuilding;
import de.hft.stuttgart.citydoctor.datastructure.Geometry;

import eu.weldanor.ade.energy.EndUse;
import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.ade.energy.EnergyGenerationSystem;
import eu.weldanor.buildingenergymodels.EnergyLoads;
import eu.weldanor.buildingenergymodels.HourlyHeatDemandVDI4710;
import eu.weldanor.buildingenergymodels.MonthlyBalanceDIN18599;
import eu.weldanor.buildingenergymodels.MonthlyBalanceDIN18599InselModel;
import eu.weldanor.buildingenergymodels.PrimaryEnergyAndCo2Balance;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.households.NumberOfHouseholdsEstimator;
import eu.weldanor.library.BuildingPhysics;
import eu.weldanor.library.BuildingUsagesAlkisAccessor;
import eu.weldanor.library.jaxb.energysystemandfuel.EnergySystemAndFuelLibrary;
import eu.weldanor.preprocessing.buildingphysics.BuildingPhysicsPreprocessor;
import eu.weldanor.preprocessing.buildingphysics.BuildingTypeAssignment.BuildingTypeStrategy;
import eu.weldanor.preprocessing.buildingusage.BuildingUsagePreprocessor;
import eu.weldanor.preprocessing.energysystems.EnergySystemPreprocessor;
import eu.weldanor.preprocessing.geometry.GeometryPreprocessor;
import eu.weldanor.preprocessing.irradiance.SurfaceIrradiancePreprocessor;
import eu.weldanor.utils.UTF8WithBOM;
import eu.weldanor.weather.data.WeatherData;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.citygml4j.factory.DimensionMismatchException;
import org.citygml4j.factory.GMLGeometryFactory;
import org.citygml4j.model.citygml.building.Building;
import org.citygml4j.model.gml.basicTypes.Code;
import org.citygml4j.model.gml.geometry.aggregates.MultiCurve;
import org.citygml4j.model.gml.geometry.aggregates.MultiCurveProperty;

/**
 * Runs every job of the library on a small district made in code: two LOD1 blocks that share a
 * wall, a LOD2 house with a gabled roof and a non-heated garage, in UTM zone 32N near Stuttgart.
 * Usage: DistrictExample OUTPUT_FOLDER
 */
public class DistrictExample {

    private static final double X0 = 513000, Y0 = 5402000, Z0 = 250;
    private static final double WINTER_DESIGN_TEMPERATURE = -12.0;
    /**
     * Start of the weather year.
     */
    public static final LocalDateTime START = LocalDateTime.of(2023, 1, 1, 0, 0);

    public static void main(String[] args) throws Exception {
        Path out = Path.of(args.length > 0 ? args[0] : "example-output");
        Files.createDirectories(out);

        WeldaNorModel model = district();
        List<WeldaNorBuilding> buildings = model.getWeldaNorBuildings();
        double[][] weather = weatherYear();
        WeatherData.AmbientTemperature ambient = new WeatherData.AmbientTemperature(START, ChronoUnit.HOURS, weather[0]);
        WeatherData.SkyTemperature sky = new WeatherData.SkyTemperature(START, ChronoUnit.HOURS, weather[1]);

        BuildingPhysics physicsLib = BuildingPhysics.load();
        preprocess(model, physicsLib, new WeatherData.GlobalHorizontalIrradiance(START, ChronoUnit.HOURS, weather[2]));

        MonthlyBalanceDIN18599 monthly = new MonthlyBalanceDIN18599(MonthlyBalanceDIN18599.CalculationMode.HEATING_AND_COOLING,
                MonthlyBalanceDIN18599.ConsumerBehaviourType.STANDARD, physicsLib, ambient, sky);
        for (WeldaNorBuilding b : buildings)
            monthly.simulate(b);
        try (PrintWriter pw = new UTF8WithBOM(out.resolve("monthly_balance.csv"))) {
            monthly.reportBuildingInformation(model, pw);
        }

        HourlyHeatDemandVDI4710 hourly = new HourlyHeatDemandVDI4710(ambient);
        hourly.simulate(model);
        hourly.writeModelCSV(out.resolve("hourly_heat_demand.csv"));
        for (WeldaNorBuilding b : buildings)
            hourly.writeBuildingHourlyResults(b, out.resolve(b.getGmlId() + "_hourly.prn"));

        PrimaryEnergyAndCo2Balance balance = new PrimaryEnergyAndCo2Balance(physicsLib);
        for (WeldaNorBuilding b : buildings)
            balance.calculatePrimaryEnergyAndCo2(b);
        try (PrintWriter pw = new UTF8WithBOM(out.resolve("primary_energy_co2.csv"))) {
            balance.reportBuildingInformation(model, pw);
        }

        for (WeldaNorBuilding b : buildings)
            MonthlyBalanceDIN18599InselModel.writeInselBuildingModel(b, physicsLib, MonthlyBalanceDIN18599.ConsumerBehaviourType.STANDARD,
                    ambient, sky, out, "example", "1.0");

        EnergyLoads loads = new EnergyLoads();
        for (WeldaNorBuilding b : buildings) {
            if (!BuildingUsagePreprocessor.isNotHeated(b))
                System.out.printf("Peak heating load of %s: %.1f kW%n", b.getGmlId(),
                        loads.calculateMaxHeatingLoad(b, WINTER_DESIGN_TEMPERATURE) / 1000);
        }
        System.out.println("Results written to " + out.toAbsolutePath());
    }

    /**
     * The preprocessing steps in the order the code implies, from the geometry to the irradiance
     * on the surfaces; a heat generator from the shipped library on each heated building.
     */
    public static void preprocess(WeldaNorModel model, BuildingPhysics physicsLib, WeatherData.GlobalHorizontalIrradiance ghi)
            throws Exception {
        EnergySystemAndFuelLibrary energyLib = EnergySystemAndFuelLibrary.load();
        BuildingPhysicsPreprocessor physics = new BuildingPhysicsPreprocessor(physicsLib);
        BuildingUsagePreprocessor usage = new BuildingUsagePreprocessor(BuildingUsagesAlkisAccessor.load());
        EnergySystemPreprocessor energySystems = new EnergySystemPreprocessor(energyLib);

        new GeometryPreprocessor().process(model);
        for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
            BuildingTypeStrategy.GERMAN_BUILDING_TYPES_ASSIGNMENT.determineBuildingType(b);
            physics.process(b);
            usage.process(b);
            NumberOfHouseholdsEstimator.process(b);
            if (!BuildingUsagePreprocessor.isNotHeated(b)) {
                // The caller chooses the heat generator of each heated building.
                EnergyGenerationSystem generator = new EnergyGenerationSystem();
                generator.setId("HOUSE".equals(b.getGmlId()) ? "AIR_SOURCE_HEAT_PUMP" : "GAS_CONDENSING_BOILER");
                EndUse spaceHeating = new EndUse();
                spaceHeating.setType(EndUseType.SPACE_HEATING);
                spaceHeating.getEnergyGenerationSystems().add(generator);
                b.getEndUseMap().put(EndUseType.SPACE_HEATING, spaceHeating);
            }
            energySystems.process(b);
        }
        new SurfaceIrradiancePreprocessor(ghi).process(model);
    }

    /**
     * The district: two LOD1 blocks sharing a wall (block A 1 m deep in the ground), a LOD2 house
     * and a garage, with years in different classes and residential, mixed and garage ALKIS codes.
     */
    public static WeldaNorModel district() throws DimensionMismatchException {
        AbstractBuilding blockA = block("BLOCK_A", 0, 0, 10, 12, 12, 1965, "1000");
        // Block A stands 1 m deep in the ground: its terrain intersection curve runs 1 m above its base.
        blockA.getCitygmlCounterpart().setLod2TerrainIntersection(new MultiCurveProperty(new MultiCurve(
                new GMLGeometryFactory().createLineString(new double[] {
                        X0, Y0, Z0 + 1, X0 + 10, Y0, Z0 + 1, X0 + 10, Y0 + 12, Z0 + 1, X0, Y0 + 12, Z0 + 1, X0, Y0, Z0 + 1}, 3))));
        AbstractBuilding blockB = block("BLOCK_B", 10, 0, 10, 12, 9, 1995, "1120");
        AbstractBuilding house = gabledHouse("HOUSE", 40, 0, 8, 10, 6, 9, 2012, "1010");
        AbstractBuilding garage = block("GARAGE", 30, 20, 3, 6, 2.5, 1980, "2463");
        List<WeldaNorBuilding> buildings = List.of(new WeldaNorBuilding(blockA), new WeldaNorBuilding(blockB),
                new WeldaNorBuilding(house), new WeldaNorBuilding(garage));
        return new WeldaNorModel(buildings, "EPSG:25832");

    }

    /**
     * A synthetic weather year, hourly from 1 January in UTC: ambient and sky temperature (°C) and
     * global horizontal irradiance (W/m²).
     */
    public static double[][] weatherYear() {
        double[] ta = new double[8760], tsky = new double[8760], ghi = new double[8760];
        for (int h = 0; h < 8760; h++) {
            // -1 at the winter solstice, +1 at the summer solstice
            double season = -Math.cos(2 * Math.PI * (h / 24 + 10) / 365.0);
            ta[h] = 9.5 + 9.5 * season - 4 * Math.cos(2 * Math.PI * (h % 24 - 2) / 24.0);
            tsky[h] = ta[h] - 12;
            // Days of 8 to 16 hours around solar noon (11:25 UTC here), peaking at 250 to 800 W/m²
            double dayLength = 12 + 4 * season;
            double fromSunrise = h % 24 + 0.5 - 11.4 + dayLength / 2;
            ghi[h] = fromSunrise > 0 && fromSunrise < dayLength
                    ? Math.sin(Math.PI * fromSunrise / dayLength) * (525 + 275 * season) : 0;
        }
        return new double[][] {ta, tsky, ghi};
    }

    private static AbstractBuilding newBuilding(String gmlId, Geometry.LOD lod, int year, String alkisCode) {
        AbstractBuilding building = new AbstractBuilding(gmlId);
        Building gml = building.getCitygmlCounterpart();
        gml.setYearOfConstruction(year);
        gml.addFunction(new Code(alkisCode));
        // LOD1 blocks have flat roofs (roof type code 1000)
        if (lod == Geometry.LOD.LOD1)
            gml.setRoofType(new Code("1000"));
        building.setGeometry(new Geometry(lod));
        return building;
    }

    /**
     * A LOD1 block on the local ground Z0; x and y relative to the district origin.
     */
    public static AbstractBuilding block(String gmlId, double x, double y, double dx, double dy, double h, int year, String alkisCode) {
        AbstractBuilding building = newBuilding(gmlId, Geometry.LOD.LOD1, year, alkisCode);
        Geometry g = building.getGeometry();
        int[] b = ring(g, x, y, dx, dy, Z0);
        int[] t = ring(g, x, y, dx, dy, Z0 + h);
        addShell(g, gmlId, b, t);
        g.addPolygon(gmlId + "_roof", t[0], t[1], t[2], t[3]);
        return building;
    }

    /**
     * A LOD2 house with a gabled roof whose ridge runs along y.
     */
    public static AbstractBuilding gabledHouse(String gmlId, double x, double y, double dx, double dy, double eaves, double ridge,
            int year, String alkisCode) {
        AbstractBuilding building = newBuilding(gmlId, Geometry.LOD.LOD2, year, alkisCode);
        Geometry g = building.getGeometry();
        int[] b = ring(g, x, y, dx, dy, Z0);
        int[] t = ring(g, x, y, dx, dy, Z0 + eaves);
        int r0 = g.addVertex(X0 + x + dx / 2, Y0 + y, Z0 + ridge);
        int r1 = g.addVertex(X0 + x + dx / 2, Y0 + y + dy, Z0 + ridge);
        addShell(g, gmlId, b, t);
        g.addPolygon(gmlId + "_gable_south", t[0], t[1], r0);
        g.addPolygon(gmlId + "_gable_north", t[2], t[3], r1);
        g.addPolygon(gmlId + "_roof_east", t[1], t[2], r1, r0);
        g.addPolygon(gmlId + "_roof_west", t[3], t[0], r0, r1);
        return building;
    }

    private static int[] ring(Geometry g, double x, double y, double dx, double dy, double z) {
        return new int[] {g.addVertex(X0 + x, Y0 + y, z), g.addVertex(X0 + x + dx, Y0 + y, z),
                g.addVertex(X0 + x + dx, Y0 + y + dy, z), g.addVertex(X0 + x, Y0 + y + dy, z)};
    }

    /**
     * Ground and walls of a box, counter-clockwise seen from outside.
     */
    private static void addShell(Geometry g, String gmlId, int[] b, int[] t) {
        g.addPolygon(gmlId + "_ground", b[0], b[3], b[2], b[1]);
        for (int i = 0; i < 4; i++)
            g.addPolygon(gmlId + "_wall_" + i, b[i], b[(i + 1) % 4], t[(i + 1) % 4], t[i]);
    }
}
