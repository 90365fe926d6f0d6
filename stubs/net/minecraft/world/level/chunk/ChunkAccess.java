// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess: only what this mod calls, with plain bodies.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos f_187604_;
    protected final LevelChunkSection[] f_187612_;
    private final Map<Structure, StructureStart> starts = new HashMap<>();
    private boolean unsaved;

    protected ChunkAccess(ChunkPos pos, LevelChunkSection[] sections) { this.f_187604_ = pos; this.f_187612_ = sections; }

    public ChunkPos m_7697_() { return f_187604_; }
    public LevelChunkSection[] m_7103_() { return f_187612_; }
    public int m_151568_(int index) { return (m_141937_() >> 4) + index; }
    public Map<Structure, StructureStart> m_6633_() { return starts; }
    public void m_8040_(Map<Structure, StructureStart> values) { starts.clear(); starts.putAll(values); }
    public void m_213792_(Structure structure, StructureStart start) { starts.put(structure, start); }
    /**
     * Always 0 whatever the heightmap, while Minecraft reads the chunk's stored heightmap.
     */
    public int m_5885_(Heightmap.Types type, int x, int z) { return 0; }
    public abstract ChunkStatus m_6415_();
    /**
     * Stores nothing and returns null; Minecraft writes the block into its section.
     */
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean moved) { return null; }
    public void m_8092_(boolean unsaved) { this.unsaved = unsaved; }
    /**
     * Null here, and the next method fills nothing; Minecraft reads and fills section biomes.
     */
    public Holder<Biome> m_203495_(int x, int y, int z) { return null; }
    public void m_183442_(BiomeResolver resolver, Climate.Sampler sampler) {}
    public LevelAccessor getWorldForge() { return null; }
}
