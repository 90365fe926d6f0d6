// Stand-in for Forge's net.minecraftforge.client.event.ModelEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.client.event;

import java.util.Map;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event {
    public static class ModifyBakingResult extends ModelEvent implements IModBusEvent {
        private final Map<ResourceLocation, BakedModel> models;
        public ModifyBakingResult(Map<ResourceLocation, BakedModel> models) { this.models = models; }
        public Map<ResourceLocation, BakedModel> getModels() { return models; }
    }
    public static class BakingCompleted extends ModelEvent implements IModBusEvent {
        private final ModelManager modelManager; private final Map<ResourceLocation, BakedModel> models;
        public BakingCompleted(ModelManager modelManager, Map<ResourceLocation, BakedModel> models) { this.modelManager = modelManager; this.models = models; }
        public ModelManager getModelManager() { return modelManager; }
        public Map<ResourceLocation, BakedModel> getModels() { return models; }
    }
    public static class RegisterAdditional extends ModelEvent implements IModBusEvent {
        private final java.util.Set<ResourceLocation> models;
        public RegisterAdditional(java.util.Set<ResourceLocation> models) { this.models = models; }
        public void register(ResourceLocation model) { models.add(model); }
    }
}
