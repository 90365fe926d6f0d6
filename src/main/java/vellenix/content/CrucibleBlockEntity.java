/*
 * Runs a crucible on the server. Each tick it reads the heat sources under it and counts bellows
 * on its four horizontal sides, then passes them to a CrucibleContents that owns the water, heat
 * and aspect state, and pushes any visible change to clients through synchronize. Items come in
 * two ways: dropped item entities go through dissolve, and the automation handler goes through
 * processAutomation. Either way an item is crafted by a CrucibleRecipe, which pays aspects and
 * water, or it is dissolved into aspects. A shared processing flag stops one batch from starting
 * another while it runs. The fluid and item capabilities are LazyOptionals that follow the
 * entity's invalidate and revive lifecycle.
 */
package vellenix.content;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

public class CrucibleBlockEntity extends BlockEntity implements RevealedAspectContainer, WandInteractable
{
    private final CrucibleContents contents = new CrucibleContents(TCAspects.catalog());
    /**
     * The fluid handler works on the same contents object and gets synchronize as its callback, so
     * fluid transfers and ticking see one shared state.
     */
    private final CrucibleFluidHandler fluids = new CrucibleFluidHandler(contents, this::synchronize);
    /**
     * Not final: invalidateCaps spends this optional, and reviveCaps replaces it with a new one.
     */
    private LazyOptional<IFluidHandler> capability = LazyOptional.of(() -> fluids);
    private final CrucibleAutomation automation = new CrucibleAutomation(this);
    private LazyOptional<IItemHandler> items = LazyOptional.of(() -> automation);
    /**
     * Reentry guard shared by processAutomation and dissolve. It is set before any recipe or
     * aspect work and cleared in a finally block, so a nested call made during a batch returns at
     * once.
     */
    private boolean processing;

    public CrucibleAutomation automation()
    {
        return automation;
    }

    @Deprecated
    public UUID automationOwner()
    {
        return null;
    }

    @Deprecated
    public void claimAutomation(Player player)
    {
    }

    public CrucibleBlockEntity(BlockPos pos, BlockState state)
    {
        super(TCArcane.CRUCIBLE_ENTITY.get(), pos, state);
    }

    public CrucibleContents contents()
    {
        return contents;
    }

    public IFluidHandler fluids()
    {
        return fluids;
    }

    @Override
    public AspectAmounts revealedAspects()
    {
        return contents.aspects();
    }

    public void tick()
    {
        // All crucible logic runs on the server only. On a client this returns before any state
        // changes.
        if (!(f_58857_ instanceof ServerLevel server))
        {
            return;
        }

        var below = f_58857_.m_8055_(f_58858_.m_7495_());
        var soulHeat = CrucibleHeat.soul(below);
        // Soul heat counts as heat on its own, and it is also passed separately to contents.tick,
        // where it doubles the heat gain and speeds up overflow and decay.
        var heated = soulHeat
                || below.m_204336_(BlockTags.f_13076_)
                || below.m_60819_().m_205070_(FluidTags.f_13132_)
                || below.m_60713_(TCArcane.NITOR.get());
        // Heat is read before the contents tick so that a change in heat alone can be noticed
        // below.
        int heat = contents.heat();
        int bellows = 0;

        for (var direction : Direction.Plane.HORIZONTAL)
        {
            var neighbor = f_58858_.m_121945_(direction);

            // Only neighbours that pass the m_46805_ check and carry the BELLOWS tag count. The
            // total is at most 4, which is the range contents.tick accepts.
            if (f_58857_.m_46805_(neighbor) && f_58857_.m_8055_(neighbor).m_204336_(CrucibleBlock.BELLOWS))
            {
                bellows++;
            }
        }

        // The runnable spawns flux at this position through FluxSpills. Contents calls it once for
        // each aspect lost to overflow or to primal decay.
        var change = contents.tick(heated, soulHeat, bellows, f_58857_.f_46441_, () -> FluxSpills.spill(server, f_58858_));

        // A full synchronize happens only when contents reports a change clients must see. A
        // change in heat alone still calls m_6596_, so the new heat is persisted without a block
        // update.
        if (change.synchronize())
        {
            synchronize();
        }
        else if (heat != contents.heat())
        {
            m_6596_();
        }

        automation.tick();
    }

