// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: only what this mod calls, with plain bodies.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class ClientLevel extends Level {
    private final List<Entity> entities = new ArrayList<>();
    protected ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }
    /**
     * Always empty here; Minecraft yields the level's loaded entities.
     */
    public Iterable<Entity> m_104735_() { return entities; }
    public void m_104810_() { }
    public Entity getEntity(int id) { return m_6815_(id); }
}
