/*
 * at the start of each client tick, passes the magical forest biome and the blue-forest client
 * setting to ForestBiomeColors.update, or null and false when no level is loaded. when update
 * returns true, the level and the level renderer are refreshed so the new colours show.
 */
package vellenix.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.config.TCConfig;
import vellenix.content.ForestBiomeColors;
import vellenix.content.TCBiomes;

// keeps the magical forest's colours in sync with the client config
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ForestBiomePalette {
    private ForestBiomePalette() {}

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.START) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            ForestBiomeColors.update(null, false);
            return;
        }
        // looked up through the loaded level's registry access, so it is the biome instance of the
        // current world
        Biome biome = level.m_9598_().m_175515_(Registries.f_256952_)
                .m_6246_(TCBiomes.MAGICAL_FOREST);
        if (ForestBiomeColors.update(biome, TCConfig.CLIENT.blueMagicalForest.get())) {
            level.m_104810_();
            mc.f_91060_.m_109818_();
        }
    }
}
