// Stand-in for Forge's net.minecraftforge.client.model.generators.VariantBlockStateBuilder: only what this mod calls, with plain bodies.
package net.minecraftforge.client.model.generators;

import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class VariantBlockStateBuilder implements IGeneratedBlockState {
    private final Block owner;
    private final Map<BlockState, ConfiguredModel[]> models = new LinkedHashMap<>();
    VariantBlockStateBuilder(Block owner) { this.owner = owner; }
    public Block getOwner() { return owner; }
    public VariantBlockStateBuilder forAllStates(Function<BlockState, ConfiguredModel[]> mapper) { for (BlockState s : owner.m_49965_().m_61056_()) models.put(s, mapper.apply(s)); return this; }
    public Map<BlockState, ConfiguredModel[]> getModels() { return models; }
    @Override public JsonObject toJson() { return new JsonObject(); }
}
