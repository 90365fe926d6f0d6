// Stand-in for Forge's net.minecraftforge.client.model.generators.ConfiguredModel: only what this mod calls; it gives a block state's model JSON.
package net.minecraftforge.client.model.generators;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class ConfiguredModel {
    public final ModelFile model; public final int rotationX, rotationY; public final boolean uvLock; public final int weight;
    /**
     * Forge's constructor throws IllegalArgumentException when either rotation is not 0, 90, 180
     * or 270, or when the weight is below 1; this stub stores any int.
     */
    public ConfiguredModel(ModelFile model, int rotationX, int rotationY, boolean uvLock, int weight) { this.model = model; this.rotationX = rotationX; this.rotationY = rotationY; this.uvLock = uvLock; this.weight = weight; }
    public ConfiguredModel(ModelFile model) { this(model, 0, 0, false, 1); }
    // One model as an object; several (picked by weight) as an array.
    static JsonElement toJson(ConfiguredModel[] models) {
        if (models.length == 1) return models[0].toJson(false);
        JsonArray all = new JsonArray();
        for (ConfiguredModel model : models) all.add(model.toJson(true));
        return all;
    }
    private JsonObject toJson(boolean weighted) {
        JsonObject json = new JsonObject();
        json.addProperty("model", model.getUncheckedLocation().toString());
        if (rotationX != 0) json.addProperty("x", rotationX);
        if (rotationY != 0) json.addProperty("y", rotationY);
        // Forge writes uvlock only when the model is also rotated on x or y; this stub writes it
        // whenever it is set.
        if (uvLock) json.addProperty("uvlock", true);
        if (weighted && weight != 1) json.addProperty("weight", weight);
        return json;
    }
    public static Builder<?> builder() { return new Builder<>(null, new ArrayList<>()); }
    public static class Builder<T> {
        protected ModelFile model; protected int rotationX, rotationY, weight = 1; protected boolean uvLock;
        private final Function<ConfiguredModel[], T> callback; private final List<ConfiguredModel> previous;
        Builder(Function<ConfiguredModel[], T> callback, List<ConfiguredModel> previous) { this.callback = callback; this.previous = previous; }
        public Builder<T> modelFile(ModelFile model) { this.model = model; return this; }
        public Builder<T> rotationX(int value) { rotationX = value; return this; }
        public Builder<T> rotationY(int value) { rotationY = value; return this; }
        public Builder<T> uvLock(boolean value) { uvLock = value; return this; }
        public Builder<T> weight(int value) { weight = value; return this; }
        public ConfiguredModel buildLast() { return new ConfiguredModel(model, rotationX, rotationY, uvLock, weight); }
        public ConfiguredModel[] build() { List<ConfiguredModel> all = new ArrayList<>(previous); all.add(buildLast()); return all.toArray(new ConfiguredModel[0]); }
        public T addModel() { return callback.apply(build()); }
        static <T> Builder<T> of(Function<ConfiguredModel[], T> callback) { return new Builder<>(callback, new ArrayList<>()); }
    }
}