    public Optional<ItemStack> processAutomation(ItemStack item)
    {
        // Returning empty tells the caller nothing was consumed. This happens on a client, during
        // reentry, for an empty stack, when the crucible is not boiling, or when it has no water.
        if (!(f_58857_ instanceof ServerLevel server) || processing || item.m_41619_() || !contents.boiling() || contents.water() == 0)
        {
            return Optional.empty();
        }

        processing = true;
        try
        {
            // The research predicate always passes, so automation can craft any recipe whatever
            // the research. Only a single unit of the item is offered.
            var input = new CrucibleRecipe.Input(item.m_255036_(1), contents.aspects(), research -> true);
            var recipe = CrucibleRecipe.find(f_58857_, input);

            if (recipe.isPresent())
            {
                // The result is assembled before paying. If pay fails, the result is dropped and
                // empty is returned, so the contents stay unchanged.
                var result = recipe.get().m_5874_(input, f_58857_.m_9598_());

                if (!contents.pay(recipe.get()))
                {
                    return Optional.empty();
                }

                // Block event 2 is sent with 5 after a craft and with 1 after dissolving; dissolve
                // uses the same pairing.
                f_58857_.m_7696_(f_58858_, m_58900_().m_60734_(), 2, 5);
                synchronize();
                return Optional.of(result);
            }

            var aspects = ItemStackAspects.resolve(item.m_255036_(1)).orElseGet(AspectAmounts::new);

            // An item that resolves to no aspects is still accepted. It returns an empty stack,
            // meaning the unit is consumed while the aspects stay unchanged.
            if (aspects.total() > 0L)
            {
                contents.dissolve(aspects);
            }

            f_58857_.m_7696_(f_58858_, m_58900_().m_60734_(), 2, 1);
            synchronize();
            return Optional.of(ItemStack.f_41583_);
        }
        finally
        {
            processing = false;
        }
    }

    public void synchronize()
    {
        // m_6596_ runs on both sides. Only on the server does the same state get re-sent with flag
        // 3 and passed to m_46717_ for this block, so clients and neighbours see the new contents.
        m_6596_();

        if (f_58857_ != null && !f_58857_.f_46443_)
        {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
            f_58857_.m_46717_(f_58858_, m_58900_().m_60734_());
        }
    }

    public void empty()
    {
        // Does nothing on a client or when there is neither water nor any aspect.
        if (!(f_58857_ instanceof ServerLevel server) || (contents.water() == 0 && contents.aspects().isEmpty()))
        {
            return;
        }

        // contents.empty clears everything and returns half the aspect total, rounded down, as the
        // flux amount. For example, 37 stored aspects give 18.
        FluxSpills.empty(server, f_58858_, contents.empty());
        synchronize();
        f_58857_.m_7696_(f_58858_, m_58900_().m_60734_(), 2, 5);
    }

    public void dissolve(ItemEntity dropped)
    {
        // SpecialItemEntity drops are ignored. eject spawns crafted outputs from
        // TCEntities.SPECIAL_ITEM. Dead entities, a crucible that is not boiling, and a dry
        // crucible are also refused.
        if (!(f_58857_ instanceof ServerLevel server) || processing || dropped instanceof SpecialItemEntity || !dropped.m_6084_() || !contents.boiling() || contents.water() == 0)
        {
            return;
        }

        processing = true;
        var crafted = false;
        var aspectsDissolved = false;
        try
        {
            var saved = new CompoundTag();
            dropped.m_7380_(saved);
            // The thrower UUID is read from the entity's saved NBT. With no thrower or no
            // knowledge snapshot the known set is empty, so only recipes with an empty research
            // requirement can match.
            var thrower = saved.m_128403_("Thrower") ? saved.m_128342_("Thrower") : null;
            var known = thrower == null ? Set.<String>of() : KnowledgeSavedData.get(server.m_7654_())
                    .snapshot(thrower)
                    .map(PlayerKnowledge::researchMarkers)
                    .orElse(Set.of());
            // The player may be null when the thrower is not online. The craft still happens, but
            // no crafting event fires.
            var player = thrower == null ? null : server.m_7654_().m_6846_().m_11259_(thrower);
            var remaining = dropped.m_32055_().m_41613_();

            for (int i = 0; i < remaining; i++)
            {
                var item = dropped.m_32055_();

                // Stops when the stack has run out or the block entity has been removed part-way
                // through the batch.
                if (item.m_41619_() || m_58901_())
                {
                    break;
                }

                // A recipe's research passes when it is empty or when it is among the thrower's
                // known markers.
                var input = new CrucibleRecipe.Input(item, contents.aspects(), research -> research.isEmpty() || known.contains(research));
                var recipe = CrucibleRecipe.find(f_58857_, input);

                if (recipe.isPresent() && contents.water() > 0)
                {
                    var output = recipe.get().m_5874_(input, f_58857_.m_9598_());

                    if (player != null)
                    {
                        // The crafting event fires before payment, with a container holding a copy
                        // of the input stack.
                        ForgeEventFactory.firePlayerCraftingEvent(player, output, new SimpleContainer(item.m_41777_()));
                    }

                    // If removal or payment fails here, the loop ends with the current unit still
                    // in the dropped stack.
                    if (m_58901_() || !contents.pay(recipe.get()))
                    {
                        break;
                    }

                    debit(dropped);
                    remaining--;
                    crafted = true;
                    eject(output);
                }
                else
                {
                    var aspects = ItemStackAspects.resolve(item).orElseGet(AspectAmounts::new);

                    // contents.dissolve refuses an item with no aspects or one whose amounts would
                    // overflow. The item is then bounced out with a random horizontal push of up
                    // to ±0.2 and an upward 0.35, a sound plays, and the batch stops.
                    if (!contents.dissolve(aspects))
                    {
                        dropped.m_20334_((f_58857_.f_46441_.m_188501_() - f_58857_.f_46441_.m_188501_()) * 0.2D, 0.35D, (f_58857_.f_46441_.m_188501_() - f_58857_.f_46441_.m_188501_()) * 0.2D);
                        f_58857_.m_6263_(null, dropped.m_20185_(), dropped.m_20186_(), dropped.m_20189_(), SoundEvents.f_12019_, SoundSource.BLOCKS, 0.2F, 1.0F + (f_58857_.f_46441_.m_188501_() - f_58857_.f_46441_.m_188501_()) * 0.7F);
                        break;
                    }

                    debit(dropped);
                    remaining--;
                    aspectsDissolved = true;
                }
            }

            // The sound and block events fire once per batch, not once per unit.
            if (aspectsDissolved)
            {
                f_58857_.m_5594_(null, f_58858_, TCSounds.BUBBLE.get(), SoundSource.BLOCKS, 0.2F, 1.0F + f_58857_.f_46441_.m_188501_() * 0.4F);
                f_58857_.m_7696_(f_58858_, m_58900_().m_60734_(), 2, 1);
            }

            if (crafted)
            {
                f_58857_.m_7696_(f_58858_, m_58900_().m_60734_(), 2, 5);
            }
        }
        finally
        {
            processing = false;

            // Synchronizing in finally means a batch that stops part-way still sends whatever it
            // already changed.
            if (crafted || aspectsDissolved)
            {
                synchronize();
            }
        }
    }

