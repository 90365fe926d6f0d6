/*
 * Turns server blocks, block states, entities and inventory stacks into ScanTarget values,
 * choosing continuity, identity, aspect rewards and clue for each. Each path lets an override win
 * first: ScanRegistry for blocks and entities, and EditorResources for states and entity types.
 * After that come the built-in rules. A block is checked as a scannable node, then resolved from
 * the state WardedBlock.queryOriginal returns through blockState, which falls back to inventory
 * for blocks with an item. Item stacks go through groupedStack so that items in one legacy scan
 * group share aspects. The block and entity entry points throw when called off the server thread.
 */
package vellenix.research;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.editor.EditorResources;
import vellenix.aspect.entity.EntityAspectResolver;
import vellenix.aspect.entity.EntityAspects;
import vellenix.aspect.item.BlockAspects;
import vellenix.aspect.item.BlockScanMapping;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.item.LegacyItemIdentity;
import vellenix.aspect.item.LegacyItemMappings;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.content.ScannableNode;
import vellenix.content.WardedBlock;

import thaumcraft.api.research.ScanRegistry;

/** Server-owned resolver for scan targets. */
public class ScanTargetResolver {
    private ScanTargetResolver() {}

    /** Resolves a loaded server block, including scannable nodes.
     *
     * Unloaded positions resolve to nothing. */
    public static Optional<ScanTarget> block(ServerLevel level, BlockPos position) {
        // This runs before any world access, so an off-thread call throws IllegalStateException
        // instead of returning empty.
        requireServerThread(level);
        if (!level.m_46805_(position)) return Optional.empty();
        // A registered custom target beats every built-in rule below, including the node rule.
        Optional<ScanTarget> custom = ScanRegistry.block(level, position);
        if (custom.isPresent()) return custom;

        // Nodes reward a tenth of each aspect (at least 4) plus a bonus by node type.
        if (level.m_7702_(position) instanceof ScannableNode node) {
            AspectAmounts rewards = new AspectAmounts();
            AspectAmounts aspects = node.aspects();
            AspectCatalog catalog = TCAspects.catalog();
            for (Aspect aspect : aspects.alphabetical()) {
                // For example, an amount of 25 gives max(4, 2) = 4, and an amount of 120 gives 12,
                // because of integer division.
                rewards.merge(aspect, Math.max(4, aspects.amount(aspect) / 10));
            }
            // The bonuses are 4 of one aspect for UNSTABLE, HUNGRY and TAINTED, and 2 each of two
            // aspects for PURE and DARK; any other node type gets none.
            switch (node.nodeType()) {
                case UNSTABLE -> rewards.merge(catalog.require("perditio"), 4);
                case HUNGRY -> rewards.merge(catalog.require("fames"), 4);
                case TAINTED -> rewards.merge(catalog.require("vitium"), 4);
                case PURE -> {
                    rewards.merge(catalog.require("sano"), 2);
                    rewards.add(catalog.require("ordo"), 2);
                }
                case DARK -> {
                    rewards.merge(catalog.require("mortuus"), 2);
                    rewards.add(catalog.require("tenebrae"), 2);
                }
                default -> {}
            }
            // The node id is used for both the phenomenon continuity and the identity, so
            // knowledge checks for a node key on its own id.
            String id = "NODE" + node.nodeId();
            return Optional.of(new ScanTarget(new ScanTarget.Phenomenon(id),
                    PlayerKnowledge.ScanKind.PHENOMENON, Optional.of(id), rewards));
        }

        // Non-node blocks resolve from the queried state rather than the one read at the position,
        // and blockState does no further world access.
        BlockState state = WardedBlock.queryOriginal(level, position);
        return blockState(state);
    }

    /** Resolves a block state without any world side effects.
     *
     * Editor overrides come first, then mapped states, then the block's item. */
    public static Optional<ScanTarget> blockState(BlockState state) {
        // States failing the m_60795_ check yield no target before any override is consulted.
        if (state.m_60795_()) return Optional.empty();
        Optional<AspectAmounts> edited = EditorResources.block(state);
        if (edited.isPresent()) {
            // With an editor override, continuity is the state's toString with metadata 0 and
            // identity is the block's registry key prefixed with modern:block:. No clue is
            // attached.
            return Optional.of(new ScanTarget(new ScanTarget.Block(state.toString(), 0),
                    PlayerKnowledge.ScanKind.OBJECT, Optional.of("modern:block:"
                    + ForgeRegistries.BLOCKS.getKey(state.m_60734_())), edited.get()));
        }
        // Both lookups happen first; explicit aspects then replace mapped or item-derived aspects
        // in the branches below.
        java.util.Optional<BlockScanMapping.Target> mapped = BlockScanTargets.target(state);
        Optional<AspectAmounts> explicit = BlockAspects.resolve(state);
        if (mapped.isPresent()) {
            BlockScanMapping.Target target = mapped.get();
            // With a legacy key, continuity takes the grouped scan key's item and metadata;
            // without one, it takes the modern item name with metadata 0.
            RecipeAspectData.Key key = target.legacyKey() == null ? null
                    : LegacyItemMappings.identity().scanKey(target.legacyKey());
            ScanTarget.Block continuity = key == null
                    ? new ScanTarget.Block(target.modernItem(), 0)
                    : new ScanTarget.Block(key.item(), key.metadata());
            // Identity is the decimal hash of the mapping target, so states that map to one target
            // share one identity.
            return Optional.of(new ScanTarget(continuity, PlayerKnowledge.ScanKind.OBJECT,
                    Optional.of(Integer.toString(BlockScanTargets.hash(target))),
                    explicit.orElseGet(() -> BlockScanTargets.aspects(target)),
                    Optional.of(ResearchClues.block(target))));
        }
        // Blocks with their own item resolve as that item would from the inventory. Explicit
        // aspects replace the item's aspects while continuity, identity and clue are kept.
        if (state.m_60734_().m_5456_() != Items.f_41852_) {
            Optional<ScanTarget> result = inventory(new ItemStack(state.m_60734_()));
            return explicit.isEmpty() ? result : result.map(t -> new ScanTarget(
                    t.continuity(), t.kind(), t.identity(), explicit.get(), t.clue()));
        }
        // An unmapped block without an item still gets a target keyed by registry name, and it
        // rewards nothing unless explicit aspects exist.
        String modernIdentity = "modern:block:" + ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return Optional.of(new ScanTarget(new ScanTarget.Block(state.toString(), 0),
                PlayerKnowledge.ScanKind.OBJECT, Optional.of(modernIdentity),
                explicit.orElseGet(AspectAmounts::new)));
    }

