package eu.weldanor.library;

import eu.weldanor.library.jaxb.usages.BuildingUsagesLib;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The usages library with the usage zones of each ALKIS building function code.
 */
public class BuildingUsagesAlkisAccessor {

    private static final String RESOURCE = "/eu/weldanor/library/BuildingUsagesLibrary.xml";

    private final BuildingUsages usages;
    private final Map<String, AlkisMappingResolved> mappings = new HashMap<>();

    /**
     * Resolves every mapping, so an unknown usage type id fails here.
     */
    public BuildingUsagesAlkisAccessor(final BuildingUsagesLib lib) {
        usages = new BuildingUsages(lib.getZoneUsageType());
        for (BuildingUsagesLib.AlkisMapping m : lib.getAlkisMapping()) {
            mappings.put(m.code, new AlkisMappingResolved(usages.zoneUsageType(m.primary),
                    Optional.ofNullable(m.secondary).map(usages::zoneUsageType)));
        }
    }

    /**
     * Reads the library shipped as the classpath resource eu/weldanor/library/BuildingUsagesLibrary.xml.
     */
    public static BuildingUsagesAlkisAccessor load() {
        return new BuildingUsagesAlkisAccessor(LibraryXml.read(BuildingUsagesLib.class, RESOURCE));
    }

    public BuildingUsages getBuildingUsages() {
        return usages;
    }

    /**
     * @param alkisCode ALKIS building function code, e.g. "1000"
     * @throws IllegalArgumentException naming the code when it is unknown
     */
    public AlkisMappingResolved usageZones(final String alkisCode) {
        final AlkisMappingResolved m = mappings.get(alkisCode);
        if (m == null) {
            throw new IllegalArgumentException("Unknown ALKIS building function code: " + alkisCode);
        }
        return m;
    }
}
