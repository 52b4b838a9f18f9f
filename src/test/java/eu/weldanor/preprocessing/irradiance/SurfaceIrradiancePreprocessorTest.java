/*
 * Checks the step that turns an hourly global horizontal irradiance series into 12 monthly mean
 * short-wave irradiance values for each boundary surface, after the geometry step has run on the
 * same district. It checks surface orientation on block B, orders surfaces by their sunlit value
 * and compares the flat roof with the input series month by month. It also requires 12 values on
 * every surface and the roof above every wall in June.
 */
package eu.weldanor.preprocessing.irradiance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.example.DistrictExample;
import eu.weldanor.preprocessing.geometry.GeometryPreprocessor;
import eu.weldanor.weather.data.WeatherData;

import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.jupiter.api.Test;

class SurfaceIrradiancePreprocessorTest {

    /**
     * Finds a surface by the id that joins the building's gml id and the polygon name, and throws
     * if none matches.
     */
    private static BoundarySurfaceUnit unit(WeldaNorBuilding b, String polygon) {
        String id = "BoundarySurface_" + b.getGmlId() + "_" + polygon;
        return b.getBoundarySurfaceUnits().stream()
                .filter(s -> s.getBoundarySurface().getGmlId().equals(id)).findFirst().orElseThrow();
    }

    @Test
    void monthlyIrradianceOnTheDistrict() throws Exception {
        WeldaNorModel model = DistrictExample.district();
        // An hourly series from the district's start, taken from index 2 of the weather year data.
        WeatherData.GlobalHorizontalIrradiance ghi = new WeatherData.GlobalHorizontalIrradiance(
                DistrictExample.START, ChronoUnit.HOURS, DistrictExample.weatherYear()[2]);
        new GeometryPreprocessor().process(model);
        new SurfaceIrradiancePreprocessor(ghi).process(model);

        // Block B, whose south and north walls and flat roof are checked below.
        WeldaNorBuilding b = model.getWeldaNorBuildings().get(1);
        BoundarySurfaceUnit south = unit(b, "wall_0"), north = unit(b, "wall_2"), roof = unit(b, "roof");
        // Walls are vertical (90°); the south wall faces 180° and the north wall 0°; the roof is
        // horizontal (0°).
        assertEquals(List.of(90, 180, 90, 0, 0), List.of(south.getInclination(), south.getAzimuth(),
                north.getInclination(), north.getAzimuth(), roof.getInclination()));
        // In January the south wall receives more than the north wall.
        assertTrue(south.getShortWaveIrradiance().get(0) > north.getShortWaveIrradiance().get(0));

        // Horizontal, isotropic sky: beam on the roof + diffuse = global, so the monthly means match.
        double[] ghiMonthly = ghi.getMonthlyAverages();
        // Each monthly mean may differ from the series' monthly average by at most 1.0.
        for (int m = 0; m < 12; m++)
            assertEquals(ghiMonthly[m], roof.getShortWaveIrradiance().get(m), 1.0);

        // Every surface of every district building has 12 monthly values.
        for (WeldaNorBuilding w : model.getWeldaNorBuildings()) {
            for (BoundarySurfaceUnit s : w.getBoundarySurfaceUnits()) {
                assertEquals(12, s.getShortWaveIrradiance().size());
                // In June (index 5), block B's roof receives more than every wall in the district.
                if (s.getBoundarySurfaceType() == BoundarySurface.boundarySurfaceType.WALL)
                    assertTrue(roof.getShortWaveIrradiance().get(5) > s.getShortWaveIrradiance().get(5));
            }
        }
    }
}
