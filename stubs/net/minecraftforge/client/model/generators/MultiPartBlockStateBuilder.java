// Stand-in for Forge's net.minecraftforge.client.model.generators.MultiPartBlockStateBuilder: only what this mod calls; it gives the block state's multipart JSON.
package net.minecraftforge.client.model.generators;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class MultiPartBlockStateBuilder implements IGeneratedBlockState {
    private final List<PartBuilder> parts = new ArrayList<>();
    private final Block owner;
    public MultiPartBlockStateBuilder(Block owner) { this.owner = owner; }
    public ConfiguredModel.Builder<PartBuilder> part() { return ConfiguredModel.Builder.of(models -> { PartBuilder b = new PartBuilder(models); return b; }); }
    // Each part applies its models when every condition holds (a property at one of its values, joined by "|").
    @Override public JsonObject toJson() {
        JsonArray all = new JsonArray();
        for (PartBuilder part : parts) {
            JsonObject json = new JsonObject();
            json.add("apply", ConfiguredModel.toJson(part.models));
            if (!part.conditions.isEmpty()) {
                JsonObject when = new JsonObject();
                part.conditions.forEach((property, values) -> when.addProperty(property.m_61708_(), values.stream().map(value -> name(property, value)).collect(Collectors.joining("|"))));
                json.add("when", when);
            }
            all.add(json);
        }
        JsonObject root = new JsonObject();
        root.add("multipart", all);
        return root;
    }
    @SuppressWarnings("unchecked") private static <T extends Comparable<T>> String name(Property<T> property, Object value) { return property.m_6940_((T) value); }
    public class PartBuilder {
        public final ConfiguredModel[] models;
        public final Map<Property<?>, List<Object>> conditions = new LinkedHashMap<>();
        PartBuilder(ConfiguredModel[] models) { this.models = models; }
        /**
         * Forge throws when the property does not belong to the owner block or already has a
         * condition in this part; this stub silently replaces the earlier values.
         */
        @SafeVarargs public final <T extends Comparable<T>> PartBuilder condition(Property<T> prop, T... values) { conditions.put(prop, new ArrayList<>(Arrays.asList(values))); return this; }
        public MultiPartBlockStateBuilder end() { parts.add(this); return MultiPartBlockStateBuilder.this; }
    }
}
