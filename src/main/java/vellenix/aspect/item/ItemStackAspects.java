/*
 * Computes the aspect amounts and the scan identity of an item stack by trying several sources in
 * a fixed order: editor overrides, NBT-sensitive direct rules, casting wands, items keyed by
 * legacy identity, and finally ordinary lookup by registry id. Apart from editor overrides,
 * potion-like stacks without a key and ordinary misses, each path ends by passing a base, any
 * stored aspects, any equipment bonus and the stack's enchantments through StackAspectBonuses. The
 * one-argument overloads use ItemAspectAccess.SERVER. The nested reload listener rebuilds the
 * shared equipment resolver from item_bonus_aspects JSON on each data reload, and a server stop
 * clears it; equipmentResolver throws while it is unset.
 */
package vellenix.aspect.item;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.recipe.InferenceLimits;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.sync.ServerAspectData;
import vellenix.content.CastingWandItem;
import vellenix.content.EssentiaMirrorItem;
import vellenix.content.ItemMirrorItem;
import vellenix.content.SinisterStoneItem;
import vellenix.content.StoredAspectItem;

import thaumcraft.api.aspects.EnchantmentAspects;

public class ItemStackAspects {
    /**
     * Null before the first reload and after the server stops; volatile so a resolver written by
     * the reload listener is seen by later reads on other threads.
     */
    private static volatile ItemAspectResolver equipment;

    private ItemStackAspects() {
    }

    public static void addReloadListener(AddReloadListenerEvent event) {
        event.addListener(new Reload());
    }

    /**
     * Drops the resolver so no data outlives the server; equipmentResolver then throws until the
     * next reload.
     */
    public static void stopped(ServerStoppedEvent event) {
        equipment = null;
    }

    public static void tagsUpdated() {
        // Reads the volatile field once so the null check and the call use the same resolver even
        // if a reload or stop replaces it in between.
        ItemAspectResolver current = equipment;
        if (current != null) current.clearTagCache();
    }

    public static Optional<AspectAmounts> resolve(ItemStack stack) {
        return resolve(stack, ItemAspectAccess.SERVER);
    }

    /**
     * The first branch that applies decides the result, so the order matters: an override or NBT
     * rule for a wand id beats the wand formula. Empty comes back when that branch finds nothing,
     * for example a potion-like stack without a potion key.
     */
    public static Optional<AspectAmounts> resolve(ItemStack stack, ItemAspectAccess access) {
        if (!stack.m_41619_()) {
            String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
            // An editor override is returned as it is, with no stored aspects, bonuses or
            // enchantments added.
            Optional<AspectAmounts> edited = access.direct().editorOverride(id,
                    tag -> stack.m_204117_(ItemTags.create(new ResourceLocation(tag))), stack.m_41783_());
            if (edited.isPresent()) return edited;
            if (access.direct().hasNbtRules(id)) {
                Predicate<String> tags = tag -> stack.m_204117_(ItemTags.create(new ResourceLocation(tag)));
                // The base falls back to empty amounts, so bonuses and enchantments still apply
                // when no direct rule matches this stack's NBT.
                AspectAmounts base = access.direct().resolve(id, tags, stack.m_41783_())
                        .orElseGet(AspectAmounts::new);
                AspectAmounts contained = stack.m_41720_() instanceof StoredAspectItem container
                        ? container.storedAspects(stack) : null;
                AspectAmounts bonus = access.equipment().resolve(id, tags, stack.m_41783_()).orElse(null);
                return Optional.of(new StackAspectBonuses(access.catalog())
                        .apply(base, contained, bonus, enchantments(stack)));
            }
        }
        if (stack.m_41720_() instanceof CastingWandItem wand) {
            String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
            // The base is the legacy casting-wand entry at the wand's metadata; merges go into the
            // value copy() returns rather than the one base handed back.
            AspectAmounts base = access.baseSession().base(id,
                            new RecipeAspectData.Key("Thaumcraft:WandCasting", wand.legacyMetadata(stack)))
                    .orElseGet(AspectAmounts::new).copy();
            // Rod and cap craft costs are summed; praecantatio gets half and instrumentum a third,
            // each capped at 64. For example, costs 30 and 9 give 39, so 19 and 13.
            int value = wand.rod(stack).craftCost + wand.cap(stack).craftCost;
            base.merge(access.catalog().require("praecantatio"), Math.min(64, value / 2));
            base.merge(access.catalog().require("instrumentum"), Math.min(64, value / 3));
            return Optional.of(new StackAspectBonuses(access.catalog()).apply(base, null, null, enchantments(stack)));
        }
        // These two item types are keyed by potion key instead of registry id; a stack with no
        // potion key yields empty.
        if (stack.m_150930_(Items.f_42589_) || stack.m_150930_(Items.f_42736_)) {
            return access.potionKey(stack).map(key -> new StackAspectBonuses(access.catalog())
                    .apply(access.recipeObject(key), null, null, enchantments(stack)));
        }
        if (stack.m_150930_(Items.f_42573_) || stack.m_41720_() instanceof SpawnEggItem
                || stack.m_41720_() instanceof EssentiaMirrorItem
                || stack.m_41720_() instanceof ItemMirrorItem
                || stack.m_41720_() instanceof SinisterStoneItem) {
            // The base is looked up by the stack's legacy identity key; a missing base reaches
            // StackAspectBonuses as null.
            String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
            return identity(stack, access).map(key -> new StackAspectBonuses(access.catalog()).apply(
                    access.baseSession().base(id, key).orElse(null), null, null, enchantments(stack)));
        }
        // Stacks that matched none of the branches above use ordinary lookup by registry id.
        return ordinary(stack, access);
    }

