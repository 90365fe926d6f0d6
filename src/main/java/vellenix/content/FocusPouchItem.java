/*
 * Defines the focus pouch, a single-stack Curios item whose 18 slots are stored in the stack's own
 * tag as an "Inventory" list of item compounds, each marked with a byte slot index. contents and
 * save are the read and write halves of that format, and the menu and the tests call both. Using
 * the item on the server opens the pouch menu and writes the hand into the opening data, so the
 * client builds a menu for the same hand.
 */
package vellenix.content;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class FocusPouchItem extends Item implements ICurioItem {
    public FocusPouchItem() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public Rarity m_41460_(ItemStack stack) {
        return Rarity.RARE;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return false;
    }

    /**
     * Returning false means using the pouch never equips it into a Curios slot, so right-clicking
     * always reaches the item's own use method.
     */
    @Override
    public boolean canEquipFromUse(SlotContext context, ItemStack stack) {
        return false;
    }

    /**
     * Always returns 18 slots; a pouch with no tag, or with no list, gives 18 empties.
     */
    public static NonNullList<ItemStack> contents(ItemStack pouch) {
        NonNullList<ItemStack> result = NonNullList.m_122780_(18, ItemStack.f_41583_);
        if (!pouch.m_41782_()) return result;
        // The 10 asks for a list of compound tags; a list of any other type reads as empty.
        ListTag entries = pouch.m_41783_().m_128437_("Inventory", 10);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.m_128728_(i);
            // The mask reads the byte as 0..255, so a negative byte becomes a large index and the
            // range check drops it; if two entries share a slot, the later one wins.
            int slot = entry.m_128445_("Slot") & 255;
            if (slot < result.size()) {
                result.set(slot, ItemStack.m_41712_(entry));
            }
        }
        return result;
    }

    public static void save(ItemStack pouch, List<ItemStack> contents) {
        // Accepts exactly 18 entries; any other size throws before the tag is touched.
        if (contents.size() != 18) {
            throw new IllegalArgumentException("Focus pouch needs 18 slots");
        }
        ListTag entries = new ListTag();
        for (int slot = 0; slot < contents.size(); slot++) {
            // Empty slots are not written; contents refills them as empty on reading.
            if (!contents.get(slot).m_41619_()) {
                CompoundTag entry = contents.get(slot).m_41739_(new CompoundTag());
                entry.m_128344_("Slot", (byte) slot);
                entries.add(entry);
            }
        }
        // Replaces the whole list, so a slot cleared since the last save disappears from the tag.
        pouch.m_41784_().m_128365_("Inventory", entries);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                      InteractionHand hand) {
        if (player instanceof ServerPlayer server) {
            // Opens only on the server; the client menu is built from the hand written into the
            // buffer.
            NetworkHooks.openScreen(server,
                new SimpleMenuProvider((id, inventory, owner) ->
                    new FocusPouchMenu(id, inventory, hand),
                    Component.m_237115_("item.thaumcraft.focus_pouch")),
                (Consumer<FriendlyByteBuf>) buffer -> buffer.m_130068_(hand));
        }
        // The held stack is returned unchanged, as a success on the client and a consumed action
        // on the server.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand),
            level.f_46443_);
    }
}
