/*
 * Lists every registered item, every registered entity type, and the blocks that have no item of
 * their own, and works out which aspect values to show for each one. view() first uses unsaved
 * drafts, then a cached baseline built by load() from the client's synced calculation data, and
 * lets tag drafts override it. The drafts map is keyed either by a target key or by
 * "<kind>_tag:<tag id>", and its insertion order matters. invalidate() must be called when the
 * calculation data changes, or stale baselines keep being returned.
 */
package vellenix.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.editor.EditorDefinitions;
import vellenix.aspect.item.BlockScanMapping;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.sync.AspectCalculationData;

public class EditorViewModel {
    /**
     * Status codes stored in View.status; only RECIPE and ADVANCED count as able to be solidified.
     */
    public static final int DIRECT = 0;
    public static final int TAG = 1;
    public static final int RECIPE = 2;
    public static final int UNDEFINED = 3;
    public static final int ADVANCED = 4;
    public static boolean canSolidify(int status) { return status == RECIPE || status == ADVANCED; }

    public record Target(String kind, String id, ItemStack stack, BlockState state, Component name, java.util.List<String> tags) {
        public String key() { return kind + ":" + id; }
        /**
         * Reads the tags again from the live registry holder on each call rather than returning
         * the list stored in the record. Entities always get an empty list, and item targets are
         * the ones with a null state.
         */
        public java.util.List<String> tags() {
            if (kind.equals("entity")) {
                return java.util.List.of();
            }
            return state == null
                    ? stack.m_41720_().m_204114_().m_203616_().map(t -> t.f_203868_().toString()).sorted().toList()
                    : state.m_60734_().m_204297_().m_203616_().map(t -> t.f_203868_().toString()).sorted().toList();
        }
        public boolean hasTag(String id) {
            if (kind.equals("entity")) return false;
            ResourceLocation key = new ResourceLocation(id);
            // The id is parsed as a resource location, so a malformed id throws here. Items test
            // an item tag, and blocks test a tag key built on the same id.
            return state == null ? stack.m_204117_(ItemTags.create(key)) : state.m_204336_(TagKey.m_203882_(Registries.f_256747_, key));
        }
        public String typeLabel() { return switch (kind) { case "block" -> "方块"; case "entity" -> "实体"; default -> "物品"; }; }
    }
    public record View(int status, Map<String, Integer> values) {}

    public final List<Target> targets = new ArrayList<>();
    /**
     * Insertion-ordered, so when several tag drafts match one target, the last one inserted wins
     * in view().
     */
    public final Map<String, Map<String, Integer>> drafts = new LinkedHashMap<>();
    /**
     * A per-key cache of load() results; cleared only by invalidate().
     */
    private final Map<String, View> baseline = new HashMap<>();

