/*
 * Runs a client-side fog effect. refresh and longMist set a countdown in ticks, the end-of-tick
 * handler moves a density value up or down from it, and the fog handler turns a positive density
 * into a changed fog range with a spherical shape. Each entry point first calls world(), which
 * zeroes the countdown and density whenever the client's level object changes, so mist never
 * carries over between levels.
 */
package vellenix.client;

import com.mojang.blaze3d.shaders.FogShape;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class EldritchMist {
    /**
     * The level the countdown belongs to. It is null when no level is loaded, and then refresh and
     * longMist do nothing.
     */
    private static ClientLevel current;
    private static int remaining;
    private static float density;

    private EldritchMist() {
    }

    // Resets the mist whenever the client switches to another level
    private static void world() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (current != level) {
            current = level;
            remaining = 0;
            density = 0;
        }
    }

    public static void refresh() {
        world();
        if (current != null) {
            // This only extends the countdown: a value above 200 ticks is kept, and one below is
            // raised to 200.
            remaining = Math.max(200, remaining);
        }
    }

    public static void longMist() {
        world();
        if (current != null) {
            // This overwrites instead of extending, so it can also shorten a longer countdown. 120
            // * 20 = 2400 ticks.
            remaining = 120 * 20;
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        world();
        // While the game is paused, both the countdown and the density stay frozen.
        if (current == null || Minecraft.m_91087_().m_91104_() || remaining <= 0) {
            return;
        }
        // Fade out over the last 100 ticks, otherwise thicken slowly up to the cap
        if (remaining < 100) {
            // A linear fade. For example, remaining 50 gives density 0.05.
            density = 0.1F * (remaining / 100F);
        } else if (density < 0.1F) {
            // At 0.001 per tick, density goes from zero to the 0.1 cap in about 100 ticks.
            density += 0.001F;
        }
        --remaining;
        if (remaining <= 0) {
            density = 0;
        }
    }

    @SubscribeEvent
    public static void fog(ViewportEvent.RenderFog event) {
        world();
        if (remaining <= 0 || density <= 0) {
            return;
        }
        MistFogRange range = MistFogRange.apply(event.getNearPlaneDistance(),
                event.getFarPlaneDistance(), density);
        event.setNearPlaneDistance(range.near());
        event.setFarPlaneDistance(range.far());
        event.setFogShape(FogShape.SPHERE);
        // Cancelling the event makes Forge apply the changed distances and shape in place of the
        // defaults.
        event.setCanceled(true);
    }
}