    /** Resolves a server-owned entity, applying editor aspect overrides. */
    public static Optional<ScanTarget> entity(Entity entity) {
        Optional<ScanTarget> target = entityBase(entity);
        Optional<AspectAmounts> edited = EditorResources.entity(entity.m_6095_());
        // If the base target has no identity, one is added from the entity type key, because
        // ScanTarget rejects a rewarding target without an identity.
        return edited.isEmpty() ? target : target.map(t -> new ScanTarget(t.continuity(),
                t.kind(), t.identity().isPresent() ? t.identity() : Optional.of(
                        "modern:entity:" + ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_())),
                edited.get(), t.clue()));
    }

    private static Optional<ScanTarget> entityBase(Entity entity) {
        // An entity that is not on a ServerLevel throws rather than resolving to empty.
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            throw new IllegalArgumentException("Scan target must be server-owned");
        }
        requireServerThread(level);
        if (entity.m_213877_()) return Optional.empty();
        Optional<ScanTarget> custom = ScanRegistry.entity(entity);
        if (custom.isPresent()) return custom;

        ScanTarget.Entity continuity = new ScanTarget.Entity(entity.m_20148_());
        if (entity instanceof ItemEntity dropped) {
            // Dropped entities holding an empty stack give no target. Otherwise the entity's UUID
            // is the continuity, while identity and aspects come from the stack.
            if (dropped.m_32055_().m_41619_()) return Optional.empty();
            ItemStackAspects.scanHash(dropped.m_32055_());
            return Optional.of(new ScanTarget(continuity,
                    PlayerKnowledge.ScanKind.OBJECT, Optional.of(ScanIdentity.item(dropped.m_32055_())),
                    ItemStackAspects.resolve(groupedStack(dropped.m_32055_())).orElseGet(AspectAmounts::new),
                    Optional.of(ResearchClues.dropped(dropped.m_32055_()))));
        }
        // Identity is the resolver's scan hash when one is found, or else the type's registry
        // name. Without a resolver result the entity rewards nothing.
        Optional<EntityAspectResolver.Result> result = EntityAspects.resolve(entity);
        return Optional.of(new ScanTarget(continuity, PlayerKnowledge.ScanKind.ENTITY,
                Optional.of(result.map(value -> Integer.toString(value.scanHash()))
                        .orElseGet(() -> "modern:entity:" + ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()))),
                result.map(value -> value.aspects()).orElseGet(AspectAmounts::new),
                ResearchClues.entity(entity)));
    }

    /** Resolves an item already retrieved from the player's inventory. */
    public static Optional<ScanTarget> inventory(ItemStack stack) {
        // Empty stacks give no target. Continuity and identity come from the stack as given, while
        // aspects come from its grouped form.
        if (stack.m_41619_()) return Optional.empty();
        return Optional.of(new ScanTarget(new ScanTarget.Block(ScanIdentity.item(stack), 0),
                PlayerKnowledge.ScanKind.OBJECT, Optional.of(ScanIdentity.item(stack)),
                ItemStackAspects.resolve(groupedStack(stack)).orElseGet(AspectAmounts::new),
                Optional.of(ResearchClues.dropped(stack))));
    }

    private static ItemStack groupedStack(ItemStack original) {
        // Aspects are resolved from this single-count stack, so the count of the original stack
        // does not change them.
        ItemStack copy = original.m_255036_(1);
        Optional<RecipeAspectData.Key> key = ItemStackAspects.identity(copy);
        if (key.isEmpty()) return copy;
        LegacyItemIdentity identity = LegacyItemMappings.identity();
        RecipeAspectData.Key grouped = identity.scanKey(key.get());
        // A stack with no legacy identity, or one already keyed to its own group, is used as it
        // is.
        if (grouped.equals(key.get())) return copy;
        // The representative is the alphabetically smallest item name mapped to the group key, so
        // the choice does not depend on map order; for example, b:x and a:y in one group resolve
        // as a:y. A group with no item throws.
        String replacement = identity.items().entrySet().stream()
                .filter(entry -> entry.getValue().equals(grouped))
                .map(Map.Entry::getKey).sorted().findFirst().orElseThrow(
                        () -> new IllegalStateException("No item for scan group " + grouped));
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(replacement));
        // A representative name that resolves to no item, or to Items.f_41852_, throws instead of
        // being scanned.
        if (item == null || item == Items.f_41852_) {
            throw new IllegalStateException("Missing grouped scan item " + replacement);
        }
        ItemStack result = new ItemStack(item);
        if (copy.m_41782_()) result.m_41751_(copy.m_41783_().m_6426_());
        return result;
    }

    private static void requireServerThread(ServerLevel level) {
        if (!level.m_7654_().m_18695_()) {
            throw new IllegalStateException("Scan resolution must run on the server thread");
        }
    }
}
