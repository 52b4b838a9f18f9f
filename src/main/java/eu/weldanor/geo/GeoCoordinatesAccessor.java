package eu.weldanor.geo;

import org.locationtech.proj4j.BasicCoordinateTransform;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * Converts coordinates of one coordinate reference system to WGS84 longitude (x) and latitude (y).
 */
public class GeoCoordinatesAccessor {

    private final CoordinateTransform toWGS84;

    /**
     * @param crs name of the source system, e.g. "EPSG:25832".
     */
    public GeoCoordinatesAccessor(String crs) {
        CRSFactory factory = new CRSFactory();
        toWGS84 = new BasicCoordinateTransform(factory.createFromName(crs), factory.createFromName("EPSG:4326"));
    }

    public ProjCoordinate toWGS84(ProjCoordinate coordinate) {
        return toWGS84.transform(coordinate, new ProjCoordinate());
    }
}
