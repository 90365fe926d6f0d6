/*
 * Defines an infusion recipe read from JSON in one of three modes: a fixed item or single-key tag
 * patch applied to a center item, an enchantment added to the center, or runic augmentation. The
 * constructor validates the definition and keeps a deep copy, which the serializer sends as text
 * and the receiving side rebuilds through the same constructor. Matching checks research gates,
 * then the center, then the pedestal components, either as a multiset or in cyclic order. For
 * enchanting and runic recipes the components, aspect costs, instability and XP are computed per
 * center as a Plan, which both matching and result assembly consult. The static find sorts every
 * matching recipe so that the same one is always chosen.
 */
package vellenix.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;

import thaumcraft.api.crafting.InfusionEnchantmentLimits;
import thaumcraft.api.research.ResearchCategories;

public class InfusionRecipe implements Recipe<InfusionRecipe.Input> {
    /**
     * Slot 0 holds the center and slots 1 to n hold the components in list order; the research
     * predicate and the ordered flag travel with the container so that matching can read them.
     */
    public static class Input extends SimpleContainer {
        private final Predicate<String> research;
        private final boolean ordered;
        public Input(ItemStack center, List<ItemStack> components, Predicate<String> research) {
            this(center, components, research, false);
        }
        public Input(ItemStack center, List<ItemStack> components, Predicate<String> research, boolean ordered) {
            // One slot per component plus one for the center, so an empty component list still
            // yields the center slot.
            super(components.size() + 1);
            m_6836_(0, center.m_41777_());
            for (int i = 0; i < components.size(); i++) m_6836_(i + 1, components.get(i).m_41777_());
            this.research = research;
            this.ordered = ordered;
        }
        /**
         * The parameter shadows the field, so this.research is the predicate; an empty research
         * name counts as complete without testing it.
         */
        public boolean researchComplete(String research) { return research.isEmpty() || this.research.test(research); }
    }

    private final ResourceLocation id;
    /**
     * Kept so that the serializer and displayDefinition can reproduce the exact source JSON; it is
     * a deep copy, so later edits to the caller's object do not reach it.
     */
    private final JsonObject definition;
    private final String research;
    /**
     * Defaults to Integer.MAX_VALUE, so recipes without legacy_order sort after those that have
     * one within the same mode in find.
     */
    private final int order;
    private final int instability;
    private final int baseXp;
    private final InfusionIngredient center;
    private final List<InfusionIngredient> components;
    private final AspectAmounts aspects = new AspectAmounts();
    private final InfusionOutput output;
    /**
     * Only item-result recipes set a non-empty display; runic, enchanting and tag-patch recipes
     * leave it empty.
     */
    private final ItemStack display;
    private final Enchantment enchantment;
    private final boolean runic;

