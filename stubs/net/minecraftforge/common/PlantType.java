// Stand-in for Forge's net.minecraftforge.common.PlantType: only what this mod calls, with plain bodies.
package net.minecraftforge.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one shared instance per name. Unlike Forge, get accepts any name and never rejects
 * characters outside lowercase letters and underscore.
 */
public final class PlantType {
    private static final Map<String, PlantType> VALUES = new ConcurrentHashMap<>();
    public static final PlantType PLAINS = get("plains");
    public static final PlantType DESERT = get("desert");
    public static final PlantType BEACH = get("beach");
    public static final PlantType CAVE = get("cave");
    public static final PlantType WATER = get("water");
    public static final PlantType NETHER = get("nether");
    private final String name;
    private PlantType(String name) { this.name = name; }
    public static PlantType get(String name) { return VALUES.computeIfAbsent(name, PlantType::new); }
    public String getName() { return name; }
}
