// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor: only what this mod calls, with plain bodies.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

/**
 * By default, every write here does nothing and reports failure: block changes, removals and new
 * entities give false, so callers see each attempt refused.
 */
public interface LevelAccessor extends LevelReader, LevelSimulatedReader {
    default boolean m_7731_(BlockPos pos, BlockState state, int flags) { return false; }
    default boolean m_7731_(BlockPos pos, BlockState state, int flags, int recursion) { return m_7731_(pos, state, flags); }
    default boolean setBlock(BlockPos pos, BlockState state, int flags) { return m_7731_(pos, state, flags); }
    default boolean m_7471_(BlockPos pos, boolean moving) { return false; }
    default boolean m_46961_(BlockPos pos, boolean drop) { return m_46953_(pos, drop, null); }
    default boolean m_46953_(BlockPos pos, boolean drop, Entity entity) { return false; }
    default boolean m_7967_(Entity entity) { return false; }
    default boolean addFreshEntity(Entity entity) { return m_7967_(entity); }
    /**
     * Fixed at normal rather than read from the level's data.
     */
    default Difficulty m_46791_() { return Difficulty.NORMAL; }
    default Difficulty getDifficulty() { return m_46791_(); }
    default DifficultyInstance m_6436_(BlockPos pos) { return null; }
    default void m_186460_(BlockPos pos, Block block, int delay) {}
    default void m_186469_(BlockPos pos, Fluid fluid, int delay) {}
    default RandomSource m_213780_() { return null; }
    default RandomSource getRandom() { return m_213780_(); }
    default MinecraftServer m_7654_() { return null; }
    default MinecraftServer getServer() { return m_7654_(); }
    default void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    default void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { m_5594_(player, pos, sound, source, volume, pitch); }
    default void m_5898_(Player player, int type, BlockPos pos, int data) {}
    default void m_46796_(int type, BlockPos pos, int data) { m_5898_(null, type, pos, data); }
    default boolean isClientSide() { return false; }
}
