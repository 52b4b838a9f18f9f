package eu.weldanor.preprocessing.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.hft.stuttgart.citydoctor.datastructure.AbstractBuilding;
import de.hft.stuttgart.citydoctor.datastructure.Geometry;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.Coord3;
import eu.weldanor.ade.energy.SpatialProperties;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.example.DistrictExample;

import java.util.List;

import org.junit.jupiter.api.Test;

class GeometryPreprocessorTest {

    private static final double E = 1e-9;

    private static BoundarySurfaceUnit unit(WeldaNorBuilding b, String polygon) {
        String id = "BoundarySurface_" + b.getGmlId() + "_" + polygon;
        return b.getBoundarySurfaceUnits().stream()
                .filter(s -> s.getBoundarySurface().getGmlId().equals(id)).findFirst().orElseThrow();
    }

    @Test
    void district() throws Exception {
        WeldaNorModel model = DistrictExample.district();
        new GeometryPreprocessor().process(model);
        List<WeldaNorBuilding> bs = model.getWeldaNorBuildings();
        WeldaNorBuilding a = bs.get(0), b = bs.get(1), house = bs.get(2);

        // shared wall x = 10: B's west wall 12 x 9 = 108 m² lies wholly on A's east wall 12 x 12 = 144 m²
        assertEquals(108, unit(b, "wall_3").getSharedSurfaceArea(), E);
        assertEquals(0, unit(b, "wall_3").getExteriorSurfaceArea(), E);
        assertEquals(108, unit(a, "wall_1").getSharedSurfaceArea(), E);
        assertEquals(36, unit(a, "wall_1").getExteriorSurfaceArea(), E);
        assertEquals(120, unit(a, "wall_0").getExteriorSurfaceArea(), E);
        assertEquals(0, unit(a, "wall_0").getSharedSurfaceArea(), E);

        // A: 12 m high, terrain curve 1 m above its base -> 11 m; volume 1440 - 1 * 120 = 1320
        SpatialProperties sa = a.getSpatialProperties();
        assertEquals(120, sa.getFootprintArea(), E);
        assertEquals(11, sa.getMeanHeight(), E);
        assertEquals(1320, sa.getGrossVolume(), E);
        assertEquals(Boolean.FALSE, a.getCityDoctorBuilding().getAttribute("volumeIsApproximated"));
        // envelope: walls above the curve pro rata 11/12: 110 + 110 + 132 + 36 * 11/12 = 385, roof and ground 240
        assertEquals(625.0 / 1320, a.getPhysicsProperties().getSurfaceAreaToVolumeRatio(), E);
        // bounding box centre; z (250 + 262) / 2 raised by the 1 m underground
        Coord3 c = sa.getCenterGeoCoordinates();
        assertEquals(List.of(513005.0, 5402006.0, 257.0), List.of(c.getX(), c.getY(), c.getZ()));

        // B without curve: 9 m, 1080 m³, envelope 90 + 108 + 90 + 0 (shared) + 120 + 120 = 528
        assertEquals(9, b.getSpatialProperties().getMeanHeight(), E);
        assertEquals(1080, b.getSpatialProperties().getGrossVolume(), E);
        assertEquals(528.0 / 1080, b.getPhysicsProperties().getSurfaceAreaToVolumeRatio(), E);

        // LOD2 house 8 x 10: eaves 6, ridge 9, no mean height; volume 80 * 6 + 8 * 3 / 2 * 10 = 600
        SpatialProperties sh = house.getSpatialProperties();
        assertEquals(6, sh.getEavesHeight(), E);
        assertEquals(9, sh.getRidgeHeight(), E);
        assertEquals(false, sh.isSetMeanHeight());
        assertEquals(80, sh.getFootprintArea(), E);
        assertEquals(600, sh.getGrossVolume(), E);
        // walls 2 * 48 + 2 * 60, gables 2 * 12, roof slopes 2 * 5 * 10, ground 80 = 420
        assertEquals(420.0 / 600, house.getPhysicsProperties().getSurfaceAreaToVolumeRatio(), E);
    }

    @Test
    void openShellVolumeIsApproximated() throws Exception {
        // Without its roof the shell is open: the enclosing box 10 x 12 x 12 is taken and flagged.
        AbstractBuilding ab = DistrictExample.block("OPEN", 0, 0, 10, 12, 12, 1965, "1000");
        Geometry g = ab.getGeometry();
        g.getPolygonTable().values().removeIf(p -> p.getGmlId().endsWith("_roof"));
        WeldaNorBuilding b = new WeldaNorBuilding(ab);
        new GeometryPreprocessor().process(new WeldaNorModel(List.of(b), "EPSG:25832"));
        assertEquals(1440, b.getSpatialProperties().getGrossVolume(), E);
        assertEquals(Boolean.TRUE, ab.getAttribute("volumeIsApproximated"));
    }
}
