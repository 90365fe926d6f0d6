// Stand-in for Minecraft's net.minecraft.tags.BlockTags: only what this mod calls, with plain bodies.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    private static TagKey<Block> t(String name) { return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", name)); }
    public static TagKey<Block> create(ResourceLocation id) { return TagKey.m_203882_(Registries.f_256747_, id); }
    public static final TagKey<Block> LEAVES = t("leaves");
    public static final TagKey<Block> f_13030_ = t("stairs");
    public static final TagKey<Block> f_13031_ = t("slabs");
    /**
     * Keys like this one take their field names as tag paths, unlike Minecraft's real tag names,
     * so no vanilla tag file matches them.
     */
    public static final TagKey<Block> f_13034_ = t("f_13034_");
    public static final TagKey<Block> f_13035_ = t("leaves");
    public static final TagKey<Block> f_13037_ = t("f_13037_");
    public static final TagKey<Block> f_13038_ = t("beds");
    public static final TagKey<Block> f_13055_ = t("f_13055_");
    public static final TagKey<Block> f_13068_ = t("f_13068_");
    public static final TagKey<Block> f_13073_ = t("f_13073_");
    public static final TagKey<Block> f_13076_ = t("f_13076_");
    public static final TagKey<Block> f_13079_ = t("beacon_base_blocks");
    public static final TagKey<Block> f_13090_ = t("planks");
    public static final TagKey<Block> f_13092_ = t("f_13092_");
    public static final TagKey<Block> f_13095_ = t("f_13095_");
    public static final TagKey<Block> f_13096_ = t("wooden_stairs");
    public static final TagKey<Block> f_13097_ = t("wooden_slabs");
    public static final TagKey<Block> f_13098_ = t("f_13098_");
    public static final TagKey<Block> f_13100_ = t("f_13100_");
    public static final TagKey<Block> f_13102_ = t("f_13102_");
    public static final TagKey<Block> f_13103_ = t("doors");
    public static final TagKey<Block> f_13104_ = t("saplings");
    public static final TagKey<Block> f_13105_ = t("logs_that_burn");
    public static final TagKey<Block> f_13106_ = t("logs");
    public static final TagKey<Block> f_144280_ = t("mineable/axe");
    public static final TagKey<Block> f_144282_ = t("mineable/pickaxe");
    public static final TagKey<Block> f_144283_ = t("f_144283_");
    public static final TagKey<Block> f_144285_ = t("needs_iron_tool");
    public static final TagKey<Block> f_198156_ = t("f_198156_");
    public static final TagKey<Block> f_278411_ = t("replaceable_by_trees");
}
