/*
 * Base class for wand focus items. Subclasses supply colour, aspect costs, per-rank upgrades, a
 * sorting prefix and the cast action, and can override the usage hooks. Up to five upgrades are
 * stored in the stack's upgrade list, one compound per rank; each compound holds an id and, when
 * known, a key, with -1 for an empty rank. nextRank, applyUpgrade, upgradeLevel, sortingKey and
 * the tooltip all read that same list. The static attached and attach methods save a focus inside
 * a wand's focus tag.
 */
package vellenix.content;

import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import vellenix.aspect.Aspect;
import vellenix.client.AspectTooltips;

import thaumcraft.api.wands.FocusUpgradeType;

public abstract class WandFocusItem extends Item {
    public enum Animation {
        WAVE, CHARGE
    }

    public String depthTexture() {
        return null;
    }

    public String ornamentTexture() {
        return null;
    }

    protected WandFocusItem() {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public Rarity m_41460_(ItemStack stack) {
        return Rarity.RARE;
    }

    public abstract int color(ItemStack focus);

    /**
     * The tooltip shows each value divided by 100, so 25 appears as x 0.25.
     */
    public abstract Map<Aspect, Integer> costs(ItemStack focus);

    /**
     * Only switches the tooltip heading from item.Focus.cost1 to item.Focus.cost2.
     */
    public boolean costPerTick(ItemStack focus) {
        return false;
    }

    /**
     * @return 0 if the wand can be used as fast as possible
     */
    public int cooldownMillis(ItemStack focus) {
        return 0;
    }

    public Animation animation(ItemStack focus) {
        return Animation.WAVE;
    }

    public abstract List<FocusUpgrade> upgradesForRank(ItemStack focus, int rank);

    public List<FocusUpgrade> availableUpgrades(ItemStack focus, int rank) {
        // The rank's own upgrades come first, then any upgrade that offers itself. The linked set
        // drops duplicates and keeps first-seen order, and the returned list cannot be modified.
        LinkedHashSet<FocusUpgrade> available = new LinkedHashSet<>(upgradesForRank(focus, rank));
        for (var upgrade : FocusUpgrade.values()) {
            if (upgrade.offered(focus, rank)) {
                available.add(upgrade);
            }
        }
        return List.copyOf(available);
    }

    public boolean canApplyUpgrade(ItemStack focus, Player wizard, FocusUpgrade upgrade, int rank) {
        // By default any upgrade may be applied; subclasses narrow this.
        return true;
    }

    /**
     * @return [1, 6], 6 when all ranks are taken
     */
    public int nextRank(ItemStack focus) {
        // Stops at the first empty rank even if a later rank is filled. For example, ids {3, 5,
        // -1, -1, -1} give rank 3.
        short[] upgrades = appliedUpgrades(focus);
        int rank = 1;
        for (; rank <= 5; rank++) {
            if (upgrades[rank - 1] == -1) {
                break;
            }
        }
        return rank;
    }

    /**
     * @return fixed size array of 5 with -1 as "no upgrade"
     */
    public short[] appliedUpgrades(ItemStack focus) {
        short[] upgrades = new short[]{-1, -1, -1, -1, -1};
        if (focus.m_41782_()) {
            ListTag old = focus.m_41783_().m_128437_("upgrade", 10);
            // Only the first five list entries are read; the rest are ignored and missing entries
            // stay -1.
            for (int i = 0; i < Math.min(5, old.size()); i++) {
                upgrades[i] = (short) FocusUpgrade.savedId(old.m_128728_(i));
            }
        }
        return upgrades;
    }

    public boolean applyUpgrade(ItemStack focus, FocusUpgrade upgrade, int rank) {
        // Rejects ranks outside 1..5, a null upgrade, or a rank that is already filled, without
        // touching the stack.
        if (rank < 1 || rank > 5 || upgrade == null) {
            return false;
        }
        short[] upgrades = appliedUpgrades(focus);
        if (upgrades[rank - 1] != -1) {
            return false;
        }
        upgrades[rank - 1] = (short) upgrade.id;
        ListTag tag = new ListTag();
        // All five slots are written back, empty ones as -1, so the saved list always has five
        // entries after any apply.
        for (short id : upgrades) {
            // the key is stored alongside the numeric id
            CompoundTag entry = new CompoundTag();
            entry.m_128376_("id", id);
            FocusUpgrade.byId(id).ifPresent(v -> entry.m_128359_("key", v.key));
            tag.add(entry);
        }
        focus.m_41784_().m_128365_("upgrade", tag);
        // Runs only after the tag has been written, so listeners see the upgrade already stored.
        FocusUpgradeType.applied(upgrade, focus, rank);
        return true;
    }

    public void appendUpgrades(ItemStack focus, List<Component> tooltip) {
        LinkedHashMap<Short, Integer> stacked = new LinkedHashMap<>();
        // Counts repeats while keeping first-seen order. For example, ids 2, 2, 4 show upgrade 2
        // with level numeral 2, then upgrade 4; ids that byId does not know are skipped.
        for (short id : appliedUpgrades(focus)) {
            if (id >= 0) {
                stacked.merge(id, 1, Integer::sum);
            }
        }
        stacked.forEach((id, count) -> FocusUpgrade.byId(id).ifPresent(v -> {
            MutableComponent text = Component.m_237115_(v.nameKey()).m_130940_(ChatFormatting.DARK_PURPLE);
            if (count > 1) {
                text.m_130946_(" ").m_7220_(Component.m_237115_("enchantment.level." + count));
            }
            tooltip.add(text);
        }));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        Map<Aspect, Integer> costs = costs(stack);
        DecimalFormat df = new DecimalFormat("#####.##");
        // Costs are listed only when non-empty and when AspectTooltips is disabled. They are
        // sorted by aspect tag, and the pattern drops trailing zeros, so 250 shows as x 2.5.
        // Upgrades are always appended.
        if (!costs.isEmpty() && !AspectTooltips.enabled()) {
            tooltip.add(Component.m_237115_(costPerTick(stack) ? "item.Focus.cost2" : "item.Focus.cost1"));
            costs.entrySet().stream().sorted(Comparator.comparing(v -> v.getKey().tag())).forEach(e -> {
                Aspect primal = e.getKey();
                tooltip.add(Component.m_237113_(" " + primal.displayName()).m_130938_(s -> s.m_178520_(primal.color()))
                        .m_7220_(Component.m_237113_(" x " + df.format(e.getValue() / 100f)).m_130940_(ChatFormatting.RESET)));
            });
        }
        appendUpgrades(stack, tooltip);
    }

    @Override
    public void m_6883_(ItemStack focus, Level level, Entity holder, int slot, boolean selected) {
        // strip any enchantment tags from the focus
        if (focus.m_41782_()) {
            focus.m_41783_().m_128473_("ench");
            focus.m_41783_().m_128473_("Enchantments");
        }
    }

    public abstract String sortingPrefix();

    public String sortingKey(ItemStack focus) {
        StringBuilder suffix = new StringBuilder(sortingPrefix());
        ListTag upgrades = focus.m_41782_() ? focus.m_41783_().m_128437_("upgrade", 10) : new ListTag();
        // Always appends five ids without separators, -1 for missing ones. For example, prefix A
        // with one upgrade of id 3 gives A3-1-1-1-1.
        for (int i = 0; i < 5; i++) {
            suffix.append(i < upgrades.size() ? FocusUpgrade.savedId(upgrades.m_128728_(i)) : -1);
        }
        return suffix.toString();
    }

    public abstract InteractionResultHolder<ItemStack> cast(ItemStack wand, Level level, Player wizard, InteractionHand hand, BlockHitResult at);

    public void usingTick(ItemStack wand, Player wizard, int remainingTime) {
    }

    public void release(ItemStack wand, Level level, Player wizard, int remainingTime) {
    }

    /**
     * The default hooks do nothing and return false, so a focus only reacts to swinging or block
     * breaking if it overrides them.
     */
    public boolean swing(ItemStack wand, LivingEntity wizard) {
        return false;
    }

    public boolean startBreak(ItemStack wand, BlockPos at, Player wizard) {
        return false;
    }

    /**
     * Counts how many of the applied upgrades have the given id.
     */
    public int upgradeLevel(ItemStack focus, int id) {
        if (!focus.m_41782_()) {
            return 0;
        }
        ListTag upgrades = focus.m_41783_().m_128437_("upgrade", 10);
        int level = 0;
        // Counts only the first five entries, matching appliedUpgrades; a stack with no tag gives
        // 0.
        for (int i = 0; i < Math.min(5, upgrades.size()); i++) {
            if (FocusUpgrade.savedId(upgrades.m_128728_(i)) == id) {
                level++;
            }
        }
        return level;
    }

    public static ItemStack attached(ItemStack wand) {
        // Returns ItemStack.f_41583_ when there is no compound focus entry or the decoded item is
        // not a WandFocusItem.
        if (!wand.m_41782_() || !wand.m_41783_().m_128425_("focus", 10)) {
            return ItemStack.f_41583_;
        } else {
            ItemStack focus = ItemStack.m_41712_(wand.m_41783_().m_128469_("focus"));
            return focus.m_41720_() instanceof WandFocusItem ? focus : ItemStack.f_41583_;
        }
    }

    public static void attach(ItemStack wand, ItemStack focus) {
        // An empty focus detaches by removing the key; any other non-focus item throws instead of
        // being stored.
        if (focus.m_41619_()) {
            if (wand.m_41782_()) {
                wand.m_41783_().m_128473_("focus");
            }
            return;
        } else if (!(focus.m_41720_() instanceof WandFocusItem)) {
            throw new IllegalArgumentException("Not a wand focus");
        }
        focus = focus.m_41777_();
        // The stored focus is written with a count of 1, whatever the count of the stack passed
        // in.
        focus.m_41764_(1);
        wand.m_41784_().m_128365_("focus", focus.m_41739_(new CompoundTag()));
    }
}
