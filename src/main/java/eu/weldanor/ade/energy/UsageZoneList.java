package eu.weldanor.ade.energy;

import java.util.ArrayList;
import java.util.List;

/**
 * The usage zones of a building; the first zone is the primary one.
 */
public class UsageZoneList {

    private final List<UsageZone> usageZone = new ArrayList<>();

    public boolean isSetUsageZone() {
        return !usageZone.isEmpty();
    }

    public List<UsageZone> getUsageZone() {
        return usageZone;
    }
}
