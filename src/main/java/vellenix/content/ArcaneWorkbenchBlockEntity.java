/*
 * Holds the arcane workbench's eleven slots, saves and loads them with the block, and sends each
 * change to clients so the wand can be drawn on the table. The menu reads and writes the grid and
 * the wand through these container methods, and its validity check calls the one here.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Workbench storage: slots 0..8 are the crafting grid, slot 10 holds the wand that pays vis and
 * is drawn on the table. Slot 9 is unused.
 */
public class ArcaneWorkbenchBlockEntity extends BaseContainerBlockEntity {
    static final int WAND = 10;
    /**
     * There are eleven slots so that WAND index 10 fits; the menu never uses slot 9.
     */
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(11, ItemStack.f_41583_);

    public ArcaneWorkbenchBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.ENTITY.get(), pos, state);
    }

    @Override
    protected Component m_6820_() {
        return Component.m_237115_("container.arcaneworkbench");
    }

    @Override
    protected AbstractContainerMenu m_6555_(int id, Inventory inventory) {
        return new ArcaneWorkbenchMenu(id, inventory, this);
    }

    @Override
    public int m_6643_() {
        return items.size();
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
        // Only a removal that took something marks the table changed and resyncs it.
        if (!result.m_41619_()) m_6596_();
        return result;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        // Takes the whole stack without marking the table changed or syncing clients.
        return ContainerHelper.m_18966_(items, slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // The stack itself is stored, so a wand placed here is debited in place.
        items.set(slot, stack);
        m_6596_();
    }

    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        // Every slot except the wand slot accepts anything. The wand slot takes only a casting
        // wand that is not a staff, and the menu's wand slot uses this same test.
        return slot != WAND || stack.m_41720_() instanceof CastingWandItem wand && !wand.isStaff(stack);
    }

    @Override
    public void m_6211_() {
        items.clear();
        m_6596_();
    }

    @Override
    public boolean m_6542_(Player player) {
        // The menu stays open only while this entity is still the one at its position, so breaking
        // or replacing the table closes it. The +.5 offsets measure the player's distance to the
        // block's centre.
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this
                && player.m_20275_(f_58858_.m_123341_() + .5, f_58858_.m_123342_() + .5, f_58858_.m_123343_() + .5) <= 64.0;
    }

    @Override
    public void m_6596_() {
        super.m_6596_();
        // Clients draw the wand lying on the table, so every change is sent to them.
        if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Cleared first because loading only fills the slots listed in the tag; a slot emptied
        // since the last save would otherwise keep its old stack.
        items.clear();
        ContainerHelper.m_18980_(tag, items);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
    }

    /**
     * The update tag and packet carry the full saved contents, so a client gets the grid and wand
     * after each change that is sent to it.
     */
    @Override public CompoundTag m_5995_() { return m_187482_(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    @Override public Packet<ClientGamePacketListener> m_58483_() { return getUpdatePacket(); }
}
