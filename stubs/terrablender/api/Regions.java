// Stand-in for TerraBlender's terrablender.api.Regions: only what this mod calls, with plain bodies.
package terrablender.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class Regions {
    private static final Map<RegionType, List<Region>> REGIONS = new EnumMap<>(RegionType.class);
    public static synchronized void register(Region region) { REGIONS.computeIfAbsent(region.getType(), t -> new ArrayList<>()).add(region); }
    public static synchronized void register(int index, Region region) { REGIONS.computeIfAbsent(region.getType(), t -> new ArrayList<>()).add(index, region); }
    public static synchronized List<Region> get(RegionType type) { return Collections.unmodifiableList(new ArrayList<>(REGIONS.getOrDefault(type, List.of()))); }
    public static synchronized int getCount(RegionType type) { return REGIONS.getOrDefault(type, List.of()).size(); }
}