    protected InfusionRecipe(ResourceLocation id, JsonObject json) {
        this.id = id;
        definition = json.deepCopy();
        research = GsonHelper.m_13851_(json, "research", "");
        // Any mode other than exactly "runic_augmentation", including a missing one, takes the
        // enchanting or item path.
        runic = GsonHelper.m_13851_(json, "mode", "").equals("runic_augmentation");
        order = GsonHelper.m_13824_(json, "legacy_order", Integer.MAX_VALUE);
        instability = GsonHelper.m_13927_(json, "instability");
        // Zero instability is allowed; only negative values are rejected.
        if (instability < 0) throw new IllegalArgumentException("Negative infusion instability: " + id);
        components = new ArrayList<>();
        for (JsonElement element : GsonHelper.m_13933_(json, "components"))
            components.add(new InfusionIngredient(element.getAsJsonObject()));
        // The check runs for every mode, including runic and enchanting recipes whose real
        // components are computed later, so m_8004_ always asks for at least two slots.
        if (components.isEmpty()) throw new IllegalArgumentException("Infusion needs pedestal components: " + id);
        // Each aspect name must resolve through the catalog's require; zero amounts are accepted,
        // negative ones abort loading.
        GsonHelper.m_13930_(json, "aspects").entrySet().forEach(entry -> {
            int amount = entry.getValue().getAsInt();
            if (amount < 0) throw new IllegalArgumentException("Negative infusion cost: " + id);
            aspects.add(TCAspects.catalog().require(entry.getKey()), amount);
        });
        // Runic recipes fix nothing here: center, output and display are placeholders, and the
        // real requirements and result come from RunicAugmentation for each center.
        if (runic) {
            enchantment = null;
            baseXp = 0;
            center = null;
            output = InfusionOutput.item(ItemStack.f_41583_);
            display = ItemStack.f_41583_;
        } else if (json.has("enchantment")) {
            ResourceLocation enchantId = ResourceLocation.parse(GsonHelper.m_13906_(json, "enchantment"));
            enchantment = ForgeRegistries.ENCHANTMENTS.getValue(enchantId);
            if (enchantment == null) throw new IllegalArgumentException("Unknown infusion enchantment: " + enchantId);
            // Without base_xp the default is m_6183_(1) divided by 3 and floored at 1, so 30 gives
            // 10 and 2 gives 1, because 2/3 is 0 in integer division; an explicit value below 1 is
            // rejected.
            baseXp = GsonHelper.m_13824_(json, "base_xp", Math.max(1, enchantment.m_6183_(1) / 3));
            if (baseXp < 1) throw new IllegalArgumentException("Invalid infusion XP: " + id);
            center = null;
            output = InfusionOutput.enchant(enchantId);
            display = ItemStack.f_41583_;
        } else {
            enchantment = null;
            baseXp = 0;
            center = new InfusionIngredient(GsonHelper.m_13930_(json, "center"));
            JsonObject result = GsonHelper.m_13930_(json, "result");
            if (result.has("patch")) {
                try {
                    CompoundTag patch = TagParser.m_129359_(GsonHelper.m_13906_(result, "patch"));
                    // A patch result must name exactly one key, whose tag becomes the output
                    // applied to the center; zero or several keys abort loading.
                    if (patch.m_128440_() != 1) throw new IllegalArgumentException("Infusion tag output must contain one key: " + id);
                    String key = patch.m_128431_().iterator().next();
                    output = InfusionOutput.patch(key, patch.m_128423_(key));
                    display = ItemStack.f_41583_;
                } catch (CommandSyntaxException e) {
                    throw new IllegalArgumentException("Invalid infusion output tag: " + id, e);
                }
            } else {
                display = ShapedRecipe.m_151274_(result);
                if (display.m_41619_() || display.m_41613_() > display.m_41741_())
                    throw new IllegalArgumentException("Invalid infusion result: " + id);
                // The optional nbt string goes onto display before output is built from it, so the
                // crafted result carries the same tag.
                if (result.has("nbt")) {
                    try {
                        display.m_41751_(TagParser.m_129359_(GsonHelper.m_13906_(result, "nbt")));
                    } catch (CommandSyntaxException e) {
                        throw new IllegalArgumentException("Invalid infusion result NBT: " + id, e);
                    }
                }
                output = InfusionOutput.item(display);
            }
        }
    }

    @Override
    public boolean m_5818_(Input input, Level level) {
        // Gates run in order: research category enabled, mirror research allowed by the server
        // config, then the player's research predicate.
        if (!ResearchCategories.enabled(research)) return false;
        if (Set.of("MIRROR", "MIRRORHAND", "MIRRORESSENTIA").contains(research)
                && !TCConfig.SERVER.allowMirrors.get()) return false;
        if (!research.isEmpty() && !input.research.test(research)) return false;
        ItemStack center = input.m_8020_(0);
        if (!acceptsCenter(center)) return false;
        // Slots where m_41619_ is true are left out, so gaps between pedestals do not count as
        // components.
        List<ItemStack> available = new ArrayList<>();
        for (int i = 1; i < input.m_6643_(); i++)
            if (!input.m_8020_(i).m_41619_()) available.add(input.m_8020_(i));
        List<InfusionIngredient> required;
        // Enchanting recipes take components from the plan because salis count and void seed
        // change them; any IllegalArgumentException from level limits or cost overflow, or
        // ArithmeticException from exact arithmetic, means no match instead of an error.
        try {
            required = enchantment != null ? plan(input).components()
                    : runic ? RunicAugmentation.components(center) : components;
        } catch (IllegalArgumentException | ArithmeticException e) {
            return false;
        }
        if (available.size() != required.size()) return false;
        // Ordered inputs must match the required list as a rotation, checked by InfusionOrder.
        if (input.ordered)
            return InfusionOrder.cyclicMatches(required, available, InfusionIngredient::matches);
        // First-fit matching: each ingredient takes the first remaining stack it accepts; for
        // required [A, B] and available [b, a], A takes a at index 1, then B takes b.
        for (InfusionIngredient component : required) {
            int match = -1;
            for (int i = 0; i < available.size(); i++) {
                if (component.matches(available.get(i))) {
                    match = i;
                    break;
                }
            }
            if (match < 0) return false;
            available.remove(match);
        }
        return available.isEmpty();
    }

