/*
 * Stores a hungry chest's 27 item slots and drives its lid animation. Viewer counts and eat bumps
 * travel as block events: id 1 carries the number of viewers and id 2 a lid bump, and m_7531_
 * applies them on every side that receives them. The static tick opens the lid while anyone is
 * viewing and closes it otherwise. Inserting more items while no one is viewing triggers the eat
 * animation through setItem. Items are saved to and loaded from NBT through ContainerHelper.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class HungryChestBlockEntity extends BaseContainerBlockEntity {
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(27, ItemStack.f_41583_);
    /**
     * Count of open menus. It is incremented and decremented on the server and copied to clients
     * by block event 1.
     */
    private int viewers;
    /**
     * Lid openness from 0 (closed) to 1 (open). previousLid keeps the prior tick's value so
     * rendering can interpolate between the two.
     */
    public float lid;
    public float previousLid;

    public HungryChestBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.HUNGRY_CHEST_ENTITY.get(), pos, state);
    }

    @Override
    protected Component m_6820_() {
        return Component.m_237115_("container.thaumcraft.hungry_chest");
    }

    @Override
    protected AbstractContainerMenu m_6555_(int id, Inventory inventory) {
        return ChestMenu.m_39237_(id, inventory, this);
    }

    @Override
    public int m_6643_() {
        return 27;
    }

    @Override
    public boolean m_7983_() {
        return items.stream().allMatch(ItemStack::m_41619_);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack result = ContainerHelper.m_18969_(items, slot, amount);
        // Marks the chest changed only when something was actually removed.
        if (!result.m_41619_()) {
            m_6596_();
        }
        return result;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return ContainerHelper.m_18966_(items, slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        ItemStack existing = items.get(slot);
        // An insert counts as an increase when the new stack is non-empty and either differs in
        // item or tags, or has a larger count. For example, replacing 10 stone with 12 stone
        // counts as an increase; replacing it with 8 does not.
        boolean increased = !stack.m_41619_() &&
                (!ItemStack.m_150942_(existing, stack) || stack.m_41613_() > existing.m_41613_());
        items.set(slot, stack);
        // The stack is stored first and then capped at 64. The cap mutates the same object, so the
        // stored entry is also capped.
        if (stack.m_41613_() > 64) {
            stack.m_41764_(64);
        }
        m_6596_();
        // Play the eating animation only when nobody has the chest open
        if (increased && viewers == 0) {
            eat();
        }
    }

    public void eat() {
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // Sends block event 2 with param 2. The receiving entity raises the lid to at least
            // 0.2, which is too small to reach the closing-sound threshold at 0.5.
            f_58857_.m_7696_(f_58858_, m_58900_().m_60734_(), 2, 2);
        }
    }

    @Override
    public void m_6211_() {
        items.clear();
        m_6596_();
    }

    @Override
    public boolean m_6542_(Player player) {
        // Still valid only while this entity remains at its position and the player is within 8
        // blocks of the centre (64 is the squared distance).
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this &&
                player.m_20275_(f_58858_.m_123341_() + .5, f_58858_.m_123342_() + .5,
                        f_58858_.m_123343_() + .5) <= 64.0;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items.clear();
        ContainerHelper.m_18980_(tag, items);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
    }

    @Override
    public void m_5856_(Player player) {
        ++viewers;
        publishViewers();
    }

    @Override
    public void m_5785_(Player player) {
        --viewers;
        publishViewers();
    }

    private void publishViewers() {
        if (f_58857_ != null) {
            // Broadcasts the current viewer count so clients animate the lid the same way.
            f_58857_.m_7696_(f_58858_, m_58900_().m_60734_(), 1, viewers);
        }
    }

    @Override
    public boolean m_7531_(int id, int param) {
        if (id == 1) {
            viewers = param;
            return true;
        }
        if (id == 2) {
            // Bumps the lid without lowering it; param 2 gives 0.2. The sound plays on the server
            // only.
            lid = Math.max(lid, param / 10.0f);
            if (f_58857_ != null && !f_58857_.f_46443_) {
                f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11912_, SoundSource.BLOCKS, 0.25f,
                        1.0f + (f_58857_.f_46441_.m_188501_() - f_58857_.f_46441_.m_188501_()) * 0.2f);
            }
            return true;
        }
        return super.m_7531_(id, param);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, HungryChestBlockEntity chest) {
        // previousLid is saved before any change so interpolation spans exactly one tick.
        chest.previousLid = chest.lid;
        boolean opening = chest.viewers > 0;
        // The opening sound needs the lid to be exactly 0. The clamp below guarantees that value
        // is reached when closing.
        if (opening && chest.lid == 0.0f) {
            chest.sound(SoundEvents.f_11749_);
        }
        if (opening || chest.lid > 0.0f) {
            if (!opening || chest.lid < 1.0f) {
                float previous = chest.lid;
                // Steps 0.1 per tick toward 1 while viewed and toward 0 otherwise. An eaten 0.2
                // returns to 0 in two ticks.
                chest.lid = Math.max(0.0f, Math.min(1.0f, chest.lid + (opening ? 0.1f : -0.1f)));
                // The closing sound plays once, on the step that crosses below 0.5, for example
                // from 0.5 down to 0.4.
                if (chest.lid < 0.5f && previous >= 0.5f) {
                    chest.sound(SoundEvents.f_11747_);
                }
            }
        }
    }

    private void sound(SoundEvent sound) {
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // Pitch varies randomly between 0.9 and 1.0.
            f_58857_.m_5594_(null, f_58858_, sound, SoundSource.BLOCKS, 0.5f,
                    f_58857_.f_46441_.m_188501_() * 0.1f + 0.9f);
        }
    }
}
