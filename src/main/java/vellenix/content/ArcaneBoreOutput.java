/*
 * Works out what a dug block yields and where it goes. collect builds a tool from the equipment,
 * gathers the block's drops plus nearby item entities, and applies dowsing. deliver hands each
 * stack to an item handler beside the base, or spawns what is left as item entities. damagePick
 * wears the real pick.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

/** Generates drops using the Bore pickaxe and transports them into the Base or into the world. */
public class ArcaneBoreOutput {
    private ArcaneBoreOutput() {}

    public static List<ItemStack> collect(ServerLevel level, BlockPos target, ServerPlayer worker,
                                          ArcaneBoreEquipment equipment) {
        BlockState state = level.m_8055_(target);
        List<ItemStack> drops = new ArrayList<>();
        if (state.m_60795_()) return drops;
        // A new tool is used instead of the bore's pick; it carries only silk touch or the fortune
        // level, and silk wins when both apply.
        ItemStack tool = new ItemStack(Items.f_42390_);
        if (equipment.silk()) tool.m_41663_(Enchantments.f_44985_, 1);
        else if (equipment.fortune() > 0) tool.m_41663_(Enchantments.f_44987_, equipment.fortune());
        drops.addAll(Block.m_49874_(state, level, target, level.m_7702_(target), worker, tool));
        // Item entities already within one block of the target are copied into the drops and
        // removed, so they travel with the block's drops.
        for (ItemEntity dropped : level.m_45976_(ItemEntity.class,
                new AABB(target).m_82400_(1.0D))) {
            drops.add(dropped.m_32055_().m_41777_());
            dropped.m_146870_();
        }
        // Dowsing changes drops only when silk touch is off.
        if (!equipment.silk() && equipment.dowsing()) {
            for (int index = 0; index < drops.size(); index++) {
                drops.set(index, SpecialMining.apply(drops.get(index), equipment.fortune(), level.f_46441_));
            }
        }
        return drops;
    }

    public static void deliver(ServerLevel level, BlockPos bore, BlockPos base, Direction output,
                               List<ItemStack> drops) {
        // The destination is one block from the base in the horizontal output direction; its
        // handler is asked for the side facing back toward the base.
        BlockPos destination = base.m_7918_(output.m_122429_(), 0, output.m_122431_());
        BlockEntity entity = level.m_46805_(destination) ? level.m_7702_(destination) : null;
        IItemHandler handler = entity == null ? null :
                entity.getCapability(ForgeCapabilities.ITEM_HANDLER, output.m_122424_()).orElse(null);
        for (ItemStack drop : drops) {
            ItemStack remainder = handler == null ? drop.m_41777_() : insert(handler, drop);
            if (!remainder.m_41619_()) {
                // Leftovers spawn 0.66 blocks from the bore centre toward the output, at base
                // height plus 0.4, drifting slowly the same way.
                ItemEntity item = new ItemEntity(level, bore.m_123341_() + 0.5 + output.m_122429_() * 0.66D,
                        base.m_123342_() + 0.4D, bore.m_123343_() + 0.5 + output.m_122431_() * 0.66D, remainder);
                item.m_20334_(0.075F * output.m_122429_(), 0.025000000372529030D,
                        0.075F * output.m_122431_());
                level.m_7967_(item);
            }
        }
    }

    /**
     * The first pass fills only slots already holding a matching stack; the second tries every
     * slot. This fills partial stacks before empty ones are used.
     */
    private static ItemStack insert(IItemHandler target, ItemStack stack) {
        ItemStack remainder = stack.m_41777_();
        for (int pass = 0; pass < 2 && !remainder.m_41619_(); pass++) {
            for (int slot = 0; slot < target.getSlots() && !remainder.m_41619_(); slot++) {
                ItemStack existing = target.getStackInSlot(slot);
                if (pass == 0 && (existing.m_41619_()
                        || !ItemStack.m_150942_(existing, remainder))) continue;
                remainder = target.insertItem(slot, remainder, false);
            }
        }
        return remainder;
    }

    public static void damagePick(ItemStack pick, ServerLevel level) {
        if (!pick.m_41763_()) return;
        int unbreaking = EnchantmentHelper
                .m_44843_(Enchantments.f_44986_, pick);
        // With Unbreaking level n, a use is skipped unless a roll in 0 to n gives 0, so level 3
        // costs damage on one use in four.
        if (unbreaking > 0 && level.f_46441_.m_188503_(unbreaking + 1) > 0) return;
        pick.m_41721_(pick.m_41773_() + 1);
        // Damage past the maximum uses up one item and resets damage.
        if (pick.m_41773_() > pick.m_41776_()) {
            pick.m_41774_(1);
            pick.m_41721_(0);
        }
    }
}
