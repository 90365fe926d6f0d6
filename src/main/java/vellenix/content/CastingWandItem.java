/*
 * Implements a wand item whose rod, cap, sceptre flag and per-aspect vis amounts all live in the
 * stack's tag, read through WandParts and WandVis. Vis flows in through addVis and receiveVis,
 * which inventory ticks also use for regeneration, and flows out through consume and
 * consumeForPlayer, scaled by consumptionModifier. Player actions (using on a block, right-click,
 * holding, release, swing, block break) first check WandAutomation.allowed and then run inside a
 * WandAutomation scope that try-with-resources closes. A hold either drives a block entity
 * recorded by setObjectInUse or the attached focus, and release always clears that record.
 */
package vellenix.content;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.ToDoubleFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.client.WandItemExtension;
import vellenix.client.WandTooltip;

import thaumcraft.api.wands.FocusUpgradeType;
import thaumcraft.api.wands.WandAutomation;
import thaumcraft.api.wands.WandRechargePolicies;
import thaumcraft.api.wands.WandRod;
import thaumcraft.api.wands.WandTriggerRegistry;

/**
 * Holds no per-wand fields; every query reads the given stack's tag, so one instance serves all
 * wands.
 */
public class CastingWandItem extends Item {
  public CastingWandItem() {
    super(new Properties().m_41487_(1));
  }

  public WandParts.Rod rod(ItemStack stack) {
    return WandParts.rod(stack.m_41783_());
  }

  public WandParts.Cap cap(ItemStack stack) {
    return WandParts.cap(stack.m_41783_());
  }

  public boolean isStaff(ItemStack stack) {
    return rod(stack).staff();
  }

  public boolean isSceptre(ItemStack stack) {
    return WandParts.sceptre(stack.m_41783_());
  }

  /**
   * Returns the rod cooldown argument unchanged; callers pass the focus's own cooldownMillis, so
   * with this method as written the focus alone sets the cooldown.
   */
  public int focusCooldownMillis(ItemStack wand, ItemStack focus, int rod) {
    return rod;
  }

  /**
   * The hold-tick loop clamps this into 1..16, so the value 1 here gives one usingTick per tick.
   */
  public int continuousFocusCalls(ItemStack wand, ItemStack focus) {
    return 1;
  }

  @Override
  public Rarity m_41460_(ItemStack stack) {
    return Rarity.UNCOMMON;
  }

  public int capacity(ItemStack wand) {
    return WandVis.capacity(rod(wand).capacity(), isSceptre(wand));
  }

  public int vis(ItemStack wand, Aspect aspect) {
    // Stored amounts above capacity are reported as capacity, e.g. 120 stored with capacity 100
    // reads as 100.
    return Math.min(capacity(wand), WandVis.stored(wand.m_41783_(), aspect));
  }

  public float consumptionModifier(ItemStack wand, Player caster, Aspect aspect, boolean craft) {
    var focus = WandFocusItem.attached(wand);
    // Level of upgrade id 1 on the attached focus, or 0 with no focus; it is passed to
    // WandVis.modifier as the frugal level.
    int frugal = focus.m_41619_() ? 0 : ((WandFocusItem) focus.m_41720_()).upgradeLevel(focus, 1);
    return (float) FocusUpgradeType.costMultiplier(focus, caster, aspect)
      * WandVis.modifier(
        cap(wand).cost(aspect.tag()), WandInventory.discount(caster, aspect), frugal,
        !focus.m_41619_(), craft, isSceptre(wand));
  }

  public boolean consumeForPlayer(
    ItemStack wand, Player caster, Map<Aspect, Integer> cost, boolean all,
    boolean craft, boolean commit) {
    // A disallowed wand spends nothing and reports false before any vis is touched.
    if (!WandAutomation.allowed(wand, caster)) return false;
    try (var context = WandAutomation.open(wand, caster)) {
      // Each aspect's cost multiplier is computed lazily inside WandVis through this lambda, using
      // the same caster and craft flag.
      return consume(
        wand, cost, aspect -> consumptionModifier(wand, caster, aspect, craft), all, commit,
        caster.m_9236_());
    }
  }

