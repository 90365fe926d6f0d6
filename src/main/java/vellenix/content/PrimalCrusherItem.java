/*
 * Defines a pick-and-shovel tool that can harvest most non-wood, non-plant blocks and mines a flat
 * area around each broken block. A fixed anonymous tier supplies its numbers and repair item. When
 * a block starts breaking, a ray cast records which face the player is looking at in the shared
 * `side` field. The later `m_6813_` call reads that face to lay out the plane of neighbours,
 * damaging the stack and calling `ElementalHarvest.harvest` once for each eligible target. Each
 * inventory tick passes the stack to `VoidEquipment.repair`.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.registries.ForgeRegistries;

public class PrimalCrusherItem extends DiggerItem implements RepairableItem, WarpingGear {
    /**
     * Tier values are constants; the recipe test expects a fresh stack's m_41776_ to be 500 and
     * m_6832_ to accept the primal charm, so those two checks follow `m_6609_` and `m_6282_` here.
     */
    private static final Tier TIER = new Tier() {
        @Override
        public int m_6609_() {
            return 500;
        }

        @Override
        public float m_6624_() {
            return 8;
        }

        @Override
        public float m_6631_() {
            return 4;
        }

        @Override
        public int m_6604_() {
            return 5;
        }

        @Override
        public int m_6601_() {
            return 20;
        }

        @Override
        public Ingredient m_6282_() {
            return Ingredient.m_43929_(TCItems.PRIMAL_CHARM.get());
        }
    };

    /**
     * One value per item instance, not per player or stack: onBlockStartBreak writes it and
     * m_6813_ reads it, so the area layout uses whichever face was recorded last. It stays DOWN
     * until a ray first hits a block.
     */
    private Direction side = Direction.DOWN;

    public PrimalCrusherItem() {
        // DiggerItem takes attack damage 3.5, attack speed -2.8, the tier, the block tag f_144282_
        // (also the first tag tested in effective), and properties with EPIC rarity.
        super(3.5F, -2.8F, TIER, BlockTags.f_144282_,
                new Item.Properties().m_41497_(Rarity.EPIC));
    }

    @Override
    public int warp(ItemStack stack, Player player) {
        return 2;
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action) {
        // Accepts the pickaxe dig action plus every action in Forge's default shovel set; anything
        // else, such as axe actions, is refused.
        return action == ToolActions.PICKAXE_DIG
                || ToolActions.DEFAULT_SHOVEL_ACTIONS.contains(action);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Right-clicking a block is handed to the m_6225_ of Items.f_42389_ with the same context,
        // so it behaves exactly as that item would.
        return Items.f_42389_.m_6225_(context);
    }

    @Override
    public boolean m_8096_(BlockState state) {
        // Harvest rule by exclusion: a block qualifies unless wood() matches it, it carries tag
        // f_13035_, or its block is a bush, sugar cane, cocoa or mana pod. Glass and obsidian pass
        // this way even though effective() does not cover them.
        return !wood(state)
                && !state.m_204336_(BlockTags.f_13035_)
                && !(state.m_60734_() instanceof BushBlock)
                && !(state.m_60734_() instanceof SugarCaneBlock)
                && !(state.m_60734_() instanceof CocoaBlock)
                && !(state.m_60734_() instanceof ManaPodBlock);
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // Forge's stack-aware hook defers to m_8096_, so both harvest checks give the same answer;
        // the recipe test asserts they agree.
        return m_8096_(state);
    }

    /**
     * Three checks in turn: any of ten block tags or a sign, banner, wall banner or chest class;
     * then five specific blocks; then any block registered under the "thaumcraft" namespace that
     * also carries tag f_144280_.
     */
    private static boolean wood(BlockState state) {
        Block block = state.m_60734_();
        if (state.m_204336_(BlockTags.f_13106_)
                || state.m_204336_(BlockTags.f_13090_)
                || state.m_204336_(BlockTags.f_13096_)
                || state.m_204336_(BlockTags.f_13097_)
                || state.m_204336_(BlockTags.f_13098_)
                || state.m_204336_(BlockTags.f_13055_)
                || state.m_204336_(BlockTags.f_13095_)
                || state.m_204336_(BlockTags.f_13102_)
                || state.m_204336_(BlockTags.f_13092_)
                || state.m_204336_(BlockTags.f_13100_)
                || block instanceof SignBlock
                || block instanceof BannerBlock
                || block instanceof WallBannerBlock
                || block instanceof ChestBlock) {
            return true;
        }
        if (state.m_60713_(Blocks.f_50091_)
                || state.m_60713_(Blocks.f_50078_)
                || state.m_60713_(Blocks.f_50131_)
                || state.m_60713_(Blocks.f_50065_)
                || state.m_60713_(Blocks.f_50329_)) {
            return true;
        }
        // If the registry has no key for the block, id is null and the block is not treated as
        // wood.
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        return id != null && id.m_135827_().equals("thaumcraft")
                && state.m_204336_(BlockTags.f_144280_);
    }

    /**
     * Decides the fast-mining speed and which blocks area mining affects: three tags, five
     * specific blocks, and four taint and flesh blocks from TCArcane. It is narrower than m_8096_.
     */
    private static boolean effective(BlockState state) {
        return state.m_204336_(BlockTags.f_144282_)
                || state.m_204336_(BlockTags.f_144283_)
                || state.m_204336_(BlockTags.f_13034_)
                || state.m_60713_(Blocks.f_50126_)
                || state.m_60713_(Blocks.f_50125_)
                || state.m_60713_(Blocks.f_50127_)
                || state.m_60713_(Blocks.f_50093_)
                || state.m_60713_(Blocks.f_50135_)
                || state.m_60713_(TCArcane.TAINT_SOIL.get())
                || state.m_60713_(TCArcane.FLESH_BLOCK.get())
                || state.m_60713_(TCArcane.TAINT_CRUST.get())
                || state.m_60713_(TCArcane.TAINT_FIBRES.get());
    }

    @Override
    public float m_8102_(ItemStack stack, BlockState state) {
        // Returns 8 for blocks that match effective() and 1 for everything else, even blocks
        // m_8096_ allows; for example, the test expects f_50058_ to be harvestable but mined at
        // speed 1.
        return effective(state) ? 8 : 1;
    }

    @Override
    public boolean onBlockStartBreak(ItemStack stack, BlockPos pos, Player player) {
        Vec3 eye = player.m_146892_();
        // Casts a 10-block ray from the eye along the look vector, against block outlines and any
        // fluid, to learn which face is being mined.
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(
                eye,
                eye.m_82549_(player.m_20154_().m_82490_(10)),
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.ANY,
                player));
        // A miss leaves side at its previous value rather than resetting it.
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            side = hit.m_82434_();
        }
        // Returning false lets the normal break continue; this hook only records the face.
        return false;
    }

    @Override
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos,
            LivingEntity user) {
        // When m_6144_ is true, only the parent's single-block handling runs; the test expects
        // exactly one point of wear and no area harvest.
        if (user.m_6144_()) {
            return super.m_6813_(stack, level, state, pos, user);
        }
        // Non-server users and blocks outside effective() end here, so the parent's wear for the
        // broken block is never applied on this path.
        if (!(user instanceof ServerPlayer player) || !effective(state)) {
            return true;
        }
        // The plane is built around the broken position on the recorded face with the player's
        // yaw. The centre has usually just become air by now, so effective() rejects it and it
        // costs nothing extra.
        for (BlockPos target : ElementalShovelLayout.plane(pos, side, 0, player.m_146908_())) {
            // Positions that are not loaded, or that the player may not modify, are skipped before
            // any wear.
            if (!level.m_46805_(target) || !level.m_7966_(player, target)) {
                continue;
            }
            BlockState targetState = level.m_8055_(target);
            // A negative value from m_60800_ and any block outside effective() are both skipped,
            // so neither costs durability.
            if (targetState.m_60800_(level, target) < 0 || !effective(targetState)) {
                continue;
            }
            // Wear comes before the harvest call, so a target whose break is later refused still
            // costs one point. Example from the test: of 8 stone neighbours, 2 are skipped, 6
            // points are charged, and one protected block yields nothing, leaving 5 drops.
            stack.m_41622_(1, user, broken -> broken.m_21190_(InteractionHand.MAIN_HAND));
            ElementalHarvest.harvest(player, target, 2);
        }
        return true;
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        // Runs on every inventory tick, whether or not the stack is selected, after the parent's
        // tick logic.
        VoidEquipment.repair(stack, entity);
    }
}
