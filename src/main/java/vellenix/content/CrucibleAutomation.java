/*
 * Exposes a crucible block entity to automation through a two-slot item handler and an essentia
 * input view. Slot 0 takes items in and slot 1 gives results out: tick() hands one input item to
 * the owner's processAutomation and puts the result in slot 1, which stops further work until that
 * slot is emptied again. Each slot change and each real essentia insert calls the owner's
 * synchronize(). A nested subscriber registers the essentia view with the storage API during
 * common setup.
 */
package vellenix.content;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.items.ItemStackHandler;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;

import thaumcraft.api.aspects.EssentiaStorageApi;
import thaumcraft.api.aspects.IEssentiaStorage;

public final class CrucibleAutomation extends ItemStackHandler {
    private final CrucibleBlockEntity owner;

    public CrucibleAutomation(CrucibleBlockEntity owner) {
        super(2);
        this.owner = owner;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        // Only slot 0 accepts items. Together with insertItem and extractItem below, this makes
        // slot 0 input-only and slot 1 output-only for outside callers, while setStackInSlot can
        // still write either slot directly.
        return slot == 0;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        return slot == 0 ? super.insertItem(slot, stack, simulate) : stack;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return slot == 1 ? super.extractItem(slot, amount, simulate) : ItemStack.f_41583_;
    }

    @Override
    protected void onContentsChanged(int slot) {
        this.owner.synchronize();
    }

    // Processes one input item at a time, only while the output slot is free.
    public void tick() {
        ItemStack input = this.getStackInSlot(0);
        ItemStack output = this.getStackInSlot(1);
        if (input.m_41619_() || !output.m_41619_()) {
            return;
        }

        // The owner gets a one-item copy, so processAutomation cannot alter the stored input
        // stack. An empty Optional leaves both slots untouched.
        var result = this.owner.processAutomation(input.m_255036_(1));
        if (result.isEmpty()) {
            return;
        }

        // A shrunken copy is written back rather than mutating input, so onContentsChanged fires.
        // For example, 5 items become 4, and a single item becomes an empty stack.
        this.setStackInSlot(0, input.m_255036_(input.m_41613_() - 1));
        this.setStackInSlot(1, result.get());
    }

    public void drop() {
        // Drops are spawned only on the server. A block entity with no level, or on the client,
        // does nothing.
        if (this.owner.m_58904_() == null || this.owner.m_58904_().f_46443_) {
            return;
        }

        var pos = this.owner.m_58899_();
        for (var i = 0; i < this.getSlots(); i++) {
            var stack = this.getStackInSlot(i);
            // Each slot is cleared before its item is spawned, so a second call to drop() finds
            // nothing left to spill.
            this.setStackInSlot(i, ItemStack.f_41583_);
            if (!stack.m_41619_()) {
                // Items spawn centred over the block, one block up.
                Containers.m_18992_(this.owner.m_58904_(), pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, stack);
            }
        }
    }

    public IEssentiaStorage essentiaInput() {
        return new IEssentiaStorage() {
            @Override
            public AspectAmounts contents() {
                return CrucibleAutomation.this.owner.contents().aspects();
            }

            @Override
            public int capacity(Aspect aspect) {
                // A removed owner or a null aspect reports zero capacity, which makes insert
                // accept nothing. Otherwise capacity is unbounded.
                return aspect == null || CrucibleAutomation.this.owner.m_58901_() ? 0 : Integer.MAX_VALUE;
            }

            @Override
            public int insert(Aspect aspect, int amount, boolean simulate) {
                if (amount < 0) {
                    throw new IllegalArgumentException("Negative essentia");
                }

                // Worked example: capacity Integer.MAX_VALUE, 30 already held and amount 10 gives
                // min(10, MAX_VALUE - 30) = 10. For a removed owner, min(10, 0 - 30) = -30, which
                // is clamped to 0.
                var accepted = aspect == null ? 0 : Math.max(0, Math.min(
                    amount,
                    this.capacity(aspect) - CrucibleAutomation.this.owner.contents().aspects().amount(aspect)
                ));
                if (accepted > 0 && !simulate) {
                    // If the owner's contents refuse the essentia, the insert reports 0 and no
                    // synchronize happens.
                    if (!CrucibleAutomation.this.owner.contents().dissolve(new AspectAmounts().add(aspect, accepted))) {
                        return 0;
                    }

                    CrucibleAutomation.this.owner.synchronize();
                }
                return accepted;
            }

            @Override
            public int extract(Aspect aspect, int amount, boolean simulate) {
                // Essentia only flows in; extraction always yields nothing.
                return 0;
            }
        };
    }

    @Mod.EventBusSubscriber(modid = "thaumcraft", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class Registration {
        @SubscribeEvent
        public static void setup(FMLCommonSetupEvent event) {
            // Registration runs as queued work of the setup event. The provider builds a new view
            // on each lookup, ignores side, and returns null for any block entity that is not a
            // crucible.
            event.enqueueWork(() -> EssentiaStorageApi.register(
                ResourceLocation.parse("thaumcraft:crucible_input"),
                (entity, side) -> entity instanceof CrucibleBlockEntity crucible ? crucible.automation().essentiaInput() : null
            ));
        }
    }
}
