// Stand-in for the maker's de.hft.stuttgart geometry library (written from its callers).
package de.hft.stuttgart.citydoctor.mapper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out internal ids.
 */
public final class InternalIdGenerator {

    private static final AtomicInteger BOUNDARY_SURFACE_COUNTER = new AtomicInteger();

    private InternalIdGenerator() {
    }

    /** Next boundary surface id (1, 2, 3, ...). */
    public static int generateBoundarySurfaceId() {
        return BOUNDARY_SURFACE_COUNTER.incrementAndGet();
    }
}
