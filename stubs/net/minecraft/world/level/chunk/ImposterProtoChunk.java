// Stand-in for Minecraft's net.minecraft.world.level.chunk.ImposterProtoChunk: only what this mod calls, with plain bodies.
package net.minecraft.world.level.chunk;

public class ImposterProtoChunk extends ProtoChunk {
    private final LevelChunk wrapped;

    /**
     * allowWrites is ignored here; Minecraft keeps it to gate writes.
     */
    public ImposterProtoChunk(LevelChunk wrapped, boolean allowWrites) { super(wrapped.m_7697_(), UpgradeData.f_63320_, wrapped, null, null); this.wrapped = wrapped; }
    public LevelChunk m_62768_() { return wrapped; }
    public ChunkStatus m_6415_() { return ChunkStatus.f_62326_; }
}
