// Stand-in for Forge's net.minecraftforge.client.model.generators.ModelProvider: only what this mod calls; it writes the models it builds.
package net.minecraftforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.data.ExistingFileHelper;

public abstract class ModelProvider<T extends ModelBuilder<T>> implements DataProvider {
    public static final String BLOCK_FOLDER = "block", ITEM_FOLDER = "item";
    protected final PackOutput output;
    protected final String modid, folder;
    protected final BiFunction<ResourceLocation, ExistingFileHelper, T> factory;
    protected final ExistingFileHelper existingFileHelper;
    protected final Map<ResourceLocation, T> generatedModels = new LinkedHashMap<>();
    protected ModelProvider(PackOutput output, String modid, String folder, BiFunction<ResourceLocation, ExistingFileHelper, T> factory, ExistingFileHelper existingFileHelper) {
        this.output = output; this.modid = modid; this.folder = folder; this.factory = factory; this.existingFileHelper = existingFileHelper;
    }
    protected abstract void registerModels();
    public T getBuilder(String path) {
        ResourceLocation loc = path.contains(":") ? new ResourceLocation(path) : new ResourceLocation(modid, path);
        ResourceLocation out = loc.m_135815_().contains("/") ? loc : new ResourceLocation(loc.m_135827_(), folder + "/" + loc.m_135815_());
        // Forge also registers this output location with ExistingFileHelper.trackGenerated, so
        // later existence checks find it; this stub does not.
        return generatedModels.computeIfAbsent(out, l -> factory.apply(l, existingFileHelper));
    }
    public ResourceLocation modLoc(String name) { return new ResourceLocation(modid, name); }
    public ResourceLocation mcLoc(String name) { return new ResourceLocation(name); }
    public T withExistingParent(String name, String parent) { return withExistingParent(name, mcLoc(parent)); }
    public T withExistingParent(String name, ResourceLocation parent) { return getBuilder(name).parent(getExistingFile(parent)); }
    public T cubeAll(String name, ResourceLocation texture) { return withExistingParent(name, BLOCK_FOLDER + "/cube_all").texture("all", texture); }
    public T cubeColumn(String name, ResourceLocation side, ResourceLocation end) { return withExistingParent(name, BLOCK_FOLDER + "/cube_column").texture("side", side).texture("end", end); }
    public T cubeBottomTop(String name, ResourceLocation side, ResourceLocation bottom, ResourceLocation top) { return withExistingParent(name, BLOCK_FOLDER + "/cube_bottom_top").texture("side", side).texture("bottom", bottom).texture("top", top); }
    public T orientable(String name, ResourceLocation side, ResourceLocation front, ResourceLocation top) { return withExistingParent(name, BLOCK_FOLDER + "/orientable").texture("side", side).texture("front", front).texture("top", top); }
    public T cross(String name, ResourceLocation cross) { return withExistingParent(name, BLOCK_FOLDER + "/cross").texture("cross", cross); }
    public T singleTexture(String name, ResourceLocation parent, String textureKey, ResourceLocation texture) { return withExistingParent(name, parent).texture(textureKey, texture); }
    public T singleTexture(String name, ResourceLocation parent, ResourceLocation texture) { return singleTexture(name, parent, "texture", texture); }
    /**
     * Forge prefixes the folder when the path has no '/' and throws IllegalStateException if the
     * model does not exist; this stub wraps the path as given and checks nothing.
     */
    public ModelFile.ExistingModelFile getExistingFile(ResourceLocation path) { return new ModelFile.ExistingModelFile(path, existingFileHelper); }
    protected void clear() { generatedModels.clear(); }
    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) { clear(); registerModels(); return generateAll(cache); }
    // Each model built is written as assets/<namespace>/models/<path>.json.
    CompletableFuture<?> generateAll(CachedOutput cache) {
        List<CompletableFuture<?>> writes = generatedModels.entrySet().stream().<CompletableFuture<?>>map(model -> DataProvider.m_253162_(cache, model.getValue().toJson(),
                output.m_245269_(PackOutput.Target.RESOURCE_PACK, "models").m_245731_(model.getKey()))).toList();
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }
}
