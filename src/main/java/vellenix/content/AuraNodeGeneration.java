package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.material.Fluids;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;

/** Rolls and places naturally generated aura nodes. */
public final class AuraNodeGeneration {
    /** What a node is generated with. */
    public record Result(AspectAmounts aspects, AuraNodeType type, AuraNodeModifier modifier) {}

    /** Node part of a biome profile: base aura, biome aspect tags (entries may be null) and taint. */
    public record BiomeProfile(int aura, List<String> aspectTags, boolean tainted) {}

    private AuraNodeGeneration() {}

    /**
     * Rolls a node for the biome at pos and places it. Silverwood nodes are pure and eerie nodes
     * dark; silverwood and small nodes get a quarter of the aura.
     */
    public static boolean createRandom(WorldGenLevel level, BlockPos pos, RandomSource random, boolean silverwood, boolean eerie, boolean small) {
        BiomeProfile biome = LegacyBiomeProfiles.get(level.m_204166_(pos)).node();
        AuraNodeType type = AuraNodeType.NORMAL;
        // Silverwood takes priority over eerie. Otherwise a 1 in specialNodeRarity roll picks a
        // type from index 1 on, so a special roll never gives NORMAL.
        if (silverwood) type = AuraNodeType.PURE;
        else if (eerie) type = AuraNodeType.DARK;
        else if (random.m_188503_(TCConfig.SERVER.specialNodeRarity()) == 0)
            type = AuraNodeType.values()[1 + random.m_188503_(AuraNodeType.values().length - 1)];
        // One node in eight gets a modifier, chosen uniformly among all of them.
        AuraNodeModifier modifier = random.m_188503_(8) == 0
                ? AuraNodeModifier.values()[random.m_188503_(AuraNodeModifier.values().length)] : null;

        int aura = biome.aura();
        if (biome.tainted()) {
            // Tainted land makes stronger nodes, and ordinary ones there often turn tainted.
            aura = aura * 3 / 2;
            if (type == AuraNodeType.NORMAL && random.m_188503_(3) == 0) type = AuraNodeType.TAINTED;
        }
        // Worked example: aura 20 in tainted land becomes 30, then 7 for silverwood or small
        // nodes.
        if (silverwood || small) aura /= 4;
        // The floor of 2 keeps aura / 2 at least 1, so no aspect ends up with zero.
        aura = Math.max(2, aura);

        AspectCatalog catalog = TCAspects.catalog();
        List<Aspect> kinds = new ArrayList<>();
        for (String tag : biome.aspectTags()) if (tag != null) catalog.find(tag).ifPresent(kinds::add);
        List<Aspect> primals = catalog.primals();
        // Adds one to three primal picks, and these may repeat.
        for (int i = 1 + random.m_188503_(3); i > 0; i--) kinds.add(primals.get(random.m_188503_(primals.size())));
        switch (type) {
            case UNSTABLE -> kinds.add(catalog.require("perditio"));
            case HUNGRY -> kinds.add(catalog.require("fames"));
            case TAINTED -> kinds.add(catalog.require("vitium"));
            case PURE -> { kinds.add(catalog.require("sano")); kinds.add(catalog.require("ordo")); }
            case DARK -> { kinds.add(catalog.require("tenebrae")); kinds.add(catalog.require("mortuus")); }
            default -> {}
        }
        // With aura 8, each aspect gets 4 + 0..4, which is 4 to 8.
        AspectAmounts aspects = new AspectAmounts();
        // Each listed aspect gets between half and all of the aura; an aspect rolled twice keeps
        // the larger amount.
        for (Aspect aspect : kinds) aspects.merge(aspect, aura / 2 + random.m_188503_(aura / 2 + 1));
        return place(level, pos, new Result(aspects, type, modifier));
    }

    /**
     * Puts a node at pos, keeping water there as a waterlogged node. A block that already hosts a
     * node (silverwood log, obsidian totem) is kept and only its node is configured.
     */
    public static boolean place(WorldGenLevel level, BlockPos pos, Result result) {
        if (!(level.m_7702_(pos) instanceof AuraNodeBlockEntity)) {
            boolean water = level.m_6425_(pos).m_76152_() == Fluids.f_76193_;
            // Flag 2 sends the change to clients without neighbour updates.
            level.m_7731_(pos, TCArcane.AURA_NODE.get().m_49966_().m_61124_(AuraNodeBlock.WATERLOGGED, water), 2);
        }
        // Fails when no node block entity exists even after placement.
        if (!(level.m_7702_(pos) instanceof AuraNodeBlockEntity node)) return false;
        // An empty id makes the node derive its identity from dimension and position.
        node.configure(result.aspects(), result.type(), result.modifier(), "", false);
        return true;
    }
}
