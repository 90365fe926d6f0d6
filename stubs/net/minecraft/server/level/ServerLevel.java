// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: only what this mod calls, with plain bodies.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final LongSet forcedChunks = new LongOpenHashSet();
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private long gameTime;

    // Its saved data is kept in `data/` of its folder in the server's world (the overworld's is the world's own); with no world, in memory.
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        Path world = server == null ? null : server.m_129843_(LevelResource.f_78182_);
        Path folder = world == null || dimension == f_46428_ ? world : world.resolve("dimensions").resolve(dimension.m_135782_().m_135827_()).resolve(dimension.m_135782_().m_135815_());
        this.dataStorage = new DimensionDataStorage(folder == null ? null : folder.resolve("data"));
    }

    /** The level's tick, as its server runs it: its game time advances by one. */
    public void tick(BooleanSupplier haveTime) { gameTime++; }
    @Override public long m_46467_() { return gameTime; }

    public ServerLevel m_6018_() { return this; }
    public MinecraftServer m_7654_() { return server; }
    public MinecraftServer getServer() { return server; }
    // A server level's recipes and rules are its server's.
    @Override public RecipeManager m_7465_() { return server.m_129894_(); }
    @Override public GameRules m_46469_() { return server.m_129900_(); }
    public ServerChunkCache m_7726_() { return chunkSource; }
    /**
     * Every position reads as air, whatever its chunk holds; the game reads the block from the
     * chunk.
     */
    @Override public BlockState m_8055_(BlockPos pos) { return Blocks.f_50016_.m_49966_(); }
    @Override public LevelChunk m_6325_(int x, int z) { return chunks.computeIfAbsent(ChunkPos.m_45589_(x, z), key -> new LevelChunk(this, new ChunkPos(x, z))); }
    public ServerChunkCache getChunkSource() { return m_7726_(); }
    public List<ServerPlayer> m_6907_() { return players; }
    public List<ServerPlayer> players() { return players; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public DimensionDataStorage getDataStorage() { return m_8895_(); }
    public PoiManager m_8904_() { return null; }
    /**
     * Always null; the game looks the entity up by UUID.
     */
    public Entity m_8791_(UUID id) { return null; }
    public boolean m_8602_(int x, int z, boolean forced) { long key = net.minecraft.world.level.ChunkPos.m_45589_(x, z); return forced ? forcedChunks.add(key) : forcedChunks.remove(key); }
    public LongSet m_8902_() { return forcedChunks; }
    public void m_8834_(ServerPlayer player) { players.add(player); }
    /**
     * Sends nothing and returns 0; the game returns how many players it sent particles to.
     */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }
    public boolean m_143340_(BlockPos pos) { return false; }
    public boolean m_143319_(long chunk) { return false; }
    /**
     * Ignored here; the game sets the level's time of day.
     */
    public void m_8615_(long time) {}
    public StructureManager m_215010_() { return null; }
    public StructureTemplateManager m_215082_() { return null; }
}
