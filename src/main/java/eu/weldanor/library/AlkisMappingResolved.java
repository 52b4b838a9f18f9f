package eu.weldanor.library;

import java.util.Optional;

/**
 * The zone usage types of an ALKIS building function code: always a primary one, and a secondary
 * one for mixed use.
 */
public class AlkisMappingResolved {

    private final ZoneUsageTypeResolved primary;
    private final Optional<ZoneUsageTypeResolved> secondary;

    AlkisMappingResolved(final ZoneUsageTypeResolved primary, final Optional<ZoneUsageTypeResolved> secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public Optional<ZoneUsageTypeResolved> getPrimaryZoneUsageType() {
        return Optional.of(primary);
    }

    public Optional<ZoneUsageTypeResolved> getSecondaryZoneUsageType() {
        return secondary;
    }
}
