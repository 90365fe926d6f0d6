// Stand-in for Forge's net.minecraftforge.client.model.generators.ModelBuilder: only what this mod calls; it gives the model JSON.
package net.minecraftforge.client.model.generators;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraftforge.common.data.ExistingFileHelper;

// Collects a model's parent, textures, elements and display transforms and writes them as model JSON.
public class ModelBuilder<T extends ModelBuilder<T>> extends ModelFile {
    protected ModelFile parent;
    protected final Map<String, String> textures = new LinkedHashMap<>();
    protected final List<ElementBuilder> elements = new ArrayList<>();
    protected final TransformsBuilder transforms = new TransformsBuilder();
    protected final ExistingFileHelper existingFileHelper;
    protected String renderType;
    protected Boolean ambientOcclusion;
    protected ModelBuilder(ResourceLocation outputLocation, ExistingFileHelper existingFileHelper) { super(outputLocation); this.existingFileHelper = existingFileHelper; }
    @SuppressWarnings("unchecked") protected T self() { return (T) this; }
    @Override protected boolean exists() { return true; }
    public T parent(ModelFile parent) { this.parent = parent; return self(); }
    /**
     * Forge resolves a string not starting with '#' to a ResourceLocation (taking this model's
     * namespace when there is no ':') and checks that texture; this stub stores the string
     * unchanged.
     */
    public T texture(String key, String texture) { textures.put(key, texture); return self(); }
    /**
     * Forge throws IllegalArgumentException unless the ExistingFileHelper knows this texture; this
     * stub checks nothing.
     */
    public T texture(String key, ResourceLocation texture) { textures.put(key, texture.toString()); return self(); }
    /**
     * Forge parses the string as a ResourceLocation, so "cutout" is written as "minecraft:cutout";
     * this stub writes the string as given.
     */
    public T renderType(String renderType) { this.renderType = renderType; return self(); }
    public T renderType(ResourceLocation renderType) { this.renderType = renderType.toString(); return self(); }
    public T ao(boolean ao) { this.ambientOcclusion = ao; return self(); }
    public TransformsBuilder transforms() { return transforms; }
    public ElementBuilder element() { ElementBuilder b = new ElementBuilder(); elements.add(b); return b; }
    public JsonObject toJson() {
        JsonObject root = new JsonObject();
        if (parent != null) root.addProperty("parent", parent.getUncheckedLocation().toString());
        if (ambientOcclusion != null) root.addProperty("ambientocclusion", ambientOcclusion);
        if (renderType != null) root.addProperty("render_type", renderType);
        if (!transforms.transforms.isEmpty()) { JsonObject display = new JsonObject(); transforms.transforms.forEach((k, v) -> display.add(k.m_7912_(), v.toJson())); root.add("display", display); }
        if (!textures.isEmpty()) { JsonObject tex = new JsonObject(); textures.forEach(tex::addProperty); root.add("textures", tex); }
        if (!elements.isEmpty()) { JsonArray arr = new JsonArray(); elements.forEach(e -> arr.add(e.toJson())); root.add("elements", arr); }
        return root;
    }
    private static JsonArray vec(float x, float y, float z) { JsonArray a = new JsonArray(); a.add(x); a.add(y); a.add(z); return a; }

    public class ElementBuilder {
        private float[] from = {0, 0, 0}, to = {16, 16, 16};
        private final Map<Direction, FaceBuilder> faces = new LinkedHashMap<>();
        private boolean shade = true;
        public ElementBuilder from(float x, float y, float z) { from = new float[]{x, y, z}; return this; }
        public ElementBuilder to(float x, float y, float z) { to = new float[]{x, y, z}; return this; }
        public ElementBuilder shade(boolean shade) { this.shade = shade; return this; }
        public FaceBuilder face(Direction dir) { return faces.computeIfAbsent(dir, FaceBuilder::new); }
        public ElementBuilder allFaces(BiConsumer<Direction, FaceBuilder> action) { for (Direction d : Direction.values()) action.accept(d, face(d)); return this; }
        public ElementBuilder faces(BiConsumer<Direction, FaceBuilder> action) { faces.forEach(action); return this; }
        public T end() { return self(); }
        JsonObject toJson() {
            JsonObject o = new JsonObject(); o.add("from", vec(from[0], from[1], from[2])); o.add("to", vec(to[0], to[1], to[2]));
            if (!shade) o.addProperty("shade", false);
            JsonObject fs = new JsonObject(); faces.forEach((d, f) -> fs.add(d.m_7912_(), f.toJson())); o.add("faces", fs);
            return o;
        }
        public class FaceBuilder {
            private final Direction dir; private String texture; private Direction cullface; private int tintindex = -1; private float[] uvs;
            FaceBuilder(Direction dir) { this.dir = dir; }
            public FaceBuilder texture(String texture) { this.texture = texture; return this; }
            public FaceBuilder cullface(Direction dir) { this.cullface = dir; return this; }
            public FaceBuilder tintindex(int index) { this.tintindex = index; return this; }
            public FaceBuilder uvs(float u1, float v1, float u2, float v2) { this.uvs = new float[]{u1, v1, u2, v2}; return this; }
            public ElementBuilder end() { return ElementBuilder.this; }
            JsonObject toJson() {
                JsonObject o = new JsonObject();
                if (texture != null) o.addProperty("texture", texture);
                if (cullface != null) o.addProperty("cullface", cullface.m_7912_());
                if (tintindex != -1) o.addProperty("tintindex", tintindex);
                if (uvs != null) { JsonArray a = new JsonArray(); for (float f : uvs) a.add(f); o.add("uv", a); }
                return o;
            }
        }
    }

    public class TransformsBuilder {
        private final Map<ItemDisplayContext, TransformVecBuilder> transforms = new LinkedHashMap<>();
        public TransformVecBuilder transform(ItemDisplayContext type) { return transforms.computeIfAbsent(type, t -> new TransformVecBuilder()); }
        public T end() { return self(); }
        public class TransformVecBuilder {
            private float[] rotation = {0, 0, 0}, translation = {0, 0, 0}, scale = {1, 1, 1};
            public TransformVecBuilder rotation(float x, float y, float z) { rotation = new float[]{x, y, z}; return this; }
            public TransformVecBuilder translation(float x, float y, float z) { translation = new float[]{x, y, z}; return this; }
            public TransformVecBuilder scale(float sc) { return scale(sc, sc, sc); }
            public TransformVecBuilder scale(float x, float y, float z) { scale = new float[]{x, y, z}; return this; }
            public TransformsBuilder end() { return TransformsBuilder.this; }
            JsonObject toJson() {
                // This stub always writes all three vectors, defaults included, while Forge leaves
                // out the parts still at their defaults.
                JsonObject o = new JsonObject(); o.add("rotation", vec(rotation[0], rotation[1], rotation[2])); o.add("translation", vec(translation[0], translation[1], translation[2])); o.add("scale", vec(scale[0], scale[1], scale[2]));
                return o;
            }
        }
    }
}
