// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import com.google.common.collect.Multimap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Void) null);
    public static final ItemStack EMPTY = f_41583_;
    public static final String f_150917_ = "Enchantments";
    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;
    @Nullable private final CompoundTag capNBT;
    private ItemStack(Void unused) { this.item = null; this.capNBT = null; }
    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(Holder<Item> item) { this(item.m_203334_(), 1); }
    public ItemStack(ItemLike item, int count) { this(item, count, null); }
    public ItemStack(ItemLike item, int count, @Nullable CompoundTag capNBT) { this.item = item == null ? null : item.m_5456_(); this.count = count; this.capNBT = capNBT; }
    public static ItemStack m_41712_(CompoundTag tag) { ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id")); Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id); if (item == null) return f_41583_; ItemStack out = new ItemStack(item, tag.m_128445_("Count")); if (tag.m_128425_("tag", 10)) out.tag = tag.m_128469_("tag").m_6426_(); return out; }
    public static ItemStack of(CompoundTag tag) { return m_41712_(tag); }
    public CompoundTag m_41739_(CompoundTag out) { ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_()); out.m_128359_("id", id == null ? "minecraft:air" : id.toString()); out.m_128344_("Count", (byte) count); if (tag != null) out.m_128365_("tag", tag.m_6426_()); return out; }
    public CompoundTag save(CompoundTag out) { return m_41739_(out); }
    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }
    public boolean isEmpty() { return m_41619_(); }
    public ItemStack m_41620_(int amount) { int n = Math.min(amount, count); ItemStack out = m_255036_(n); shrink(n); return out; }
    public ItemStack split(int amount) { return m_41620_(amount); }
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public Item getItem() { return m_41720_(); }
    public boolean m_204117_(TagKey<Item> tagKey) { return m_41720_().m_204114_() != null && m_41720_().m_204114_().m_203656_(tagKey); }
    public boolean is(TagKey<Item> tagKey) { return m_204117_(tagKey); }
    public boolean m_150930_(Item other) { return m_41720_() == other; }
    public boolean is(Item other) { return m_150930_(other); }
    public Stream<TagKey<Item>> m_204131_() { return m_41720_().m_204114_() == null ? Stream.empty() : m_41720_().m_204114_().m_203616_(); }
    /**
     * Calls the item directly; Minecraft first refuses adventure-mode players who may not build
     * there and awards the item-used statistic on success.
     */
    public InteractionResult m_41661_(UseOnContext context) { return m_41720_().m_6225_(context); }
    public InteractionResult onItemUseFirst(UseOnContext context) { return m_41720_().onItemUseFirst(this, context); }
    public float m_41691_(BlockState state) { return m_41720_().m_8102_(this, state); }
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) { return m_41720_().m_7203_(level, player, hand); }
    public int m_41741_() { return m_41720_().m_41459_(); }
    public boolean m_41753_() { return m_41741_() > 1 && (!m_41763_() || !m_41768_()); }
    public boolean m_41763_() { return !m_41619_() && m_41720_().m_41465_() && (tag == null || !tag.m_128471_("Unbreakable")); }
    public boolean isDamageableItem() { return m_41763_(); }
    public boolean m_41768_() { return m_41763_() && m_41773_() > 0; }
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    public int getDamageValue() { return m_41773_(); }
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }
    public int m_41776_() { return m_41720_().getMaxDamage(this); }
    public int getMaxDamage() { return m_41776_(); }
    /**
     * Every point of damage lands; Minecraft lets the Unbreaking enchantment cancel points at
     * random and fires the item-durability trigger for a server player.
     */
    public boolean m_220157_(int amount, RandomSource random, @Nullable ServerPlayer player) { if (!m_41763_() || amount <= 0) return false; int d = m_41773_() + amount; m_41721_(d); return d >= m_41776_(); }
    /**
     * Damages any holder; Minecraft skips this on the client side and for players in creative
     * mode.
     */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) { if (m_220157_(amount, entity.m_217043_(), null)) { onBroken.accept(entity); shrink(1); m_41721_(0); } }
    public <T extends LivingEntity> void hurtAndBreak(int amount, T entity, Consumer<T> onBroken) { m_41622_(amount, entity, onBroken); }
    public void m_41640_(LivingEntity target, Player attacker) { m_41720_().m_7579_(this, target, attacker); }
    public boolean m_41735_(BlockState state) { return m_41720_().isCorrectToolForDrops(this, state); }
    public ItemStack m_41777_() { if (m_41619_()) return f_41583_; ItemStack out = new ItemStack(item, count, capNBT); if (tag != null) out.tag = tag.m_6426_(); return out; }
    public ItemStack copy() { return m_41777_(); }
    public ItemStack m_255036_(int n) { if (m_41619_()) return f_41583_; ItemStack out = m_41777_(); out.m_41764_(n); return out; }
    public static boolean m_150942_(ItemStack a, ItemStack b) { return a.m_150930_(b.m_41720_()) && (a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag)); }
    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_150930_(b.m_41720_()); }
    public static boolean m_41728_(ItemStack a, ItemStack b) { if (a == b) return true; return a.m_41613_() == b.m_41613_() && m_150942_(a, b); }
    public static boolean matches(ItemStack a, ItemStack b) { return m_41728_(a, b); }
    public String m_41778_() { return m_41720_().m_5671_(this); }
    public String getDescriptionId() { return m_41778_(); }
    public String toString() { return count + " " + m_41720_(); }
    public void m_41666_(Level level, Entity entity, int slot, boolean selected) { if (!m_41619_()) m_41720_().m_6883_(this, level, entity, slot, selected); }
    public int m_41779_() { return m_41720_().m_8105_(this); }
    public UseAnim m_41780_() { return m_41720_().m_6164_(this); }
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }
    public boolean hasTag() { return m_41782_(); }
    @Nullable public CompoundTag m_41783_() { return tag; }
    @Nullable public CompoundTag getTag() { return tag; }
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }
    public CompoundTag getOrCreateTag() { return m_41784_(); }
    public CompoundTag m_41698_(String key) { if (tag != null && tag.m_128425_(key, 10)) return tag.m_128469_(key); CompoundTag t = new CompoundTag(); m_41700_(key, t); return t; }
    @Nullable public CompoundTag m_41737_(String key) { return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null; }
    public void m_41749_(String key) { if (tag != null && tag.m_128441_(key)) { tag.m_128473_(key); if (tag.m_128456_()) tag = null; } }
    public ListTag m_41785_() { return tag != null ? tag.m_128437_(f_150917_, 10) : new ListTag(); }
    /**
     * Stores the tag as given; Minecraft then rewrites Damage through setDamageValue on damageable
     * items, turning a negative value into 0.
     */
    public void m_41751_(@Nullable CompoundTag tag) { this.tag = tag; }
    public void setTag(@Nullable CompoundTag tag) { m_41751_(tag); }
    /**
     * The name string is shown as literal text; Minecraft parses it as a JSON text component and
     * drops a name that fails to parse.
     */
    public Component m_41786_() { CompoundTag display = m_41737_("display"); if (display != null && display.m_128425_("Name", 8)) return Component.m_237113_(display.m_128461_("Name")); return m_41720_().m_7626_(this); }
    /**
     * Writes the name's plain text; Minecraft stores it as a JSON text component.
     */
    public ItemStack m_41714_(@Nullable Component name) { CompoundTag display = m_41698_("display"); if (name != null) display.m_128359_("Name", name.getString()); else display.m_128473_("Name"); return this; }
    public boolean m_41788_() { CompoundTag display = m_41737_("display"); return display != null && display.m_128425_("Name", 8); }
    /**
     * Only the name and the item's own lines; Minecraft adds enchantment and attribute lines, and
     * more with advanced tooltips.
     */
    public List<Component> m_41651_(@Nullable Player player, TooltipFlag flag) { List<Component> out = new ArrayList<>(); out.add(m_41786_()); m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), out, flag); return out; }
    public boolean m_41790_() { return m_41720_().m_5812_(this); }
    public Rarity m_41791_() { return m_41720_().m_41460_(this); }
    public void m_41663_(Enchantment enchantment, int level) { m_41784_(); if (!tag.m_128425_(f_150917_, 9)) tag.m_128365_(f_150917_, new ListTag()); CompoundTag e = new CompoundTag(); e.m_128359_("id", String.valueOf(EnchantmentHelper.m_182432_(enchantment))); e.m_128376_("lvl", (short) level); tag.m_128437_(f_150917_, 10).add(e); }
    public boolean m_41793_() { return tag != null && tag.m_128425_(f_150917_, 9) && !tag.m_128437_(f_150917_, 10).isEmpty(); }
    public void m_41700_(String key, Tag value) { m_41784_().m_128365_(key, value); }
    // The item's modifiers for the slot, then Forge's ItemAttributeModifierEvent, whose listeners may add to them.
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) { ItemAttributeModifierEvent event = new ItemAttributeModifierEvent(this, slot, m_41720_().getAttributeModifiers(slot, this)); MinecraftForge.EVENT_BUS.post(event); return event.getModifiers(); }
    /**
     * Like m_41638_ above, this ignores an AttributeModifiers list in the stack's tag, which in
     * Minecraft replaces the item's own modifiers for matching slots.
     */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot) { return m_41638_(slot); }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public int getCount() { return m_41613_(); }
    public void m_41764_(int count) { this.count = count; }
    public void m_41769_(int n) { m_41764_(count + n); }
    public void grow(int n) { m_41769_(n); }
    public void m_41774_(int n) { m_41769_(-n); }
    public void shrink(int n) { m_41774_(n); }
    // Forge additions (IForgeItemStack / CapabilityProvider)
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) { return LazyOptional.empty(); }
    /**
     * Every capability is empty here, where Forge looks it up in the stack's providers, such as
     * one from Item.initCapabilities.
     */
    public <T> LazyOptional<T> getCapability(Capability<T> cap) { return getCapability(cap, null); }
    public int getEnchantmentLevel(Enchantment enchantment) { return EnchantmentHelper.m_44843_(enchantment, this); }
    @Nullable public FoodProperties getFoodProperties(@Nullable LivingEntity entity) { return m_41720_().getFoodProperties(this, entity); }
    public boolean canPerformAction(ToolAction toolAction) { return m_41720_().canPerformAction(this, toolAction); }
    public boolean hasCraftingRemainingItem() { return m_41720_().hasCraftingRemainingItem(this); }
    public ItemStack getCraftingRemainingItem() { return m_41720_().getCraftingRemainingItem(this); }
    @Nullable public CompoundTag getShareTag() { return m_41720_().getShareTag(this); }
    public boolean onBlockStartBreak(BlockPos pos, Player player) { return m_41720_().onBlockStartBreak(this, pos, player); }
    public boolean onEntitySwing(LivingEntity entity) { return m_41720_().onEntitySwing(this, entity); }
    public int getBurnTime(@Nullable RecipeType<?> recipeType) { return m_41720_().getBurnTime(this, recipeType); }
    public boolean isRepairable() { return m_41720_().isRepairable(this); }
    public boolean onLeftClickEntity(Player player, Entity entity) { return m_41720_().onLeftClickEntity(this, player, entity); }
    public CompoundTag serializeNBT() { return m_41739_(new CompoundTag()); }
    /**
     * Does nothing; Forge reads the stack's tag and capability data from the given compound.
     */
    public void deserializeNBT(CompoundTag nbt) { }
}
