/*
 * Implements the crucible block by routing world events to CrucibleBlockEntity. Server ticks run
 * the entity's tick and client ticks run CrucibleEffects. Items that touch the block are
 * dissolved, water containers fill it, and breaking it spills the automation slots and empties it.
 * form() turns a clicked cauldron into a crucible, and the form, use and placement paths call
 * claimAutomation with the acting player. Block events 1 and 2 sent by the server are played on
 * clients, and the comparator signal follows the total aspect amount.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.capability.IFluidHandler;

import vellenix.client.CrucibleEffects;

public class CrucibleBlock extends BaseEntityBlock {
    public static final TagKey<Block> BELLOWS = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("thaumcraft", "bellows"));
    /**
     * Collision is a floor 5 pixels thick plus four walls 2 pixels thick and 13.6 pixels high.
     * This leaves the inside open so entities can get in and trigger entityInside, while the
     * outline shape stays a full cube.
     */
    private static final VoxelShape COLLISION = Shapes.m_83124_(
            m_49796_(0, 0, 0, 16, 5, 16),
            m_49796_(0, 0, 0, 2, 13.6, 16),
            m_49796_(14, 0, 0, 16, 13.6, 16),
            m_49796_(0, 0, 0, 16, 13.6, 2),
            m_49796_(0, 0, 14, 16, 13.6, 16)
    );
    /**
     * Counts non-item collisions so living entities are hurt only on every tenth call. Dissolved
     * items return before this counter is incremented.
     */
    private int collisionDelay;

    public CrucibleBlock() {
        super(Properties.m_284310_().m_60913_(3f, 17f).m_60918_(SoundType.f_56743_).m_60999_().m_60955_());
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        return Shapes.m_83144_();
    }

    @Override
    public VoxelShape m_5939_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        return COLLISION;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new CrucibleBlockEntity(pPos, pState);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // The helper returns a ticker only when the requested type is the crucible entity type;
        // that one ticker then branches by side.
        return m_152132_(pBlockEntityType, TCArcane.CRUCIBLE_ENTITY.get(), (world, pos, block, crucible) -> {
            if (world.f_46443_) {
                CrucibleEffects.tick(crucible);
            } else {
                crucible.tick();
            }
        });
    }

    public static InteractionResult form(ItemStack wand, UseOnContext context) {
        var level = context.m_43725_();
        var pos = context.m_8083_();
        var state = level.m_8055_(pos);
        // Only the two vanilla blocks checked here can be converted. Anything else returns PASS so
        // other item behaviour can run.
        if (!state.m_60713_(Blocks.f_50256_) && !state.m_60713_(Blocks.f_152476_)) {
            return InteractionResult.PASS;
        }

        var player = context.m_43723_();
        // Any player that is not a server player gets SUCCESS and nothing changes; the conversion
        // itself runs only for a server player.
        if (!(player instanceof ServerPlayer)) {
            return InteractionResult.SUCCESS;
        }

        if (!level.m_7966_(player, pos) || !player.m_36204_(pos, context.m_43719_(), wand)) {
            return InteractionResult.FAIL;
        }
        // Flag 3 updates neighbours and sends the change to clients. A refused placement fails
        // before any sound or event.
        if (!level.m_7731_(pos, TCArcane.CRUCIBLE.get().m_49966_(), 3)) {
            return InteractionResult.FAIL;
        }

        if (level.m_7702_(pos) instanceof CrucibleBlockEntity crucible) {
            crucible.claimAutomation(player);
        }

        level.m_5594_(null, pos, TCSounds.WAND.get(), SoundSource.BLOCKS, 1, 1);
        // Block event id 1 with param 1 reaches clients through the event handler at the end of
        // this class, where CrucibleEffects plays it.
        level.m_7696_(pos, TCArcane.CRUCIBLE.get(), 1, 1);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7892_(BlockState pState, Level pLevel, BlockPos pPos, Entity pEntity) {
        if (pLevel.f_46443_ || !(pLevel.m_7702_(pPos) instanceof CrucibleBlockEntity crucible)) {
            return;
        }

        // Items are dissolved on every contact while the crucible is boiling and holds water, and
        // they never reach the damage counter. SpecialItemEntity instances are excluded.
        if (pEntity instanceof ItemEntity item && !(item instanceof SpecialItemEntity) && crucible.contents().boiling() && crucible.contents().water() > 0) {
            crucible.dissolve(item);
            return;
        }

        if (++collisionDelay < 10) {
            return;
        }
        collisionDelay = 0;

        // Living entities take 1 damage only while the crucible is boiling with water, together
        // with a sound pitched between 2 and 2.4.
        if (pEntity instanceof LivingEntity && crucible.contents().boiling() && crucible.contents().water() > 0) {
            pEntity.m_6469_(pLevel.m_269111_().m_269387_(), 1);
            pLevel.m_5594_(null, pPos, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.4f, 2 + pLevel.f_46441_.m_188501_() * 0.4f);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        if (!(pLevel.m_7702_(pPos) instanceof CrucibleBlockEntity crucible)) {
            return InteractionResult.PASS;
        }
        // Automation is claimed on every use, on both sides, before the held item is checked.
        crucible.claimAutomation(pPlayer);

        var hand = pPlayer.m_21120_(pHand);
        if (hand.m_41619_()) {
            return InteractionResult.PASS;
        }

        FluidStack stack;
        ItemStack container;
        // A water bottle is handled directly as 1000 units of water that leaves a glass bottle
        // behind.
        if (hand.m_150930_(Items.f_42589_) && PotionUtils.m_43579_(hand) == Potions.f_43599_) {
            stack = new FluidStack(Fluids.f_76193_, 1000);
            container = new ItemStack(Items.f_42590_);
        } else {
            // The fluid handler works on a one-item copy, so draining never touches the stack in
            // hand. Its getContainer() later supplies the emptied item to give back.
            var stackCopy = hand.m_41777_();
            stackCopy.m_41764_(1);
            var fluidOptional = FluidUtil.getFluidHandler(stackCopy).resolve();
            if (fluidOptional.isEmpty()) {
                return InteractionResult.PASS;
            }

            // A simulated drain checks that the contents are water without consuming anything.
            stack = fluidOptional.get().drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
            if (stack.isEmpty() || stack.getFluid() != Fluids.f_76193_) {
                return InteractionResult.PASS;
            }

            // Client calls and a full crucible stop here, before the real drain, so the copy is
            // emptied only when water can go in.
            if (pLevel.f_46443_ || crucible.contents().water() == CrucibleContents.WATER_CAPACITY) {
                return InteractionResult.SUCCESS;
            }

            stack = fluidOptional.get().drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.EXECUTE);
            container = fluidOptional.get().getContainer();
        }

        // This check repeats the one above for the water-bottle branch, which skipped it.
        if (pLevel.f_46443_ || crucible.contents().water() == CrucibleContents.WATER_CAPACITY) {
            return InteractionResult.SUCCESS;
        }

        // If nothing is filled, the held item and the inventory stay unchanged.
        if (crucible.fluids().fill(stack, IFluidHandler.FluidAction.EXECUTE) <= 0) {
            return InteractionResult.PASS;
        }

        // One held item is used up. Its emptied container goes into the inventory or, if that
        // fails, is dropped by the player.
        hand.m_41774_(1);
        if (!container.m_41619_() && !pPlayer.m_150109_().m_36054_(container)) {
            pPlayer.m_36176_(container, false);
        }
        // Sends the inventory change to the player's open menu.
        pPlayer.f_36096_.m_38946_();
        pLevel.m_5594_(null, pPos, SoundEvents.f_11918_, SoundSource.BLOCKS, 0.33f, 1 + (pLevel.f_46441_.m_188501_() - pLevel.f_46441_.m_188501_()) * 0.3f);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // Spilling and emptying happen only when a different block replaces this one. A state
        // change of the same block keeps the contents.
        if (!pNewState.m_60713_(this) && pLevel.m_7702_(pPos) instanceof CrucibleBlockEntity crucible) {
            crucible.automation().drop();
            crucible.empty();
        }
        super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
    }

    @Override
    public void m_6402_(Level pLevel, BlockPos pPos, BlockState pState, LivingEntity pPlacer, ItemStack pItemStack) {
        super.m_6402_(pLevel, pPos, pState, pPlacer, pItemStack);
        // The player who placed the block claims its automation. Other placers do not.
        if (pPlacer instanceof Player player && pLevel.m_7702_(pPos) instanceof CrucibleBlockEntity crucible) {
            crucible.claimAutomation(player);
        }
    }

    @Override
    public boolean m_7278_(BlockState pState) {
        return true;
    }

    @Override
    public void m_214162_(BlockState pState, Level pLevel, BlockPos pPos, RandomSource pRand) {
        // About one animation tick in ten can play the bubbling sound, and only while the crucible
        // is boiling with water.
        if (pRand.m_188503_(10) != 0) {
            return;
        }
        if (!(pLevel.m_7702_(pPos) instanceof CrucibleBlockEntity crucible) || (!crucible.contents().boiling() || crucible.contents().water() <= 0)) {
            return;
        }
        pLevel.m_7785_(pPos.m_123341_(), pPos.m_123342_(), pPos.m_123343_(), SoundEvents.f_12032_, SoundSource.BLOCKS, 0.1f + pRand.m_188501_() * 0.1f, 1.2f + pRand.m_188501_() * 0.2f, false);
    }

    @Override
    public int m_6782_(BlockState pBlockState, Level pLevel, BlockPos pPos) {
        if (pLevel.m_7702_(pPos) instanceof CrucibleBlockEntity crucible) {
            var amount = crucible.contents().aspects().total();
            // Worked example: 50 aspects give floor(7.0) + 1 = 8, 100 give 14 + 1 = 15, and 1
            // gives floor(0.14) + 1 = 1. An empty crucible gives 0.
            return Mth.m_14143_(amount / 100f * 14f) + (amount > 0 ? 1 : 0);
        }
        return 0;
    }

    @Override
    public boolean m_8133_(BlockState pState, Level pLevel, BlockPos pPos, int pID, int pParam) {
        // Event ids 1 and 2 are crucible effects, played on the client
        if (pID != 1 && pID != 2) {
            return super.m_8133_(pState, pLevel, pPos, pID, pParam);
        }
        // A server call still returns true so the event counts as handled; only the client plays
        // the effect.
        if (pLevel.f_46443_ && pLevel.m_7702_(pPos) instanceof CrucibleBlockEntity crucible) {
            CrucibleEffects.event(crucible, pID, pParam);
        }
        return true;
    }
}
