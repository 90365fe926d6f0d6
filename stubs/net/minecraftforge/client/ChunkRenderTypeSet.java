// Stand-in for Forge's net.minecraftforge.client.ChunkRenderTypeSet: only what this mod calls, with plain bodies.
package net.minecraftforge.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private static final ChunkRenderTypeSet NONE = new ChunkRenderTypeSet(List.of());
    private final List<RenderType> types;
    private ChunkRenderTypeSet(List<RenderType> types) { this.types = types; }
    public static ChunkRenderTypeSet none() { return NONE; }
    /**
     * Duplicates and argument order are kept here, while Forge's set stores each type once, in
     * chunk layer order.
     */
    public static ChunkRenderTypeSet of(RenderType... renderTypes) { return new ChunkRenderTypeSet(List.copyOf(Arrays.asList(renderTypes))); }
    public static ChunkRenderTypeSet of(java.util.Collection<RenderType> renderTypes) { return new ChunkRenderTypeSet(List.copyOf(renderTypes)); }
    public static ChunkRenderTypeSet union(ChunkRenderTypeSet... sets) { List<RenderType> all = new ArrayList<>(); for (ChunkRenderTypeSet s : sets) for (RenderType t : s) if (!all.contains(t)) all.add(t); return new ChunkRenderTypeSet(all); }
    public boolean isEmpty() { return types.isEmpty(); }
    public boolean contains(RenderType renderType) { return types.contains(renderType); }
    public List<RenderType> asList() { return types; }
    @Override public Iterator<RenderType> iterator() { return types.iterator(); }
}