  @Override
  public void m_7373_(ItemStack wand, Level level, List<Component> tooltip, TooltipFlag flag) {
    WandTooltip.append(wand, tooltip, flag);
    // The automation line and core name are added only for wands with automation installed.
    if (!WandAutomation.installed(wand)) return;
    ItemStack core = WandAutomation.core(wand);
    tooltip.add(Component.m_237115_("thaumcraft.wand.automation_only")
      .m_130940_(ChatFormatting.LIGHT_PURPLE));
    if (!core.m_41619_()) tooltip.add(core.m_41786_());
  }

  public boolean rechargeable(ItemStack wand) {
    // Both the rod and WandRechargePolicies must permit recharging; receiveVis and addVis refuse
    // all vis otherwise.
    return rod(wand).rechargeable && WandRechargePolicies.allows(wand);
  }

  public int receiveVis(ItemStack wand, Aspect aspect, int amount, boolean simulate) {
    // Negative transfers are rejected outright rather than treated as removal.
    if (amount < 0) throw new IllegalArgumentException("Negative vis transfer");
    if (!rechargeable(wand) || !aspect.isPrimal()) return 0;
    // Converts addVis's leftover into the amount accepted: offering 100 with 30 left over accepts
    // 70, and a negative leftover is clamped so at most the full amount is accepted.
    return Math.max(
      0, amount - Math.max(0, addVis(wand, aspect, amount, false, !simulate)));
  }

  public int addVis(ItemStack wand, Aspect aspect, int amount, boolean all, boolean commit) {
    if (amount < 0) throw new IllegalArgumentException("Negative vis transfer");
    // A refused transfer hands back the whole amount as leftover, which receiveVis turns into 0
    // accepted.
    if (!rechargeable(wand) || !aspect.isPrimal()) return amount;
    // Works on a tag taken from the stack, or a fresh one when the stack has none, and puts it
    // back on the stack only when commit is set, so simulated adds leave the wand unchanged.
    var tag = wand.m_41782_() ? wand.m_41783_().m_6426_() : new CompoundTag();
    int remainder = WandVis.add(tag, aspect, amount, capacity(wand), all, commit);
    if (commit && aspect.isPrimal()) wand.m_41751_(tag);
    return remainder;
  }

  public ItemStack create(
    WandParts.Rod rod, WandParts.Cap cap, boolean sceptre, boolean full) {
    var stack = new ItemStack(this);
    stack.m_41784_().m_128359_("rod", rod.tag);
    stack.m_41784_().m_128359_("cap", cap.tag);
    // The plain wood-rod, iron-cap wand gets 0; any other build gets rod cost times cap cost,
    // times 1.5 for a sceptre and truncated, e.g. costs 3 and 2 as a sceptre give 9.
    int metadata = rod == WandParts.Rod.WOOD
      && cap == WandParts.Cap.IRON
      && !sceptre
      ? 0
      : (int) (rod.craftCost * cap.craftCost * (sceptre ? 1.5F : 1.0F));
    stack.m_41784_().m_128405_("tc4_metadata", metadata);
    if (sceptre) stack.m_41784_().m_128344_("sceptre", (byte) 1);
    // The fill runs after rod and sceptre are written because capacity(stack) reads both, so a
    // full sceptre is filled to its larger capacity.
    if (full) for (var aspect : TCAspects.catalog().primals())
      stack.m_41784_().m_128405_(aspect.tag(), capacity(stack));
    return stack;
  }

  public int legacyMetadata(ItemStack wand) {
    // Stacks without a tag report 0.
    return wand.m_41782_() ? wand.m_41783_().m_128451_("tc4_metadata") : 0;
  }

  public int focusUpgrade(ItemStack wand, FocusUpgrade upgrade) {
    var focus = WandFocusItem.attached(wand);
    if (focus.m_41619_()) return 0;
    return ((WandFocusItem) focus.m_41720_()).upgradeLevel(focus, upgrade.id);
  }

  public float focusPotency(ItemStack wand, Player player) {
    // Adds the focus's potency upgrade level (0 with no focus) to the player's bonus from
    // FocusPotency.
    return focusUpgrade(wand, FocusUpgrade.POTENCY) + FocusPotency.bonus(player);
  }

