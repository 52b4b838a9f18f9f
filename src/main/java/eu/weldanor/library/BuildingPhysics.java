package eu.weldanor.library;

import eu.weldanor.library.jaxb.physics.BuildingPhysicsLib;
import eu.weldanor.library.jaxb.physics.ConstructionLib;
import eu.weldanor.library.jaxb.physics.WindowLib;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * The building physics library: building categories by building type, construction year and
 * variant, and window types, construction types and materials by id.
 */
public class BuildingPhysics {

    private static final String RESOURCE = "/eu/weldanor/library/BuildingPhysicsLibrary.xml";

    private final BuildingPhysicsLib lib;
    private final Map<String, WindowLib.WindowType> windowTypes = new HashMap<>();
    private final Map<String, ConstructionLib.ConstructionCategory.ConstructionType> constructionTypes = new HashMap<>();
    private final Map<String, ConstructionLib.MaterialCategory.Material> materials = new HashMap<>();

    /**
     * Indexes the window types, construction types and materials of the library by id.
     */
    public BuildingPhysics(final BuildingPhysicsLib lib) {
        this.lib = lib;
        lib.getWindowLib().getWindowType().forEach(w -> windowTypes.put(w.getId(), w));
        for (ConstructionLib.ConstructionCategory cc : lib.getConstructionLib().getConstructionCategory()) {
            cc.getConstructionType().forEach(c -> constructionTypes.put(c.getId(), c));
        }
        for (ConstructionLib.MaterialCategory mc : lib.getConstructionLib().getMaterialCategory()) {
            mc.getMaterial().forEach(m -> materials.put(m.getId(), m));
        }
    }

    /**
     * Reads the library shipped as the classpath resource eu/weldanor/library/BuildingPhysicsLibrary.xml.
     */
    public static BuildingPhysics load() {
        return new BuildingPhysics(LibraryXml.read(BuildingPhysicsLib.class, RESOURCE));
    }

    /**
     * The category of the building type whose construction-year class contains the year, for the
     * variant (empty: the default category without variant). Without a year the newest class is
     * taken: categoryFor passes no year when a refurbishment is known without its year, and then
     * drops the construction year, so the building is taken to be of the newest standard.
     *
     * @throws IllegalArgumentException naming type, year and variant when no category fits
     */
    public BuildingPhysicsCategoryResolved resolvedCategory(final String buildingType, final Optional<Integer> year,
                                                           final Optional<String> variant) {
        return lib.getCategory().stream()
                .filter(c -> c.getBuildingType().equals(buildingType))
                .filter(c -> Objects.equals(c.getVariant(), variant.orElse(null)))
                .filter(c -> year.isEmpty() || (c.getFromYear() == null || c.getFromYear() <= year.get())
                        && (c.getToYear() == null || year.get() <= c.getToYear()))
                .max(Comparator.comparing(c -> c.getFromYear() == null ? Integer.MIN_VALUE : c.getFromYear()))
                .map(c -> new BuildingPhysicsCategoryResolved(c, this))
                .orElseThrow(() -> new IllegalArgumentException(String.format(
                        "No building physics category for building type %s, year %s, variant %s",
                        buildingType, year.map(String::valueOf).orElse("none"), variant.orElse("default"))));
    }

    /**
     * @throws IllegalArgumentException naming the id when it is unknown
     */
    public WindowLib.WindowType windowTypeById(final String id) {
        return byId(windowTypes, id, "window type");
    }

    /**
     * @throws IllegalArgumentException naming the id when it is unknown
     */
    public ConstructionLib.ConstructionCategory.ConstructionType constructionTypeById(final String id) {
        return byId(constructionTypes, id, "construction type");
    }

    /**
     * @throws IllegalArgumentException naming the id when it is unknown
     */
    public ConstructionLib.MaterialCategory.Material materialById(final String id) {
        return byId(materials, id, "material");
    }

    private static <T> T byId(final Map<String, T> map, final String id, final String what) {
        final T t = map.get(id);
        if (t == null) {
            throw new IllegalArgumentException(String.format("Unknown %s id: %s", what, id));
        }
        return t;
    }
}
