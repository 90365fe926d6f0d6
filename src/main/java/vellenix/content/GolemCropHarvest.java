/*
 * Decides whether a block is a ripe crop and harvests it for a golem through a shared fake player.
 * mature() and harvest() try handlers in the same order: a registered rule, then AgriCraft, then
 * the modern crop handling, then the built-in block checks. The first handler that claims the
 * block decides the result. When none claims it, harvest() breaks the block, and with a kind-4
 * upgrade replant() feeds nearby dropped items back into planting through useCopy(), which borrows
 * the fake player's main hand.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;

import thaumcraft.api.golems.GolemCropRegistry;

public class GolemCropHarvest {
    /**
     * The UUID is derived from a fixed name, so the fake player keeps the same identity across
     * restarts.
     */
    private static final GameProfile PROFILE = new GameProfile(
            UUID.nameUUIDFromBytes("FakeThaumcraftGolem".getBytes(StandardCharsets.UTF_8)),
            "FakeThaumcraftGolem");
    /**
     * Offsets over a 3×3 area, centre first, tried in this order when replanting seeds.
     */
    private static final int[] X = {0, 0, 1, 1, -1, 0, -1, -1, 1}, Z = {0, 1, 0, 1, 0, -1, -1, 1, -1};

    private GolemCropHarvest() {
    }

    public static boolean mature(ServerLevel level, BlockPos pos) {
        // A position that fails either level check is never mature, and its block is not read.
        if (level.m_151570_(pos) || !level.m_46805_(pos)) return false;
        BlockState state = level.m_8055_(pos);
        Optional<GolemCropRegistry.Rule> registered = GolemCropRegistry.find(state);
        if (registered.isPresent()) return registered.get().mature(level, pos, state);
        Optional<Boolean> agricraft = AgriCraftCropHarvest.mature(level, pos);
        if (agricraft.isPresent()) return agricraft.get();
        if (ModernCropHarvest.mature(state)) return true;
        // The growth thresholds are fixed per block: at least 3 here, at least 2 for the next
        // block, and exactly 7 for the mana pod.
        if (state.m_60713_(Blocks.f_50200_)) return state.m_61143_(NetherWartBlock.f_54967_) >= 3;
        if (state.m_60713_(Blocks.f_50262_)) return state.m_61143_(CocoaBlock.f_51736_) >= 2;
        if (state.m_60713_(TCArcane.MANA_POD.get())) return state.m_61143_(ManaPodBlock.AGE) == 7;
        // These three blocks count as ripe whenever they are present.
        if (state.m_60713_(Blocks.f_50186_) || state.m_60713_(Blocks.f_50133_) || state.m_60713_(Blocks.f_50143_))
            return true;
        // Stacking plants count as ripe only when standing on a block of their own kind, so the
        // bottom block is left in place.
        if (state.m_60713_(Blocks.f_50130_) || state.m_60713_(Blocks.f_50128_))
            return level.m_8055_(pos.m_7495_()).m_60713_(state.m_60734_());
        return false;
    }

    public static void harvest(GolemWorkHost host, BlockPos pos, BlockState saved) {
        if (!(host.mob().m_9236_() instanceof ServerLevel level)) return;
        FakePlayer player = FakePlayerFactory.get(level, PROFILE);
        // The player is moved to the golem first, so every handler and the replanting act from the
        // golem's position.
        player.m_146884_(host.mob().m_20182_());
        // The block must still equal the saved snapshot and still be ripe, so a crop that changed
        // after it was chosen is skipped.
        if (!level.m_46805_(pos) || !level.m_8055_(pos).equals(saved) || !mature(level, pos))
            return;
        GolemCropRegistry.Context context = new GolemCropRegistry.Context(
                host, level, player, pos, saved, host.configuration().upgrades(4) > 0);
        Optional<GolemCropRegistry.Rule> registered = GolemCropRegistry.find(saved);
        if (registered.isPresent()) {
            // Each handler that claims the block ends the harvest, and host.action() runs only
            // when it reports success.
            if (context.allowed(pos) && registered.get().harvest(context)) host.action();
            return;
        }
        Optional<Boolean> agricraft = AgriCraftCropHarvest.harvest(context);
        if (agricraft.isPresent()) {
            if (agricraft.get()) host.action();
            return;
        }
        if (saved.m_204336_(ModernCropHarvest.PICK)) {
            if (ModernCropHarvest.pick(context)) host.action();
            return;
        }
        // When breaking fails, nothing is replanted or counted.
        if (!context.breakBlock(pos, true)) return;
        if (host.configuration().upgrades(4) > 0) replant(host, level, player, pos, saved);
        host.action();
    }

    private static void replant(GolemWorkHost host, ServerLevel level, FakePlayer player,
                                BlockPos pos, BlockState saved) {
        Vec3 center = host.mob().m_20182_();
        // Scans items within 6 blocks of the golem, not of the crop.
        for (ItemEntity entity : level.m_45976_(ItemEntity.class,
                new AABB(center, center).m_82400_(6))) {
            // Items younger than two ticks are pushed toward the golem with a small upward
            // velocity.
            if (entity.f_19797_ < 2) {
                Vec3 push = entity.m_20182_().m_82546_(center).m_82541_();
                entity.m_20334_(-push.f_82479_ / 4, .075, -push.f_82481_ / 4);
            }
            ItemStack stack = entity.m_32055_().m_41777_();
            boolean stop = false;
            // Plants the cocoa block back at pos facing legacyFacing(saved), but only when the
            // block on that side is one of the two accepted kinds. Either way, the scan stops
            // after this item.
            if (stack.m_150930_(Items.f_42533_)) {
                Direction facing = legacyFacing(saved);
                BlockState ground = level.m_8055_(pos.m_121945_(facing));
                if (ground.m_60713_(Blocks.f_50002_) || ground.m_60713_(Blocks.f_50014_)) {
                    stack.m_41774_(1);
                    level.m_7731_(pos, Blocks.f_50262_.m_49966_()
                            .m_61124_(CocoaBlock.f_54117_, facing)
                            .m_61124_(CocoaBlock.f_51736_, 0), 3);
                }
                stop = true;
            } else if (stack.m_150930_(TCItems.MANA_BEAN.get())) {
                BlockState bean = TCArcane.MANA_POD.get().m_49966_();
                // The bean is first used by the fake player against the block above, and the pod
                // is placed directly only when that use fails.
                if (originalAllowsBeanAttempt(level, pos, saved)) {
                    ItemStack one = stack.m_41777_();
                    stack.m_41774_(1);
                    one.m_41764_(Math.max(1, stack.m_41613_()));
                    if (!useCopy(player, one, pos.m_7494_(), Direction.DOWN))
                        level.m_7731_(pos, bean, 3);
                }
                stop = true;
            } else if (plantable(stack)) {
                // Each seed is tried at the offsets one block below pos, clicking the top face;
                // each success spends one item, until the stack runs out.
                for (int i = 0; i < X.length && !stack.m_41619_(); i++) {
                    if (useCopy(player, stack, pos.m_7918_(X[i], -1, Z[i]), Direction.UP)) stack.m_41774_(1);
                }
            }
            // The stack is written back, or the entity is removed once empty, so spent items do
            // not stay in the world.
            if (stack.m_41619_()) entity.m_146870_();
            else entity.m_32045_(stack);
            if (stop) return;
        }
    }

    private static boolean originalAllowsBeanAttempt(ServerLevel level, BlockPos pos, BlockState saved) {
        // Hanging and stacking plants use the saved state's own placement check; the others need
        // the spot to be replaceable now and the matching ground below.
        if (saved.m_60713_(TCArcane.MANA_POD.get())) return saved.m_60710_(level, pos);
        if (saved.m_60713_(Blocks.f_50130_)) return saved.m_60710_(level, pos);
        if (!level.m_8055_(pos).m_247087_())
            return false;
        BlockState below = level.m_8055_(pos.m_7495_());
        if (saved.m_60734_() instanceof CropBlock) return below.m_60713_(Blocks.f_50093_);
        if (saved.m_60713_(Blocks.f_50200_)) return below.m_60713_(Blocks.f_50135_);
        if (saved.m_60713_(Blocks.f_50128_)) return saved.m_60710_(level, pos);
        if (saved.m_60713_(Blocks.f_50133_) || saved.m_60713_(Blocks.f_50143_))
            return Block.m_49936_(level, pos.m_7495_());
        return true;
    }

    private static boolean plantable(ItemStack stack) {
        return ModernCropHarvest.plantable(stack);
    }

    private static boolean useCopy(FakePlayer player, ItemStack input, BlockPos pos, Direction face) {
        ItemStack previous = player.m_21205_();
        // A copy goes into the hand so the use cannot change the caller's stack; the caller spends
        // items itself.
        player.m_21008_(InteractionHand.MAIN_HAND, input.m_41777_());
        try {
            BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), face, pos, false);
            return player.m_21205_().m_41661_(new UseOnContext(
                    player, InteractionHand.MAIN_HAND, hit)).m_19077_();
        } finally {
            // The previous held item is restored even if the use throws.
            player.m_21008_(InteractionHand.MAIN_HAND, previous);
        }
    }

    private static Direction legacyFacing(BlockState state) {
        // States with a cocoa facing keep it. Others use the low two bits of their growth value:
        // age 7 gives 3 and EAST, and age 4 gives 0 and SOUTH.
        if (state.m_61138_(CocoaBlock.f_54117_)) return state.m_61143_(CocoaBlock.f_54117_);
        int meta = 0;
        if (state.m_60734_() instanceof CropBlock crop) meta = crop.m_52305_(state);
        else if (state.m_60713_(Blocks.f_50200_)) meta = state.m_61143_(NetherWartBlock.f_54967_);
        else if (state.m_60713_(TCArcane.MANA_POD.get())) meta = state.m_61143_(ManaPodBlock.AGE);
        else if (state.m_60713_(Blocks.f_50130_)) meta = state.m_61143_(SugarCaneBlock.f_57164_);
        else if (state.m_60713_(Blocks.f_50128_)) meta = state.m_61143_(CactusBlock.f_51131_);
        return switch (meta & 3) {
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            case 3 -> Direction.EAST;
            default -> Direction.SOUTH;
        };
    }
}
