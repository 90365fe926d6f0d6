// Stand-in for Forge's net.minecraftforge.client.model.generators.MultiPartBlockStateBuilder: only what this mod calls, with plain bodies.
package net.minecraftforge.client.model.generators;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class MultiPartBlockStateBuilder implements IGeneratedBlockState {
    private final List<PartBuilder> parts = new ArrayList<>();
    private final Block owner;
    public MultiPartBlockStateBuilder(Block owner) { this.owner = owner; }
    public ConfiguredModel.Builder<PartBuilder> part() { return ConfiguredModel.Builder.of(models -> { PartBuilder b = new PartBuilder(models); return b; }); }
    @Override public JsonObject toJson() { return new JsonObject(); }
    public class PartBuilder {
        public final ConfiguredModel[] models;
        public final Map<Property<?>, List<Object>> conditions = new LinkedHashMap<>();
        PartBuilder(ConfiguredModel[] models) { this.models = models; }
        @SafeVarargs public final <T extends Comparable<T>> PartBuilder condition(Property<T> prop, T... values) { conditions.put(prop, new ArrayList<>(Arrays.asList(values))); return this; }
        public MultiPartBlockStateBuilder end() { parts.add(this); return MultiPartBlockStateBuilder.this; }
    }
}
