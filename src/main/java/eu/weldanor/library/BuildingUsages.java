package eu.weldanor.library;

import eu.weldanor.library.jaxb.usages.BuildingUsagesLib;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The zone usage types of the usages library, by id.
 */
public class BuildingUsages {

    private final Map<String, ZoneUsageTypeResolved> types = new HashMap<>();

    public BuildingUsages(final List<BuildingUsagesLib.ZoneUsageType> zoneUsageTypes) {
        zoneUsageTypes.forEach(t -> types.put(t.id, new ZoneUsageTypeResolved(t)));
    }

    /**
     * @throws IllegalArgumentException naming the id when it is unknown
     */
    public ZoneUsageTypeResolved zoneUsageType(final String id) {
        final ZoneUsageTypeResolved t = types.get(id);
        if (t == null) {
            throw new IllegalArgumentException("Unknown zone usage type id: " + id);
        }
        return t;
    }
}
