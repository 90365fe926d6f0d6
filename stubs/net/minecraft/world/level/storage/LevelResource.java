// Stand-in for Minecraft's net.minecraft.world.level.storage.LevelResource: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage;

public final class LevelResource {
    public static final LevelResource f_78180_ = new LevelResource("datapacks");
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    public LevelResource(String id) { this.id = id; }
    @Override public String toString() { return "/" + id; }
}
