/*
 * appear splashes slime particles by the particle setting (10, 5 or none), and explode passes 100
 * and false to TaintBottleEffects.burst.
 */
package vellenix.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public class TaintedAnimalEffects {

    private TaintedAnimalEffects() { }

    public static void appear(Entity e) {
        var qty = switch (Minecraft.m_91087_().f_91066_.m_231929_().m_231551_()) {
            case ALL -> 10;
            case DECREASED -> 5;
            case MINIMAL -> 0;
        };
        ThaumicSlimeParticles.sploosh(e, qty);
    }

    public static void explode(Entity e) {
        TaintBottleEffects.burst(e, 100, false);
    }
}
