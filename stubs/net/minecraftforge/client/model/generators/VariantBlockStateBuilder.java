// Stand-in for Forge's net.minecraftforge.client.model.generators.VariantBlockStateBuilder: only what this mod calls; it gives the block state's variants JSON.
package net.minecraftforge.client.model.generators;

import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class VariantBlockStateBuilder implements IGeneratedBlockState {
    private final Block owner;
    // Each variant's key ("name=value" of its properties, joined by commas; "" for every state) and its models.
    private final Map<String, ConfiguredModel[]> variants = new LinkedHashMap<>();
    VariantBlockStateBuilder(Block owner) { this.owner = owner; }
    public Block getOwner() { return owner; }
    public VariantBlockStateBuilder forAllStates(Function<BlockState, ConfiguredModel[]> mapper) {
        for (BlockState s : owner.m_49965_().m_61056_()) variants.put(s.m_61147_().stream().map(p -> p.m_61708_() + "=" + name(p, s)).collect(Collectors.joining(",")), mapper.apply(s));
        return this;
    }
    VariantBlockStateBuilder everyState(ConfiguredModel... models) { variants.put("", models); return this; }
    private static <T extends Comparable<T>> String name(Property<T> property, BlockState state) { return property.m_6940_(state.m_61143_(property)); }
    /**
     * Forge throws here unless the variants cover every state of the owner block; this stub writes
     * whatever was added.
     */
    @Override public JsonObject toJson() {
        JsonObject json = new JsonObject();
        variants.forEach((key, models) -> json.add(key, ConfiguredModel.toJson(models)));
        JsonObject root = new JsonObject();
        root.add("variants", json);
        return root;
    }
}
