/*
 * Checks each shard type in one synchronous command: registry id, stack properties, legacy
 * identity and hash, tag membership, the final ordered aspects, and resolution of a dropped entity
 * holding the stack. Each failed check throws and aborts the command before the summary; each type
 * that passes prints one feedback line first.
 */
package vellenix.debug;

import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.content.ShardType;
import vellenix.content.TCItems;
import vellenix.research.ScanTarget;
import vellenix.research.ScanTargetResolver;

class ShardDebugCommands {
    private ShardDebugCommands() {}

    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("shards").then(Commands.m_82127_("verify").executes(ctx -> {
            CommandSourceStack source = ctx.getSource();
            for (ShardType shard : ShardType.values()) {
                Item item = TCItems.shard(shard);
                ItemStack stack = new ItemStack(item, 64);
                // The registry key must match the type's id exactly, and the stack must stack to
                // 64, take no damage and be COMMON.
                require(ForgeRegistries.ITEMS.getKey(item).toString().equals(shard.id()), "Wrong shard registry ID");
                require(stack.m_41741_() == 64 && stack.m_41776_() == 0
                        && stack.m_41791_() == Rarity.COMMON, "Shard item properties differ");
                RecipeAspectData.Key identity = ItemStackAspects.identity(stack).orElseThrow();
                require(identity.item().equals("Thaumcraft:ItemShard") && identity.metadata() == shard.metadata(),
                        "Old shard metadata differs");
                // The hash is the fixed base -165650046 plus metadata, so metadata 2 gives
                // -165650044; the same value must appear as the dropped entity's identity below.
                require(ItemStackAspects.scanHash(stack).orElseThrow() == -165650046 + shard.metadata(),
                        "Old shard hash differs");
                require(stack.m_204117_(ItemTags.create(ResourceLocation.parse("thaumcraft:shards"))),
                        "Missing complete TC shard category");
                // BALANCED is the only type outside forge:shards, and each other type must carry
                // exactly its own forge:shards/<material> tag and none of the others.
                require(stack.m_204117_(ItemTags.create(ResourceLocation.parse("forge:shards")))
                        == (shard != ShardType.BALANCED), "Ore shard parent category differs");
                for (ShardType other : ShardType.values()) {
                    if (other != ShardType.BALANCED) {
                        require(stack.m_204117_(ItemTags.create(ResourceLocation.parse(
                                "forge:shards/" + other.material()))) == (shard == other),
                                "Element shard tags were mixed");
                    }
                }

                // The expected order is praecantatio 1, primal 2, vitreus 1, plus terra, ordo and
                // perditio at 1 each for BALANCED; metadata 1 gives praecantatio 1, ignis 2,
                // vitreus 1.
                LinkedHashMap<String, Integer> expected = new LinkedHashMap<>();
                expected.put("praecantatio", 1);
                // Primal aspect indexed by legacy shard metadata.
                String primal = List.of("aer", "ignis", "aqua", "terra", "ordo", "perditio", "aer")
                        .get(shard.metadata());
                // Index 6 of the list maps to aer, the same as index 0.
                expected.put(primal, 2);
                expected.put("vitreus", 1);
                if (shard == ShardType.BALANCED) {
                    expected.put("terra", 1);
                    expected.put("ordo", 1);
                    expected.put("perditio", 1);
                }

                LinkedHashMap<String, Integer> actual = new LinkedHashMap<>();
                ItemStackAspects.resolve(stack).orElseThrow().view().forEach((aspect, amount) ->
                        actual.put(aspect.tag(), amount));
                // Entries are compared as lists, so the aspects must match in order as well as in
                // content.
                require(new ArrayList<>(expected.entrySet()).equals(new ArrayList<>(actual.entrySet())),
                        "Shard final ordered aspects differ: " + shard + " " + actual);

                // The entity is never added to the level and is discarded in finally even if a
                // check throws.
                ItemEntity dropped = new ItemEntity(source.m_81372_(), 0.0D, 200.0D, 0.0D, stack);
                try {
                    ScanTarget target = ScanTargetResolver.entity(dropped).orElseThrow();
                    require(target.identity().orElseThrow().equals(
                            Integer.toString(-165650046 + shard.metadata())), "Dropped shard identity differs");
                    require(target.aspects().view().equals(ItemStackAspects.resolve(stack).orElseThrow().view()),
                            "Dropped shard aspects differ");
                    // Resolving the target must leave all 64 items on the entity.
                    require(dropped.m_32055_().m_41613_() == 64, "Scanning consumed shard items");
                } finally {
                    dropped.m_146870_();
                }
                source.m_288197_(() -> Component.m_237113_(shard.id() + ": legacy metadata " + shard.metadata()
                        + "; hash " + (-165650046 + shard.metadata()) + "; aspects " + actual), false);
            }
            source.m_288197_(() -> Component.m_237113_(
                    "Shard checks passed: 7 registered items, legacy stack properties and identities, six exclusive Forge shard tags, full TC shard category, ordered final aspects and actual dropped-stack resolution."), false);
            return 1;
        }));
    }

    /**
     * A failed check throws an IllegalStateException, which ends the command with that message.
     */
    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
