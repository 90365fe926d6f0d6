/*
 * Glass block that keeps an owner name in an OwnedDeviceBlockEntity, recorded from the placing
 * player's profile. It renders as an ordinary model and hides faces shared with neighbouring
 * warded glass. While the warded-stone config is on, it cannot be mined at all. Entity
 * destruction, removal by explosion and drops from explosions are all disabled.
 */
package vellenix.content;

import java.util.function.Consumer;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.extensions.common.IClientBlockExtensions;

import vellenix.client.WardEffects;
import vellenix.config.TCConfig;

/**
 * Player-owned glass that resists explosions.  Breaking the block is governed by the same
 * server config as warded stone.
 */
public class WardedGlassBlock extends BaseEntityBlock {
    public WardedGlassBlock() {
        // Hardness 5 with resistance 999. The constant-true predicate fills the same slot where
        // WardedBlock forwards the wrapped state's answer.
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(5.0F, 999.0F)
                .m_60918_(SoundType.f_56742_)
                .m_60955_()
                .m_60924_((state, level, pos) -> true));
    }

    /** Stores the placing player as owner. */
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new OwnedDeviceBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Zero progress per tick means mining never completes, so while the config is on no player
        // can break the block. Otherwise the usual hardness-based progress applies.
        return TCConfig.SERVER.wardedStone.get() ? 0.0F : super.m_5880_(state, player, level, pos);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // A placer that is not a player, or a missing block entity, leaves the owner unset.
        if (placer instanceof Player player && level.m_7702_(pos) instanceof OwnedDeviceBlockEntity blockEntity) {
            blockEntity.access().setOwner(player.m_36316_().getName());
            blockEntity.changed();
        }
    }

    @Override
    public boolean m_6104_(BlockState state, BlockState adjacent, Direction side) {
        // Faces touching another warded glass block are skipped, so a wall of several blocks shows
        // no inner faces.
        return adjacent.m_60713_(this) || super.m_6104_(state, adjacent, side);
    }

    @Override
    public void initializeClient(Consumer<IClientBlockExtensions> consumer) {
        consumer.accept(new IClientBlockExtensions() {
            @Override
            public boolean addHitEffects(BlockState state, Level level, HitResult target, ParticleEngine manager) {
                // Returning true for every target suppresses the default hit particles; only block
                // hits get ward effects.
                if (target instanceof BlockHitResult hit) {
                    WardEffects.hit(level, hit);
                }
                return true;
            }
        });
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // Blast-resistant.
        return false;
    }

    /**
     * Empty so the block is not removed when caught in an explosion.
     */
    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
    }

    @Override
    public boolean m_6903_(Explosion explosion) {
        // Explosions never produce drops from this block.
        return false;
    }
}