    public static Optional<RecipeAspectData.Key> identity(ItemStack stack) {
        return identity(stack, ItemAspectAccess.SERVER);
    }

    /**
     * The four item classes build keys from their own legacy metadata and are checked before the
     * item comparisons. Potion-like stacks use the potion key, and everything else goes to
     * LegacyItemIdentity.stackKey.
     */
    public static Optional<RecipeAspectData.Key> identity(ItemStack stack, ItemAspectAccess access) {
        if (stack.m_41619_()) return Optional.empty();
        if (stack.m_41720_() instanceof SinisterStoneItem) {
            return Optional.of(new RecipeAspectData.Key("Thaumcraft:ItemCompassStone",
                    SinisterStoneItem.legacyMetadata(stack)));
        }
        if (stack.m_41720_() instanceof ItemMirrorItem) {
            return Optional.of(new RecipeAspectData.Key("Thaumcraft:blockMirror",
                    ItemMirrorItem.legacyMetadata(stack)));
        }
        if (stack.m_41720_() instanceof EssentiaMirrorItem) {
            return Optional.of(new RecipeAspectData.Key("Thaumcraft:blockMirror",
                    EssentiaMirrorItem.legacyMetadata(stack)));
        }
        if (stack.m_41720_() instanceof CastingWandItem wand) {
            return Optional.of(new RecipeAspectData.Key("Thaumcraft:WandCasting", wand.legacyMetadata(stack)));
        }
        if (!(stack.m_150930_(Items.f_42589_) || stack.m_150930_(Items.f_42736_))) {
            String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
            // The map id is passed only for one item type; ofNullable covers ids with no legacy
            // mapping, for which stackKey returns null.
            return Optional.ofNullable(access.identity().stackKey(id,
                    stack.m_150930_(Items.f_42573_) ? MapItem.m_151131_(stack) : null, access.spawnEggs()));
        }
        return access.potionKey(stack);
    }

    /**
     * Hash identifying a stack for scanning; stacks matched by NBT-sensitive rules hash
     * their rule identities, others hash their legacy identity.
     */
    public static OptionalInt scanHash(ItemStack stack) {
        return scanHash(stack, ItemAspectAccess.SERVER);
    }

    public static OptionalInt scanHash(ItemStack stack, ItemAspectAccess access) {
        if (!stack.m_41619_()) {
            String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
            Predicate<String> tags = tag -> stack.m_204117_(ItemTags.create(new ResourceLocation(tag)));
            // A non-empty identity from either rule set means NBT decides the aspects, so the hash
            // covers the id and both identities and stacks differing only in matched NBT hash
            // apart.
            String base = access.direct().nbtIdentity(id, tags, stack.m_41783_());
            String bonus = access.equipment().nbtIdentity(id, tags, stack.m_41783_());
            if (!base.isEmpty() || !bonus.isEmpty())
                return OptionalInt.of((id + ":nbt:" + base + ":bonus:" + bonus).hashCode());
        }
        Optional<RecipeAspectData.Key> key = identity(stack, access);
        // Without NBT rules, the legacy key is hashed through LegacyItemIdentity.scanHash, which
        // collapses metadata the same way for equal items.
        if (key.isPresent()) return OptionalInt.of(access.identity().scanHash(key.get()));
        if (stack.m_41619_()) return OptionalInt.empty();
        String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        // Without a legacy key, a stack still gets the hash of its id plus ":-1" when direct rules
        // know the id or it carries a valid enchantment; otherwise the result is empty.
        return access.direct().contains(id) || !enchantments(stack).isEmpty()
                ? OptionalInt.of((id + ":-1").hashCode()) : OptionalInt.empty();
    }