    private static void debit(ItemEntity dropped)
    {
        // Takes one unit off a copy of the stack and sets the copy back on the entity. The entity
        // is discarded once nothing is left.
        var remaining = dropped.m_32055_().m_41777_();
        remaining.m_41774_(1);
        dropped.m_32045_(remaining);

        if (remaining.m_41619_())
        {
            dropped.m_146870_();
        }
    }

    private void eject(ItemStack output)
    {
        // The first spawned entity rises straight up. Later ones get a random drift of up to ±0.01
        // on each horizontal axis.
        var first = true;

        while (!output.m_41619_())
        {
            // If the entity cannot be created, the loop returns and the rest of the output is not
            // spawned.
            var stack = TCEntities.SPECIAL_ITEM.get().m_20615_(f_58857_);

            if (stack == null)
            {
                return;
            }

            // Splits the output into chunks of its m_41741_ size until it is empty. Each chunk
            // becomes its own entity at the block centre, 0.71 above the base.
            stack.m_32045_(output.m_41620_(output.m_41741_()));
            stack.m_6034_(f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 0.71D, f_58858_.m_123343_() + 0.5D);
            stack.m_32060_();
            stack.m_20334_(first ? 0.0D : (f_58857_.f_46441_.m_188501_() - f_58857_.f_46441_.m_188501_()) * 0.01D, 0.1D, first ? 0.0D : (f_58857_.f_46441_.m_188501_() - f_58857_.f_46441_.m_188501_()) * 0.01D);
            f_58857_.m_7967_(stack);
            first = false;
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag)
    {
        super.m_183515_(tag);
        contents.save(tag);
        // The automation inventory is saved next to the contents under "AutomationItems".
        tag.m_128365_("AutomationItems", automation.serializeNBT());
    }

    @Override
    public void m_142466_(CompoundTag tag)
    {
        super.m_142466_(tag);
        contents.load(tag);

        // If the key is missing, the automation inventory is left as it was.
        if (tag.m_128441_("AutomationItems"))
        {
            automation.deserializeNBT(tag.m_128469_("AutomationItems"));
        }
    }

    public CompoundTag m_5995_()
    {
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket()
    {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side)
    {
        // The item and fluid handlers are offered on every side, but only while the block entity
        // has not been removed.
        if (!m_58901_() && cap == ForgeCapabilities.ITEM_HANDLER)
        {
            return items.cast();
        }

        return cap == ForgeCapabilities.FLUID_HANDLER && !m_58901_() ? capability.cast() : super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps()
    {
        super.invalidateCaps();
        capability.invalidate();
        items.invalidate();
    }

    @Override
    public void reviveCaps()
    {
        super.reviveCaps();
        // Each revive builds new optionals because the old ones were invalidated in
        // invalidateCaps.
        capability = LazyOptional.of(() -> fluids);
        items = LazyOptional.of(() -> automation);
    }

    @Override
    public InteractionResult onWandUseFirst(ItemStack wand, UseOnContext context)
    {
        claimAutomation(context.m_43723_());

        // The player from the context is null-checked before sneaking is tested. Only a sneaking
        // player empties the crucible.
        if (context.m_43723_() != null && context.m_43723_().m_6144_())
        {
            empty();
        }

        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    @Override
    public Optional<ItemStack> onWandUse(Level level, ItemStack wand, Player player)
    {
        // Sneaking empties the crucible, and the wand is always handed back.
        if (player.m_6144_())
        {
            empty();
        }

        return Optional.of(wand);
    }

    @Override
    public void onWandUseTick(ItemStack wand, Player player, int remainingTicks)
    {
    }

    @Override
    public void onWandRelease(ItemStack wand, Level level, Player player, int remainingTicks)
    {
    }

    @Override
    public Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_58483_()
    {
        return getUpdatePacket();
    }
}
