package eu.weldanor.preprocessing.irradiance;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.Coord3;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.geo.GeoCoordinatesAccessor;
import eu.weldanor.weather.data.WeatherData;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.locationtech.proj4j.ProjCoordinate;

/**
 * Computes the monthly mean short-wave irradiance (W/m²) on every boundary surface of the
 * buildings from an hourly global horizontal irradiance series: the sun's position for each hour,
 * the Erbs split into beam and diffuse, isotropic-sky transposition with ground reflection, then
 * the mean of each calendar month.
 * <p>
 * The hours of the series are taken in UTC, each at its middle. Surface azimuths follow the
 * stand-in Matrix convention: degrees clockwise from north; inclination 0 faces up.
 */
public class SurfaceIrradiancePreprocessor {

    private static final Logger LOGGER = Logger.getLogger(SurfaceIrradiancePreprocessor.class.getName());

    private static final double SOLAR_CONSTANT = 1367.0; // W/m²
    private static final double GROUND_REFLECTANCE = 0.2;
    /**
     * Cosine of the zenith angle below which all irradiance is taken as diffuse (sun less than
     * about 5° above the horizon).
     */
    private static final double MIN_COS_ZENITH = 0.087;

    private final WeatherData.GlobalHorizontalIrradiance globalHorizontalIrradiance;

    public SurfaceIrradiancePreprocessor(WeatherData.GlobalHorizontalIrradiance globalHorizontalIrradiance) {
        this.globalHorizontalIrradiance = globalHorizontalIrradiance;
    }

    /**
     * Needs the centre coordinates of each building and the azimuth and inclination of its
     * surfaces, which the geometry step sets. Buildings without centre coordinates are skipped.
     */
    public void process(WeldaNorModel model) {
        GeoCoordinatesAccessor accessor = model.coordinatesComputedFromBuildingsIfNeeded();
        for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
            Coord3 center = b.getSpatialProperties().getCenterGeoCoordinates();
            if (center == null) {
                LOGGER.warning(String.format("Building %s has no centre coordinates: no irradiance computed", b.getGmlId()));
                continue;
            }
            ProjCoordinate wgs84 = accessor.toWGS84(new ProjCoordinate(center.getX(), center.getY()));
            double[][] sun = hourlySun(wgs84.y, wgs84.x);
            for (BoundarySurfaceUnit s : b.getBoundarySurfaceUnits()) {
                s.setShortWaveIrradiance(monthlyMeans(sun, s.getInclination(), s.getAzimuth()));
            }
        }
    }

    /**
     * For each hour: the sun's unit vector (east, north, up), the beam normal and the diffuse
     * horizontal irradiance, and the global horizontal irradiance.
     */
    private double[][] hourlySun(double latitude, double longitude) {
        double[] ghi = globalHorizontalIrradiance.getValues();
        LocalDateTime start = globalHorizontalIrradiance.getDateStart();
        double phi = Math.toRadians(latitude);
        double[][] sun = new double[ghi.length][];
        for (int i = 0; i < ghi.length; i++) {
            LocalDateTime t = start.plus(i, globalHorizontalIrradiance.getTimeStepUnit());
            double b = 2 * Math.PI * (t.getDayOfYear() - 1) / 365.0;
            // Spencer's declination and equation of time (minutes)
            double declination = 0.006918 - 0.399912 * Math.cos(b) + 0.070257 * Math.sin(b) - 0.006758 * Math.cos(2 * b)
                    + 0.000907 * Math.sin(2 * b) - 0.002697 * Math.cos(3 * b) + 0.00148 * Math.sin(3 * b);
            double equationOfTime = 229.18 * (0.000075 + 0.001868 * Math.cos(b) - 0.032077 * Math.sin(b)
                    - 0.014615 * Math.cos(2 * b) - 0.040849 * Math.sin(2 * b));
            double solarTime = t.getHour() + t.getMinute() / 60.0 + 0.5 + longitude / 15.0 + equationOfTime / 60.0;
            double omega = Math.toRadians(15.0 * (solarTime - 12.0));
            double up = Math.sin(phi) * Math.sin(declination) + Math.cos(phi) * Math.cos(declination) * Math.cos(omega);
            double east = -Math.cos(declination) * Math.sin(omega);
            double north = Math.sin(declination) * Math.cos(phi) - Math.cos(declination) * Math.sin(phi) * Math.cos(omega);

            double g = Math.max(0, ghi[i]);
            double diffuse = g;
            double beamNormal = 0;
            if (up >= MIN_COS_ZENITH && g > 0) {
                double extraterrestrial = SOLAR_CONSTANT * (1.00011 + 0.034221 * Math.cos(b) + 0.00128 * Math.sin(b)
                        + 0.000719 * Math.cos(2 * b) + 0.000077 * Math.sin(2 * b)) * up;
                diffuse = g * diffuseFraction(Math.min(1.0, g / extraterrestrial));
                beamNormal = (g - diffuse) / up;
            }
            sun[i] = new double[] {east, north, up, beamNormal, diffuse, g};
        }
        return sun;
    }

    /**
     * Erbs' correlation of the diffuse fraction with the clearness index.
     */
    private static double diffuseFraction(double kt) {
        if (kt <= 0.22)
            return 1 - 0.09 * kt;
        if (kt <= 0.8)
            return 0.9511 - 0.1604 * kt + 4.388 * kt * kt - 16.638 * Math.pow(kt, 3) + 12.336 * Math.pow(kt, 4);
        return 0.165;
    }

    /**
     * Isotropic-sky transposition onto the surface, averaged over each calendar month and rounded
     * to whole W/m².
     */
    private List<Integer> monthlyMeans(double[][] sun, int inclination, int azimuth) {
        double beta = Math.toRadians(inclination);
        double gamma = Math.toRadians(azimuth);
        double[] normal = {Math.sin(beta) * Math.sin(gamma), Math.sin(beta) * Math.cos(gamma), Math.cos(beta)};
        double skyView = (1 + Math.cos(beta)) / 2;
        double[] hourly = new double[sun.length];
        for (int i = 0; i < sun.length; i++) {
            double[] h = sun[i];
            double cosIncidence = normal[0] * h[0] + normal[1] * h[1] + normal[2] * h[2];
            hourly[i] = h[3] * Math.max(0, cosIncidence) + h[4] * skyView + h[5] * GROUND_REFLECTANCE * (1 - skyView);
        }
        double[] monthly = new WeatherData.Series(globalHorizontalIrradiance.getDateStart(),
                globalHorizontalIrradiance.getTimeStepUnit(), hourly).getMonthlyAverages();
        List<Integer> means = new ArrayList<>(12);
        for (int m = 0; m < 12; m++)
            means.add((int) Math.round(monthly[m]));
        return means;
    }
}
