/*
 * Runs a server-side self-test of the mundane bauble items against Curios, using throwaway fake
 * players. For each MundaneBaubleType it checks slot matching, slot count and curio capability
 * rules, then fills every slot of that type. The filled inventory is serialized, loaded into a
 * second fake player and emptied slot by slot. Any failed require throws, and the catch turns that
 * into a logged failure and result 0.
 */
package vellenix.debug;

import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.FakePlayer;

import vellenix.VelleNix;
import vellenix.content.MundaneBaubleType;
import vellenix.content.TCItems;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

class BaubleIntegrationChecks {
    private BaubleIntegrationChecks() {
    }

    static int run(CommandSourceStack source) {
        try {
            FakePlayer player = new FakePlayer(source.m_81377_().m_129783_(),
                    new GameProfile(UUID.fromString("e6cb4638-0bf2-448c-8f6c-3d34a0d196e8"),
                            "TC4BaubleProbe"));
            ICuriosItemHandler inventory = CuriosApi.getCuriosInventory(player).resolve().orElseThrow();
            // Clears whatever the probe inventory holds before the per-type checks, so slot counts
            // and inserts start from a reset state.
            inventory.reset();
            for (MundaneBaubleType type : MundaneBaubleType.values()) {
                ItemStack stack = new ItemStack(TCItems.bauble(type));
                Map<String, ISlotType> slots = CuriosApi.getItemStackSlots(stack, player);
                // Each bauble must match its own slot id and none of the slot ids of the other
                // types.
                require(slots.containsKey(type.slot()), "Missing matching slot: " + type);
                for (MundaneBaubleType other : MundaneBaubleType.values()) {
                    if (other != type) {
                        require(!slots.containsKey(other.slot()), "Cross-slot match: " + type + "/" + other);
                    }
                }
                ICurioStacksHandler stacks = inventory.getStacksHandler(type.slot()).orElseThrow();
                // The reload loop later walks type.slots() instead of the handler size, so it
                // relies on this equality.
                require(stacks.getSlots() == type.slots(), "Wrong slot count: " + type);
                ICurio curio = CuriosApi.getCurio(stack).resolve().orElseThrow();
                // Builds the context for slot index 0. canEquipFromUse must stay false, meaning
                // these baubles are not equipped through item use.
                SlotContext context = new SlotContext(type.slot(), player, 0, false, true);
                require(curio.canEquip(context) && curio.canUnequip(context), "Wear/remove rejected: " + type);
                require(!curio.canEquipFromUse(context), "Unexpected right-click equip: " + type);

                // Each slot receives one copy. A second insert into the same slot must come back
                // with count 1, which shows the occupied slot took none of it.
                for (int slotIndex = 0; slotIndex < stacks.getSlots(); slotIndex++) {
                    require(stacks.getStacks().insertItem(slotIndex, stack.m_41777_(), false).m_41619_(),
                            "Insert rejected: " + type);
                    require(stacks.getStacks().insertItem(slotIndex, stack.m_41777_(), false).m_41613_() == 1,
                            "Occupied slot consumed input");
                }
            }
            // Loading into a second fake player with a different profile checks that equipped
            // items survive serialization, rather than reading the first handler again.
            Tag tag = inventory.writeTag().m_6426_();
            FakePlayer loadPlayer = new FakePlayer(source.m_81377_().m_129783_(),
                    new GameProfile(UUID.fromString("7a97b332-7da6-4695-b0e8-0bcbf0162903"),
                            "TC4BaubleReload"));
            ICuriosItemHandler loaded = CuriosApi.getCuriosInventory(loadPlayer).resolve().orElseThrow();
            loaded.readTag(tag);
            for (MundaneBaubleType type : MundaneBaubleType.values()) {
                var dynamicStacks = loaded.getStacksHandler(type.slot()).orElseThrow().getStacks();
                for (int slotIndex = 0; slotIndex < type.slots(); slotIndex++) {
                    require(dynamicStacks.getStackInSlot(slotIndex).m_150930_(TCItems.bauble(type)),
                            "Lost equipped item after load");
                    // Extracting one item must return the bauble and leave the slot empty.
                    ItemStack removed = dynamicStacks.extractItem(slotIndex, 1, false);
                    require(removed.m_150930_(TCItems.bauble(type)) && dynamicStacks.getStackInSlot(slotIndex).m_41619_(),
                            "Unequip failed");
                }
            }
            source.m_288197_(() -> Component.m_237113_("baubles PASS: Curios 1 necklace/2 rings/1 belt, "
                    + "slot matching, capabilities, occupied-slot debit, save/load and removal; "
                    + "isolated players, no client test"), false);
            return 1;
        } catch (RuntimeException error) {
            VelleNix.LOGGER.error("Bauble integration validation failed", error);
            source.m_81352_(Component.m_237113_("baubles FAILED: " + error.getMessage()));
            return 0;
        }
    }

    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