  @Override
  public Multimap<Attribute, AttributeModifier> getAttributeModifiers(
    EquipmentSlot slot, ItemStack wand) {
    // Only a staff held in the main hand gets the flat 6.0 added to that attribute; other slots
    // and wands fall through to the default modifiers.
    if (slot == EquipmentSlot.MAINHAND && isStaff(wand))
      return ImmutableMultimap.of(Attributes.f_22281_,
        new AttributeModifier(f_41374_, "Weapon modifier", 6.0,
          AttributeModifier.Operation.ADDITION));
    return super.getAttributeModifiers(slot, wand);
  }

  @Override
  public Component m_7626_(ItemStack wand) {
    var rod = rod(wand);
    var cap = cap(wand);
    // The rod key drops its "_staff" suffix so staff and wand rods share one name key, and the
    // object word is chosen as staff first, then sceptre, then wand.
    return Component.m_237110_("item.Wand.name",
      Component.m_237115_("item.Wand." + cap.tag + ".cap"),
      Component.m_237115_("item.Wand." + rod.tag.replace("_staff", "") + ".rod"),
      Component.m_237115_("item.Wand."
        + (rod.staff()
        ? "staff"
        : WandParts.sceptre(wand.m_41783_()) ? "sceptre" : "wand") + ".obj"));
  }

