// Stand-in for Forge's net.minecraftforge.event.level.ExplosionEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.event.level;

import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent extends Event {
    private final Level level; private final Explosion explosion;
    public ExplosionEvent(Level level, Explosion explosion) { this.level = level; this.explosion = explosion; }
    public Level getLevel() { return level; }
    public Explosion getExplosion() { return explosion; }
    @Cancelable public static class Start extends ExplosionEvent { public Start(Level level, Explosion explosion) { super(level, explosion); } }
}