    public static Optional<AspectAmounts> ordinary(ItemStack stack) {
        return ordinary(stack, ItemAspectAccess.SERVER);
    }

    /**
     * Returns empty only when the id has no recipe key, no crafting item, no direct or equipment
     * data, and no valid enchantments. Otherwise the base, stored aspects and equipment bonus may
     * each be null.
     */
    public static Optional<AspectAmounts> ordinary(ItemStack stack, ItemAspectAccess access) {
        if (stack.m_41619_()) return Optional.empty();
        ItemAspectResolver current = access.equipment();
        // Throws instead of returning empty, so a missing resolver shows up as an error and not as
        // an item with no aspects.
        if (current == null) throw new IllegalStateException("Equipment aspect data has not loaded");
        String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        ItemBaseAspectSession session = access.baseSession();
        List<StackAspectBonuses.EnchantmentContribution> enchantments = enchantments(stack);
        if (session.identity().recipeKey(id) == null && !session.hasCraftingItem(id)
                && !access.direct().contains(id) && !current.contains(id) && enchantments.isEmpty())
            return Optional.empty();
        AspectAmounts contained = stack.m_41720_() instanceof StoredAspectItem container
                ? container.storedAspects(stack) : null;
        return Optional.of(new StackAspectBonuses(access.catalog()).apply(
                session.base(id).orElse(null), contained,
                current.resolve(id, tag -> stack.m_204117_(ItemTags.create(new ResourceLocation(tag))),
                                stack.m_41783_())
                        .orElse(null), enchantments));
    }

    public static ItemAspectResolver equipmentResolver() {
        ItemAspectResolver current = equipment;
        if (current == null) throw new IllegalStateException("Equipment aspect data has not loaded");
        return current;
    }

    /**
     * Returns an unmodifiable list, empty when m_41782_ is false.
     */
    private static List<StackAspectBonuses.EnchantmentContribution> enchantments(ItemStack stack) {
        ArrayList<StackAspectBonuses.EnchantmentContribution> levels = new ArrayList<>();
        if (stack.m_41782_()) {
            // One item type keeps its list under StoredEnchantments instead of Enchantments.
            String label = stack.m_150930_(Items.f_42690_) ? "StoredEnchantments" : "Enchantments";
            // 10 is the NBT compound type, so only compound entries are read.
            ListTag entries = stack.m_41783_().m_128437_(label, 10);
            for (int i = 0; i < entries.size(); i++) {
                CompoundTag entry = entries.m_128728_(i);
                ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("id"));
                short level = entry.m_128448_("lvl");
                // An entry is kept only when its id parsed to a non-null value, its level is above
                // zero and the enchantment is registered; the rest are skipped silently.
                if (id != null && level > 0 && ForgeRegistries.ENCHANTMENTS.containsKey(id))
                    levels.add(new StackAspectBonuses.EnchantmentContribution(
                            EnchantmentAspects.special(id.toString()), level));
            }
        }
        return List.copyOf(levels);
    }

    private static class Reload extends SimpleJsonResourceReloadListener {
        Reload() {
            super(new Gson(), "item_bonus_aspects");
        }

        protected void apply(Map<ResourceLocation, JsonElement> files,
                             ResourceManager manager, ProfilerFiller profiler) {
            ArrayList<ItemAspectRule> rules = new ArrayList<>();
            // Files are processed in resource-location order, so the rule order stays the same
            // from one reload to the next.
            files.entrySet().stream().sorted(Map.Entry.comparingByKey())
                    .forEach(entry -> rules.addAll(ItemAspectJson.decodeKnown(entry.getValue(), TCAspects
                            .catalog(), AspectRegistryTargets::item)));
            // The new resolver becomes visible in one volatile write, replacing the old one whole.
            equipment = new ItemAspectResolver(rules, TCAspects.catalog(), true, InferenceLimits.server(),
                    AspectRegistryTargets.itemTags());
            // The raw files are recorded under the same folder name for ServerAspectData.
            ServerAspectData.capture("item_bonus_aspects", files);
            VelleNix.LOGGER.info("Loaded {} legacy equipment aspect bonus rules", equipment.ruleCount());
        }
    }
}