    /**
     * Item recipes defer to the center ingredient; enchanting recipes need a single-item stack
     * that the legacy definition, or else the enchantment itself, accepts and that has no
     * conflicting enchantment.
     */
    public boolean acceptsCenter(ItemStack center) {
        if (runic) return RunicAugmentation.eligible(center);
        if (enchantment == null) return this.center.matches(center);
        Optional<LegacyRandomEnchantments.Definition> recipeDefinition =
                LegacyRandomEnchantments.definition(enchantment);
        if (!center.m_41619_() && center.m_41613_() == 1
                && (recipeDefinition.isPresent()
                ? recipeDefinition.get().accepts(center)
                : enchantment.m_6081_(center))) {
            // The recipe's own enchantment is rejected at or above the mode's maximum, so with a
            // maximum of 3 a level 3 center fails and a level 2 one moves on, skipping the
            // compatibility test.
            for (Map.Entry<Enchantment, Integer> existing : EnchantmentHelper.m_44831_(center).entrySet()) {
                if (existing.getKey() == enchantment) {
                    if (existing.getValue() >= InfusionEnchantmentLimits.maximum(
                            enchantment, enhancedEnchanting())) return false;
                    continue;
                }
                Optional<LegacyRandomEnchantments.Definition> existingDefinition =
                        LegacyRandomEnchantments.definition(existing.getKey());
                // When both enchantments have legacy definitions the legacy rule alone decides;
                // otherwise m_44695_ must hold in both directions.
                if (recipeDefinition.isPresent() && existingDefinition.isPresent()) {
                    if (!LegacyRandomEnchantments.compatible(recipeDefinition.get(), existingDefinition.get()))
                        return false;
                } else if (!enchantment.m_44695_(existing.getKey())
                        || !existing.getKey().m_44695_(enchantment)) return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Item recipes return a fixed plan with 0 XP and enchanting false; enhanced mode prices a
     * single added level.
     */
    public Plan plan(ItemStack center) {
        if (runic) return RunicAugmentation.plan(center);
        if (enchantment == null)
            return new Plan(components, aspects, instability, 0, false, output);
        if (enhancedEnchanting()) return enhancedPlan(center, 1);

        int current = EnchantmentHelper.m_44843_(enchantment, center);
        int existingInstability = 0;
        // The multiplier starts at the current level and adds 0.1 per level of every other
        // enchantment: current 1 with another at level 5 gives 1.5, raising a cost of 10 by 15 to
        // 25, while current 0 with no others leaves costs unchanged.
        float aspectMultiplier = current;
        for (Map.Entry<Enchantment, Integer> existing : EnchantmentHelper.m_44831_(center).entrySet()) {
            // Sums every level, this enchantment's own included, for the instability bonus below.
            existingInstability = Math.addExact(existingInstability, existing.getValue());
            if (existing.getKey() != enchantment)
                aspectMultiplier += existing.getValue() * 0.1f;
        }

        AspectAmounts adjusted = aspects.copy();
        for (Aspect aspect : adjusted.aspects()) {
            double extra = adjusted.amount(aspect) * aspectMultiplier;
            // The increase is truncated to int; a sum beyond Integer.MAX_VALUE throws, which
            // m_5818_ turns into no match.
            if (!Double.isFinite(extra) || extra > Integer.MAX_VALUE - adjusted.amount(aspect))
                throw new IllegalArgumentException("Infusion cost overflow: " + id);
            adjusted.add(aspect, (int) extra);
        }

        ArrayList<InfusionIngredient> requiredComponents = new ArrayList<>(components);
        if (InfusionEnchantmentLimits.requiresVoidSeed(enchantment, current + 1, false))
            requiredComponents.add(ingredient("void_seed"));
        return new Plan(
                requiredComponents,
                adjusted,
                Math.addExact(instability, existingInstability / 2),
                Math.multiplyExact(baseXp, current + 1),
                true,
                output);
    }

    public Plan planForCraft(ItemStack center, Level level) { return plan(center); }

    /**
     * Enhanced mode needs the whole input to count salis pedestals; standard mode reads only the
     * center.
     */
    public Plan planForCraft(Input input, Level level) {
        return enhancedEnchanting()
                ? plan(input)
                : planForCraft(input.m_8020_(0), level);
    }

    public Plan plan(Input input) {
        // Zero salis pedestals make enhancedPlan throw, since it requires at least one level.
        if (!enhancedEnchanting()) return plan(input.m_8020_(0));
        // Each salis mundus on a pedestal adds one enchantment level
        int salis = 0;
        for (int i = 1; i < input.m_6643_(); i++)
            if (input.m_8020_(i).m_150930_(item("salis_mundus"))) salis++;
        return enhancedPlan(input.m_8020_(0), salis);
    }

    private boolean enhancedEnchanting() {
        return enchantment != null && TCConfig.SERVER.enhancedInfusionEnchanting.get();
    }

    private int enhancedMaximum() {
        enchantment.m_6586_();
        return InfusionEnchantmentLimits.maximum(enchantment, true);
    }

    /**
     * Throws NullPointerException if the registry returns null for the thaumcraft id.
     */
    private static Item item(String name) {
        return Objects.requireNonNull(ForgeRegistries.ITEMS.getValue(
                ResourceLocation.parse("thaumcraft:" + name)));
    }

    /**
     * Builds {"ingredient": {"item": "thaumcraft:<name>"}} and passes it to the same parser that
     * recipe JSON uses.
     */
    private static InfusionIngredient ingredient(String name) {
        JsonObject json = new JsonObject();
        JsonObject ingredient = new JsonObject();
        ingredient.addProperty("item", "thaumcraft:" + name);
        json.add("ingredient", ingredient);
        return new InfusionIngredient(json);
    }

    private Plan enhancedPlan(ItemStack center, int levels) {
        int current = EnchantmentHelper.m_44843_(enchantment, center);
        // Levels must be between 1 and 256 and the final level within the enhanced maximum; the
        // long addition avoids int overflow.
        if (levels < 1 || levels > 256 || current + (long) levels > enhancedMaximum())
            throw new IllegalArgumentException("Infusion enchantment level exceeds limit: " + id);
        ItemStack salis = new ItemStack(item("salis_mundus"));
        ArrayList<InfusionIngredient> required = new ArrayList<>();
        // Components that accept salis collapse into one run of levels salis ingredients placed at
        // the first such position, later ones dropped, or appended if none matched: [gem, salis,
        // salis] with 3 levels becomes [gem, salis, salis, salis].
        boolean inserted = false;
        for (InfusionIngredient ingredient : components) {
            if (ingredient.matches(salis)) {
                if (!inserted)
                    for (int i = 0; i < levels; i++) required.add(ingredient("salis_mundus"));
                inserted = true;
            } else required.add(ingredient);
        }
        if (!inserted)
            for (int i = 0; i < levels; i++) required.add(ingredient("salis_mundus"));
        if (InfusionEnchantmentLimits.requiresVoidSeed(enchantment, current + levels, true))
            required.add(ingredient("void_seed"));

        AspectAmounts adjusted = new AspectAmounts();
        for (Aspect aspect : aspects.aspects())
            adjusted.add(aspect, Math.multiplyExact(aspects.amount(aspect), levels));
        int existingInstability = EnchantmentHelper.m_44831_(center).values().stream()
                .mapToInt(Integer::intValue).sum();
        // Instability follows the standard rule; XP is 0 and the output carries the number of
        // levels to add.
        return new Plan(
                required,
                adjusted,
                Math.addExact(instability, existingInstability / 2),
                0,
                true,
                InfusionOutput.enchant(ForgeRegistries.ENCHANTMENTS.getKey(enchantment), levels));
    }

    /**
     * A fresh copy each time, so callers cannot change the stored definition.
     */
    public JsonObject displayDefinition() { return definition.deepCopy(); }
    public boolean enchantmentRecipe() { return enchantment != null; }
    public record EnchantmentPreview(int before, int after, Plan plan, ItemStack book) {}
    /**
     * Standard mode gives one step per level; enhanced mode gives jumps from 0 plus single steps,
     * so a maximum of 3 yields (0,1), (0,2), (1,2), (0,3), (2,3).
     */
    public List<EnchantmentPreview> enchantmentPreviews() {
        if (enchantment == null) return List.of();
        int maximum = InfusionEnchantmentLimits.maximum(enchantment, enhancedEnchanting());
        ArrayList<EnchantmentPreview> previews = new ArrayList<>();
        for (int after = 1; after <= maximum; after++) {
            previews.add(enchantmentPreview(
                    enhancedEnchanting() ? 0 : after - 1, after));
            if (enhancedEnchanting() && after > 1)
                previews.add(enchantmentPreview(after - 1, after));
        }
        return List.copyOf(previews);
    }
    private EnchantmentPreview enchantmentPreview(int before, int after) {
        ItemStack base = new ItemStack(Items.f_42516_);
        if (before > 0) base.m_41663_(enchantment, before);
        // Previews are priced on a fresh stack holding only this enchantment, so no other
        // enchantment changes costs.
        Plan plan = enhancedEnchanting()
                ? enhancedPlan(base, after - before)
                : plan(base);
        ItemStack book = EnchantedBookItem.m_41161_(
                new EnchantmentInstance(enchantment, after));
        return new EnchantmentPreview(before, after, plan, book);
    }
    /**
     * True for runic and enchanting recipes, which keep no center ingredient.
     */
    public boolean dynamicCenter() { return center == null; }
    public String research() { return research; }

    /**
     * Every matching recipe is collected and sorted before one is picked, so the choice does not
     * depend on registry order; equal legacy orders fall back to comparing ids as strings.
     */
    public static Optional<InfusionRecipe> find(Level level, Input input) {
        // Plain recipes first, then runic, then enchanting; ties broken by legacy order and id
        return level.m_7465_().m_44013_(TCArcane.INFUSION_RECIPE_TYPE.get()).stream()
                .filter(recipe -> recipe.m_5818_(input, level))
                .sorted(Comparator.comparingInt((InfusionRecipe value) ->
                                value.enchantment != null ? 2 : value.runic ? 1 : 0)
                        .thenComparingInt(value -> value.order)
                        .thenComparing(value -> value.id.toString()))
                .findFirst();
    }

    @Override
    public ItemStack m_5874_(Input input, RegistryAccess access) {
        // Enhanced enchanting takes the output carrying the salis level count and runic recipes
        // the output planned for the center; all others apply the fixed output to the center.
        return (enhancedEnchanting() ? plan(input).output() : runic ? plan(input.m_8020_(0)).output() : output)
                .apply(input.m_8020_(0));
    }
    @Override
    public ItemStack m_8043_(RegistryAccess access) { return display.m_41777_(); }
    @Override
    public boolean m_8004_(int width, int height) { return width * height >= components.size() + 1; }
    @Override
    public boolean m_5598_() { return true; }
    @Override
    public ResourceLocation m_6423_() { return id; }
    @Override
    public RecipeType<?> m_6671_() { return TCArcane.INFUSION_RECIPE_TYPE.get(); }
    @Override
    public RecipeSerializer<?> m_7707_() { return TCArcane.INFUSION_RECIPE_SERIALIZER.get(); }

    public static class Serializer implements RecipeSerializer<InfusionRecipe> {
        @Override public InfusionRecipe m_6729_(ResourceLocation id, JsonObject json) {
            return new InfusionRecipe(id, json);
        }
        /**
         * Reads at most 1 << 20 characters, the same limit used when writing, and rebuilds through
         * the constructor, so the receiving side runs the same validation and registry lookups.
         */
        @Override public InfusionRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            return m_6729_(id, JsonParser.parseString(buffer.m_130136_(1 << 20)).getAsJsonObject());
        }
        @Override public void m_6178_(FriendlyByteBuf buffer, InfusionRecipe recipe) {
            buffer.m_130072_(recipe.definition.toString(), 1 << 20);
        }
    }

    public record Plan(List<InfusionIngredient> components, AspectAmounts aspects, int instability,
                       int xp, boolean enchanting, InfusionOutput output) {
        /**
         * Copies components and aspects on construction and aspects again on access, so changing a
         * passed or returned value never changes the plan; List.copyOf rejects null elements.
         */
        public Plan {
            components = List.copyOf(components);
            aspects = aspects.copy();
        }
        public AspectAmounts aspects() { return aspects.copy(); }
    }
}
