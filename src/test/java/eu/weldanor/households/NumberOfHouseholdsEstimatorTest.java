/*
 * Tests how NumberOfHouseholdsEstimator assigns households, heated area per household and
 * occupants to a building from its type, usage and heated area. estimated builds a 10 × 10 × 10
 * box with one usage zone covering the heated area and runs process on it. Results are read from
 * integer attributes on the wrapped building and from the two distribution attributes. The tests
 * cover counts per building type, repeatability for one gmlId, non-residential usage, and the
 * occupant table lookup, driven by scripted Random draws and by a second loading of the class that
 * hides the table files.
 */
package eu.weldanor.households;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.weldanor.TestBuildings;
import eu.weldanor.ade.energy.UsageZone;
import eu.weldanor.datamodel.WeldaNorBuilding;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class NumberOfHouseholdsEstimatorTest {

    private static WeldaNorBuilding estimated(String gmlId, String usage, String type, double heatedArea) {
        WeldaNorBuilding b = TestBuildings.box(gmlId, 10, 10, 10);
        // The building type picks the rule for the household count.
        b.setBuildingType(type);
        b.getPhysicsProperties().setHeatedArea(heatedArea);
        UsageZone zone = new UsageZone();
        zone.setUsageType(usage);
        // The zone covers the whole heated area; its usage type separates residential from other
        // buildings.
        zone.setZoneArea(heatedArea);
        b.getUsageZoneList().getUsageZone().add(zone);
        NumberOfHouseholdsEstimator.process(b);
        return b;
    }

    private static int households(WeldaNorBuilding b) {
        // -1 is returned when the attribute is missing.
        return b.getCityDoctorBuilding().getIntegerAttribute("numberOfHouseholds", -1);
    }

    private static List<Double> areas(WeldaNorBuilding b) {
        return b.getAttribute(AreaPerHouseholdDistribution.HEATED_AREA_PER_HOUSEHOLD).getData();
    }

    @Test
    void householdsByBuildingType() {
        // EFH: always 1, which gets the whole area
        WeldaNorBuilding efh = estimated("efh", "residential", "EFH", 300);
        assertEquals(1, households(efh));
        assertEquals(List.of(300.0), areas(efh));
        // RH up to 130.8 m²: 1 (the MFH rule would give round(130.8 / 80.2 = 1.63) = 2)
        assertEquals(1, households(estimated("rh1", "residential", "RH", 130.8)));
        // RH above 130.8 m²: round(200 / 80.2 = 2.49) = 2
        assertEquals(2, households(estimated("rh2", "residential", "RH", 200)));
        // round(400 / 62.4 = 6.41) = 6 and round(400 / 54.3 = 7.37) = 7
        assertEquals(6, households(estimated("gmh", "residential", "GMH", 400)));
        assertEquals(7, households(estimated("hh", "residential", "HH", 400)));
        // an unknown type gets none
        assertEquals(0, households(estimated("x", "residential", "XYZ", 400)));

        // MFH: round(400 / 80.2 = 4.99) = 5 households sharing the 400 m²: four drawn in 20..220 m²,
        // redrawn until the rest stays within 40..160 m² per household; the last gets the rest.
        // 1..8 occupants each
        WeldaNorBuilding mfh = estimated("mfh", "residential", "MFH", 400);
        assertEquals(5, households(mfh));
        List<Double> a = areas(mfh);
        assertEquals(5, a.size());
        assertEquals(400, a.stream().mapToDouble(Double::doubleValue).sum(), 1e-9);
        // Every share, the rest included, lies in 20 to under 220 m².
        a.forEach(x -> assertTrue(x >= 20 && x < 220, "area " + x));
        // The rest share must satisfy the tighter 40 to 160 m² window described above.
        assertTrue(a.get(4) > 40 && a.get(4) < 160, "rest " + a.get(4));
        List<Integer> occupants = mfh.getAttribute(OccupantsDistribution.OCCUPANTS_PER_HOUSEHOLD).getData();
        assertEquals(5, occupants.size());
        occupants.forEach(n -> assertTrue(n >= 1 && n <= 8, "occupants " + n));
        // The building's occupant count is the sum over its households.
        assertEquals(occupants.stream().mapToInt(Integer::intValue).sum(),
                mfh.getCityDoctorBuilding().getIntegerAttribute("numberOfOccupants", -1));
    }

    @Test
    void sameGmlIdSameHouseholds() {
        WeldaNorBuilding first = estimated("same", "residential", "HH", 400);
        WeldaNorBuilding second = estimated("same", "residential", "HH", 400);
        // Two separate buildings with the same gmlId, type and area must get identical areas,
        // occupants and totals.
        assertEquals(areas(first), areas(second));
        assertEquals(first.getAttribute(OccupantsDistribution.OCCUPANTS_PER_HOUSEHOLD).getData(),
                second.getAttribute(OccupantsDistribution.OCCUPANTS_PER_HOUSEHOLD).getData());
        assertEquals(first.getCityDoctorBuilding().getIntegerAttribute("numberOfOccupants", -1),
                second.getCityDoctorBuilding().getIntegerAttribute("numberOfOccupants", -2));
    }

    @Test
    void noneForNonResidential() {
        WeldaNorBuilding office = estimated("office", "office", "MFH", 400);
        assertEquals(0, households(office));
        assertEquals(0, office.getCityDoctorBuilding().getIntegerAttribute("numberOfOccupants", -1));
        // No households means an empty list, not null.
        assertEquals(List.of(), areas(office));
    }

    @Test
    void shippedOccupantsTableIsUsed() {
        // Draw 995 in the 100-120 m² row. The shipped row 204,399,200,146,41,10 totals 1000, so
        // 995 lands in the last class, 6 + 2 = 8 occupants.
        Random draws = new Random() {
            @Override
            public int nextInt(int bound) {
                return bound == 1000 ? 995 : 2;
            }
        };
        // 110 m² falls in the 100-120 m² row.
        assertEquals(List.of(8), NumberOfHouseholdsEstimator.numberOfOccupantsPerHousehold(List.of(110.0), draws));
    }

    @Test
    void standardTablesWhenTheFilesAreMissing() throws Exception {
        // The class loaded once more by a loader that finds neither table file falls back to its
        // standard tables, and each of their rows places the highest draw, 999, in the last class.
        String name = NumberOfHouseholdsEstimator.class.getName();
        ClassLoader parent = NumberOfHouseholdsEstimator.class.getClassLoader();
        // The loader defines the estimator class itself from its class file, so that class is
        // initialised anew; every other class comes from the parent.
        ClassLoader noTables = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
                if (!n.equals(name)) {
                    return super.loadClass(n, resolve);
                }
                // Returns a class already defined here, because defining the same name twice in
                // one loader throws LinkageError.
                Class<?> c = findLoadedClass(n);
                if (c == null) {
                    // The class file's bytes are read through the parent's resources.
                    try (InputStream in = parent.getResourceAsStream(n.replace('.', '/') + ".class")) {
                        byte[] bytes = in.readAllBytes();
                        c = defineClass(n, bytes, 0, bytes.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(n, e);
                    }
                }
                return c;
            }

            @Override
            public URL getResource(String resource) {
                // Hides every resource whose name contains "Distribution_Of_", so neither table
                // file is found.
                return resource.contains("Distribution_Of_") ? null : super.getResource(resource);
            }
        };
        // Reflection is needed because this class object is not the one the test was compiled
        // against; initialize true runs its static initialisation under the new loader.
        Method occupants = Class.forName(name, true, noTables)
                .getDeclaredMethod("numberOfOccupantsPerHousehold", List.class, Random.class);
        occupants.setAccessible(true);
        Random highest = new Random() {
            @Override
            public int nextInt(int bound) {
                // Every other bound draws 0, so each household gets the last class's base of 6
                // occupants with nothing added.
                return bound == 1000 ? 999 : 0;
            }
        };
        // One area for each 20 m² row from 20 to 220 m².
        List<Double> rows = List.of(30.0, 50.0, 70.0, 90.0, 110.0, 130.0, 150.0, 170.0, 190.0, 210.0);
        // The receiver is null because the method is static; ten rows give ten households of 6.
        assertEquals(Collections.nCopies(10, 6), occupants.invoke(null, rows, highest));
    }
}