  @Override
  public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    consumer.accept(new WandItemExtension());
  }

  public boolean consume(
    ItemStack wand, Map<Aspect, Integer> cost, ToDoubleFunction<Aspect> modifier,
    boolean all, boolean commit, Level level) {
    var tag = wand.m_41782_() ? wand.m_41783_().m_6426_() : new CompoundTag();
    // Stored amounts above capacity are cut down to capacity before spending, so a wand never
    // spends vis beyond what capacity allows.
    for (var aspect : TCAspects.catalog().primals())
      if (tag.m_128451_(aspect.tag()) > capacity(wand))
        tag.m_128405_(aspect.tag(), capacity(wand));
    // The tag is written back only when commit is requested, level.f_46443_ is false and
    // WandVis.consume succeeded; otherwise the call only checks affordability.
    boolean write = commit && !level.f_46443_;
    boolean consumed = WandVis.consume(tag, cost, modifier, all, write);
    if (write && consumed) wand.m_41751_(tag);
    return consumed;
  }

  @Override
  public void m_6883_(
    ItemStack wand, Level level, Entity entity, int slot, boolean selected) {
    // Runs only when level.f_46443_ is false and the holder is a player.
    if (level.f_46443_ || !(entity instanceof Player player)) return;
    CompoundTag tag = wand.m_41782_() ? wand.m_41783_().m_6426_() : new CompoundTag();
    // When WandRegeneration picks an aspect this tick, 100 vis of it is offered through receiveVis
    // with commit, so capacity and primal checks still apply.
    if (rechargeable(wand)) WandRegeneration.tick(
      tag, player.f_19797_, TCAspects.catalog(), level.f_46441_::m_188503_,
      rod(wand), capacity(wand))
      .ifPresent(aspect -> receiveVis(wand, TCAspects.catalog().require(aspect), 100, false));
    // These two ticks run on every call, whether or not the wand is rechargeable.
    WandRod.tick(wand, player);
    FocusUpgradeType.tick(wand, player);
  }

  @Override
  public InteractionResult onItemUseFirst(ItemStack wand, UseOnContext context) {
    if (!WandAutomation.allowed(wand, context.m_43723_())) return InteractionResult.FAIL;
    try (var scope = WandAutomation.open(wand, context.m_43723_())) {
      // Handlers are tried in a fixed order and the first result other than PASS wins: registered
      // triggers, then the clicked block, its block entity, the structure formers, and device
      // recovery.
      var addon = WandTriggerRegistry.perform(context);
      if (addon != InteractionResult.PASS) return addon;
      var level = context.m_43725_();
      var pos = context.m_8083_();
      var state = level.m_8055_(pos);
      var block = state.m_60734_();
      if (block instanceof WandInteractable interaction) {
        var result = interaction.onWandUseFirst(wand, context);
        if (result != InteractionResult.PASS) return result;
      }

      var entity = level.m_7702_(pos);
      if (entity instanceof WandInteractable interaction) {
        var result = interaction.onWandUseFirst(wand, context);
        if (result != InteractionResult.PASS) return result;
      }

      var formed = AdvancedAlchemyStructure.form(wand, context);
      if (formed != InteractionResult.PASS) return formed;
      formed = ThaumatoriumBlock.form(wand, context);
      if (formed != InteractionResult.PASS) return formed;
      formed = InfernalFurnaceStructure.form(wand, context);
      if (formed != InteractionResult.PASS) return formed;
      formed = InfusionAltar.form(wand, context);
      if (formed != InteractionResult.PASS) return formed;
      formed = NodeJarCapture.form(wand, context);
      if (formed != InteractionResult.PASS) return formed;
      formed = CrucibleBlock.form(wand, context);
      if (formed != InteractionResult.PASS) return formed;
      formed = ArcaneWorkbenchBlock.form(wand, context);
      if (formed != InteractionResult.PASS) return formed;
      formed = OwnedDeviceRecovery.recover(context);
      if (formed != InteractionResult.PASS) return formed;
      // With a focus attached the use is left to the right-click path so the focus can cast.
      if (!WandFocusItem.attached(wand).m_41619_()) return InteractionResult.PASS;
      // Book creation runs only for a server player on a wand with no focus.
      return context.m_43723_() instanceof ServerPlayer player
        ? WandBookCreation.create(player, context.m_8083_())
        : InteractionResult.PASS;
    }
  }

  @Override
  public InteractionResultHolder<ItemStack> m_7203_(
    Level level, Player player, InteractionHand hand) {
    if (!WandAutomation.allowed(player.m_21120_(hand), player))
      return InteractionResultHolder.m_19100_(player.m_21120_(hand));
    try (var scope = WandAutomation.open(player.m_21120_(hand), player)) {
      var wand = player.m_21120_(hand);
      // Two ray traces are made, one hitting fluid sources and one ignoring fluids; the
      // fluid-ignoring hit wins when it lands on an aura node block entity, so a node inside a
      // fluid can still be targeted.
      var target = m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);
      var solid = m_41435_(level, player, ClipContext.Fluid.NONE);
      if (solid.m_6662_() == HitResult.Type.BLOCK
        && level.m_46805_(solid.m_82425_())
        && level.m_7702_(solid.m_82425_()) instanceof AuraNodeBlockEntity) target = solid;
      // The block, then its block entity, may claim the use by returning a present Optional; an
      // empty one lets the focus act.
      if (target.m_6662_() == HitResult.Type.BLOCK && level.m_46805_(target.m_82425_())) {
        var pos = target.m_82425_();
        var block = level.m_8055_(pos).m_60734_();
        if (block instanceof WandInteractable interaction) {
          var result = interaction.onWandUse(level, wand, player);
          if (result.isPresent())
            return InteractionResultHolder.m_19096_(result.get());
        }

        var entity = level.m_7702_(pos);
        if (entity instanceof WandInteractable interaction) {
          var result = interaction.onWandUse(level, wand, player);
          if (result.isPresent())
            return InteractionResultHolder.m_19096_(result.get());
        }
      }

      var focus = WandFocusItem.attached(wand);
      // The focus casts only when WandCooldowns.begin accepts the cooldown; a cast on cooldown
      // falls through to the default result.
      if (!focus.m_41619_()
        && focus.m_41720_() instanceof WandFocusItem item
        && WandCooldowns.begin(
          player, focusCooldownMillis(wand, focus, item.cooldownMillis(focus))))
        return item.cast(wand, level, player, hand, target);
      return InteractionResultHolder.m_19098_(wand);
    }
  }

  /**
   * The block position and the dimension key together mark which block entity receives later hold
   * ticks and the release, so a target in another dimension is never resolved.
   */
  public void setObjectInUse(ItemStack wand, Level level, BlockPos pos) {
    var key = level.m_46472_().m_135782_().toString();
    new WandUseTarget(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), key)
      .write(wand.m_41784_());
  }

  private Optional<WandInteractable> objectInUse(ItemStack wand, Level level) {
    var key = level.m_46472_().m_135782_().toString();
    return WandUseTarget.read(wand.m_41783_(), key).flatMap(target -> {
      var pos = new BlockPos(target.x(), target.y(), target.z());
      // Yields empty when the recorded position fails m_46805_ or the block entity there is not
      // WandInteractable, letting the focus handle the hold instead.
      if (!level.m_46805_(pos)) return Optional.empty();
      var entity = level.m_7702_(pos);
      return entity instanceof WandInteractable interaction
        ? Optional.of(interaction)
        : Optional.empty();
    });
  }

  @Override
  public boolean shouldCauseReequipAnimation(
    ItemStack previous, ItemStack current, boolean changedSlot) {
    // A slot change or a different item always animates; otherwise only tag differences outside
    // vis amounts and the use target count.
    if (changedSlot || previous.m_41720_() != current.m_41720_()) return true;
    var left = previous.m_41782_() ? previous.m_41783_().m_6426_() : new CompoundTag();
    var right = current.m_41782_() ? current.m_41783_().m_6426_() : new CompoundTag();
    // Vis changes from recharging and the use-target record are removed from both tags before
    // comparing, so they never re-trigger the equip animation.
    for (var aspect : TCAspects.catalog().primals()) {
      left.m_128473_(aspect.tag());
      right.m_128473_(aspect.tag());
    }
    WandUseTarget.clear(left);
    WandUseTarget.clear(right);
    return !left.equals(right);
  }

  @Override
  public int m_8105_(ItemStack stack) {
    return Integer.MAX_VALUE;
  }

  @Override
  public UseAnim m_6164_(ItemStack stack) {
    return UseAnim.NONE;
  }

  @Override
  public void m_5929_(
    Level level, LivingEntity user, ItemStack wand, int count) {
    // Non-players and disallowed wands get no hold behaviour at all.
    if (!(user instanceof Player caster)
      || !WandAutomation.allowed(wand, caster)) return;
    try (var scope = WandAutomation.open(wand, caster)) {
      if (!(user instanceof Player player)) return;
      var object = objectInUse(wand, level);
      // A recorded block entity takes the tick and the focus is skipped for it.
      if (object.isPresent()) {
        object.get().onWandUseTick(wand, player, count);
        return;
      }
      var focus = WandFocusItem.attached(wand);
      if (!focus.m_41619_()
        && focus.m_41720_() instanceof WandFocusItem item
        && WandCooldowns.begin(
          player, focusCooldownMillis(wand, focus, item.cooldownMillis(focus))))
        for (int i = 0;
             i < Math.max(1, Math.min(16, continuousFocusCalls(wand, focus)))
               && player.m_6117_() && player.m_21211_() == wand;
             i++)
          item.usingTick(wand, player, count);
    }
  }

  @Override
  public void m_5551_(
    ItemStack wand, Level level, LivingEntity user, int count) {
    // Without a player or automation permission the use target is cleared but no release callback
    // runs.
    if (!(user instanceof Player caster)
      || !WandAutomation.allowed(wand, caster))
      WandUseTarget.clear(wand.m_41783_());
    else try (var scope = WandAutomation.open(wand, caster)) {
      try {
        if (!(user instanceof Player player)) return;
        var object = objectInUse(wand, level);
        if (object.isPresent()) {
          object.get().onWandRelease(wand, level, player, count);
          return;
        }
        var focus = WandFocusItem.attached(wand);
        if (!focus.m_41619_()
          && focus.m_41720_() instanceof WandFocusItem item)
          item.release(wand, level, player, count);
      } finally {
        // Clearing in finally drops the use target even when a release handler throws or returns
        // early, so the next hold starts without a stale target.
        WandUseTarget.clear(wand.m_41783_());
      }
    }
  }

  @Override
  public boolean onEntitySwing(ItemStack wand, LivingEntity entity) {
    // Non-player swingers pass a null caster to the automation check.
    var caster = entity instanceof Player player ? player : null;
    // A disallowed wand returns true from both swing and block-break handling; otherwise the
    // result is the focus's answer, false when no focus is attached.
    if (!WandAutomation.allowed(wand, caster)) return true;
    try (var scope = WandAutomation.open(wand, caster)) {
      var focus = WandFocusItem.attached(wand);
      return !focus.m_41619_()
        && focus.m_41720_() instanceof WandFocusItem item
        && item.swing(wand, entity);
    }
  }

  @Override
  public boolean onBlockStartBreak(ItemStack wand, BlockPos pos, Player player) {
    if (!WandAutomation.allowed(wand, player)) return true;
    try (var scope = WandAutomation.open(wand, player)) {
      var focus = WandFocusItem.attached(wand);
      return !focus.m_41619_()
        && focus.m_41720_() instanceof WandFocusItem item
        && item.startBreak(wand, pos, player);
    }
  }
}
