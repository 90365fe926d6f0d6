/*
 * Defines the alchemy furnace block: a block entity block carrying LIT and CONTENTS boolean
 * states, with light level 12 while lit. Its block entity is ticked on the server only, opens its
 * screen when used, takes the custom name of the placing stack, and drops its inventory on removal
 * unless the advanced alchemy structure is rebuilding. While lit, the client spawns two particle
 * types just outside each horizontal face.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

public class AlchemyFurnaceBlock extends BaseEntityBlock {
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;
    /**
     * Both properties are registered in the state builder and start false in the default state set
     * by the constructor.
     */
    public static final BooleanProperty CONTENTS = BooleanProperty.m_61465_("contents");
    public AlchemyFurnaceBlock() {
        // The light function reads LIT, so switching that state alone turns the glow between 12
        // and 0.
        super(BlockBehaviour.Properties.m_284310_().m_60913_(3, 15).m_60999_().m_60955_().m_60953_(state -> state.m_61143_(LIT) ? 12 : 0));
        m_49959_(f_49792_.m_61090_().m_61124_(LIT, false).m_61124_(CONTENTS, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(LIT, CONTENTS);
    }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new AlchemyFurnaceBlockEntity(pos, state); }
    @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Client levels get no ticker, so furnace.tick() runs only on the server.
        return level.f_46443_ ? null : m_152132_(type, TCArcane.ALCHEMY_FURNACE_ENTITY.get(), (world, pos, block, furnace) -> furnace.tick());
    }
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // While the player is sneaking, PASS leaves the interaction to other handlers, and no
        // screen opens.
        if (player.m_6144_()) return InteractionResult.PASS;
        if (player instanceof ServerPlayer serverPlayer && level.m_7702_(pos) instanceof AlchemyFurnaceBlockEntity furnace) {
            NetworkHooks.openScreen(serverPlayer, furnace, pos);
        }
        // The result is chosen by whether the level is client-side; on both sides the use counts
        // as handled.
        return InteractionResult.m_19078_(level.f_46443_);
    }
    @Override public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        if (stack.m_41788_() && level.m_7702_(pos) instanceof AlchemyFurnaceBlockEntity furnace) {
            // Only the plain string of the stack's hover name is stored, not its formatting.
            furnace.setCustomName(stack.m_41786_().getString());
        }
    }
    @Override public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean movedByPiston) {
        // Contents are not dropped while the advanced alchemy structure is rebuilding itself.
        if (!replacement.m_60713_(this) && !AdvancedAlchemyStructure.mutating()
                && level.m_7702_(pos) instanceof AlchemyFurnaceBlockEntity furnace) {
            // Items drop only on the server, and only when the replacement is a different block,
            // so state changes such as LIT keep the inventory.
            if (!level.f_46443_) Containers.m_19002_(level, pos, furnace);
            level.m_46717_(pos, this);
        }
        super.m_6810_(state, level, pos, replacement, movedByPiston);
    }

    @Override public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.m_61143_(LIT)) return;
        // Height runs from 0.2 to 0.2 + 5/16 (about 0.51) above the block's base.
        double y = pos.m_123342_() + 0.2D + random.m_188501_() * 5.0F / 16.0F;
        // One along-face offset in [-0.25, 0.25) is drawn per call and shared by all four sides.
        double alongFace = random.m_188501_() * 0.5D - 0.25D;

        for (Direction side : Direction.Plane.HORIZONTAL) {
            for (SimpleParticleType particle : List.of(ParticleTypes.f_123762_, ParticleTypes.f_123744_)) {
                // For north (z step -1) the x offset is the shared along-face value and the z
                // offset is -0.52, so particles spawn at z = pos + 0.5 - 0.52, just outside the
                // face.
                double offsetX = side.m_122429_() == 0 ? alongFace : side.m_122429_() * 0.52D;
                double offsetZ = side.m_122431_() == 0 ? alongFace : side.m_122431_() * 0.52D;
                level.m_7106_(particle, pos.m_123341_() + 0.5D + offsetX, y, pos.m_123343_() + 0.5D + offsetZ, 0.0D, 0.0D, 0.0D);
            }
        }
    }
}
