/*
 * Ore block placed in deepslate for a given legacy metadata, with its own hardness, resistance and
 * sound, and it requires the right tool to drop. name() builds its registry path from the
 * metadata's ore name, and enabled() gates the variant on a server config flag.
 */
package vellenix.content;

import net.minecraft.world.level.block.SoundType;

import vellenix.config.TCConfig;

public class DeepslateOreBlock extends LegacyOreBlock {
    public DeepslateOreBlock(int metadata) {
        super(metadata, Properties.m_284310_()
                .m_60913_(2.25F, 5.0F)
                .m_60918_(SoundType.f_154677_)
                .m_60999_());
    }

    public static String name(int metadata) {
        return "deepslate_" + LegacyOreNames.path(metadata);
    }

    public static boolean enabled() {
        // Before the server config is loaded this reports enabled, so registration and early
        // queries do not depend on config values.
        return !TCConfig.SERVER_SPEC.isLoaded() || TCConfig.SERVER.revival.expandedOres.get();
    }
}
