// Stand-in for Forge's net.minecraftforge.client.model.data.ModelData: only what this mod calls, with plain bodies.
package net.minecraftforge.client.model.data;

import java.util.IdentityHashMap;
import java.util.Map;

public final class ModelData {
    public static final ModelData EMPTY = ModelData.builder().build();
    private final Map<ModelProperty<?>, Object> properties;
    private ModelData(Map<ModelProperty<?>, Object> properties) { this.properties = properties; }
    public boolean has(ModelProperty<?> property) { return properties.containsKey(property); }
    @SuppressWarnings("unchecked") public <T> T get(ModelProperty<T> property) { return (T) properties.get(property); }
    public Builder derive() { return new Builder(new IdentityHashMap<>(properties)); }
    public static Builder builder() { return new Builder(new IdentityHashMap<>()); }
    public static final class Builder {
        private final Map<ModelProperty<?>, Object> properties;
        private Builder(Map<ModelProperty<?>, Object> properties) { this.properties = properties; }
        public <T> Builder with(ModelProperty<T> property, T value) {
            if (!property.test(value)) throw new IllegalArgumentException("Value " + value + " is not valid for property " + property);
            properties.put(property, value); return this;
        }
        public ModelData build() { return new ModelData(new IdentityHashMap<>(properties)); }
    }
}
