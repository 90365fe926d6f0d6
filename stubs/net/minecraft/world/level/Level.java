// Stand-in for Minecraft's net.minecraft.world.level.Level: only what this mod calls, with plain bodies.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.storage.LevelData;

/**
 * In this stub, a level's queries give fixed answers: chunks, chunk source, rules, recipes and
 * explosions come back null, game and day time read 0, and the weather reads as clear daytime.
 */
public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, new net.minecraft.resources.ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, new net.minecraft.resources.ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, new net.minecraft.resources.ResourceLocation("the_end"));

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

    public boolean f_46443_;
    public boolean isClientSide;
    /**
     * Seeded with 0, so every level yields the same sequence, unlike the game, which seeds each
     * level's random source freshly.
     */
    public final RandomSource f_46441_ = new LegacyRandomSource(0L);
    public final RandomSource random = f_46441_;
    private final ResourceKey<Level> dimension;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) { this.dimension = dimension; this.f_46443_ = clientSide; this.isClientSide = clientSide; }

    public void close() {}
    public boolean isClientSide() { return f_46443_; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public ResourceKey<Level> dimension() { return dimension; }
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    public boolean isLoaded(BlockPos pos) { return m_46805_(pos); }
    public LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    public LevelChunk m_6325_(int x, int z) { return null; }
    public LevelChunk getChunk(int x, int z) { return m_6325_(x, z); }
    public ChunkSource m_7726_() { return null; }
    public ChunkSource getChunkSource() { return m_7726_(); }
    public RecipeManager m_7465_() { return null; }
    public DamageSources m_269111_() { return null; }
    public DamageSources damageSources() { return m_269111_(); }
    public long m_46467_() { return 0L; }
    public long getGameTime() { return m_46467_(); }
    public long m_46468_() { return 0L; }
    public RandomSource m_213780_() { return f_46441_; }
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) { m_7260_(pos, oldState, newState, flags); }
    public void m_7696_(BlockPos pos, Block block, int type, int data) {}
    public void blockEvent(BlockPos pos, Block block, int type, int data) { m_7696_(pos, block, type, data); }
    public void m_46672_(BlockPos pos, Block block) {}
    public void m_46717_(BlockPos pos, Block block) {}
    public void m_46586_(BlockPos pos, Block block, BlockPos from) {}
    public boolean m_7966_(Player player, BlockPos pos) { return true; }
    public boolean mayInteract(Player player, BlockPos pos) { return m_7966_(player, pos); }
    public boolean m_276867_(BlockPos pos) { return false; }
    public void m_46747_(BlockPos pos) {}
    public void m_151523_(BlockEntity entity) {}
    public BiomeManager m_7062_() { return null; }
    public WorldBorder m_6857_() { return null; }
    /**
     * Null here, while the game returns the level's rule set.
     */
    public GameRules m_46469_() { return null; }
    public LevelData m_6106_() { return null; }
    public FeatureFlagSet m_246046_() { return null; }
    public <T> HolderGetter<T> m_246945_(ResourceKey<? extends Registry<? extends T>> key) { return null; }
    public Entity m_6815_(int id) { return null; }
    /**
     * Fixed to day, where the game derives it from the sky darkness.
     */
    public boolean m_46461_() { return true; }
    public boolean m_46470_() { return false; }
    public boolean m_46471_() { return false; }
    public boolean m_46758_(BlockPos pos) { return false; }
    public float m_46722_(float partialTick) { return 0.0F; }
    public void m_46734_(float rainLevel) {}
    public void m_6801_(int breakerId, BlockPos pos, int progress) {}
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) { m_6801_(breakerId, pos, progress); }
    public void m_7605_(Entity entity, byte event) {}
    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_6269_(Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { m_6263_(player, x, y, z, sound, source, volume, pitch); }
    public void playSound(Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) { m_6269_(player, entity, sound, source, volume, pitch); }
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}
    public void m_245747_(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) { m_7785_(x, y, z, sound, source, volume, pitch, distanceDelay); }
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) { return m_255391_(source, x, y, z, radius, false, interaction); }
    /**
     * Creates nothing and gives null; the game builds the explosion, applies it and returns it.
     */
    public Explosion m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) { return null; }
}
