// Stand-in for Minecraft's net.minecraft.world.item.Item: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class Item implements ItemLike {
    protected static final UUID f_41374_ = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    private final Rarity rarity;
    private final int maxStackSize;
    private final int maxDamage;
    private final boolean isFireResistant;
    @Nullable private final Item craftingRemainingItem;
    @Nullable private final FoodProperties foodProperties;
    private final boolean canRepair;
    private String descriptionId;
    public Item(Properties properties) { this.rarity = properties.rarity; this.maxStackSize = properties.maxStackSize; this.maxDamage = properties.maxDamage; this.isFireResistant = properties.isFireResistant; this.craftingRemainingItem = properties.craftingRemainingItem; this.foodProperties = properties.foodProperties; this.canRepair = properties.canRepair; }
    public Holder.Reference<Item> m_204114_() { return ((ForgeRegistry<Item>) ForgeRegistries.ITEMS).holder(this); }
    public Item m_5456_() { return this; }
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingTicks) { }
    public float m_8102_(ItemStack stack, BlockState state) { return 1.0F; }
    public float getDestroySpeed(ItemStack stack, BlockState state) { return m_8102_(stack, state); }
    /**
     * Always passes with the held stack; Minecraft starts eating when the item has food properties
     * and the player can eat.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { return InteractionResultHolder.m_19098_(player.m_21120_(hand)); }
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return m_7203_(level, player, hand); }
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
    /**
     * Returns the stack untouched; for food, Minecraft feeds the entity and shrinks the stack.
     */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) { return stack; }
    public final int m_41459_() { return maxStackSize; }
    public final int m_41462_() { return maxDamage; }
    public boolean m_41465_() { return maxDamage > 0; }
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { return m_7579_(stack, target, attacker); }
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) { return false; }
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) { return m_6813_(stack, level, state, pos, entity); }
    public boolean m_8096_(BlockState state) { return false; }
    public boolean isCorrectToolForDrops(BlockState state) { return m_8096_(state); }
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }
    /**
     * Gives the class name, so every plain item prints "Item"; Minecraft prints the item's
     * registry path.
     */
    public String toString() { return getClass().getSimpleName(); }
    /**
     * Built from the lowercased class name, so every plain item gets "item.minecraft.item";
     * Minecraft builds it from the registry id, as in "item.minecraft.iron_ingot".
     */
    protected String m_41467_() { if (descriptionId == null) descriptionId = "item.minecraft." + getClass().getSimpleName().toLowerCase(java.util.Locale.ROOT); return descriptionId; }
    public String m_5524_() { return m_41467_(); }
    public String m_5671_(ItemStack stack) { return m_5524_(); }
    @Nullable public final Item m_41469_() { return craftingRemainingItem; }
    public boolean m_41470_() { return craftingRemainingItem != null; }
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) { }
    public void m_7836_(ItemStack stack, Level level, Player player) { }
    public UseAnim m_6164_(ItemStack stack) { return stack.m_41720_().m_41472_() ? UseAnim.EAT : UseAnim.NONE; }
    public UseAnim getUseAnimation(ItemStack stack) { return m_6164_(stack); }
    public int m_8105_(ItemStack stack) { return m_41472_() ? (m_41473_().m_38748_() ? 16 : 32) : 0; }
    public int getUseDuration(ItemStack stack) { return m_8105_(stack); }
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) { }
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) { }
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); }
    public boolean m_5812_(ItemStack stack) { return stack.m_41793_(); }
    public Rarity m_41460_(ItemStack stack) { if (!stack.m_41793_()) return rarity; return rarity == Rarity.COMMON || rarity == Rarity.UNCOMMON ? Rarity.RARE : rarity == Rarity.RARE ? Rarity.EPIC : rarity; }
    public Rarity getRarity(ItemStack stack) { return m_41460_(stack); }
    public boolean m_8120_(ItemStack stack) { return m_41459_() == 1 && m_41465_(); }
    /**
     * Always null here; Minecraft traces a ray from the player's eyes along the look direction and
     * returns the block hit or a miss result, never null.
     */
    protected static BlockHitResult m_41435_(Level level, Player player, ClipContext.Fluid fluid) { return null; }
    public int m_6473_() { return 0; }
    public boolean m_6832_(ItemStack stack, ItemStack repair) { return false; }
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return ImmutableMultimap.of(); }
    public boolean m_41472_() { return foodProperties != null; }
    @Nullable public FoodProperties m_41473_() { return foodProperties; }
    /**
     * Always enabled here; Minecraft checks the item's required feature flags against the set.
     */
    public boolean m_245993_(FeatureFlagSet flags) { return true; }
    public ItemStack m_7968_() { return new ItemStack(this); }
    public ItemStack getDefaultInstance() { return m_7968_(); }
    // Forge additions (IForgeItem)
    public void initializeClient(Consumer<IClientItemExtensions> consumer) { }
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) { return InteractionResult.PASS; }
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return m_8096_(state); }
    public boolean canPerformAction(ItemStack stack, ToolAction toolAction) { return false; }
    public boolean onBlockStartBreak(ItemStack stack, BlockPos pos, Player player) { return false; }
    public void onArmorTick(ItemStack stack, Level level, Player player) { }
    @Nullable public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) { return null; }
    public int getBurnTime(ItemStack stack, @Nullable RecipeType<?> recipeType) { return -1; }
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) { return !oldStack.equals(newStack); }
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) { return false; }
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) { return false; }
    public int getEntityLifespan(ItemStack stack, Level level) { return 6000; }
    public boolean onEntityItemUpdate(ItemStack stack, net.minecraft.world.entity.item.ItemEntity entity) { return false; }
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) { return false; }
    public int getMaxDamage(ItemStack stack) { return m_41462_(); }
    public int getEnchantmentValue(ItemStack stack) { return m_6473_(); }
    public int getEnchantmentValue() { return m_6473_(); }
    public boolean isRepairable(ItemStack stack) { return canRepair && m_41465_(); }
    @Nullable public ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundTag nbt) { return null; }
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) { return m_7167_(slot); }
    public boolean hasCraftingRemainingItem(ItemStack stack) { return m_41470_(); }
    public ItemStack getCraftingRemainingItem(ItemStack stack) { return m_41470_() ? new ItemStack(m_41469_()) : ItemStack.f_41583_; }
    @Nullable public FoodProperties getFoodProperties(ItemStack stack, @Nullable LivingEntity entity) { return m_41473_(); }
    @Nullable public CompoundTag getShareTag(ItemStack stack) { return stack.m_41783_(); }
    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        @Nullable Item craftingRemainingItem;
        Rarity rarity = Rarity.COMMON;
        @Nullable FoodProperties foodProperties;
        boolean isFireResistant;
        boolean canRepair = true;
        public Properties m_41489_(FoodProperties food) { this.foodProperties = food; return this; }
        public Properties m_41487_(int maxStackSize) { this.maxStackSize = maxStackSize; return this; }
        /**
         * Tests the argument, not the field, so a nonzero default durability is dropped; Minecraft
         * applies it whenever no durability has been set yet.
         */
        public Properties m_41499_(int maxDamage) { return maxDamage == 0 ? m_41503_(maxDamage) : this; }
        public Properties m_41503_(int maxDamage) { this.maxDamage = maxDamage; this.maxStackSize = 1; return this; }
        public Properties m_41497_(Rarity rarity) { this.rarity = rarity; return this; }
        public Properties rarity(Rarity rarity) { return m_41497_(rarity); }
        public Properties durability(int maxDamage) { return m_41503_(maxDamage); }
    }
}
