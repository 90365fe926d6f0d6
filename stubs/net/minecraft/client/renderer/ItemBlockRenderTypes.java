// Stand-in for Minecraft's net.minecraft.client.renderer.ItemBlockRenderTypes: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public class ItemBlockRenderTypes {
    private static final Map<Block, RenderType> BLOCKS = new HashMap<>();
    private static final Map<Fluid, RenderType> FLUIDS = new HashMap<>();
    public static void setRenderLayer(Block block, RenderType type) { BLOCKS.put(block, type); }
    public static void setRenderLayer(Fluid fluid, RenderType type) { FLUIDS.put(fluid, type); }
}