    public EditorViewModel() {
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            if (item == Items.f_41852_) {
                continue;
            }
            String id = ForgeRegistries.ITEMS.getKey(item).toString();
            ItemStack stack = new ItemStack(item);
            java.util.List<String> tags = item.m_204114_().m_203616_()
                    .map(t -> t.f_203868_().toString())
                    .sorted()
                    .toList();
            Component name = Component.m_237113_(id);
            // The name falls back to the raw id when there is no translation, and also when the
            // translation check throws.
            try {
                if (I18n.m_118936_(item.m_5671_(stack))) {
                    name = stack.m_41786_();
                }
            } catch (Throwable ignored) {
            }
            targets.add(new Target("item", id, stack, null, name, tags));
        }
        for (Block block : ForgeRegistries.BLOCKS.getValues()) {
            // Blocks are added only when their item equals the item skipped above and their
            // default state fails m_60795_, so blocks that already have a real item are not listed
            // twice.
            if (block.m_5456_() == Items.f_41852_ && !block.m_49966_().m_60795_()) {
                String id = ForgeRegistries.BLOCKS.getKey(block).toString();
                java.util.List<String> tags = block.m_204297_().m_203616_()
                        .map(t -> t.f_203868_().toString())
                        .sorted()
                        .toList();
                targets.add(new Target("block", id, ItemStack.f_41583_, block.m_49966_(),
                        I18n.m_118936_(block.m_7705_()) ? block.m_49954_() : Component.m_237113_(id), tags));
            }
        }
        for (EntityType<?> entity : ForgeRegistries.ENTITY_TYPES.getValues()) {
            String id = ForgeRegistries.ENTITY_TYPES.getKey(entity).toString();
            targets.add(new Target("entity", id, ItemStack.f_41583_, null,
                    I18n.m_118936_(entity.m_20675_()) ? entity.m_20676_() : Component.m_237113_(id), java.util.List.of()));
        }
        // Sorts by id first, then by kind, so the item, block and entity that share one id sit
        // together in the order block, entity, item.
        targets.sort(Comparator.comparing(Target::id).thenComparing(Target::kind));
    }

    public void invalidate() { baseline.clear(); }

    /**
     * An exact draft always wins. Otherwise the cached baseline is used, and a matching tag draft
     * replaces it when the baseline is not DIRECT. For a non-item target, a matching tag draft
     * also replaces it when no saved editor entry exists for its key, because && binds tighter
     * than ||.
     */
    public View view(Target target) {
        Map<String, Integer> exact = drafts.get(target.key());
        if (exact != null) {
            return new View(DIRECT, exact);
        }
        View base = baseline.computeIfAbsent(target.key(), ignored -> load(target));
        AspectCalculationData data = ClientItemAspects.calculation();
        // Unsaved tag drafts override anything that is not an explicit entry
        if (base.status() != DIRECT || !target.kind().equals("item") && (data == null || data.editor().get(target.key()).isEmpty())) {
            Map<String, Integer> tag = null;
            for (Map.Entry<String, Map<String, Integer>> e : drafts.entrySet()) {
                if (e.getKey().startsWith(target.kind() + "_tag:")
                        && target.hasTag(e.getKey().substring(target.kind().length() + 5))) {
                    tag = e.getValue();
                }
            }
            return tag == null ? base : new View(TAG, tag);
        }
        return base;
    }

    /**
     * Works down a fixed order of sources. Missing data gives UNDEFINED, and a saved exact entry
     * gives DIRECT. Entities use the entity preview, which is ADVANCED when flagged as an advanced
     * source.
     */
    private View load(Target target) {
        AspectCalculationData data = ClientItemAspects.calculation();
        if (data == null) {
            return new View(UNDEFINED, Map.of());
        }
        Optional<Map<String, Integer>> exact = data.editor().get(target.key());
        if (exact.isPresent()) {
            return new View(DIRECT, exact.get());
        }
        if (target.kind().equals("entity")) {
            Optional<AspectAmounts> amounts = data.entities().preview(target.id());
            return new View(amounts.isPresent() ? data.advancedSources().entity(target.id()) ? ADVANCED : DIRECT : UNDEFINED, amounts.map(EditorDefinitions::values).orElse(Map.of()));
        }
        if (target.kind().equals("item")) {
            var rule = data.direct().selectedRule(target.id(), target::hasTag, target.stack().m_41783_());
            Map<String, Integer> computed = ClientItemAspects.resolve(target.stack()).map(v -> EditorDefinitions.values(v.amounts())).orElse(Map.of());
            boolean advanced = data.advancedSources().item(target.id(), target::hasTag, target.stack().m_41783_());
            // A plain rule without a required tag and without generation returns DIRECT directly.
            // Any other item first checks saved item tag entries, then the advanced flag, then
            // picks a status from the rule's kind, and with no rule at all gives RECIPE only if
            // the resolver produced values.
            if (advanced || rule.isEmpty() || rule.get().generated() || rule.get().requiredTag() != null) {
                Optional<Map<String, Integer>> tags = data.editor().tag("item", target::hasTag);
                if (tags.isPresent()) return new View(TAG, tags.get());
                if (advanced) return new View(ADVANCED, computed);
                if (rule.isPresent()) return new View(rule.get().requiredTag() != null ? TAG : rule.get().generated() ? RECIPE : DIRECT, computed);
                return new View(computed.isEmpty() ? UNDEFINED : RECIPE, computed);
            }
            return new View(DIRECT, computed);
        }
        // Blocks check, in this order: saved block tag entries, explicit block aspects keyed by id
        // and state properties, then the scan mapping, which resolves either through the mapped
        // modern item or through the legacy recipe object.
        Optional<Map<String, Integer>> tagged = data.editor().tag("block", target::hasTag);
        if (tagged.isPresent()) {
            return new View(TAG, tagged.get());
        }
        Optional<AspectAmounts> explicit = data.blockAspects().resolve(target.id(), BlockScanTargets.properties(target.state()));
        if (explicit.isPresent()) {
            return new View(data.advancedSources().block(target.id(), BlockScanTargets.properties(target.state())) ? ADVANCED : DIRECT, EditorDefinitions.values(explicit.get()));
        }
        Optional<BlockScanMapping.Target> mapped = data.blocks().resolve(target.id(), BlockScanTargets.properties(target.state()));
        if (mapped.isPresent()) {
            BlockScanMapping.Target m = mapped.get();
            AspectAmounts values = m.modernItem() != null ? ClientItemAspects.resolve(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(m.modernItem()))))
                    .map(ClientItemAspects.Result::amounts)
                    .orElseGet(AspectAmounts::new)
                    : data.recipeObject(data.identity().scanKey(m.legacyKey()));
            // A null legacy result becomes an empty map rather than UNDEFINED, so a mapped block
            // always reports DIRECT.
            return new View(DIRECT, values == null ? Map.of() : EditorDefinitions.values(values));
        }
        return new View(UNDEFINED, Map.of());
    }

    /**
     * Without a tag, this is the same as view(). With a tag, the order is: the draft under
     * "<kind>_tag:<tag>", then the saved entry, then, for items only, a direct rule whose required
     * tag equals this tag. Anything else gives an empty map, and so does missing calculation data
     * once the draft check has failed.
     */
    public Map<String, Integer> values(Target target, String tag) {
        if (tag == null) {
            return view(target).values();
        }
        String key = target.kind() + "_tag:" + tag;
        if (drafts.containsKey(key)) {
            return drafts.get(key);
        }
        AspectCalculationData data = ClientItemAspects.calculation();
        if (data == null) {
            return Map.of();
        }
        Optional<Map<String, Integer>> saved = data.editor().get(key);
        if (saved.isPresent()) {
            return saved.get();
        }
        if (target.kind().equals("item")) {
            var rule = data.direct().tagRule(target.id(), tag);
            if (rule.isPresent() && tag.equals(rule.get().requiredTag())) {
                return EditorDefinitions.values(rule.get().amounts(TCAspects.catalog()));
            }
        }
        return Map.of();
    }

    public void put(String key, Map<String, Integer> values) {
        // The key is removed before it is put back so that it moves to the end of the insertion
        // order. Map.copyOf stores an immutable copy and throws on null keys or values.
        drafts.remove(key);
        drafts.put(key, Map.copyOf(values));
    }
}
