package eu.weldanor;

import de.hft.stuttgart.citydoctor.datastructure.AbstractBuilding;
import de.hft.stuttgart.citydoctor.datastructure.Geometry;

import eu.weldanor.ade.energy.SpatialProperties;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.preprocessing.geometry.FacadeCalculator;

import java.util.List;

/**
 * Buildings made in code for tests.
 */
public final class TestBuildings {

    private TestBuildings() {
    }

    /**
     * A flat-roofed LOD1 box standing on z = 0, with boundary surface units from FacadeCalculator
     * (no neighbours, so nothing is shared) and the spatial properties the geometry step would set:
     * footprint, gross volume, and mean, eaves and ridge height all equal to the height.
     */
    public static WeldaNorBuilding box(String gmlId, double width, double depth, double height) {
        AbstractBuilding ab = new AbstractBuilding(gmlId);
        Geometry g = new Geometry(Geometry.LOD.LOD1);
        int[] v = new int[8];
        double[][] xy = {{0, 0}, {width, 0}, {width, depth}, {0, depth}};
        for (int i = 0; i < 8; i++) {
            v[i] = g.addVertex(xy[i % 4][0], xy[i % 4][1], i < 4 ? 0 : height);
        }
        g.addPolygon(gmlId + "_ground", v[0], v[3], v[2], v[1]);
        g.addPolygon(gmlId + "_roof", v[4], v[5], v[6], v[7]);
        for (int i = 0; i < 4; i++) {
            g.addPolygon(gmlId + "_wall" + i, v[i], v[(i + 1) % 4], v[(i + 1) % 4 + 4], v[i + 4]);
        }
        ab.setGeometry(g);
        new FacadeCalculator(List.of(ab), 1).facadeCalc4Building(ab, Geometry.LOD.LOD1);
        WeldaNorBuilding b = new WeldaNorBuilding(ab);
        SpatialProperties sp = b.getSpatialProperties();
        sp.setFootprintArea(width * depth);
        sp.setGrossVolume(width * depth * height);
        sp.setMeanHeight(height);
        sp.setEavesHeight(height);
        sp.setRidgeHeight(height);
        return b;
    }
}
