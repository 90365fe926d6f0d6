// Stand-in for Forge's net.minecraftforge.client.model.generators.ModelFile: only what this mod calls, with plain bodies.
package net.minecraftforge.client.model.generators;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.data.ExistingFileHelper;

public abstract class ModelFile {
    protected ResourceLocation location;
    protected ModelFile(ResourceLocation location) { this.location = location; }
    protected abstract boolean exists();
    public ResourceLocation getLocation() { assertExistence(); return location; }
    public ResourceLocation getUncheckedLocation() { return location; }
    public void assertExistence() { if (!exists()) throw new IllegalStateException("Model at " + location + " does not exist"); }
    public static class UncheckedModelFile extends ModelFile {
        public UncheckedModelFile(String location) { this(new ResourceLocation(location)); }
        public UncheckedModelFile(ResourceLocation location) { super(location); }
        @Override protected boolean exists() { return true; }
    }
    public static class ExistingModelFile extends ModelFile {
        private final ExistingFileHelper existingHelper;
        public ExistingModelFile(ResourceLocation location, ExistingFileHelper existingHelper) { super(location); this.existingHelper = existingHelper; }
        /**
         * Always true in this stub, unlike Forge, which asks the ExistingFileHelper, so
         * getLocation() there throws for a model it cannot find.
         */
        @Override protected boolean exists() { return true; }
    }
}
